/*
 * Mutes a squeak by passing its UUID, as a string, to squeaksAPICommon.muteSqueak.
 */
package com.telnoria.squeaks.network

import java.util.UUID

suspend fun EndpointAPI.muteSqueak(squeakID: UUID) = squeaksAPICommon.muteSqueak(id = squeakID.toString())
