/*
 * Maps a metric's color-scale thresholds and current value onto a 0..1 axis for a gradient bar.
 * build first picks a numeric range and a direction from the endpoints and limits. It then
 * expresses the amber limit, the green limit, their midpoint and the current value as fractions of
 * that range. On a decreasing scale it mirrors those fractions. When either limit is missing or
 * NaN, it returns a neutral result with the marker centered.
 */
package com.telnoria.squeaks.data.model.dashboard.ui

import com.telnoria.squeaks.data.model.message.metric.Metric
import org.json.JSONObject
import kotlin.math.abs

data class GradientPercentageData(
    val amberStart: Double?,
    val greenStart: Double?,
    val midPoint: Double?,
    val value: Double,
    val isIncreasing: Boolean
) {
    companion object {
        fun build(metric: Metric): GradientPercentageData {
            // Without a current color scale, an empty JSON-backed scale is built so the same limit
            // checks below decide the outcome.
            val scale = metric.current?.colorScale ?: Metric.Value.ColorScale(JSONObject())
            var amberLimit = scale.amberLimit
            var greenLimit = scale.greenLimit
            if (amberLimit == null || greenLimit == null || amberLimit.isNaN() || greenLimit.isNaN()) {
                // Neutral result: no stops, marker at 0.5 and not increasing. GradientData then
                // turns the null stops into 0F.
                return GradientPercentageData(null, null, null, 0.5, false)
            }

            val greenEndpoint = scale.greenEndpoint
            val redEndpoint = scale.redEndpoint

            val gradientMin: Double
            val gradientMax: Double
            val increasing: Boolean
            // The branches cover both endpoints usable, only green, only red, or neither. A side
            // without an endpoint is padded by half the magnitude of the nearest limit. Example:
            // amber 40, green 80 and no endpoints give a range of 40-20=20 to 80+40=120,
            // increasing.
            when {
                greenEndpoint != null && !greenEndpoint.isNaN() && redEndpoint != null && !redEndpoint.isNaN() -> {
                    if (greenEndpoint > redEndpoint) {
                        gradientMin = redEndpoint
                        gradientMax = greenEndpoint
                        increasing = true
                    } else {
                        gradientMin = greenEndpoint
                        gradientMax = redEndpoint
                        increasing = false
                    }
                }
                greenEndpoint != null && !greenEndpoint.isNaN() -> {
                    // A green endpoint above the green limit means higher values are better, so
                    // only the lower side is padded.
                    if (greenEndpoint > greenLimit) {
                        gradientMin = amberLimit - abs(amberLimit / 2.0)
                        gradientMax = greenEndpoint
                        increasing = true
                    } else {
                        gradientMin = greenEndpoint
                        gradientMax = amberLimit + abs(amberLimit / 2.0)
                        increasing = false
                    }
                }
                redEndpoint != null && !redEndpoint.isNaN() -> {
                    // A red endpoint below the amber limit means values rise toward green, so the
                    // upper side is padded past the green limit.
                    if (redEndpoint < amberLimit) {
                        gradientMin = redEndpoint
                        gradientMax = greenLimit + abs(greenLimit / 2.0)
                        increasing = true
                    } else {
                        gradientMin = greenLimit - abs(greenLimit / 2.0)
                        gradientMax = redEndpoint
                        increasing = false
                    }
                }
                amberLimit < greenLimit -> {
                    gradientMin = amberLimit - abs(amberLimit / 2.0)
                    gradientMax = greenLimit + abs(greenLimit / 2.0)
                    increasing = true
                }
                else -> {
                    gradientMin = greenLimit - abs(greenLimit / 2.0)
                    gradientMax = amberLimit + abs(amberLimit / 2.0)
                    increasing = false
                }
            }

            val span = gradientMax - gradientMin
            // With the 20..120 range above, amberStart = 20/100 = 0.2, greenStart = 60/100 = 0.6
            // and midPoint = 0.4. A numeric value of 90 gives 0.7.
            var amberStart = (amberLimit - gradientMin) / span
            var greenStart = (greenLimit - gradientMin) / span
            var midPoint = (amberStart + greenStart) / 2
            // A missing numeric value is treated as 0.0 before normalizing.
            var value = ((metric.current?.numericValue ?: 0.0) - gradientMin) / span

            // On a decreasing scale every fraction is mirrored, for example greenStart 0.3 becomes
            // 0.7, so the stops read from low to high.
            if (!increasing) {
                amberStart = 1 - amberStart
                greenStart = 1 - greenStart
                midPoint = 1 - midPoint
                value = 1 - value
            }
            // Only the value is clamped. The stop fractions can fall outside 0..1 when a limit
            // lies beyond an endpoint.
            if (value > 1) value = 1.0
            if (value < 0) value = 0.0
            return GradientPercentageData(
                amberStart,
                greenStart,
                midPoint,
                value,
                increasing
            )
        }
    }
}
