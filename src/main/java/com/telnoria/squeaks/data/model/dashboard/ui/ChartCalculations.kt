package com.telnoria.squeaks.data.model.dashboard.ui

import com.telnoria.squeaks.data.model.message.metric.Metric
import kotlin.math.abs

class ChartCalculations (private val metric: Metric)
{
	var min: Double? = null
		private set
	var max: Double? = null
		private set
	var yMin = 0.0
		private set
	var yMax = 0.0
		private set
	var rangeSpan = 0.0
		private set
	var rangeOffset = 0.0
		private set
	var endpointMin: Double? = null
		private set
	var endpointMax: Double? = null
		private set

	init
	{
		calculateLimits()
		run {
			// In case endpoints are present, do not calculate yMin and yMax explicitly
			var minIsSet = false
			var maxIsSet = false
			// Check if values include Endpoints from the color scale and yMin/yMax
			if (endpointMin != null || endpointMax != null)
			{
				if (endpointMin != null && (min == null || endpointMin!! <= min!!))
				{
					yMin = endpointMin!!
					minIsSet = true
				}

				if (endpointMax != null && (max == null || endpointMax!! >= max!!))
				{
					yMax = endpointMax!!
					maxIsSet = true
				}

				if (minIsSet && maxIsSet) return@run
			}

			// In case values don't include endpints from the color scale, or if the endpooints
			// need expanding, set the left and right endpoints of the y-axis explicitly
			if (max == null) max = 0.0
			// With no numeric values both bounds become 0, which leads to the -1 to 1 axis below.
			if (min == null) min = 0.0
			rangeSpan = max!! - min!!
			// take max as a surrogate if rangeSpan is zero
			val range = if (rangeSpan == 0.0) abs(max!!) else rangeSpan
			rangeOffset = range / 10
			// In case we have only one unique value in the chart (or no values at all)
			if (rangeSpan == 0.0)
			{
				// That one value in the chart is positive
				if (max!! > 0)
				{
					// When only one endpoint encloses the data, that side keeps the endpoint and
					// only the other side is computed.
					if (!minIsSet) yMin = 0.0
					if (!maxIsSet) yMax = max!! + rangeOffset
				}
				// That one value in the chart is negative
				else if (max!! < 0)
				{
					yMin = if (!minIsSet) min!! - rangeOffset else yMin
					if (!maxIsSet) yMax = 0.0
				}
				// That one value is 0 (or we have no values at all)
				else
				{
					if (!minIsSet) yMin = -1.0
					if (!maxIsSet) yMax = 1.0
				}
			}
			// In case we have more than one value to plot
			else
			{
				// In case we have positive maximums and negative minimums,
				// just show them as are
				if (max!! > 0 && min!! < 0)
				{
					if (!maxIsSet) yMax = max!! + rangeOffset
					if (!minIsSet) yMin = min!! - rangeOffset
				}
				// In case all positive, set positive min non-negative for nicer visual
				else if (min!! == 0.0)
				{
					// The span is non-zero here, so min 0 means max is positive.
					if (!minIsSet) yMin = 0.0
					if (!maxIsSet) yMax = max!! + rangeOffset
				}
				// In case all negative, set positive max non-positive for nicer visual
				else if (max!! == 0.0)
				{
					// Likewise max 0 means min is negative.
					if (!maxIsSet) yMax = 0.0
					if (!minIsSet) yMin = min!! - rangeOffset
				}
				// Special case for stepped lines - if the span between max and min is too low
				// compared to their values, line may take up the entire area
				// In that case, adjust the y-scale one more time to prevent line from vanishing
				// between 0 and maximum value
				else if (kotlin.math.min(abs(max!!), abs(min!!)) / rangeSpan >= 4)
				{
					// Example: min 100, max 110 gives 100 / 10 = 10, so the axis runs 99 to 111
					// instead of starting at 0.
					if (!minIsSet) yMin = min!! - rangeOffset
					if (!maxIsSet) yMax = max!! + rangeOffset
				}
				else if (max!! >= 0)
				{
					// Only positive values with a low ratio reach here, e.g. min 2, max 12 gives
					// 0.2 and an axis of 0 to 13.
					if (!minIsSet) yMin = 0.0
					if (!maxIsSet) yMax = max!! + rangeOffset
				}
				else
				{
					if (!minIsSet) yMin = min!! - rangeOffset
					if (!maxIsSet) yMax = 0.0
				}
			}
		}
	}

