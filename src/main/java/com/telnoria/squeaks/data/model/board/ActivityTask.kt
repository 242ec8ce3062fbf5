/*
 * Models one board task parsed from JSON, including its nested steps, and can fetch its reactions
 * from the active site. Fields are read once at construction, and steps are parsed in init.
 * Reactions start null and are filled only when getReactions leads to a successful, non-empty
 * response through the shared callback. toJSONObject writes back only the identity and completion
 * state.
 */
package com.telnoria.squeaks.data.model.board

import android.util.Log
import com.telnoria.squeaks.data.model.JSONSerializable
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.network.NetworkHelper
import com.telnoria.squeaks.utility.extensions.iterator
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ActivityTask(val json:JSONObject) : JSONSerializable() {
	val id:String = safeGetField(json, "id", "")  as String
	val version:Int = (safeGetField(json, "version", 0) as Number).toInt()
	val activityId:String = safeGetField(json,"activityId", "") as String
	val userId:String = safeGetField(json, "userId", "") as String
	val columnId:String = safeGetField(json, "columnId", "") as String
	val title:String = safeGetField(json, "title", "") as String
	val description:String = safeGetField(json, "description", "") as String
	val type:Int = (safeGetField(json, "type", 0) as Number).toInt()
	val order:Int = (safeGetField(json, "order", 0) as Number).toInt()
	val recordTimestamp:String = safeGetField(json, "recordTimestamp", "") as String
	val deletedTimestamp:String = safeGetField(json, "deletedTimestamp", "") as String
	val isDeleted:Boolean = safeGetField(json, "isDeleted", false) as Boolean
	val dueDate:String = safeGetField(json, "dueDate", "") as String
	val identifierColor:String = safeGetField(json, "identifierColor", "") as String
	/**
	 * Mutable so the completion state can change locally and then be sent by toJSONObject.
	 */
	var isCompleted:Boolean = safeGetField(json,"isCompleted", false) as Boolean
	val dueDateFriendly:String = safeGetField(json, "dueDateFriendly", "") as String
	val stepsCompleted:String = safeGetField(json, "stepsCompleted", "") as String


	val steps:List<TaskStep>
	/**
	 * Stays null until a non-empty reactions response arrives; an empty array leaves any earlier
	 * value unchanged.
	 */
	var reactions:List<Reaction>? = null

	private val reactionsCallback:NetworkHelper.ArrayJsonCallback

	init {
		if (isFieldSafe(json, "steps")) {
			val s = json.getJSONObject("steps")
			steps = parseSteps(s)
		} else {
			steps = mutableListOf()
		}

		reactionsCallback = object : NetworkHelper.ArrayJsonCallback {
			override fun onSuccess(jsonArray: JSONArray) {
				val r = mutableListOf<Reaction>()
				if (jsonArray.length() == 0) return
				for (item in jsonArray) {
					r.add(Reaction(item))
				}

				reactions = r
			}

			override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String?) {
				println("failed")
			}
		}
	}

	private fun parseSteps(json:JSONObject):List<TaskStep> {
		val s = mutableListOf<TaskStep>()
		// Steps keep the key order reported by names(); each value must be a JSONObject or the
		// cast throws.
		for (i in 0 until json.length()) {
			val step = json.get(json.names().getString(i)) as JSONObject

			s.add(TaskStep(step))
		}

		return s
	}

	/**
	 * Nothing is returned here; the fetched reactions reach the reactions field only through
	 * reactionsCallback.
	 */
	fun getReactions() {
		NetworkHelper.getJsonArrayFromSite(
			Sites.getActiveSite(),
			"/reactions/byentity/" + id,
			reactionsCallback,
			true
		)
	}

	/**
	 * Serializes only id, activityId and isCompleted; no other field is included.
	 */
	fun toJSONObject():JSONObject {
		val j = JSONObject()
		try {
			j.put("id", id)
			j.put("activityId", activityId)
			j.put("isCompleted", isCompleted)
		} catch (e:JSONException) {
			Log.e("ActivityTaskR", "toJSONObject: why???", e)
		}


		return j
	}
}
