/*
 * Turns a metric's non-overlapping color rules into gradient stops and a gauge value normalized to
 * 0..1 over the rules' full range.
 */
package com.telnoria.squeaks.data.model.dashboard.ui

import com.telnoria.squeaks.data.model.message.metric.Metric

data class GradientCustomRulesData(
    var value: Float,
    val stops: MutableList<Stop> = mutableListOf()
) {
    data class Stop(
        val color: Int,
        val startPercent: Float,
    )

    companion object {
        fun build(metric: Metric): GradientCustomRulesData {
            val colorRules = metric.getColorRulesWithoutOverlaps()
            val gradientData = GradientCustomRulesData(0.5f)

            // With no rules, the value stays at 0.5 and there are no stops.
            if (colorRules.isNullOrEmpty()) return gradientData

            // Min of range
            val minValue = colorRules.first().greaterThanValue
            // Max of range
            val maxValue = colorRules.last().lesserThanValue

            // Set the stops
            colorRules.iterator().forEach {
                // Each stop starts at its rule's lower bound as a fraction of the range, so rules
                // 0-50 and 50-100 give stops at 0 and 0.5.
                gradientData.stops.add(Stop(it.color.color, ((it.greaterThanValue - minValue) / (maxValue - minValue)).toFloat()))
            }

            // Set the value (percent)
            metric
                .current
                ?.let {
                    // Clamps to 0..1, so 120 on a 0-100 range becomes 1 and -10 becomes 0.
                    val gaugeValue = (((it.numericValue - minValue) / (maxValue - minValue)).toFloat()).let { if(it > 1) 1f else it }
                    gradientData.value = if(gaugeValue < 0)0f else gaugeValue
                }

            // Return the gauge data object
            return gradientData
        }
    }
}
