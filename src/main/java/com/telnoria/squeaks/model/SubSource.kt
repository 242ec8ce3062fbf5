/*
 * Pairs a sub-source id with its kind; Type matches Principal.Type except that code 4 is
 * DASHBOARD.
 */
package com.telnoria.squeaks.model

import com.google.gson.annotations.SerializedName
import java.util.UUID

class SubSource(
        val id: UUID,
        val type: Type
) {
    enum class Type(val int: Int) {
        @SerializedName("0") UNKNOWN(0), @SerializedName("1") USER(1), @SerializedName("2") DATA_SOURCE(2),
        @SerializedName("3") TEAM(3), @SerializedName("4") DASHBOARD(4);

        companion object {
            fun fromInt(int: Int): Type {
                // An unmatched code such as 9 returns UNKNOWN through firstOrNull rather than an
                // exception.
                return values().firstOrNull { it.int == int } ?: UNKNOWN
            }
        }
    }
}
