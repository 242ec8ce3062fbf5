/*
 * Fills a dashboard slide with a header, the metric's current value, its attribute values and a
 * combined chart of the metric's latest values. build looks up the views from root and applies the
 * screen properties. It then sets up the axes and calls either the bar or the line assembler,
 * chosen by the screen's chart type, or by the metric's own type when the screen says DEFAULT.
 * Both assemblers place the numeric values at consecutive x positions. They can also add colored
 * background bands (from a color scale or custom rules) and a dashed, stepped target line, and
 * these extra sets run from x = -1 to x = size so they reach past the first and last points. The
 * object keeps no mutable state, so each build call depends only on its arguments and the views it
 * finds.
 */
package com.telnoria.squeaks.data.model.dashboard.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen.Properties.ChartType
import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.ui.charting.ColorScaleRenderer
import com.telnoria.squeaks.ui.custom.AttributeTextView
import com.telnoria.squeaks.utility.ColorHelper.getColor
import com.telnoria.squeaks.utility.extensions.APP_CONTEXT
import com.telnoria.squeaks.utility.extensions.setVisible

object ChartBuilder {

    /**
     * Packed ARGB color ints passed straight to the band and rule data sets; unlike the colors
     * read through getColor, they are not resolved from resources.
     */
    private const val COLOR_RED = -5826020
    private const val COLOR_AMBER = -1984718
    private const val COLOR_GREEN = -8274367
    private const val COLOR_DEFAULT = -10320988

