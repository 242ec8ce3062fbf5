/*
 * Metric ordering codes 0 to 2, serialized by Gson as number strings; fromInt returns ALPHA
 * whenever no code matches.
 */
package com.telnoria.squeaks

import com.google.gson.annotations.SerializedName

enum class MetricOrderType(val int : Int) {
    @SerializedName("0")
    ALPHA(0),

    @SerializedName("1")
    RED_YELLOW_GREEN(1),

    @SerializedName("2")
    CUSTOM(2);

    companion object {
        fun fromInt(value: Int) = MetricOrderType.values().firstOrNull { it.int == value } ?: ALPHA
    }
}
