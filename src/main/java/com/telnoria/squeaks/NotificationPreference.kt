/*
 * Notification codes that Gson writes as number strings, where ALL's 3 equals EMAIL's 1 plus
 * PUSH's 2; fromInt maps unknown values to NONE.
 */
package com.telnoria.squeaks

import com.google.gson.annotations.SerializedName

enum class NotificationPreference(val int : Int) {
    @SerializedName("0")
    NONE(0),

    @SerializedName("1")
    EMAIL(1),

    @SerializedName("2")
    PUSH(2),

    @SerializedName("3")
    ALL(3);

    companion object {
        fun fromInt(value: Int) = NotificationPreference.values().firstOrNull { it.int == value } ?: NONE
    }
}
