/*
 * Dashboard theme codes that Gson writes as number strings; fromInt maps an int back, using LIGHT
 * when no code matches.
 */
package com.telnoria.squeaks

import com.google.gson.annotations.SerializedName

enum class DashboardTheme(val int : Int) {
    @SerializedName("0")
    LIGHT(0),

    @SerializedName("1")
    MULTIVIEW_LIGHT(1),

    @SerializedName("2")
    DARK(2);

    companion object {
        fun fromInt(value: Int) = DashboardTheme.values().firstOrNull { it.int == value } ?: LIGHT
    }
}
