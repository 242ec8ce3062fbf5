package com.telnoria.squeaks.ui.listview

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.utility.ColorHelper
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope

class DashboardScreensAdapter()
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * Every chart builder below returns null or an empty list while metric is null, so a holder
     * can be asked for data before it is bound.
     */
    inner class ScreenHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var screen: DashboardScreen? = null

        /**
         * Maps each rule's lower bound onto 0..1 across the span from the first rule's lower bound
         * to the last rule's upper bound, so rules must be in ascending order. For example, rules
         * 0-10, 10-30 and 30-40 give stops 0, 0.25 and 0.75. A current value of 50 gives 1.25,
         * which is clamped to 1.
         */
        fun getCustomRulesPercentages(metric: Metric): CustomRulesObject
        {
            // With no rules, or no current value, the marker position stays at the default of 0.5.
            val rules = metric.colorRulesWithoutOverlaps ?: return CustomRulesObject(0.5f)
            val custom = CustomRulesObject(0.5f)
            if (rules.isNotEmpty())
            {
                val min = rules[0].greaterThanValue
                val max = rules[rules.size - 1].lesserThanValue
                for (rule in rules)
                {
                    val value = (rule.greaterThanValue - min) / (max - min)
                    custom.stops.add(CustomRulesObject.Stop(rule.color.color, value.toFloat()))
                }

                val current = metric.current
                if (current != null)
                {
                    val value = (current.numericValue - min) / (max - min)
                    custom.value = if (value > 1) 1f else if (value < 0) 0f else value.toFloat()
                }
            }
            return custom
        }

        fun getChartBackground(): List<LineDataSet>
        {
            val metric = metric ?: return emptyList()

            val screen = screen
            // Only an explicit false hides the markers; a missing screen or missing properties
            // leaves them shown.
            if (screen?.properties?.isDisplayChartPerformanceMarkers == false) return emptyList()

            val type = metric.colorCodingType ?: return emptyList()
            when(type)
            {
                Metric.ColorCodingType.COLOR_SCALE -> { return assembleChartColorScale() }
                Metric.ColorCodingType.CUSTOM_RULES -> { return assembleChartCustomColors() }
                else -> return emptyList()
            }
        }

        fun assembleBarChartData(displayTarget: Boolean): CombinedData?
        {
            val metric = metric ?: return null
            val combined = CombinedData()

            // Add any background
            val parentData = LineData()
            for (dataSet in this.getChartBackground())
                parentData.addDataSet(dataSet)

            // Add target line
            val target = assembleTargetLine()
            if (target != null && displayTarget)
                    parentData.addDataSet(target)
            // The line layer is attached only when it holds something, so the combined chart is
            // not given an empty LineData.
            if (parentData.dataSets.isNotEmpty())
                combined.setData(parentData)

            // Set up entries
            val entries = ArrayList<BarEntry>()
            val colors = ArrayList<Int>()
            // The x position advances only for kept values, so null and string values leave no gap
            // between bars.
            var i = 0
            for (value in metric.fifteenLatestValues)
            {
                if (value == null || value.dataType == Metric.Value.DataType.STRING) continue
                entries.add(BarEntry(i.toFloat(), value.numericValue.toFloat()))

                if (metric.colorCodingType == Metric.ColorCodingType.EXTERNAL)
                {
                    val colorRes = value.color.colorResID
                    val color = if (colorRes != null) ColorHelper.getColor(colorRes) else Color.WHITE
                    // colors holds one entry per bar entry, in the same order.
                    colors.add(color)
                }

                i++
            }

            // Entries are already added in ascending x. The chart library looks entries up by x,
            // so the sorted order must hold.
            entries.sortBy { it.x }
            val set = BarDataSet(entries, "")

            if (metric.colorCodingType == Metric.ColorCodingType.EXTERNAL)
                set.colors = colors
            else
                set.setColor(ColorHelper.getColor(R.color.valueSeries))

            set.setDrawValues(false)
            val valueData = BarData()
            valueData.addDataSet(set)
            combined.setData(valueData)

            return combined
        }

        fun assembleLineChartData(displayTarget: Boolean, isArea: Boolean): CombinedData?
        {
            val metric = metric ?: return null
            val data = CombinedData()

            // Add any background
            val parentData = LineData()
            for (dataSet in this.getChartBackground())
                parentData.addDataSet(dataSet)

            // Set up entries
            val entries = ArrayList<Entry>()
            val colors = ArrayList<Int>()

            var i = 0
            for (value in metric.fifteenLatestValues)
            {
                if (value == null || value.dataType == Metric.Value.DataType.STRING) continue
                entries.add(Entry(i.toFloat(), value.numericValue.toFloat()))

                if (metric.colorCodingType == Metric.ColorCodingType.EXTERNAL)
                {
                    val colorRes = value.color.colorResID
                    val color = if (colorRes != null) ColorHelper.getColor(colorRes) else Color.WHITE
                    colors.add(color)
                }

                i++
            }

            val baseColor = ColorHelper.getColor(R.color.valueSeries)
            val target = assembleTargetLine()

            entries.sortBy { it.x }
            val set = LineDataSet(entries, "")
            set.setColor(baseColor)
            set.setDrawCircleHole(false)
            set.setCircleRadius(3.5f)
            set.setLineWidth(2f)

            if (metric.colorCodingType == Metric.ColorCodingType.EXTERNAL)
                set.setCircleColors(colors)
            else
                set.setCircleColor(baseColor)

            set.setDrawValues(false)

            if (isArea)
            {
                set.setFillColor(baseColor)
                set.setDrawFilled(true)
            }
            else
                set.setDrawFilled(false)

            parentData.addDataSet(set)
            // Added after the value series, so the target line is drawn on top of it.
            if (displayTarget) parentData.addDataSet(target)
            data.setData(parentData)
            return data
        }

        // Fills the area of a custom rule down (or up) to the rule's boundary
        private inner class RuleFillFormatter(private val isReversed: Boolean, private val rule: Metric.ColorRule): IFillFormatter
        {
            override fun getFillLinePosition(dataSet: ILineDataSet?, dataProvider: LineDataProvider?): Float
            {
                val value = if (isReversed) rule.greaterThanValue else rule.lesserThanValue
                return value.toFloat()
            }

        }

        fun assembleChartColorScale(): List<LineDataSet>
        {
            val metric = metric ?: return emptyList()
            val dataSets = ArrayList<LineDataSet>()

            val green = ArrayList<Entry>()
            val amber = ArrayList<Entry>()
            val red = ArrayList<Entry>()

            val calculations = ChartCalculations(metric)
            var isReversed = false
            var i = 0

            // isReversed is reassigned on every usable value, so the last usable value decides the
            // band order below.
            for (value in metric.fifteenLatestValues)
            {
                // Skipped values still take up a position on the chart
                if (value?.colorScale == null ||
                    value.dataType == Metric.Value.DataType.STRING)
                {
                    i++
                    continue
                }

                val scale = value.colorScale
                val max = scale.redEndpoint
                val min = scale.greenEndpoint
                val greenLimit = scale.greenLimit
                val amberBoost = scale.amberLimit

                // Higher values are closer to red
                isReversed = if (areValid(greenLimit, amberBoost) && greenLimit!! < amberBoost!!)
                    true
                else if (areValid(greenLimit, min) && min!! < greenLimit!!)
                    true
                else
                    areValid(max, amberBoost) && amberBoost!! < max!!

                // The padding slots at -1 and at size stretch the bands past the first and last
                // bars. They are added only when the first or last slot itself holds a usable
                // value.
                if (i == 0) addIterationData(-1f, isReversed, amberBoost, greenLimit, calculations, green, amber, red)
                addIterationData(i.toFloat(), isReversed, amberBoost, greenLimit, calculations, green, amber, red)
                if (i == metric.fifteenLatestValues.size - 1)
                    addIterationData(metric.fifteenLatestValues.size.toFloat(), isReversed, amberBoost, greenLimit, calculations, green, amber, red)

                i++
            }

            // Bands are added in order from the least severe end toward the other end. The band
            // added last is the only one given the calculations.
            if (isReversed)
            {
                if (red.isNotEmpty())
                {
                    red.sortBy { it.x }
                    dataSets.add(getLineDataSet(red, -5826020))
                }

                if (amber.isNotEmpty())
                {
                    amber.sortBy { it.x }
                    dataSets.add(getLineDataSet(amber, -1984718))
                }

                if (green.isNotEmpty())
                {
                    green.sortBy { it.x }
                    dataSets.add(getLineDataSet(green, -8274367, true, calculations))
                }
            }
            else
            {
                if (green.isNotEmpty())
                {
                    green.sortBy { it.x }
                    dataSets.add(getLineDataSet(green, -8274367))
                }

                if (amber.isNotEmpty())
                {
                    amber.sortBy { it.x }
                    dataSets.add(getLineDataSet(amber, -1984718))
                }

                if (red.isNotEmpty())
                {
                    red.sortBy { it.x }
                    dataSets.add(getLineDataSet(red, -5826020, true, calculations))
                }
            }

            return dataSets
        }

        fun assembleChartCustomColors(): List<LineDataSet>
        {
            val metric = metric ?: return emptyList()
            val dataSets = ArrayList<LineDataSet>()

            for (rule in metric.colorRules)
            {
                val entries = ArrayList<Entry>()
                // A rule whose two bounds are both negative draws its line at its lower bound
                // instead of its upper bound. For example, a rule from -20 to -5 draws at -20.
                val isReversed = rule.lesserThanValue < 0 && rule.greaterThanValue < 0

                // The range is inclusive, so it yields size + 2 points, from x = -1 to x = size.
                // This matches the padding used by the other background layers.
                for (i in -1..metric.fifteenLatestValues.size)
                {
                    val value = if (isReversed) rule.greaterThanValue else rule.lesserThanValue
                    val entry = Entry(i.toFloat(), value.toFloat())
                    entries.add(entry)
                }

                entries.sortBy { it.x }
                val set = LineDataSet(entries, "")
                set.setDrawCircles(false)
                set.setDrawFilled(true)
                set.setDrawValues(false)
                set.setLineWidth(0f)
                set.setFillFormatter(RuleFillFormatter(isReversed, rule))

                // A missing or unknown colour falls back to the value series colour at full
                // opacity, rather than the translucent band fill.
                if (rule.color != null)
                {
                    when(rule.color)
                    {
                        Metric.ColorRule.Color.GREEN ->
                        {
                            set.setFillAlpha(0x26)
                            set.setFillColor(-8274367)
                        }
                        Metric.ColorRule.Color.AMBER ->
                        {
                            set.setFillAlpha(0x26)
                            set.setFillColor(-1984718)
                        }
                        Metric.ColorRule.Color.RED ->
                        {
                            set.setFillAlpha(0x26)
                            set.setFillColor(-5826020)
                        }
                        else ->
                        {
                            set.setFillAlpha(255)
                            set.setFillColor(ColorHelper.getColor(R.color.valueSeries))
                        }
                    }
                }
                else
                {
                    set.setFillAlpha(255)
                    set.setFillColor(ColorHelper.getColor(R.color.valueSeries))
                }

                dataSets.add(set)
            }

            return dataSets
        }

        fun assembleTargetLine(): LineDataSet?
        {
            val metric = metric ?: return null

            val entries = ArrayList<Entry>()
            var i = 0
            for (value in metric.fifteenLatestValues)
            {
                // Only null values are skipped here; string values still carry a target. i counts
                // only non-null values, so the end padding at x = size is added only when no value
                // is null.
                if (value == null) continue

                if (i == 0)
                    entries.add(Entry(-1f, value.target.toFloat()))

                entries.add(Entry(i.toFloat(), value.target.toFloat()))

                if (i == metric.fifteenLatestValues.size - 1)
                    entries.add(Entry(metric.fifteenLatestValues.size.toFloat(), value.target.toFloat()))

                i++
            }

            if (entries.isEmpty()) return null

            val set = LineDataSet(entries, "")
            set.setColor(ColorHelper.getColor(R.color.target))
            set.setLineWidth(2.5f)
            set.setDrawCircles(false)
            set.setDrawValues(false)
            // Stepped mode holds each target flat until the next x, so target changes appear as
            // steps.
            set.setMode(LineDataSet.Mode.STEPPED)
            // Dashes are 15 long with gaps of 5, starting with no phase offset.
            set.enableDashedLine(15f, 5f, 0f)
            return set
        }

        fun Metric.getStatusIconResID(): Int?
        {
            var id: Int? = null
            // Returns null when there is no current value, when it has no colour, or when the
            // colour is not one of the three mapped below.
            if (current == null || current!!.color == null) return id

            when(current!!.color!!)
            {
                Metric.MetricColor.GREEN -> id = R.drawable.ic_colorscale_green
                Metric.MetricColor.AMBER -> id = R.drawable.ic_colorscale_amber
                Metric.MetricColor.RED -> id = R.drawable.ic_colorscale_red
                else -> {}
            }
            return id
        }

        fun getCustomMetrics(): List<Metric>
        {
            val parent = parent ?: return emptyList()
            screen?.properties ?: return emptyList()

            val metrics = screen!!.properties!!.customMetrics
            val metricList = LinkedList<Metric>()

            for (metricID in metrics)
            {
                // Ids that the metrics manager cannot resolve are dropped without an error.
                val metric = parent.site.metricsManager[metricID] ?: continue
                if (metric.passesFilter(screen!!.properties!!)) metricList.add(metric)
            }

            // Get order
            return when(screen!!.properties!!.metricOrderType)
            {
                DashboardScreen.Properties.MetricOrderType.ALPHA -> metricList.sortedBy { it.name }
                // Metrics are sorted by colour id in descending order; metrics with no current
                // colour sort last. Ties are broken by name.
                DashboardScreen.Properties.MetricOrderType.RED_YELLOW_GREEN -> metricList.sortedWith(compareByDescending<Metric> { metric -> metric.current?.color?.id }.thenBy { it.name })
                else -> metricList
            }
        }

        fun getTeamMetrics(): List<Metric>
        {
            val parent = parent ?: return emptyList()
            screen?.properties ?: return emptyList()
            // A screen with no teamID shows no team metrics.
            val teamID = screen!!.properties!!.teamID ?: return emptyList()

            return parent.site.metricsManager.getMetricsForTeam(teamID)
        }

    }

}