    /**
     * Set up a chart based on the given properties and metric data
     * @param screen DashboardScreen containing properties
     * @param root Root View for Chart Slide
     */
    fun build(screen: DashboardScreen, root: View) {

        // Set up and clear layout
        val inflater = LayoutInflater.from(APP_CONTEXT)
        // Indexed with [] by metric id; an unknown id gives null, which the value, color and
        // attribute lookups below turn into their fallbacks.
        val metricsManager = screen.dashboard.site.metricsManager
        // Every lookup here is nullable, so a root that lacks one of these ids skips that part of
        // the setup instead of throwing.
        val layout = root.findViewById<FrameLayout>(R.id.vhbds_layout_content)
        val layoutSecondary = root.findViewById<FrameLayout>(R.id.vhbds_layout_content_secondary)
        val layoutHeader = root.findViewById<FrameLayout>(R.id.vhbds_layout_header)
        val headerView = root.findViewById<TextView>(R.id.vhbds_text_header)
        val valueView = root.findViewById<AppCompatTextView>(R.id.fds_text_value)
        val attributesView = root.findViewById<AttributeTextView>(R.id.fds_text_attributes)

        // Both content layouts are emptied first, so a second build on the same root does not
        // stack a second slide on the first; only layout receives the new slide and
        // layoutSecondary is left empty.
        layout?.removeAllViews()
        layoutSecondary?.removeAllViews()

        // Header text
        layoutHeader?.setVisible(true)
        headerView?.setVisible(true)
        headerView?.text = screen.headerText

        // Build layout
        val slideView = inflater.inflate(R.layout.f_chart_dashboard_screen, null, false)
        layout?.addView(slideView)

        // Missing properties fall back to the DEFAULT chart type with every display flag off, and
        // the method later returns before any chart setup because there is no metric id.
        val chartType = screen.properties?.chartType ?: ChartType.DEFAULT
        val showYAxis = screen.properties?.isShowYAxis ?: false
        val showGridLines = screen.properties?.isShowGridLines ?: false
        val showXAxisLabels = screen.properties?.isDisplayChartLabels ?: false
        val showTarget = screen.properties?.isDisplayGoal ?: false

        // Value text
        valueView?.text = screen.properties?.metricID?.let {
            // Empty text when the screen has no metric id, the id is unknown, or the metric has no
            // current value.
            metricsManager[it]?.current?.displayValue
        } ?: ""

        // Resolves the current value's color resource to an int; any missing link in this chain
        // leaves the text black.
        val valueColor = screen.properties?.metricID?.let {
            metricsManager[it]?.current?.color?.colorResID?.let { colorResID ->
                ResourcesCompat.getColor(APP_CONTEXT.resources, colorResID, null)
            }
        } ?: Color.BLACK
        valueView?.setTextColor(valueColor)

        // Attribute text
        attributesView?.setVisible(false)
        // Attribute ids configured on the screen; they are matched against the keys of the current
        // value's attribute map.
        val attributes: List<String> = screen.properties?.attributes ?: emptyList()

        // Check if any attribute ids have been set
        if (attributes.isNotEmpty()) {
            // Stays false when the metric, its current value or its attribute map is missing, so
            // the view is hidden again below.
            var attributeTextSet = false
            screen.properties?.metricID?.let { metricID ->
                metricsManager[metricID]?.current?.attributes?.let { attributeMap ->
                    val filtered = attributeMap.filterKeys { key -> attributes.contains(key) }
                    // filterKeys keeps the source map's iteration order, so values appear in the
                    // metric's map order, not in the order of the configured ids; when no key
                    // matches, the view is still shown with an empty list.
                    val values: List<String> = filtered.values.toList()

                    attributesView?.setVisible(true)
                    attributesView?.setTextItemsAndTime(values, 5000L)
                    attributeTextSet = true
                }
            }

            if (!attributeTextSet) {
                attributesView?.setVisible(false)
            }
        } else {
            attributesView?.setVisible(false)
        }

        // Make sure a valid metric has been selected
        val properties = screen.properties ?: return
        // Header, value and attribute views are already set by this point, so these early returns
        // only skip the chart, which keeps whatever data it held.
        val metricID = properties.metricID ?: return
        val metric = metricsManager[metricID] ?: return

        // yMin and yMax from this object fix the left axis range; the color-scale background
        // builds its own instance from the same metric and uses the same bounds as its outer band
        // edges.
        val calculations = ChartCalculations(metric)

        // The fifteen latest values of the metric
        val fifteenLatestValues = metric.fifteenLatestValues

        // Values that are drawn as points, in the same order as their x positions
        val plottedValues = fifteenLatestValues.filterNotNull()
            .filter { it.dataType != Metric.Value.DataType.STRING }

        // Looked up after the slide has been added to layout, so fds_chart can come from the
        // freshly inflated slide; without it the method stops before any chart configuration.
        val chart = root.findViewById<CombinedChart>(R.id.fds_chart) ?: return

        chart.apply {

            setDrawValueAboveBar(false)
            // The chart's renderer is replaced on every build with a ColorScaleRenderer made from
            // the chart's own animator and viewport handler.
            renderer = ColorScaleRenderer(this,
                chart.animator, chart.viewPortHandler)

            // --- Disable Interactions ---
            setTouchEnabled(false)

            // --- Colors ---
            setBackgroundColor(Color.TRANSPARENT)

            // --- Basics ---
            setDrawBarShadow(false)

            // --- X Axis ---
            xAxis.apply {
                // Enable axis line
                setDrawAxisLine(true)

                // Grid lines
                setDrawGridLines(showGridLines)

                // Labels
                setDrawLabels(showXAxisLabels)
                setCenterAxisLabels(false)

                position = XAxis.XAxisPosition.BOTTOM
                // With granularity 1 the axis only labels whole x positions, so the formatter
                // below receives indices such as 0, 1 and 2 rather than fractions.
                granularity = 1f
                isGranularityEnabled = true

                // Set the number of label of positions
                labelCount = fifteenLatestValues.count()

                // Set X axis value formatter
                valueFormatter = object : IAxisValueFormatter {
                    // Maps an x position back to a timestamp. plottedValues drops nulls and string
                    // values exactly as both assemblers do when they assign x, so x = 2 is the
                    // third numeric value. Example with five plotted values: 2.0 gives
                    // plottedValues[2].displayTimestamp, while -1.0 and 5.0, the overscan
                    // positions, give an empty label.
                    override fun getFormattedValue(value: Float, axis: AxisBase?): String {

                        // Return empty for negative number
                        if (value < 0) {
                            return ""
                        }

                        // With no plotted values lastIndex is -1, so every non-negative position
                        // also returns an empty label; toInt truncates, so 2.7 would read index 2.
                        return if (value > plottedValues.lastIndex) {
                            ""

                        } else {
                            try {
                                plottedValues[value.toInt()].displayTimestamp
                            } catch (e: IndexOutOfBoundsException) {
                                ""
                            }
                        }
                    }
                }
            }

            // --- Y Axis ---

            // Dynamically calculate the min and max values for the y axis
            axisLeft.apply {

                // Fixing both ends turns off the library's automatic scaling for the left axis, so
                // bars, line, target and background bands are all drawn against this one range.
                axisMinimum = calculations.yMin.toFloat()
                axisMaximum = calculations.yMax.toFloat()

                // Axis line
                setDrawAxisLine(showYAxis)

                // Grid lines
                setDrawGridLines(showGridLines)

                // Labels
                setDrawLabels(showYAxis)
            }

            axisRight.apply {
                // Only the minimum is fixed on the right axis; its line, grid and labels are all
                // turned off.
                axisMinimum = 0f

                // Disable axis line
                setDrawAxisLine(false)

                // Disable grid lines
                setDrawGridLines(false)

                // Disable labels
                setDrawLabels(false)
            }

            // --- Legend & Description ---

            // We don't want Description
            description = Description().apply {
                isEnabled = false
            }

            legend.isEnabled = false
        }

        // Retrieve chart data
        val combinedData = when (chartType) {
            // DEFAULT defers to the metric's own chart type: AREA and LINE give a line chart that
            // is filled only for AREA, and any other type gives bars. Explicit screen types follow
            // the same split.
            ChartType.DEFAULT -> {
                // Use metric's value if set to "default"
                when (metric.chartType) {
                    Metric.ChartType.AREA, Metric.ChartType.LINE -> {
                        assembleLineChartData(
                            metric,
                            showTarget,
                            metric.chartType == Metric.ChartType.AREA,
                            properties.isDisplayChartPerformanceMarkers
                        )
                    }

                    else -> {
                        // Only the bar branches set a draw order, so the line sets (background
                        // bands and target) are painted first and the bars over them; the line
                        // branches leave the chart's draw order as it is.
                        chart.drawOrder = arrayOf(
                            CombinedChart.DrawOrder.LINE,
                            CombinedChart.DrawOrder.BAR
                        )
                        assembleBarChartData(
                            metric,
                            showTarget,
                            properties.isDisplayChartPerformanceMarkers
                        )
                    }
                }
            }
            ChartType.AREA, ChartType.LINE -> {
                assembleLineChartData(
                    metric,
                    showTarget,
                    chartType == ChartType.AREA,
                    properties.isDisplayChartPerformanceMarkers
                )
            }
            else -> {
                chart.drawOrder = arrayOf(
                    CombinedChart.DrawOrder.LINE,
                    CombinedChart.DrawOrder.BAR
                )
                assembleBarChartData(
                    metric,
                    showTarget,
                    properties.isDisplayChartPerformanceMarkers
                )
            }
        }

        // entryCount adds up the entries of every set, background and target included, so the data
        // is dropped only when all of them are empty; chart.data then keeps its previous value.
        val updatedData = if (combinedData.entryCount > 0) {
            combinedData
        } else {
            null
        }

        updatedData?.let {
            chart.data = it
        }
    }

