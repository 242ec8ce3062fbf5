/*
 * Tunes into a squeak by passing its UUID, as a string, to squeaksAPICommon.tuneInSqueak.
 */
package com.telnoria.squeaks.network

import java.util.UUID

suspend fun EndpointAPI.tuneInSqueak(squeakID: UUID) = squeaksAPICommon.tuneInSqueak(id = squeakID.toString())
