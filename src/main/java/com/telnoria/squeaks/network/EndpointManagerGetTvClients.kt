package com.telnoria.squeaks.network

suspend fun EndpointAPI.getTvClients() : Any? {
    // Takes no arguments and returns the untyped result unchanged.
    return squeaksAPICommon.getClients()
}
