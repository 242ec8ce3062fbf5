package com.telnoria.squeaks.ui.listview

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextClock
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.ui.charting.ColorScaleRenderer
import com.telnoria.squeaks.ui.custom.AttributeTextView
import com.telnoria.squeaks.ui.custom.CircleGaugeView
import com.telnoria.squeaks.ui.custom.GradientGaugeView
import com.telnoria.squeaks.ui.custom.GradientView
import com.telnoria.squeaks.ui.custom.ImageRotatorView
import com.telnoria.squeaks.ui.custom.NestedWebView
import com.telnoria.squeaks.utility.extensions.idByName
import com.telnoria.squeaks.utility.extensions.toPx
import com.telnoria.squeaks.utility.extensions.visible
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Adapter for dashboard screens. It also acts as its own CoroutineScope, on the main dispatcher.
 */
class DashboardScreensAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope  {

    /**
     * Bound to the main looper, so attribute runners posted here run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Holder id mapped to the attribute runner already posted to the handler. An id is added once
     * and is not removed anywhere in this class.
     */
    private val livingAttributeRunners = mutableMapOf<UUID, Runnable>()

    /**
     * One holder per screen row. id keys this holder's entry in livingAttributeRunners, and
     * attributeRunner is the callback posted for it.
     */
    inner class ScreenHolder(
        private val root: View,
        private val id: UUID,
        private val attributeRunner: Runnable) : RecyclerView.ViewHolder(root) {

        private var screen: DashboardScreen? = null

        private var imageIndex = 0

        // Running row counter used for alternate row striping in list screens.
        private var count = 0

        // Rebuilds the holder's content from the screen's display type. Every branch first empties
        // both containers and then inflates its own template.
        fun setScreen(value: DashboardScreen?) {
            this.screen = value
            val inflater = LayoutInflater.from(root.context)

            val contentLayout = root.findViewById<FrameLayout>(R.id.vhbds_layout_content)
            val secondaryLayout = root.findViewById<FrameLayout>(R.id.vhbds_layout_content_secondary)
            val headerLayout = root.findViewById<FrameLayout>(R.id.vhbds_layout_header)
            val headerTextView = root.findViewById<TextView>(R.id.vhbds_text_header)

            // When screen, its properties or its display type is null, the method returns before
            // anything is cleared, so the views from the last bind stay visible.
            when (screen?.properties?.displayType ?: return) {
                DashboardScreen.Properties.DisplayType.LIST -> {
                    // Holders are recycled, so both containers are emptied before each bind.
                    // Otherwise the previous screen's template would stay stacked under the new
                    // one.
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = true
                    headerTextView?.visible = true
                    headerTextView?.text = headerText

                    val templateId = when(screen?.properties?.listSourceType) {
                        DashboardScreen.Properties.ListSourceType.DATA_SET ->
                            R.layout.f_list_dataset_dashboard_screen
                        else ->
                            R.layout.f_list_dashboard_screen
                    }

                    // Inflating with a null parent drops the layout params declared on the
                    // template's root element. The template then gets the container's default
                    // params when it is added.
                    val templateView = inflater.inflate(templateId, null, false)
                    contentLayout?.addView(templateView)

                    // Looked up from root after addView, so these resolve to the tables inside the
                    // template that was just inflated.
                    val headerTable = root.findViewById<TableLayout>(R.id.fds_table_header)
                    val tableLayout = root.findViewById<TableLayout>(R.id.fds_table)

                    // A null list source type returns after the template was added but before any
                    // header or rows are built, which leaves an empty table on screen.
                    when (screen?.properties?.listSourceType ?: return) {
                        DashboardScreen.Properties.ListSourceType.CUSTOM -> {
                            if (screen?.properties?.isDisplayLegend == true || screen?.properties == null) {
                                headerTable?.let { header ->
                                    buildTableRowHeaderForMetrics()?.let { header.addView(it) }
                                }
                            }

                            tableLayout?.apply {
                                customMetrics.forEach {
                                    // count is a holder field and is never reset, so row striping
                                    // carries over between binds. After three rows (count = 3),
                                    // the next bind's first row gets the odd stripe.
                                    this.addView(buildTableRowFromMetric(it, count++ % 2 == 0))
                                }

                                // Deferred with post until the rows have been through layout.
                                // Before that, measuredWidth reads 0 and every cell would be
                                // pinned to width 1.
                                post {
                                    // resize layout and column 2 width
                                    headerTable?.let {
                                        (0 until this.childCount).forEach { row ->
                                            val headerText = headerTable
                                                .getChildAt(0).findViewById<TextView>(R.id.TableRow_TextView_3)
                                            val rowView = this.getChildAt(row) as? TableRow
                                            val rowText = rowView?.findViewById<TextView>(R.id.TableRow_TextView_3)
                                            // Width is the wider of the header cell and this row's
                                            // cell, plus 1. For example, header 120 px and row 95
                                            // px gives 121 px. Setting minWidth and maxWidth to
                                            // the same value fixes the column at that width.
                                            val cellText = maxOf(headerText.measuredWidth, rowText?.measuredWidth ?: 0) + 1
                                            headerText.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                            rowText?.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                        }

                                        // resize layout and column 3 width
                                        (0 until this.childCount).forEach { row ->
                                            val headerText = headerTable
                                                .getChildAt(0).findViewById<TextView>(R.id.TableRow_TextView_4)
                                            val rowView = this.getChildAt(row) as? TableRow
                                            val rowText = rowView?.findViewById<TextView>(R.id.TableRow_TextView_4)
                                            val cellText = maxOf(headerText.measuredWidth, rowText?.measuredWidth ?: 0) + 1
                                            headerText.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                            rowText?.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                        }

                                    }

                                    invalidate()
                                }
                            }
                        }
                        DashboardScreen.Properties.ListSourceType.TEAM -> {
                            if (screen?.properties?.isDisplayLegend == true || screen?.properties == null) {
                                headerTable?.let { header ->
                                    buildTableRowHeaderForMetrics()?.let { header.addView(it) }
                                }
                            }

                            tableLayout?.apply {
                                teamMetrics.forEach {
                                    this.addView(buildTableRowFromMetric(it, count++ % 2 == 0))
                                }

                                post {
                                    // resize layout and column 2 width
                                    headerTable?.let {
                                        (0 until this.childCount).forEach { row ->
                                            val headerText = headerTable
                                                .getChildAt(0).findViewById<TextView>(R.id.TableRow_TextView_3)
                                            val rowView = this.getChildAt(row) as? TableRow
                                            val rowText = rowView?.findViewById<TextView>(R.id.TableRow_TextView_3)
                                            val cellText = maxOf(headerText.measuredWidth, rowText?.measuredWidth ?: 0) + 1
                                            headerText.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                            rowText?.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                        }

                                        // resize layout and column 3 width
                                        (0 until this.childCount).forEach { row ->
                                            val headerText = headerTable
                                                .getChildAt(0).findViewById<TextView>(R.id.TableRow_TextView_4)
                                            val rowView = this.getChildAt(row) as? TableRow
                                            val rowText = rowView?.findViewById<TextView>(R.id.TableRow_TextView_4)
                                            val cellText = maxOf(headerText.measuredWidth, rowText?.measuredWidth ?: 0) + 1
                                            headerText.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                            rowText?.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                        }

                                    }

                                    invalidate()
                                }
                            }
                        }
                        DashboardScreen.Properties.ListSourceType.DATA_SET -> {
                            if (screen?.properties?.isDisplayLegend == true || screen?.properties == null) {
                                headerTable?.let { header ->
                                    buildDataSetTableHeader(0)?.let { header.addView(it) }
                                }
                            }

                            tableLayout?.apply {
                                buildDataSetTableRows(0).forEach {
                                    this.addView(it)
                                }

                                post {
                                    // resize layout and column 2 width
                                    headerTable?.let {
                                        (0 until this.childCount).forEach { row ->
                                            val headerText = headerTable
                                                .getChildAt(0).findViewById<TextView>(R.id.TableRow_TextView_2)
                                            val rowView = this.getChildAt(row) as? TableRow
                                            val rowText = rowView?.findViewById<TextView>(R.id.TableRow_TextView_2)
                                            val cellText = maxOf(headerText.measuredWidth, rowText?.measuredWidth ?: 0) + 1
                                            headerText.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                            rowText?.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                        }

                                    }

                                    // Header columns are counted from TableRow_3. When the header
                                    // row or TableRow_3 is missing, numColumns is 0, the range
                                    // 3..0 is empty, and no extra columns are resized.
                                    val numColumns = headerTable?.getChildAt(0)?.findViewById<TableRow>(
                                    R.id.TableRow_3)?.childCount ?: 0
                                    (3..numColumns).forEach { col ->
                                        (0 until this.childCount).forEach { row ->
                                            val headerText = headerTable?.getChildAt(0)?.findViewById<TableRow>(
                                            R.id.TableRow_3)
                                                ?.findViewById<TextView>(col.idByName)
                                            val rowView = this.getChildAt(row) as? TableRow
                                            val rowText = rowView?.findViewById<TextView>(col.idByName)

                                            val headerWidth = headerText?.measuredWidth ?: 0
                                            val rowWidth = rowText?.measuredWidth ?: 0
                                            val cellText = maxOf(headerWidth, rowWidth) + 1
                                            headerText?.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                            rowText?.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                        }
                                    }

                                    invalidate()
                                }
                            }
                        }
                        else -> {}
                    }
                }
                DashboardScreen.Properties.DisplayType.BASIC -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = true
                    headerTextView?.visible = true
                    headerTextView?.text = headerText

                    val templateView = inflater.inflate(R.layout.f_basic_dashboard_screen, null, false)
                    val valueTextView = templateView.findViewById<AppCompatTextView>(R.id.fds_text_value)
                    // These lookups run before the template is added at the line below, so they
                    // only resolve to views already under root, not to views inside the new
                    // template.
                    val attributesTextView = root.findViewById<AttributeTextView>(R.id.fds_text_attributes)
                    val targetTextView = root.findViewById<AppCompatTextView>(R.id.fds_text_target)

                    contentLayout?.addView(templateView)

                    val hideMetricValue = screen?.properties?.isHideMetricValue == true
                    if (!hideMetricValue) {
                        valueTextView?.visible = true

                        valueTextView?.text = metricValue
                        valueTextView?.setTextColor(metricTextColor)
                    } else {
                        valueTextView?.visible = false
                    }

                    val attributes = screen?.properties?.attributes
                    if (!attributes.isNullOrEmpty()) {
                        attributesTextView?.visible = true

                        // The map entry keyed by this holder's id stops a second copy of the
                        // runner from being posted when setScreen runs again for the same holder.
                        // Without it, each rebind would add another repeating callback to the main
                        // handler.
                        if (!livingAttributeRunners.keys.contains(id)) {
                            handler.post(attributeRunner)
                            livingAttributeRunners[id] = attributeRunner
                        }
                    } else {
                        attributesTextView?.visible = false
                    }

                    val target = metricTarget
                    val displayGoal = screen?.properties?.isDisplayGoal == true
                    if (displayGoal && target.isNotBlank()) {
                        targetTextView?.visible = true
                        targetTextView?.text = "Target: $target"
                    } else {
                        targetTextView?.visible = false
                    }

                    val limitConstraintLayout = root.findViewById<ConstraintLayout>(R.id.fds_layout_bar)
                    val gradientView = root.findViewById<GradientView>(R.id.fds_view_bar)
                    val barGuideline = root.findViewById<Guideline>(R.id.fds_guideline_bar)
                    val displaySimpleGauge = screen?.properties?.isDisplaySimpleGauge == true
                    // An externally coloured metric never gets the simple gauge bar. This branch
                    // also re-shows the target view even when the goal check above hid it.
                    if (displaySimpleGauge && !isColorExternal) {
                        targetTextView?.visible = true

                        buildGradientData()?.let {
                            gradientView?.drawGradient = true
                            gradientView?.setColorsAndPositions(it.colors, it.gradientPositions)
                            // currentPosition is used directly as the guideline percent, so it is
                            // read as a fraction of the bar's width from 0 to 1.
                            barGuideline?.setGuidelinePercent(it.currentPosition)
                        }
                    } else {
                        limitConstraintLayout?.visible = false
                    }
                }
                DashboardScreen.Properties.DisplayType.GAUGE -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = true
                    headerTextView?.visible = true
                    headerTextView?.text = headerText

                    val templateId = when(screen?.properties?.gaugeType) {
                        DashboardScreen.Properties.GaugeType.SEMICIRCLE ->
                            R.layout.f_gauge_dashboard_screen
                        DashboardScreen.Properties.GaugeType.CIRCLE ->
                            R.layout.f_circle_gauge_dashboard_screen
                        else ->
                            R.layout.f_gauge_dashboard_screen
                    }

                    val templateView = inflater.inflate(templateId, null, false)
                    contentLayout?.addView(templateView)

                    val valueTextView = templateView.findViewById<AppCompatTextView>(R.id.fds_text_value)
                    val attributesTextView = root.findViewById<AttributeTextView>(R.id.fds_text_attributes)
                    val targetTextView = root.findViewById<AppCompatTextView>(R.id.fds_text_target)

                    valueTextView?.text = metricValue
                    valueTextView?.setTextColor(metricTextColor)

                    val attributes = screen?.properties?.attributes
                    if (!attributes.isNullOrEmpty()) {
                        attributesTextView?.visible = true

                        if (!livingAttributeRunners.keys.contains(id)) {
                            handler.post(attributeRunner)
                            livingAttributeRunners[id] = attributeRunner
                        }
                    } else {
                        attributesTextView?.visible = false
                    }

                    val displayGoal = screen?.properties?.isDisplayGoal == true
                    if (displayGoal && metricTarget.isNotBlank()) {
                        targetTextView?.visible = true
                        targetTextView?.text = "Target: $metricTarget"
                    } else {
                        targetTextView?.visible = false
                    }

                    val chartData = buildGradientData()
                    chartData?.let {
                        val pointerImageView = root.findViewById<ImageView>(R.id.fds_pointer)
                        // A null gauge type returns from setScreen itself, not only from the let
                        // block.
                        when(screen?.properties?.gaugeType ?: return) {
                            DashboardScreen.Properties.GaugeType.SEMICIRCLE -> {
                                root.findViewById<GradientGaugeView>(R.id.fds_gauge)
                                    .setColorsAndPositions(chartData.colors, 0f, chartData.gradientPositions)

                                pointerImageView?.visible = true
                                pointerImageView?.let { pointer ->
                                    pointer.post {
                                        // The pivot sits at 90% of the pointer view's height and
                                        // the radius is half its width. The 0.98 factor keeps the
                                        // tip just inside that radius.
                                        val pointerCenterY = pointer.height * 0.90f
                                        val startX = (pointer.width * 0.5f)
                                        val chartRadius = (pointer.width * 0.5f)
                                        val multiplierPointerY = 0.98f
                                        val startY1 = pointerCenterY
                                        // currentPosition (0..1) is scaled to 0..180 degrees and
                                        // then to radians, which is currentPosition * PI. Position
                                        // 0 puts the pointer at the left end of the arc, 0.5 at
                                        // the top and 1 at the right end.
                                        val start1Alpha = ((chartData.currentPosition * 180f) * (PI/180))
                                        val pointerY1 = (startY1 - (multiplierPointerY * chartRadius * sin(start1Alpha.toFloat())))
                                        val pointerX1 = (startX - (multiplierPointerY * chartRadius * cos(start1Alpha.toFloat())))
                                        // Worked example for width 200 and height 100 at position
                                        // 0.5: the centre Y is 90, the radius is 100 and the angle
                                        // is PI/2. That gives pointerY1 = 90 - 98 = -8 and
                                        // pointerX1 = 100. So x = 100 - 100 = 0 and y = -8 - 50 -
                                        // 9 = -67.
                                        pointer.x = pointerX1 - (pointer.width * 0.5f)
                                        pointer.y = pointerY1 - (pointer.height * 0.5f) - (0.10f * pointerCenterY)
                                    }
                                }
                            }
                            DashboardScreen.Properties.GaugeType.CIRCLE -> {
                                // Maps the 0..1 position to degrees around the full circle, for
                                // example 0.25 becomes 90.
                                val currentAlpha = chartData.currentPosition * 360.0f

                                root.findViewById<CircleGaugeView>(R.id.fds_gauge)
                                    .setColorAndPosition(metricTextColor, currentAlpha)

                                pointerImageView?.visible = false
                            }
                        }
                    }
                }
                DashboardScreen.Properties.DisplayType.CHART -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = true
                    headerTextView?.visible = true
                    headerTextView?.text = headerText

                    val templateId = R.layout.f_chart_dashboard_screen
                    val templateView = inflater.inflate(templateId, null, false)
                    contentLayout?.addView(templateView)

                    // A missing chart type is treated as DEFAULT, which defers to the metric's own
                    // type.
                    val chartType = screen?.properties?.chartType ?:
                        DashboardScreen.Properties.ChartType.DEFAULT
                    val showYAxis = screen?.properties?.isShowYAxis ?: false
                    val showGridLines = screen?.properties?.isShowGridLines ?: false
                    val showChartLabels = screen?.properties?.isDisplayChartLabels ?: false
                    val displayGoal = screen?.properties?.isDisplayGoal ?: false

                    val chart = root.findViewById<CombinedChart>(R.id.fds_chart)

                    val valueTextView = templateView.findViewById<AppCompatTextView>(R.id.fds_text_value)
                    val attributesTextView = root.findViewById<AttributeTextView>(R.id.fds_text_attributes)
                    valueTextView?.text = metricValue
                    valueTextView?.setTextColor(metricTextColor)
                    // The attributes text stays hidden in chart mode, but the attribute runner is
                    // still posted below when attributes exist.
                    attributesTextView?.visible = false

                    val attributes = screen?.properties?.attributes
                    if (!attributes.isNullOrEmpty()) {
                        if (!livingAttributeRunners.keys.contains(id)) {
                            handler.post(attributeRunner)
                            livingAttributeRunners[id] = attributeRunner
                        }
                    }

                    metric?.let {
                        val chartCalculations = ChartCalculations(it)

                        it.getFifteenLatestValues()

                        chart?.apply {
                            // background chart init
                            this.setDrawValueAboveBar(false)
                            // Replaces the chart's default renderer. It has to be set before data
                            // is assigned so the data is drawn through it.
                            this.setRenderer(ColorScaleRenderer(this, this.animator, this.viewPortHandler))
                            // Touch is turned off, so the chart cannot be panned, zoomed or
                            // tapped.
                            this.isTouchEnabled = false
                            this.setBackgroundColor(Color.TRANSPARENT)
                            this.setDrawBarShadow(false)

                            this.xAxis.apply {
                                this.setDrawAxisLine(true)
                                this.setDrawGridLines(showGridLines)
                                this.setDrawLabels(showChartLabels)
                                this.setCenterAxisLabels(false)
                                this.position = XAxis.XAxisPosition.BOTTOM
                                this.isGranularityEnabled = true
                                this.granularity = 1.0f
                            }

                            this.axisLeft.apply {
                                this.axisMinimum = chartCalculations.getYMin().toFloat()
                                this.axisMaximum = chartCalculations.getYMax().toFloat()

                                this.setDrawAxisLine(showYAxis) // THIS IS THE LEFT YAXIS LINE
                                this.setDrawGridLines(showGridLines)
                                this.setDrawLabels(showYAxis) // THE Y-VALUES
                            }

                            this.axisRight.apply {
                                // The right axis is pinned at 0 and fully hidden. Only the left
                                // axis range from ChartCalculations shapes the plot.
                                this.axisMinimum = 0.0f
                                this.setDrawAxisLine(false)
                                this.setDrawGridLines(false)
                                this.setDrawLabels(false)
                            }

                            this.description = Description()
                            this.description.isEnabled = false

                            this.legend.isEnabled = false

                            // data set (line or bar)

                            if (chartType == DashboardScreen.Properties.ChartType.DEFAULT) {
                                // With the screen's DEFAULT chart type, the metric's own chart
                                // type decides between line or area and bar.
                                val metricChartType = it.chartType
                                val insetChartData = when (metricChartType) {
                                    Metric.ChartType.AREA, Metric.ChartType.LINE -> {
                                        assembleLineChartData(displayGoal,
                                            isArea = metricChartType == Metric.ChartType.AREA)
                                    }
                                    else -> {
                                        // Layers are drawn in array order, so bars are painted
                                        // after the line layer and sit on top of it.
                                        this.drawOrder = arrayOf(CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR)
                                        assembleBarChartData(displayGoal)
                                    }
                                }

                                // Data with no entries is never assigned. The freshly inflated
                                // chart then keeps no data and shows its empty state.
                                val data = insetChartData?.takeIf {
                                    it.entryCount > 0
                                }

                                if (data != null) {
                                    this.data = data
                                }
                            } else {
                                val insetChartData = when(chartType) {
                                    DashboardScreen.Properties.ChartType.AREA,
                                    DashboardScreen.Properties.ChartType.LINE -> {
                                        assembleLineChartData(displayGoal,
                                            isArea = chartType == DashboardScreen.Properties.ChartType.AREA)
                                    }
                                    else -> {
                                        this.drawOrder = arrayOf(CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR)
                                        assembleBarChartData(displayGoal)
                                    }
                                }

                                val data = insetChartData?.takeIf {
                                    it.entryCount > 0
                                }

                                if (data != null) {
                                    this.data = data
                                }
                            }
                        }
                    }
                }
                DashboardScreen.Properties.DisplayType.TEXT -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = true
                    headerTextView?.visible = true
                    // Text screens put the configured text in the header instead of headerText. A
                    // null text gives an empty header.
                    headerTextView?.text = screen?.properties?.text ?: ""
                }
                DashboardScreen.Properties.DisplayType.TIME -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = true
                    headerTextView?.visible = false

                    val templateId = R.layout.f_time_dashboard_screen
                    val templateView = inflater.inflate(templateId, null, false)
                    // The time template goes into the secondary container, unlike the other
                    // display types, which use the content container.
                    secondaryLayout?.addView(templateView)

                    val showWeather = screen?.properties?.isShowWeather ?: false

                    val weatherContainerLayout = root.findViewById<LinearLayout>(R.id.fds_layout_weather)
                    val currentTemperaturetextView = root.findViewById<TextView>(R.id.fds_text_temperature)
                    val primaryClockTextView = root.findViewById<TextClock>(R.id.fds_clock_primary)
                    val secondaryClockTextView = root.findViewById<TextClock>(R.id.fds_clock_secondary)
                    val primaryImageView = root.findViewById<ImageView>(R.id.fds_image_primary)
                    val secondaryImageView = root.findViewById<ImageView>(R.id.fds_image_secondary)

                    weatherContainerLayout?.visible = showWeather
                    if (showWeather) {
                        weatherContainerLayout?.visible = true
                        currentTemperaturetextView?.text =
                            parent?.fiveDayForecast?.current?.temperature?.toString() ?: "°"

                        // clock view
                        val params = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT)
                        params.weight = 1.0f
                        params.gravity = Gravity.CENTER_VERTICAL
                        secondaryClockTextView?.layoutParams = params

                        val condition = parent?.fiveDayForecast?.current?.icon?.iconResource
                        when (condition) {
                            -1 -> {
                                primaryImageView?.setImageResource(R.drawable.ic_snowflake)

                                secondaryImageView?.visible = true
                                secondaryImageView?.setImageResource(R.drawable.ic_thermometer)
                            }
                            else -> {
                                secondaryImageView?.visible = false

                                primaryImageView?.setImageResource(
                                            condition ?: R.drawable.ic_weather_sunny)
                            }
                        }
                    } else {
                        weatherContainerLayout?.visible = false

                        val params = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT)
                        params.weight = 1.0f
                        params.gravity = Gravity.CENTER
                        secondaryClockTextView?.layoutParams = params
                    }

                    when (screen?.properties?.timeDisplayType) {
                        DashboardScreen.Properties.TimeDisplayType.BOTH,
                        DashboardScreen.Properties.TimeDisplayType.CUSTOM -> {
                            primaryClockTextView?.apply {
                                // Both formats get the same pattern, so the clock ignores the
                                // device's 12 or 24 hour setting. It always shows a two-digit
                                // 12-hour time with an AM/PM marker.
                                this.format12Hour = "hh:mm a"
                                this.format24Hour = "hh:mm a"
                            }

                            secondaryClockTextView?.visible = true
                            secondaryClockTextView?.apply {
                                // Full weekday name, full month name and day of the month, with no
                                // year.
                                this.format12Hour = "EEEE MMMM d"
                                this.format24Hour = "EEEE MMMM d"
                            }
                        }
                        DashboardScreen.Properties.TimeDisplayType.TIME -> {
                            primaryClockTextView?.apply {
                                this.format12Hour = "hh:mm a"
                                this.format24Hour = "hh:mm a"
                            }

                            secondaryClockTextView?.visible = false
                        }
                        DashboardScreen.Properties.TimeDisplayType.DATE -> {
                            primaryClockTextView?.apply {
                                this.format12Hour = "EEEE MMMM d"
                                this.format24Hour = "EEEE MMMM d"
                            }

                            secondaryClockTextView?.visible = false
                        }
                        // A null time display type leaves both clocks with the formats from the
                        // inflated layout.
                        null -> {}
                    }
                }
                DashboardScreen.Properties.DisplayType.WEB -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = false

                    val templateId = R.layout.f_web_dashboard_screen
                    val templateView = inflater.inflate(templateId, null, false)
                    contentLayout?.addView(templateView)

                    val webView = root.findViewById<NestedWebView>(R.id.fds_webview)
                    webView?.apply {
                        // The web view height is fixed at 360 converted through toPx, whatever the
                        // page's content height is.
                        this.layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            360.toPx().toInt())

                        this.settings.javaScriptEnabled = true
                        // Together with useWideViewPort, this loads the page zoomed out to fit its
                        // width into the view.
                        this.settings.loadWithOverviewMode = true
                        this.settings.useWideViewPort = true

                        this.isHorizontalScrollBarEnabled = true
                        this.isVerticalScrollBarEnabled = true

                        val url = screen?.properties?.url
                        // A null URL loads nothing, and the web view stays blank.
                        if (url != null) {
                            this.loadUrl(url)
                        }
                    }
                }
                DashboardScreen.Properties.DisplayType.IMAGES -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = false

                    val templateId = R.layout.f_image_dashboard_screen
                    val templateView = inflater.inflate(templateId, null, false)
                    contentLayout?.addView(templateView)

                    // The image position restarts at 0 on every bind of an image screen.
                    imageIndex = 0

                    val imageRotatorView = root.findViewById<ImageRotatorView>(R.id.fds_image)
                    if (imageRotatorView != null) {
                        // A null file list is passed on as an empty list.
                        val files = screen?.properties?.files ?: emptyList()
                        // duration must be set for image screens, because !! throws a
                        // NullPointerException when it is null. Seconds become milliseconds, so 5
                        // becomes 5000.
                        val duration = screen?.properties?.duration!! * 1000L
                        val shuffle = screen?.properties?.shuffle == true

                        imageRotatorView.setup(files, duration, shuffle)
                    }
                }
            }
        }
    }

    /**
     * Each read of this property builds a new Job joined with the main dispatcher, so coroutines
     * started from this scope don't share a parent Job and are not cancelled together through it.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Main
}