    /**
     * Builds bars for the numeric values plus optional line overlays. The line part holds the
     * background bands first and the target after them, and it is attached only when at least one
     * of them exists. The bar part is always attached, even when it has no entries.
     */
    private fun assembleBarChartData(metric: Metric,
        showTarget: Boolean,
        displayBackground: Boolean
    ): CombinedData {
        val combinedData = CombinedData()

        // Background data
        val lineData = LineData()
        getChartBackground(metric, displayBackground).forEach { lineData.addDataSet(it) }

        // The target set is always built, but it is added only when showTarget is true, and it
        // goes after the bands.
        assembleTargetLine(metric)?.let { targetDataSet ->
            if (showTarget) {
                lineData.addDataSet(targetDataSet)
            }
        }

        // add elements to combined data
        if (lineData.dataSets.isNotEmpty()) {
            combinedData.setData(lineData)
        }

        // Bar data
        val entries = ArrayList<BarEntry>()
        // Parallel to entries, one color per bar, and filled only under EXTERNAL color coding.
        val colors = ArrayList<Int>()

        // subIndex counts only the values that are kept, so bars sit at consecutive x positions.
        // Example: [numeric, null, string, numeric] gives bars at x = 0 and x = 1.
        var subIndex = 0
        metric.fifteenLatestValues.forEachIndexed { _, value ->
            if (value == null) {
                return@forEachIndexed
            }

            // Ignore any values that are not a numeric value
            if (value.dataType == Metric.Value.DataType.STRING) {
                return@forEachIndexed
            }

            // Add an entry for the numeric value
            val barEntry = BarEntry(subIndex.toFloat(), value.numericValue.toFloat())
            entries.add(barEntry)

            // Add colors array
            if (metric.colorCodingType == Metric.ColorCodingType.EXTERNAL) {
                // A value without a color resource gets white, so colors keeps the same length and
                // order as entries.
                value.color.colorResID?.let { colorResID ->
                    colors.add(getColor(colorResID))
                } ?: colors.add(Color.WHITE)
            }

            subIndex++
        }

        // In order for the data set to be drawn, you need at least 2 entries
        if (entries.size > 1) {
            // Entries are already created in increasing x, so this stable sort keeps their order
            // and with it the pairing between each entry and its color.
            entries.sortBy { it.x }
        }

        val set = BarDataSet(entries, "")

        // Color in case external coloring has been set
        if (metric.colorCodingType == Metric.ColorCodingType.EXTERNAL) {
            // Under EXTERNAL each bar takes its own value's color; otherwise every bar uses the
            // valueSeries color.
            set.colors = colors
        } else {
            set.color = getColor(R.color.valueSeries)
        }
        set.setDrawValues(false)

        val barData = BarData()
        barData.addDataSet(set)

        combinedData.setData(barData)

        return combinedData
    }

