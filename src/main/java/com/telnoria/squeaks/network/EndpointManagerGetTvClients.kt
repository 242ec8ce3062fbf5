/*
 * Fetches the TV client list straight from squeaksAPICommon.getClients.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.model.tv.Client

suspend fun EndpointAPI.getTvClients() : List<Client> {
    return squeaksAPICommon.getClients()
}