	/**
	 * Passing the block through this function gives it the label run, so return@run ends the
	 * y-axis calculation early without leaving the constructor.
	 */
	private fun run (param: () -> Unit)
	{
		param()
	}

	private fun calculateLimits ()
	{
		if ( metric.colorCodingType == Metric.ColorCodingType.CUSTOM_RULES )
		{
			for ( rule in metric.colorRules )
			{
				endpointMax = getMax(endpointMax, endpointMin, rule.greaterThanValue, rule.lesserThanValue )
				// endpointMin is computed after endpointMax and takes it as a candidate, so once
				// any rule value is present neither endpoint is null and endpointMin never exceeds
				// endpointMax.
				endpointMin = getMin(endpointMax, endpointMin, rule.greaterThanValue, rule.lesserThanValue )
			}
		}

		for ( value in metric.fifteenLatestValues )
		if (value != null && value!!.dataType != Metric.Value.DataType.STRING)
		{
			// Each bound takes the other as a candidate, so after the first numeric value both are
			// non-null and min never exceeds max.
			min = getMin(
					max,
					min,
					value.colorScale?.greenLimit,
					value.colorScale?.amberLimit,
					value.target,
					value.numericValue
			)
			max = getMax(
					max,
					min,
					value.colorScale?.greenLimit,
					value.colorScale?.amberLimit,
					value.target,
					value.numericValue
			)
			if (metric.colorCodingType == Metric.ColorCodingType.COLOR_SCALE && value.colorScale != null)
			{
				if (metric.colorCodingType == Metric.ColorCodingType.COLOR_SCALE)
				{
					// If there's an endpoint value, and it's off the range of both min - max and yMin - yMax,
					// update endpoint values accordingly
					val greenEndpoint = value.colorScale?.greenEndpoint
					if (greenEndpoint != null && !greenEndpoint.isNaN())
					{
						if (endpointMax != null) endpointMax = if (endpointMax!! <= greenEndpoint) greenEndpoint else endpointMax
						else endpointMax = greenEndpoint

						if (endpointMin != null) endpointMin = if (endpointMin!! >= greenEndpoint) greenEndpoint else endpointMin
						else endpointMin = greenEndpoint
					}
					val redEndpoint = value.colorScale?.redEndpoint
					if (redEndpoint != null && !redEndpoint.isNaN())
					{
						if (endpointMax != null) endpointMax = if (endpointMax!! <= redEndpoint) redEndpoint else endpointMax
						else endpointMax = redEndpoint

						if (endpointMin != null) endpointMin =  if (endpointMin!! >= redEndpoint) redEndpoint else endpointMin
						else endpointMin = redEndpoint
					}
				}
			}
		}
	}

	companion object
	{
		/**
		 * Finds the minimum value out of many values. Checks for uninitialized (null) and NaN values
		 *
		 * @param values a list of Double? values to check
		 * @return a minimum value, or null if all values are uninitialized or NaN
		 */
		private fun getMin (vararg values: Double?): Double?
		{
			var min: Double? = null
			for (`val` in values)
			{
				// NaN is skipped explicitly because every comparison with NaN is false, so a
				// leading NaN would otherwise stick as the result.
				if (`val` != null && !`val`.isNaN())
				{
					if (min == null || min >= `val`) min = `val`
				}
			}
			return min
		}

		/**
		 * Finds the maximum value out of many values. Ckecks for uninitialized (null) and NaN values
		 *
		 * @param values a list of Double values to check
		 * @return a maximum value, or null if all values are uninitialized or NaN
		 */
		private fun getMax (vararg values: Double?): Double?
		{
			var max: Double? = null
			for (`val` in values)
			{
				if (`val` != null && !`val`.isNaN())
				{
					if (max == null || max <= `val`) max = `val`
				}
			}
			return max
		}
	}
}
