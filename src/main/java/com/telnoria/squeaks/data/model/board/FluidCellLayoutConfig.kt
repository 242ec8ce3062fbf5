/*
 * Reads a fluid cell layout from JSON; BoardCell builds it for cells whose type is not 1.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class FluidCellLayoutConfig(json: JSONObject) : JSONSerializable() {
    val order: Int = safeGetField(json, "order", 0)!!
    val type: Int = safeGetField(json, "type", 0)!!
}
