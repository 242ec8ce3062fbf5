/*
 * Fetches TV channels, always passing false as getChannels' only argument.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.model.tv.Channel

suspend fun EndpointAPI.getTvChannels() : List<Channel> {
    return squeaksAPICommon.getChannels(false)
}
