/*
 * Pairs one DayOfWeek with the list of periods scheduled on it.
 */
package com.telnoria.squeaks.model.tv

import com.telnoria.squeaks.DayOfWeek

class ClientScheduleDay (
    val day: DayOfWeek,
    val periods: List<ClientSchedulePeriod>
) {
}
