/*
 * Weekday codes from SUNDAY 0 to SATURDAY 6, which Gson reads and writes as number strings.
 */
package com.telnoria.squeaks

import com.google.gson.annotations.SerializedName

/**
 * Represents the days of the week.
 */
enum class DayOfWeek(val int: Int) {
    @SerializedName("0")
    SUNDAY(0),

    @SerializedName("1")
    MONDAY(1),

    @SerializedName("2")
    TUESDAY(2),

    @SerializedName("3")
    WEDNESDAY(3),

    @SerializedName("4")
    THURSDAY(4),

    @SerializedName("5")
    FRIDAY(5),

    @SerializedName("6")
    SATURDAY(6);

    companion object {
        /**
         * Any unmatched value, such as 7 or -1, falls back to SUNDAY instead of failing.
         */
        fun fromInt(value: Int) = DayOfWeek.values().firstOrNull { it.int == value } ?: SUNDAY
    }
}
