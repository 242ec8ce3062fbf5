/*
 * Reads a cell's grid position from JSON; BoardCell builds it only for cells of type 1.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class UniformCellLayoutConfig(json: JSONObject) : JSONSerializable() {
    val row: Int = safeGetField(json, "row", 0)!!
    val column: Int = safeGetField(json, "column", 0)!!
    val type: Int = safeGetField(json, "type", 0)!!
}
