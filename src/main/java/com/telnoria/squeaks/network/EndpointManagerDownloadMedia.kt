package com.telnoria.squeaks.network

import java.util.UUID

/**
 * The media ID is sent as the UUID's hyphenated string form.
 */
suspend fun EndpointAPI.downloadMedia(mediaID: UUID) : Any? {
    return squeaksAPICommon.getMedia(mediaID.toString())
}