    /**
     * Builds one line series over the numeric values. lineData holds the background bands first,
     * then the series, then the target when showTarget is set. fillArea is true for AREA charts
     * and fills the area under the line.
     */
    private fun assembleLineChartData(metric: Metric,
        showTarget: Boolean,
        fillArea: Boolean,
        displayBackground: Boolean
    ): CombinedData {

        val combinedData = CombinedData()

        // Background data
        val lineData = LineData()
        getChartBackground(metric, displayBackground).forEach { lineData.addDataSet(it) }

        // Line data
        val entries = ArrayList<Entry>()
        val colors = ArrayList<Int>()

        // Uses the same x numbering as assembleBarChartData and the x-axis formatter, so each
        // point's x matches the index used for its label.
        var subIndex = 0
        metric.fifteenLatestValues.forEachIndexed { _, value: Metric.Value? ->
            if (value == null) {
                return@forEachIndexed
            }

            // Ignore any values that are not a numeric value
            if (value.dataType == Metric.Value.DataType.STRING) {
                return@forEachIndexed
            }

            // Add an entry for the numeric value
            val barEntry = Entry(subIndex.toFloat(), value.numericValue.toFloat())
            entries.add(barEntry)

            // Add colors array
            if (metric.colorCodingType == Metric.ColorCodingType.EXTERNAL) {
                // Per-point circle colors under EXTERNAL coding; white is used when a value has no
                // color resource, keeping circleColors aligned with entries.
                value.color.colorResID?.let { colorResID ->
                    colors.add(getColor(colorResID))
                } ?: colors.add(Color.WHITE)
            }

            subIndex++
        }

        // Series color
        var color: Int = getColor(R.color.valueSeries)

        // In order for the data set to be drawn, you need at least 2 entries
        if (entries.size > 1) {
            entries.sortBy { it.x }
        }

        val set = LineDataSet(entries, "")
        set.color = color
        set.setDrawCircleHole(false)
        set.circleRadius = 3.5F
        set.lineWidth = 2f

        // Color in case external coloring has been set
        if (metric.colorCodingType == Metric.ColorCodingType.EXTERNAL) {
            // Under EXTERNAL only the circles take the values' colors; the line itself stays in
            // the valueSeries color.
            set.circleColors = colors
        } else {
            set.setCircleColor(color)
        }

        set.setDrawValues(false)
        // AREA fills under the line in the series color; LINE leaves it unfilled.
        if (fillArea) {
            set.fillColor = color
            set.setDrawFilled(true)
        } else {
            set.setDrawFilled(false)
        }

        // Target line
        val lineDataSet = assembleTargetLine(metric)

        // Add the element
        lineData.addDataSet(set)

        // The target set is appended last, after the background bands and the series.
        if (showTarget) {
            lineData.addDataSet(lineDataSet)
        }
        combinedData.setData(lineData)

        return combinedData
    }

    /**
     * Background bands are built only when performance markers are enabled, and only for
     * COLOR_SCALE or CUSTOM_RULES coding; every other coding gets an empty list.
     */
    private fun getChartBackground(metric: Metric, displayBackground: Boolean): List<LineDataSet> {
        if (!displayBackground) {
            return emptyList()
        }

        return when(metric.colorCodingType) {
            Metric.ColorCodingType.COLOR_SCALE -> assembleChartColorScale(metric)
            Metric.ColorCodingType.CUSTOM_RULES -> assembleChartCustomColors(metric)
            else -> emptyList()
        }
    }

