/*
 * Sends the user preferences, serialized to a JSON string by Gson, to
 * squeaksAPICommon.postUserPreferences.
 */
package com.telnoria.squeaks.network

import com.google.gson.Gson
import com.telnoria.squeaks.model.UserLogin

suspend fun EndpointAPI.postUserPreferences(prefs: UserLogin.Preferences) = squeaksAPICommon.postUserPreferences(Gson().toJson(prefs))
