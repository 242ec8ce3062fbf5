/*
 * Parses one reaction from JSON: who reacted (userId), to what (entityId), the emoji code and
 * comment, and its deletion and expiry timestamps.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class Reaction(json: JSONObject) : JSONSerializable() {
    val id: String = safeGetField(json, "id", "")!!
    val userId: String = safeGetField(json, "userId", "")!!
    val entityId: String = safeGetField(json, "entityId", "")!!
    val type: Int = safeGetField(json, "type", 0)!!
    /**
     * Kept as the raw integer from JSON; nothing here turns it into a character.
     */
    val emojiCode: Int = safeGetField(json, "emojiCode", 0)!!
    val comment: String = safeGetField(json, "comment", "")!!
    val recordTimestamp: String = safeGetField(json, "recordTimestamp", "")!!
    val deletedTimestamp: String = safeGetField(json, "deletedTimestamp", "")!!
    val isDeleted: Boolean = safeGetField(json, "isDeleted", false)!!
    val expiresOnTimestamp: String = safeGetField(json, "expiresOnTimestamp", "")!!
    val version: Int = safeGetField(json, "version", 0)!!
    val order: Int = safeGetField(json, "order", 0)!!
    /**
     * The unparsed source object, kept along with the copied fields.
     */
    val json: JSONObject = json
}
