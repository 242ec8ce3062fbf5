/*
 * Immutable record of one client: its channel, a schedule plus the useSchedule flag, IP address,
 * bounds, authorization key and ClientInfo status.
 */
package com.telnoria.squeaks.model.tv

import com.telnoria.squeaks.model.IGRect
import java.util.UUID

class Client(
    val id: UUID,
    val name: String,
    val channelID: UUID,
    val useSchedule: Boolean,
    val schedule: ClientSchedule,
    val ipAddress: String,
    val bounds: IGRect,
    val description: String,
    val authorizationKey: String,
    val channelName: String,
    val info: ClientInfo,
    val isActive: Boolean
) {
}
