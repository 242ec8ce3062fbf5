/*
 * Sends a squeak, serialized to a JSON string by Gson, to squeaksAPICommon.postSqueak.
 */
package com.telnoria.squeaks.network

import com.google.gson.Gson
import com.telnoria.squeaks.model.message.squeak.Squeak

suspend fun EndpointAPI.postSqueak(squeak: Squeak) = squeaksAPICommon.postSqueak(Gson().toJson(squeak))
