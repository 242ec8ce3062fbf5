/*
 * Wraps a client's schedule; it holds exactly one ClientScheduleDay, not a list.
 */
package com.telnoria.squeaks.model.tv

class ClientSchedule(
    val days: ClientScheduleDay
) {
}
