/*
 * Maps a JSON record holding a board id, an announcement id, timestamps and a type into read-only
 * fields with fallback defaults. Unlike BoardActivity, it does not keep the JSON as a property.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class BoardAnnouncement(
    json: JSONObject
) : JSONSerializable() {

    val key = safeGetField(json, "key", "")!! as String
    val boardId = safeGetField(json, "boardId", "")!! as String
    val announcementId = safeGetField(json, "announcementId", "")!! as String
    val deletedTimestamp = safeGetField(json, "deletedTimestamp", "")!! as String
    val isDeleted = safeGetField(json, "isDeleted", false)!! as Boolean
    val recordTimestamp = safeGetField(json, "recordTimestamp", "")!! as String
    val version = safeGetField(json, "version", 0)!! as Int
    val type = safeGetField(json, "type", 0)!! as Int
}
