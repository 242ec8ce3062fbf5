package com.telnoria.squeaks.network

/**
 * Takes no arguments and returns the untyped result unchanged.
 */
suspend fun EndpointAPI.getFilterKeywords() : Any? {
    return squeaksAPICommon.getFilterKeywords()
}
