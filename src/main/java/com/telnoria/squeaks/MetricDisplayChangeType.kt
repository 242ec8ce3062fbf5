/*
 * Metric change display codes 0 to 2, which Gson maps by number string; fromInt returns
 * PERCENT_CHANGE for any other value.
 */
package com.telnoria.squeaks

import com.google.gson.annotations.SerializedName

enum class MetricDisplayChangeType(val int : Int) {
    @SerializedName("0")
    PERCENT_CHANGE(0),

    @SerializedName("1")
    DELTA_VALUE(1),

    @SerializedName("2")
    NONE(2);
    companion object {
        fun fromInt(value: Int) = MetricDisplayChangeType.values().firstOrNull { it.int == value } ?: PERCENT_CHANGE
    }
}
