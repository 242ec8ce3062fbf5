/*
 * Passes the source ID string unchanged to squeaksAPICommon.setActiveSource.
 */
package com.telnoria.squeaks.network

suspend fun EndpointAPI.setActiveSource(sourceID: String) = squeaksAPICommon.setActiveSource(sourceID)
