package com.telnoria.squeaks.network

import java.util.UUID

/**
 * The ID is sent as its string form because the common API takes strings.
 */
suspend fun EndpointAPI.unMuteSqueak(squeakID: UUID): Any? {
    return squeaksAPICommon.unMuteSqueak(squeakID.toString())
}
