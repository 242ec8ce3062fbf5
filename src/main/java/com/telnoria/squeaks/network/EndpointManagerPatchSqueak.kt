/*
 * Sends the whole squeak, serialized to a JSON string by Gson, to squeaksAPICommon.patchSqueak.
 */
package com.telnoria.squeaks.network

import com.google.gson.Gson
import com.telnoria.squeaks.model.message.squeak.Squeak

suspend fun EndpointAPI.patchSqueak(squeak: Squeak) = squeaksAPICommon.patchSqueak(squeakString = Gson().toJson(squeak))
