/*
 * Reads a lightweight metric from JSON into read-only fields: name, label and description, two ACL
 * maps, and the display values of an optional "current" object. Every missing or JSON-null field
 * becomes an empty string, an empty map or MetricColor.NONE, so the constructor never has to fail
 * on sparse input.
 */
package com.telnoria.squeaks.data.model.message.metric

import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.site.Site
import org.json.JSONObject

class LiteMetric (val site: Site, jsonObject: JSONObject) {

    val name: String
    val label: String
    val description: String

    val acl: Map<String, Int>
    val teamAcl: Map<String, Int>

    val currentValue: String
    val percentChange: String
    val delta: String
    val color: MetricColor

    /**
     * colorResID is null for NONE and BLUE, so UI code has no color resource to apply for those
     * two.
     */
    enum class MetricColor(val value: Int, val colorResID: Int?) {
        NONE(0, null),
        BLUE(1, null),
        GREEN(2, R.color.colorScaleGreen),
        AMBER(3, R.color.colorScaleAmber),
        RED(4, R.color.colorScaleRed);
        companion object {
            /**
             * For example, fromInt(3) gives AMBER, and an unknown code such as 9 falls back to
             * NONE.
             */
            fun fromInt(value: Int) = values().firstOrNull { it.value == value } ?: NONE
        }
    }


    init {
        //required:
        name = if (jsonObject.isNull("name")) "" else jsonObject.optString("name") ?: ""
        label = if (jsonObject.isNull("label")) "" else jsonObject.optString("label") ?: ""
        description = if (jsonObject.isNull("description")) "" else jsonObject.optString("description") ?: ""

        //optional:
        val aclJSON = if (jsonObject.isNull("acl") == true) null else jsonObject.optJSONObject("acl")
        acl = parseAcl(aclJSON)

        val teamAclJSON = if (jsonObject.isNull("teamACL") == true) null else jsonObject.optJSONObject("teamACL")
        teamAcl = parseAcl(teamAclJSON)

        // If there is no "current" object, all four display fields get their empty defaults
        // together.
        val currentJSON = jsonObject.optJSONObject("current") ?: null
        if (currentJSON == null) {
            currentValue = ""
            percentChange = ""
            delta = ""
            color = MetricColor.NONE
        }
        else {
            currentValue = if (currentJSON.isNull("displayValue") == true) "" else currentJSON.optString("displayValue") ?: ""
            percentChange = if (currentJSON.isNull("displayPercentChange") == true) "" else currentJSON.optString("displayPercentChange") ?: ""
            delta = if (currentJSON.isNull("displayDelta") == true) "" else currentJSON.optString("displayDelta") ?: ""
            // The color code is only mapped when present; for example, a color of 4 becomes RED.
            color = if (currentJSON.isNull("color") == true) MetricColor.NONE else MetricColor.fromInt(currentJSON.optInt("color", 0))
        }
    }

    companion object {
        /**
         * Copies every key of the ACL object with its value read by optInt, so values that are not
         * numbers become 0. A null object gives an empty map.
         */
        private fun parseAcl(jsonObject: JSONObject?) : Map<String, Int> {
            val aclMap = mutableMapOf<String, Int>()
            if (jsonObject != null) {
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    aclMap[key] = jsonObject.optInt(key)
                }
            }
            return aclMap
        }
    }


}
