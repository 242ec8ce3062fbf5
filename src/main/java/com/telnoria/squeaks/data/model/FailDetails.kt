/*
 * Reads the "errors" array from a JSON object at construction, throwing JSONException if absent.
 */
package com.telnoria.squeaks.data.model

import org.json.JSONArray
import org.json.JSONObject

class FailDetails(json: JSONObject) {
    private val JSON_ERRORS = "errors"
    var errors: List<String>? = null


    val errorsJSON: JSONArray

    init {
        errorsJSON = json.getJSONArray(JSON_ERRORS)


    }
}