    /**
     * Create custom background data sets to build a background based on the metric's
     * color scale rules
     */
    private fun assembleChartColorScale(metric: Metric): List<LineDataSet> {
        // Builds one stepped, filled band per color across the whole x range. It takes the green
        // and amber limits from each value's own color scale, so a band's edges can change from
        // one x position to the next.
        val backgroundDataSets = mutableListOf<LineDataSet>()

        // Hold a list of points for each color
        val greenList = mutableListOf<Entry>()
        val amberList = mutableListOf<Entry>()
        val redList = mutableListOf<Entry>()

        // Initialize our color scale calculations
        val calculations = ChartCalculations(metric)

        // Reassigned for every value that has a color scale, so the last such value decides the
        // order in which the bands are added below.
        var isReversed = false

        // index counts every slot of fifteenLatestValues, nulls included.
        metric.fifteenLatestValues.forEachIndexed { index, value ->

            if (value == null) {
                return@forEachIndexed
            }

            // Make sure this value has color scale information
            val colorScale = value.colorScale ?: return@forEachIndexed

            // Ignore any values that are not a numeric value
            if (value.dataType == Metric.Value.DataType.STRING) {
                return@forEachIndexed
            }

            // greenEndpoint and redEndpoint only feed the reversal test; the band edges come from
            // greenLimit, amberLimit and the calculations' yMin and yMax. Example: greenLimit 20
            // and amberLimit 40 make the scale reversed, because green lies below amber.
            val greenEndpoint = colorScale.greenEndpoint
            val greenLimit = colorScale.greenLimit
            val amberLimit = colorScale.amberLimit
            val redEndpoint = colorScale.redEndpoint

            // Check if the colors are reversed by comparing their limits/endpoints
            isReversed = (areValid(greenLimit, amberLimit) && greenLimit!! < amberLimit!!) ||
                (areValid(greenLimit, greenEndpoint) && greenEndpoint!! < greenLimit!!) ||
                (areValid(redEndpoint, amberLimit) && amberLimit!! < redEndpoint!!)

            // Hack to overscan the background by an additional element
            if (index == 0) {
                // For the first slot an extra point at x = -1 repeats that slot's edges, and for
                // the last slot another point at x = size does the same, so each stepped band
                // reaches past the first and last plotted positions.
                addIterationData(-1f, isReversed, amberLimit, greenLimit, calculations,
                    greenList, amberList, redList)
            }

            // Add data points to list
            addIterationData(index.toFloat(), isReversed, amberLimit, greenLimit, calculations,
                greenList, amberList, redList)


            // Add one last value to compensate for last index
            if (index == metric.fifteenLatestValues.size - 1) {
                addIterationData(metric.fifteenLatestValues.size.toFloat(), isReversed,
                    amberLimit, greenLimit, calculations, greenList, amberList, redList)
            }
        }

        // Assemble our data lists
        if (isReversed) {
            // Reversed order: red on top, then amber, then green, which is passed as the bottom
            // band so that its fill reaches yMin.
            if (redList.isNotEmpty()) {
                redList.sortBy { it.x }
                backgroundDataSets.add(getLineDataSet(redList, COLOR_RED))
            }

            if (amberList.isNotEmpty()) {
                amberList.sortBy { it.x }
                backgroundDataSets.add(getLineDataSet(amberList, COLOR_AMBER))
            }

            if (greenList.isNotEmpty()) {
                greenList.sortBy { it.x }
                backgroundDataSets.add(getLineDataSet(greenList, COLOR_GREEN, true, calculations))
            }
        } else {
            // Normal order: green on top, then amber, then red as the bottom band filled down to
            // yMin.
            if (greenList.isNotEmpty()) {
                greenList.sortBy { it.x }
                backgroundDataSets.add(getLineDataSet(greenList, COLOR_GREEN))
            }

            if (amberList.isNotEmpty()) {
                amberList.sortBy { it.x }
                backgroundDataSets.add(getLineDataSet(amberList, COLOR_AMBER))
            }

            if (redList.isNotEmpty()) {
                redList.sortBy { it.x }
                backgroundDataSets.add(getLineDataSet(redList, COLOR_RED, true, calculations))
            }
        }

        return backgroundDataSets
    }

