/*
 * Parses one task step from JSON: its id, title, completion flag, sortOrder and category, plus the
 * raw object kept in json.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class TaskStep(json: JSONObject) : JSONSerializable() {
    val id: String = safeGetField(json, "id", "")!!
    val title: String = safeGetField(json, "title", "")!!
    val isCompleted: Boolean = safeGetField(json, "isCompleted", false)!!
    val sortOrder: Int = safeGetField(json, "sortOrder", 0)!!
    val category: String = safeGetField(json, "category", "")!!
    val json: JSONObject = json
}
