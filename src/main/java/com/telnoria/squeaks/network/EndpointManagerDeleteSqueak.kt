/*
 * Deletes one squeak by sending its UUID in string form to squeaksAPICommon.deleteSqueak.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.model.webapi.WebAPIResult
import java.util.UUID

suspend fun EndpointAPI.deleteSqueak(squeakID: UUID) : WebAPIResult<String> {
    return squeaksAPICommon.deleteSqueak(squeakID.toString())
}
