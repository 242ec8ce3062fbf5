/*
 * Turns a metric's color-coding settings into what a gradient bar needs: ARGB colors, matching
 * stop positions and a marker position. The companion build chooses a path by colorCodingType. A
 * color scale takes its normalized limits and value from GradientPercentageData, while custom
 * rules copy each stop from GradientCustomRulesData. equals and hashCode are overridden because
 * the data-class defaults would compare the arrays by reference rather than by content.
 */
package com.telnoria.squeaks.data.model.dashboard.ui

import com.telnoria.squeaks.data.model.message.metric.Metric

data class GradientData(
    val colors: IntArray,
    val gradientPositions: FloatArray,
    val currentPosition: Float
) {
    // Two instances are considered equal when their array contents and current position match
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GradientData) return false
        return colors.contentEquals(other.colors) &&
            gradientPositions.contentEquals(other.gradientPositions) &&
            currentPosition.compareTo(other.currentPosition) == 0
    }

    // Combines the content hashes of the color and position arrays and the current position
    override fun hashCode(): Int {
        var result = colors.contentHashCode()
        result = 31 * result + gradientPositions.contentHashCode()
        result = 31 * result + currentPosition.hashCode()
        return result
    }

    companion object {
        /**
         * Returns null when the metric has no coding type, or has a type other than the two
         * handled here.
         */
        fun build(metric: Metric): GradientData? {
            val colorCodingType = metric.colorCodingType ?: return null
            when(colorCodingType){
                Metric.ColorCodingType.COLOR_SCALE -> {
                    val data = GradientPercentageData.build(metric)
                    val colors: IntArray
                    val gradientPositions: FloatArray
                    // Equal limits leave no middle band, so a two-stop gradient is used. Both
                    // limits being null also passes, because null == null is true.
                    if (metric.current?.colorScale?.greenLimit == metric.current?.colorScale?.amberLimit) {
                        colors = intArrayOf(
                            0xFFA71A1C.toInt(),
                            0xFF81BE41.toInt()
                        )
                        gradientPositions = floatArrayOf(0F, 1F)
                    } else {
                        colors = intArrayOf(
                            0xFFA71A1C.toInt(),
                            0xFFD5982E.toInt(),
                            0xFFE1B732.toInt(),
                            0xFFCBE143.toInt(),
                            0xFF81BE41.toInt()
                        )
                        // The inner stops come from the normalized limits, and each null falls
                        // back to 0F. Example: amberStart 0.2 and greenStart 0.6 give midPoint
                        // 0.4, so the stops are 0, 0.2, 0.4, 0.6, 1.
                        gradientPositions = floatArrayOf(
                            0F,
                            data.amberStart?.toFloat() ?: 0F,
                            data.midPoint?.toFloat() ?: 0F,
                            data.greenStart?.toFloat() ?: 0F,
                            1f
                        )
                    }
                    return GradientData(
                        colors,
                        gradientPositions,
                        data.value.toFloat()
                    )
                }
                Metric.ColorCodingType.CUSTOM_RULES -> {
                    val colors = mutableListOf<Int>()
                    val colorStops = mutableListOf<Float>()
                    val data = GradientCustomRulesData.build(metric)
                    // Stops are copied in the order GradientCustomRulesData yields them. This
                    // keeps the color and position arrays the same length and index-aligned.
                    data.stops.forEach {
                    colors.add(it.color)
                    colorStops.add(it.startPercent)
                    }
                    return GradientData(
                        colors.toIntArray(),
                        colorStops.toFloatArray(),
                        data.value
                    )
                }
                else -> return null
            }
        }
    }
}
