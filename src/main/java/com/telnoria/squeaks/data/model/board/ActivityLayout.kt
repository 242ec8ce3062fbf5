/*
 * Builds an activity's column layout from JSON. It keeps the activity id and turns each value of
 * the nested columns object into an ActivityLayoutColumn.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import org.json.JSONObject

class ActivityLayout(val json:JSONObject) : JSONSerializable() {
	val activityId:String = safeGetField(json,"activityId", "") as String
	val columns:List<ActivityLayoutColumn>

	init {
		if (isFieldSafe(json, "columns")) {
			val cols = json.getJSONObject("columns")
			columns = parseColumns(cols)
		} else {
			columns = mutableListOf()
		}
	}

	/**
	 * Columns follow the key order from names(), not their order field. A value that is not a
	 * JSONObject makes the cast throw.
	 */
	private fun parseColumns(json:JSONObject):List<ActivityLayoutColumn> {
		val cols = mutableListOf<ActivityLayoutColumn>()
		for (i in 0 until json.length()) {
			val col = json.get(json.names().getString(i)) as JSONObject

			cols.add(ActivityLayoutColumn(col))
		}

		return cols
	}
}