    /**
     * Create custom background data sets to build a background based on the metric's
     * custom rules
     */
    private fun assembleChartCustomColors(metric: Metric): List<LineDataSet> {
        // Turns each color rule into a flat, filled band between its two thresholds, spanning x =
        // -1 to x = size like the color-scale bands.
        val dataSets = mutableListOf<LineDataSet>()

        metric.colorRules.forEach { ruleInterface ->

            // In order to have overlapping area, an invisible (value -1) must be added at the
            // beginning of the range
            val ruleEntries = mutableListOf<Entry>()

            // If both values are negative use greaterThanValue for the entries
            val isReversed = ruleInterface.lesserThanValue < 0 &&
                ruleInterface.greaterThanValue < 0

            // The range -1..size always yields size + 2 points, for example 17 for fifteen values,
            // so the size check below always passes.
            for (i in -1..metric.fifteenLatestValues.size) {
                ruleEntries.add(Entry(
                    i.toFloat(),
                    if (isReversed) {
                        // When both thresholds are negative, the line follows greaterThanValue and
                        // the fill goes to lesserThanValue; otherwise the line follows
                        // lesserThanValue and the fill goes to greaterThanValue. Example:
                        // greaterThanValue 50 and lesserThanValue 80 draw the line at 80 and fill
                        // down to 50.
                        ruleInterface.greaterThanValue.toFloat()
                    } else {
                        ruleInterface.lesserThanValue.toFloat()
                    }
                ))
            }

            // In order for the data set to be drawn, you need at least 2 entries
            if (ruleEntries.size > 1) {
                ruleEntries.sortBy { it.x }
            }

            val set = LineDataSet(ruleEntries, "")
            set.setDrawCircles(false)
            set.setDrawFilled(true)
            set.setDrawValues(false)

            // Make the border 0 width
            set.lineWidth = 0f

            // Returns the threshold the line does not follow, so the filled area is exactly the
            // band between the two thresholds.
            set.fillFormatter = object : IFillFormatter {
                override fun getFillLinePosition(dataSet: ILineDataSet?, dataProvider: LineDataProvider?): Float {
                    return if (isReversed) {
                        ruleInterface.lesserThanValue
                    } else {
                        ruleInterface.greaterThanValue
                    }.toFloat()
                }
            }

            // The three rule colors use the same fill alpha as the color-scale bands; any other
            // rule color fills opaquely with the valueSeries color.
            when (ruleInterface.color) {
                Metric.ColorRule.Color.GREEN -> {
                    set.setFillAlpha(38)
                    set.fillColor = COLOR_GREEN
                }

                Metric.ColorRule.Color.AMBER -> {
                    set.setFillAlpha(38)
                    set.fillColor = COLOR_AMBER
                }

                Metric.ColorRule.Color.RED -> {
                    set.setFillAlpha(38)
                    set.fillColor = COLOR_RED
                }

                else -> {
                    set.setFillAlpha(255)
                    set.fillColor = getColor(R.color.valueSeries)
                }
            }

            dataSets.add(set)
        }

        return dataSets
    }

    /**
     * Builds a dashed, stepped line from each non-null value's target, with an extra point at x =
     * -1 that repeats the first target. Here index counts every non-null value, string values
     * included.
     */
    private fun assembleTargetLine(metric: Metric): LineDataSet? {
        val targetList = ArrayList<Entry>()

        // Position among the non-null values
        var index = 0
        metric.fifteenLatestValues.forEach { value ->
            if (value == null) {
                return@forEach
            }

            if (index == 0) {
                targetList.add(Entry(-1f, value.target.toFloat()))
            }

            targetList.add(Entry(index.toFloat(), value.target.toFloat()))

            if (index == metric.fifteenLatestValues.size - 1) {
                targetList.add(Entry(metric.fifteenLatestValues.size.toFloat(), value.target.toFloat()))
            }

            index++
        }

        // An empty list means every value was null, so no target set is created.
        return if (targetList.isEmpty()) {
            null
        } else {
            val lineDataSet = LineDataSet(targetList, "")
            lineDataSet.color = getColor(R.color.target)
            lineDataSet.lineWidth = 2.5f
            lineDataSet.setDrawCircles(false)
            lineDataSet.setDrawValues(false)
            // STEPPED keeps each target flat until the next x position, so a change in target
            // shows as a step rather than a slope; the dash pattern is 15 on and 5 off, with no
            // phase.
            lineDataSet.mode = LineDataSet.Mode.STEPPED
            lineDataSet.enableDashedLine(15f, 5f, 0f)
            lineDataSet
        }
    }

