/*
 * Holds one board announcement read from JSON: message text in RTF, HTML and plain forms, title
 * colours, background and visual references, show and hide times, and sort order. Unlike the
 * layout and task models, it does not keep the source JSONObject.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class Announcement(json:JSONObject) : JSONSerializable() {
	val id:String = safeGetField(json, "id", "") as String
	/**
	 * Integer fields accept any JSON number and truncate it, so 1.5 gives 1; a non-numeric value
	 * makes the cast throw.
	 */
	val layout:Int = (safeGetField(json, "layout", 0) as Number).toInt()
	val name:String = safeGetField(json, "name", "") as String
	val titleText:String = safeGetField(json, "titleText", "") as String
	val titleBackground:String = safeGetField(json,"titleBackground", "") as String
	val titleForeground:String = safeGetField(json, "titleForeground", "") as String
	val messageRtf:String = safeGetField(json, "messageRtf", "") as String
	val messageHtml:String = safeGetField(json, "messageHtml", "") as String
	val messagePlain:String = safeGetField(json, "messagePlain", "") as String
	/**
	 * The show and hide times stay as raw strings; nothing here parses or compares them.
	 */
	val showOn:String = safeGetField(json, "showOn", "") as String
	val hideOn:String = safeGetField(json, "hideOn", "") as String
	val backgroundType:Int = (safeGetField(json, "backgroundType", 0) as Number).toInt()
	val backgroundReference:String = safeGetField(json, "backgroundReference", "") as String
	val visualReference:String = safeGetField(json, "visualReference", "") as String
	val version:Int = (safeGetField(json, "version", 0) as Number).toInt()
	val recordedTimestamp:String = safeGetField(json, "recordedTimestamp", "") as String
	val deletedTimestamp:String = safeGetField(json, "deletedTimestamp", "") as String
	val type:Int = (safeGetField(json, "type", 0) as Number).toInt()
	val announcementHash:String = safeGetField(json, "announcementHash", "")  as String
	val showOnAllBoards:Boolean = safeGetField(json, "showOnAllBoards", false) as Boolean
	val sortOrder:Int = (safeGetField(json, "sortOrder", 0) as Number).toInt()
}
