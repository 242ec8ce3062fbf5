/*
 * Fetches one page of squeaks for the given sources.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.model.message.squeak.Squeak

suspend fun EndpointAPI.getSqueaksPage(pageNum: Int, pageSize: Int, sourceIDs: List<*>) : List<Squeak> {
    // Page size goes first, then three empty strings and a fixed "Squeak,Called For" value.
    return squeaksAPICommon.getSqueaks(pageSize, pageNum, sourceIDs.joinToString(","), "", "", "", "Squeak,Called For")
}
