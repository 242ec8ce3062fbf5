/*
 * Holds one column of an activity layout, read field by field from JSON with the listed defaults.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class ActivityLayoutColumn(val json:JSONObject) : JSONSerializable() {
	val id:String = safeGetField(json, "id", "") as String
	val activityId:String = safeGetField(json, "activityId", "") as String
	val title:String = safeGetField(json, "title", "") as String
	/**
	 * Accepts any JSON number and truncates it, so 2.9 becomes 2.
	 */
	val order:Int = (safeGetField(json, "order", 0) as Number).toInt()
}
