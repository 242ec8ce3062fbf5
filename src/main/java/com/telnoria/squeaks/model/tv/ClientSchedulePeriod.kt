/*
 * One scheduled slot showing a channel; all its times are kept as unparsed strings.
 */
package com.telnoria.squeaks.model.tv

import java.util.UUID

class ClientSchedulePeriod(
    val channelID: UUID,
    val title: String,
    val start: String,
    val end: String,
    val startTimestamp: String,
    val endTimestamp: String
) {
}
