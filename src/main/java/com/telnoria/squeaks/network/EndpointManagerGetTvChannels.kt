package com.telnoria.squeaks.network

suspend fun EndpointAPI.getTvChannels() : Any? {
    // Always passes false; callers cannot choose another value.
    return squeaksAPICommon.getChannels(false)
}
