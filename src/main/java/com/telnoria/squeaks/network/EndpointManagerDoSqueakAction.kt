/*
 * Applies a named action with notes to one squeak and returns the resulting squeak.
 */
package com.telnoria.squeaks.network

import com.google.gson.Gson
import com.telnoria.squeaks.model.message.squeak.Squeak
import com.telnoria.squeaks.model.webapi.WebAPIResult
import java.util.UUID

suspend fun EndpointAPI.doSqueakAction(actionName: String, squeakID: UUID, notes: String) : WebAPIResult<Squeak> {
    val gson = Gson()
    // Gson serializes the map as one JSON object with keys action, id and notes.
    val body = gson.toJson(hashMapOf("action" to actionName, "id" to squeakID.toString(), "notes" to notes))
    return squeaksAPICommon.changeSqueakState(body)
}
