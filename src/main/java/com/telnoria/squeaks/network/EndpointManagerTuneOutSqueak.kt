/*
 * Extension that asks the common API to tune out a squeak, sending its UUID as a string.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.model.message.squeak.Squeak
import com.telnoria.squeaks.model.webapi.WebAPIResult
import java.util.UUID

suspend fun EndpointAPI.tuneOutSqueak(squeakID: UUID): WebAPIResult<Squeak> {
    return squeaksAPICommon.tuneOutSqueak(squeakID.toString())
}
