/*
 * Reads one activity record from JSON into read-only fields, each scalar falling back to the
 * default passed to safeGetField.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class BoardActivity(
    val json: JSONObject
) : JSONSerializable() {

    val deletedTimestamp = safeGetField(json, "deletedTimestamp", "")!! as String
    val version = safeGetField(json, "version", 0)!! as Int
    val identifierColor = safeGetField(json, "identifierColor", "")!! as String
    val id = safeGetField(json, "id", "")!! as String
    val userId = safeGetField(json, "userId", "")!! as String
    val order = safeGetField(json, "order", 0)!! as Int
    val isDeleted = safeGetField(json, "isDeleted", false)!! as Boolean
    val type = safeGetField(json, "type", 0)!! as Int
    val recordTimestamp = safeGetField(json, "recordTimestamp", "")!! as String
    val sourceId = safeGetField(json, "sourceId", "")!! as String
    val title = safeGetField(json, "title", "")!! as String
    val description = safeGetField(json, "description", "")!! as String
    /**
     * Unlike the other fields, layout has no fallback. Construction throws if "layout" is absent
     * or is not an object.
     */
    val layout = ActivityLayout((json["layout"] as JSONObject))
}
