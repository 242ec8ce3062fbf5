/*
 * Turns a JSON object into a board source by reading each field through safeGetField with a
 * default, and maps the numeric type code to the nested Type enum.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class BoardSource(json: JSONObject) : JSONSerializable() {
    /**
     * Each constant carries the integer code used in the JSON type field.
     */
    enum class Type(private val code: Int) {
        UNKNWOWN(0),
        DEFAULT(1),
        CUSTOM(2),
        EXCEL(3),
        IMAGE(4),
        INK(5),
        NOTE(6),
        PDF(7),
        POWERPOINT(8),
        TEXT(9),
        VIDEO(10),
        WEBCHROME(11),
        WEBEDGE(12),
        WORD(13),
        POWERBI(14),
        SQLREPORTINGSERVICES(15),
        SQUEAKDSASHBOARD(16),
        ASSIST(17),
        VIDEOSTREAM(18);

        fun toInt(): Int {
            return code
        }

        companion object {
            /**
             * Scans every constant for a matching code, so 7 yields PDF, while a code with no
             * match, such as 42, falls back to UNKNWOWN.
             */
            fun fromInt(value: Int): Type {
                return values().find { it.toInt() == value } ?: UNKNWOWN
            }
        }

    }

    val jsonValue: JSONObject = json
    val id: String = safeGetField(json, "id", "")!!
    val uri: String = safeGetField(json, "uri", "")!!
    val fileExtension: String = safeGetField(json, "fileExtension", "")!!
    val hostId: String = safeGetField(json, "hostId", "")!!
    val referenceId: String = safeGetField(json, "referenceId", "")!!
    val hasAlert: Boolean = safeGetField(json, "hasAlert", false)!!
    val version: Int = safeGetField(json, "version", 0)!!
    val thumbnailId: String = safeGetField(json, "thumbnailId", "")!!
    val title: String = safeGetField(json, "title", "")!!
    /**
     * Read from the JSON key description, not from a key named after the property.
     */
    val boardSourceDescription: String = safeGetField(json, "description", "")!!
    val pinned: Boolean = safeGetField(json, "pinned", false)!!
    /**
     * The default 0 passed here maps to UNKNWOWN through fromInt.
     */
    val type: Type = Type.fromInt(safeGetField(json, "type", 0)!!)
    val recordTimestamp: String = safeGetField(json, "recordTimestamp", "")!!
}
