/*
 * Fetches a media item's raw body by UUID; a null result is returned unchanged.
 */
package com.telnoria.squeaks.network

import java.util.UUID
import okhttp3.ResponseBody

suspend fun EndpointAPI.downloadMedia(mediaID: UUID) : ResponseBody? {
    return squeaksAPICommon.getMedia(mediaID.toString())
}
