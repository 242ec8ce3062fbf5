/*
 * Reads a site name from either shared preferences or a JSON object under the same key, defaulting
 * to an empty string.
 */
package com.telnoria.squeaks.data.model.site

import android.content.SharedPreferences
import org.json.JSONObject

class SiteK {


    val name: String

    constructor(prefs: SharedPreferences) {
        name = prefs.getString(START_FIELD_NAME, "")!!
    }

    constructor(json: JSONObject) {
        name = json.optString(START_FIELD_NAME, "")
    }

    companion object {

        private const val START_FIELD_NAME = "name"

    }
}
