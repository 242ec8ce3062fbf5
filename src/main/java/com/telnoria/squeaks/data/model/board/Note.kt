/*
 * Holds one note parsed from a JSON object. Each value comes from safeGetField with a default, and
 * the !! on each call throws if that call returns null.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class Note(json: JSONObject) : JSONSerializable() {
    val type: Int = safeGetField(json, "type", 0)!!
    val backgroundColor: String = safeGetField(json, "backgroundColor", "")!!
    val id: String = safeGetField(json, "id", "")!!
    val sourceId: String = safeGetField(json, "sourceId", "")!!
    val text: String = safeGetField(json, "text", "")!!
    val order: Int = safeGetField(json, "order", 0)!!
    val userId: String = safeGetField(json, "userId", "")!!
    val deleteTimestamp: String = safeGetField(json, "deleteTimestamp", "")!!
    val recordTimestamp: String = safeGetField(json, "recordTimestamp", "")!!
    val isDeleted: Boolean = safeGetField(json, "isDeleted", false)!!
    val version: Int = safeGetField(json, "version", 0)!!
    /**
     * Keeps the original object alongside the parsed fields.
     */
    val json: JSONObject = json
}
