/*
 * Wraps a JSON object as a row header, keeping its row index, title and the raw object.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class RowHeader(json: JSONObject) : JSONSerializable() {
    val row: Int = safeGetField(json, "row", 0)!!
    val title: String = safeGetField(json, "title", "")!!
    val json: JSONObject = json
}