    /**
     * Shared styling for the color-scale bands: no circles, a zero-width outline, stepped mode and
     * a translucent fill in the band color. Only a bottom band gets a fill formatter, which fills
     * down to calculations.yMin, or to 0 when no calculations are passed.
     */
    private fun getLineDataSet(data: List<Entry>, color: Int, isBottom: Boolean = false,
        calculations: ChartCalculations? = null
    ): LineDataSet {

        val lineDataSet = LineDataSet(data, "")
        lineDataSet.setDrawCircles(false)
        lineDataSet.lineWidth = 0f
        lineDataSet.setHighlightLineWidth(0f)
        lineDataSet.color = color
        lineDataSet.fillColor = color

        if (isBottom) {
            lineDataSet.fillFormatter = object : IFillFormatter {
                override fun getFillLinePosition(dataSet: ILineDataSet?, dataProvider: LineDataProvider?): Float {
                    return calculations?.yMin?.toFloat() ?: 0f
                }
            }
        }

        lineDataSet.fillAlpha = 38
        lineDataSet.setDrawFilled(true)
        lineDataSet.setDrawValues(false)
        lineDataSet.mode = LineDataSet.Mode.STEPPED

        return lineDataSet
    }

    /**
     * Adds the band points for one x position. Each Entry uses y as the band's top edge and stores
     * the bottom edge as the entry's data object. Example in normal order with yMax 100,
     * greenLimit 80, amberLimit 60 and yMin 0: green runs from 100 down to 80, amber from 80 to
     * 60, and red from 60 to 0.
     */
    private fun addIterationData(iteration: Float, isReversed: Boolean, amberLimit: Double?,
        greenLimit: Double?, calculations: ChartCalculations, greenData: MutableList<Entry>,
        amberData: MutableList<Entry>, redData: MutableList<Entry>) {

        // Reversed example with yMax 100, amberLimit 40, greenLimit 20 and yMin 0: red runs from
        // 100 down to 40, amber from 40 to 20, and green from 20 to 0.
        if (isReversed) {
            // Red
            if (isValid(amberLimit)) {
                redData.add(Entry(
                    iteration,
                    calculations.yMax.toFloat(),
                    amberLimit!!.toFloat()
                ))
            }

            // Amber
            if (areValid(amberLimit , greenLimit)) {
                // Equal limits would give an amber band of zero height, so none is added; a null
                // or NaN limit drops only the bands that depend on it.
                if (greenLimit!! != amberLimit!!) {
                    amberData.add(Entry(
                        iteration,
                        amberLimit.toFloat(),
                        greenLimit.toFloat()
                    ))
                }
            }

            // Green
            if (isValid(greenLimit)) {
                greenData.add(Entry(
                    iteration,
                    greenLimit!!.toFloat(),
                    calculations.yMin.toFloat()
                ))
            }
        } else {
            // Green
            if (isValid(greenLimit)) {
                greenData.add(Entry(
                    iteration,
                    calculations.yMax.toFloat(),
                    greenLimit!!.toFloat())
                )
            }

            // Amber
            if (areValid(amberLimit, greenLimit)) {
                if (greenLimit!! != amberLimit!!) {
                    amberData.add(Entry(
                        iteration,
                        greenLimit.toFloat(),
                        amberLimit.toFloat())
                    )
                }
            }

            // Red
            if (isValid(amberLimit)) {
                redData.add(Entry(
                    iteration,
                    amberLimit!!.toFloat(),
                    calculations.yMin.toFloat()
                ))
            }
        }
    }

    /**
     * Helper method to validate multiple values in one call. Each value is validated using
     * the isValid method.
     */
    private fun areValid(vararg values: Double?): Boolean {
        // Returns false at the first null or NaN argument; with no arguments it returns true.
        values.forEach {
            if (!isValid(it)) {
                return false
            }
        }
        return true
    }

    /**
     * Helper method to validate that a value has been provided and is a valid number
     */
    private fun isValid(value: Double?): Boolean {
        // Check that the value exists and is a valid number
        return (value != null && !value.isNaN())
    }
}
