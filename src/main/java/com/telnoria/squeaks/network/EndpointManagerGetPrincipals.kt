package com.telnoria.squeaks.network

suspend fun EndpointAPI.getPrincipals() : Any? {
    // Always passes true; callers cannot choose another value.
    return squeaksAPICommon.getPrincipals(true)
}
