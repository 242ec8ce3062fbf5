/*
 * Wraps a JSON object as a column header, keeping its column index, title and the raw object.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class ColumnHeader(json: JSONObject) : JSONSerializable() {
    val column: Int = safeGetField(json, "column", 0)!!
    val title: String = safeGetField(json, "title", "")!!
    val json: JSONObject = json
}
