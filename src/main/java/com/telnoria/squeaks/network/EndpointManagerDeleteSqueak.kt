package com.telnoria.squeaks.network

import java.util.UUID

/**
 * The ID is sent as the UUID's standard hyphenated lowercase string.
 */
suspend fun EndpointAPI.deleteSqueak(squeakID: UUID) : Any? {
    return squeaksAPICommon.deleteSqueak(squeakID.toString())
}
