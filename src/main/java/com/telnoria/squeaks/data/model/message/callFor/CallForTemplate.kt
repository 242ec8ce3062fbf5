/*
 * Holds a call-for template read from a JSON object, with id, name and description, an optional
 * nested Squeak template and a list of originators. After construction, callers can change fields,
 * replace the template or add originators, and toJSONObject writes the current state back to JSON.
 * Nested objects are built against Sites.getActiveSite() rather than the constructor's site.
 */
package com.telnoria.squeaks.data.model.message.callFor

import android.util.Log
import com.telnoria.squeaks.data.model.JSONSerializable
import com.telnoria.squeaks.data.model.UserInfo
import com.telnoria.squeaks.data.model.message.squeak.Squeak
import com.telnoria.squeaks.data.model.site.Site
import com.telnoria.squeaks.data.model.site.Sites
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CallForTemplate(val site: Site, val json: JSONObject) :
    JSONSerializable() {

    var id : String
    var name : String
    var description : String
    private var templateOrNull : Squeak? = null
    var originators : MutableList<UserInfo>
        private set

    //fallback for any ui things that need access to the json...
    val cfJson = json

    init {
        id = safeGetField(json, "id", "") as String
        name = safeGetField(json, "name", "") as String
        description = safeGetField(json, "description", "") as String
        if (isFieldSafe(json, "template"))
            // The template is only set when the field passes isFieldSafe, so templateOrNull can
            // stay null after construction.
            templateOrNull = Squeak(Sites.getActiveSite(), json["template"] as JSONObject)
        // If the field is absent, originators is an empty mutable list, so appendOriginator works
        // right away.
        originators = if (isFieldSafe(json, "originators"))
            parseOriginators(json.getJSONArray("originators"))
        else
            mutableListOf()
    }

    fun getID(): String {
        return id
    }
    fun setID(id : String) {
        this.id = id
    }

    fun getTemplate(): Squeak {
        // Precondition: a template must have been parsed or set through setTemplate, or the !!
        // throws NullPointerException.
        return templateOrNull!!
    }
    fun setTemplate(template: Squeak) { templateOrNull = template }


    fun appendOriginator(originator : UserInfo) {
        originators.add(originator)
    }

    fun setOriginators(originatorList : List<UserInfo>) {
        originators = originatorList.toMutableList()
    }

    private fun parseOriginators(json: JSONArray) : MutableList<UserInfo> {
      val originators = mutableListOf<UserInfo>()
      for (i in 0 until json.length()) {
          val userInfoJSON = json.getJSONObject(i)
          originators.add(UserInfo(Sites.getActiveSite(), userInfoJSON))
      }
      return originators
    }


    private fun serializeOriginators(originators: List<UserInfo>): JSONArray {
        val jsonArray = JSONArray()
        for (user in originators)
            jsonArray.put(user.toJSONObject())
        return jsonArray
    }


    /**
     * Pass includesID = false to leave out the id key. A JSONException is logged rather than
     * thrown, so the caller may get a partly filled object.
     */
    fun toJSONObject(includesID: Boolean): JSONObject {
        val squeak = JSONObject()
        try {
            //if including id, add it.
            if (includesID)
                squeak.put("id", id)

            //required
            squeak.put("name", name)
            squeak.put("description", description)

            originators?.let {
                squeak.put("originators", serializeOriginators(originators))
            }

            // The template key is only written when a template exists, so a template-less instance
            // stays template-less after a JSON round trip.
            templateOrNull?.let {
                val tmp = templateOrNull?.toJSONObject()
                if (tmp != null) { squeak.put("template", tmp) }
            }

        } catch (ex: JSONException) {
            Log.e(TAG, "Error serializing call for: ${ex.message}", ex)
        }

        return squeak
    }

    companion object {
        private const val TAG = "CallForTemplate"
    }


}
