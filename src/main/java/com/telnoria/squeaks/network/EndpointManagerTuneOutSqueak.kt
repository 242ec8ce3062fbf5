package com.telnoria.squeaks.network

import java.util.UUID

/**
 * The ID is sent as its string form because the common API takes strings.
 */
suspend fun EndpointAPI.tuneOutSqueak(squeakID: UUID): Any? {
    return squeaksAPICommon.tuneOutSqueak(squeakID.toString())
}
