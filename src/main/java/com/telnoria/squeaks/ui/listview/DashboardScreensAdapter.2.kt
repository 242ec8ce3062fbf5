package com.telnoria.squeaks.ui.listview

import androidx.recyclerview.widget.RecyclerView
import com.telnoria.squeaks.data.model.message.metric.Metric
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs
import kotlin.math.min

class DashboardScreensAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    companion object {
        /**
         * Null and NaN both count as invalid. An empty argument list passes, because all() is true
         * for no elements.
         */
        private fun areValid(vararg values: Double?): Boolean {
            return values.all { isValid(it) }
        }

        private fun isValid(value: Double?): Boolean {
            return value != null && !value.isNaN()
        }
    }

    /**
     * All bounds are computed once in init, so yMin and yMax are fixed for the lifetime of the
     * instance, as are the other exposed values. Setters are private for that reason.
     */
    class ChartCalculations(private val metric: Metric) {

        var rangeSpan: Double = 0.0
            private set
        var rangeOffset: Double = 0.0
            private set

        var min: Double? = null
            private set
        var max: Double? = null
            private set

        var endpointMin: Double? = null
            private set
        var endpointMax: Double? = null
            private set

        var yMin: Double = 0.0
            private set

        var yMax: Double = 0.0
            private set

        // Derives the y-axis bounds; endpoints that enclose the data range take precedence
        init {
            calculateLimits()

            when {
                endpointMin != null || endpointMax != null -> {
                    run {
                        // An endpoint is used as the lower bound only when it lies at or below the
                        // smallest data value, so no plotted value falls below the axis.
                        val hasGreenMin = endpointMin != null && endpointMin!! <= min!!
                        if (hasGreenMin) {
                            yMin = endpointMin!!
                        }
                        val hasGreenMax = endpointMax != null && endpointMax!! >= max!!
                        if (hasGreenMax) {
                            yMax = endpointMax!!
                        }
                        // If either endpoint fails to enclose the data, that side is derived from
                        // the data just as when no endpoints exist. A side that already has an
                        // enclosing endpoint keeps it.
                        if (!hasGreenMin || !hasGreenMax) {
                            if (max == null) {
                                max = 0.0
                            }
                            if (min == null) {
                                min = 0.0
                            }

                            rangeSpan = max!! - min!!
                            // The padding is a tenth of the spread. When all values are equal, the
                            // spread is 0, so a tenth of the value itself is used instead.
                            rangeOffset = if (rangeSpan == 0.0) max!! / 10f else rangeSpan / 10f
                            if (rangeSpan == 0.0) {
                                when {
                                    max!! > 0.0 -> {
                                        if (!hasGreenMin) {
                                            yMin = 0f.toDouble()
                                        }
                                        if (!hasGreenMax) {
                                            yMax = max!! + rangeOffset
                                        }
                                    }
                                    max!! < 0.0 -> {
                                        if (!hasGreenMin) {
                                            yMin = min!! - rangeOffset
                                        }
                                        if (!hasGreenMax) {
                                            yMax = 0f.toDouble()
                                        }
                                    }
                                    else -> {
                                        if (!hasGreenMin) {
                                            yMin = -1.0
                                        }
                                        if (!hasGreenMax) {
                                            yMax = 1.0
                                        }
                                    }
                                }
                            } else if (max!! > 0.0 && min!! < 0.0) {
                                if (!hasGreenMax) {
                                    yMax = max!! + rangeOffset
                                }
                                if (!hasGreenMin) {
                                    yMin = min!! - rangeOffset
                                }
                            } else if (min!! == 0.0) {
                                if (!hasGreenMin) {
                                    yMin = 0f.toDouble()
                                }
                                if (!hasGreenMax) {
                                    yMax = max!! + rangeOffset
                                }
                            } else if (max!! == 0.0) {
                                if (!hasGreenMax) {
                                    yMax = 0f.toDouble()
                                }
                                if (!hasGreenMin) {
                                    yMin = min!! - rangeOffset
                                }
                            } else {
                                // Applies the same zoom-or-anchor rule as the branch without
                                // endpoints, but only to a side whose endpoint does not enclose
                                // the data.
                                val minMaxFraction = min(abs(max!!), abs(min!!)) / rangeSpan
                                if (minMaxFraction >= 4f) {
                                    if (!hasGreenMin) {
                                        yMin = min!! - rangeOffset
                                    }
                                    if (!hasGreenMax) {
                                        yMax = max!! + rangeOffset
                                    }
                                } else if (max!! >= 0) {
                                    if (!hasGreenMin) {
                                        yMin = 0f.toDouble()
                                    }
                                    if (!hasGreenMax) {
                                        yMax = max!! + rangeOffset
                                    }
                                } else {
                                    if (!hasGreenMin) {
                                        yMin = min!! - rangeOffset
                                    }
                                    if (!hasGreenMax) {
                                        yMax = 0f.toDouble()
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {
                    // With no numeric values, min and max fall back to 0 and end in the -1..1
                    // case.
                    if (max == null) max = 0.0
                    if (min == null) min = 0.0

                    rangeSpan = max!! - min!!
                    rangeOffset = if (rangeSpan == 0.0) {
                        max!! / 10f
                    } else {
                        rangeSpan / 10f
                    }
                    when {
                        // Every value is the same, so the axis is stretched from zero. For
                        // example, all values of 5 give an offset of 0.5 and an axis of 0..5.5.
                        rangeSpan == 0.0 -> {
                            when {
                                max!! > 0.0 -> {
                                    yMin = 0f.toDouble()
                                    yMax = max!! + rangeOffset
                                }
                                max!! < 0.0 -> {
                                    yMin = min!! - rangeOffset
                                    yMax = 0f.toDouble()
                                }
                                else -> {
                                    // All values are zero, or no numeric value was found. A fixed
                                    // -1..1 keeps the axis from having zero height.
                                    yMin = -1.0
                                    yMax = 1.0
                                }
                            }
                        }
                        // The data crosses zero, so both sides are padded and zero stays inside
                        // the range.
                        max!! > 0.0 && min!! < 0.0 -> {
                            yMax = max!! + rangeOffset
                            yMin = min!! - rangeOffset
                        }
                        min!! == 0.0 -> {
                            yMin = 0f.toDouble()
                            yMax = max!! + rangeOffset
                        }
                        max!! == 0.0 -> {
                            yMax = 0f.toDouble()
                            yMin = min!! - rangeOffset
                        }
                        else -> {
                            // Decides whether to zoom in on the data or anchor the axis at zero.
                            // The ratio compares the value nearest zero with the spread. For
                            // example, min 100 and max 102 give a span of 2 and a ratio of 100 / 2
                            // = 50, which is at least 4, so the axis becomes 99.8..102.2. Min 2
                            // and max 12 give 2 / 10 = 0.2, so the axis is anchored at zero and
                            // becomes 0..13.
                            val minMaxFraction = min(abs(max!!), abs(min!!)) / rangeSpan
                            when {
                                minMaxFraction >= 4f -> {
                                    yMin = min!! - rangeOffset
                                    yMax = max!! + rangeOffset
                                }
                                max!! >= 0 -> {
                                    yMin = 0f.toDouble()
                                    yMax = max!! + rangeOffset
                                }
                                else -> {
                                    yMin = min!! - rangeOffset
                                    yMax = 0f.toDouble()
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Hides Kotlin's standard run inside this class. Here it only invokes the block.
         */
        private fun run(block: () -> Unit) {
            block()
        }

        private fun calculateLimits() {
            if (metric.colorCodingType == Metric.ColorCodingType.CUSTOM_RULES) {
                // Folds the current endpoints together with each rule's thresholds, so the
                // endpoints become the extremes over all rules. For example, rules (greater 10,
                // lesser 2) and (greater 15, lesser null) give endpointMax 15 and endpointMin 2.
                metric.colorRules.forEach { customRule ->
                    arrayOf<Double?>(
                            endpointMax,
                            endpointMin,
                            customRule.greaterThanValue,
                            customRule.lesserThanValue
                    ).apply {
                        endpointMax = getMax(*this)
                        endpointMin = getMin(*this)
                    }
                }
            }
            // Null entries and STRING values are skipped, so they never affect the bounds.
            metric.fifteenLatestValues.forEach { value ->
                if (value == null || value.dataType == Metric.Value.DataType.STRING) {
                    return@forEach
                }
                // The green and amber limits and the target are merged with the numeric value.
                // This keeps those reference lines inside the plotted range, not just the data
                // points.
                arrayOf<Double?>(
                        max,
                        min,
                        value.colorScale?.greenLimit,
                        value.colorScale?.amberLimit,
                        value.target,
                        value.numericValue
                ).apply {
                    min = getMin(*this)
                    max = getMax(*this)
                }
                if (
                        metric.colorCodingType != Metric.ColorCodingType.COLOR_SCALE
                        &&
                        value.colorScale != null
                        &&
                        metric.colorCodingType == Metric.ColorCodingType.COLOR_SCALE
                ) {
                    var greenPoint = value.colorScale?.greenEndpoint
                    var redPoint = value.colorScale?.redEndpoint
                    greenPoint.apply {
                        if (isValid(greenPoint)) {
                            if (endpointMax != null) {
                                if (endpointMax!! <= greenPoint!!) {
                                    endpointMax = greenPoint
                                }
                            } else {
                                endpointMax = greenPoint
                            }
                            if (endpointMin != null) {
                                if (endpointMin!! >= greenPoint!!) {
                                    endpointMin = greenPoint
                                }
                            } else {
                                endpointMin = greenPoint
                            }
                        }
                    }
                    redPoint.apply {
                        if (isValid(redPoint)) {
                            if (endpointMax != null) {
                                if (endpointMax!! <= redPoint!!) {
                                    endpointMax = redPoint
                                }
                            } else {
                                endpointMax = redPoint
                            }
                            if (endpointMin != null) {
                                if (endpointMin!! >= redPoint!!) {
                                    endpointMin = redPoint
                                }
                            } else {
                                endpointMin = redPoint
                            }
                        }
                    }
                }
            }
        }

        companion object {
            /**
             * Null and NaN entries are ignored. Returns null only when no entry is a real number.
             */
            private fun getMin(vararg	values:	Double?): Double? {
                var min: Double? = null
                values.forEach {
                    if (it?.isNaN() == false && (min == null || min!! >= it)) {
                        min = it
                    }
                }
                return min
            }

            /**
             * Null and NaN entries are ignored. Returns null only when no entry is a real number.
             */
            private fun getMax(vararg	values:	Double?): Double? {
                var max: Double? = null
                values.forEach {
                    if (it?.isNaN() == false && (max == null || max!! <= it)) {
                        max = it
                    }
                }
                return max
            }
        }
    }

    data class GradientData(
            val colors: IntArray,
            val gradientPositions: FloatArray,
            val currentPosition: Float
    ) {
        override fun equals(other: Any?): Boolean {
            return hashCode() == (other?.hashCode() ?: 0)
        }

        // Combines the identity hashes of both arrays
        override fun hashCode(): Int {
            return colors.hashCode() or gradientPositions.hashCode()
        }
    }

    data class CustomRulesObject(var value: Float, val stops: List<Stop> = ArrayList()) {
        data class Stop(val color: Int, val startPercent: Float)
    }
}
