/*
 * Builds a board cell from a JSON object. Scalar fields are copied in the constructor, while
 * source is set from outside and a layout config is set only once parseCellLayoutConfig runs.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class BoardCell(val board: Board, json: JSONObject) : JSONSerializable() {
    val key: String = safeGetField(json, "key", "")!!
    val boardId: String = safeGetField(json, "boardId", "")!!
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var source: BoardSource
    val sourceId: String = safeGetField(json, "sourceId", "")!!
    var uniformCellLayoutConfig: UniformCellLayoutConfig? = null
    var fluidCellLayoutConfig: FluidCellLayoutConfig? = null
    val isHighlighted: Boolean = safeGetField(json, "isHighlighted", false)!!
    val type: Int = safeGetField(json, "type", 0)!!
    val deletedTimestamp: String = safeGetField(json, "deletedTimestamp", "")!!
    val recordTimestamp: String = safeGetField(json, "recordTimestamp", "")!!
    val version: Int = safeGetField(json, "version", 0)!!
    val hash: String = safeGetField(json, "hash", "")!!
    val json: JSONObject = json
    var lastUpdate: String? = null

    fun parseCellLayoutConfig() {
        // Type 1 selects the uniform config; any other value, including the default 0, selects the
        // fluid one, and the other config field stays null.
        if (type != 1) {
            fluidCellLayoutConfig = FluidCellLayoutConfig(json["cellLayoutConfig"] as JSONObject)
        } else {
            uniformCellLayoutConfig = UniformCellLayoutConfig(json["cellLayoutConfig"] as JSONObject)
        }
    }
}
