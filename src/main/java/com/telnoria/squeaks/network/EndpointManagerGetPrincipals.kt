/*
 * Fetches principals, always passing true as getPrincipals' only argument.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.model.Principal

suspend fun EndpointAPI.getPrincipals() : List<Principal> {
    return squeaksAPICommon.getPrincipals(true)
}
