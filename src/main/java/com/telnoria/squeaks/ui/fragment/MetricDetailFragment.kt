/*
 * Shows the detail screen for one metric: its name, a color-scale icon, optional "squeak me" and
 * tune in/out buttons, and either a plain value panel or an MPAndroidChart combined chart of its
 * fifteen latest values. setMetric is the single binding entry point, and onCreateView, onResume,
 * the tune callbacks and onChanged all route through it. The shared state is the inflated view in
 * _root and the metric in _metric. A metric set before the view exists is only stored, then bound
 * once onCreateView assigns _root. For historical metrics, ChartCalculations fixes the y-axis
 * range first; the bar or line series is then layered over background bands (color scale or custom
 * rules) and a dashed, stepped target line.
 */
package com.telnoria.squeaks.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.telnoria.squeaks.R
import com.telnoria.squeaks.SqueaksApplication
import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.data.model.message.metric.Metric.MetricColor
import com.telnoria.squeaks.data.model.message.metric.MetricsManager
import com.telnoria.squeaks.data.model.message.squeak.Squeak
import com.telnoria.squeaks.ui.activity.MessageNewEditActivity
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener
import com.telnoria.squeaks.ui.charting.ColorScaleRenderer
import com.telnoria.squeaks.utility.ColorHelper

import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Besides being a Fragment, it implements the metrics manager's change callback, so a metric
 * update from the site triggers a rebind through onChanged.
 */
class MetricDetailFragment : Fragment(), MetricsManager.OnChangeListener {

    /**
     * Inflated layout. Every bind method looks its views up from here, so while it is null each
     * lookup yields null and nothing is drawn.
     */
    private var _root: View? = null
    /**
     * Metric currently shown. Kept so onResume, onCreateView, the tune callbacks and onChanged can
     * rebind it without a new one being passed in.
     */
    private var _metric: Metric? = null
    /**
     * Held weakly, so this fragment alone does not keep the listener reachable. onResume reads it
     * and skips the call when it has been cleared.
     */
    private var _changeAddSqueakButtonVisibilityListener: WeakReference<UpdateFragmentDependantUIElementsListener>? = null

    /**
     * After a successful tune-in, rebinds the same metric so the button is rebuilt from the new
     * isTunedIn state and shows the tune-out action.
     */
    private val _tuneInCallback = object : Squeak.ActionCallback {
        override fun onSuccess() {
            setMetric(_metric!!)
        }

        override fun onError(errorMessage: String) {
            Log.e(TAG, "Error Tuning Out: " + errorMessage)
        }
    }

    /**
     * After a successful tune-out, rebinds the same metric so the label, icon and click action
     * switch back to tune-in.
     */
    private val _tuneOutCallback = object : Squeak.ActionCallback {
        override fun onSuccess() {
            setMetric(_metric!!)
        }

        override fun onError(errorMessage: String) {
            Log.e(TAG, "Error Tuning Out: " + errorMessage)
        }
    }

    /**
     * Stores the metric before anything else, so a call made before the view exists still takes
     * effect later from onCreateView. A null metric replaces the stored one and leaves the views
     * as they were.
     */
    fun setMetric(m: Metric?) {
        _metric = m

        // Registration happens on every bind, so onChanged receives updates from the site's
        // metrics manager; the manager keeps one registration, which onDestroy removes.
        m?.site?.metricsManager?.addOnChangeListener(this)


        // Each lookup is a nullable cast, so a missing view or a null _root gives null instead of
        // throwing, and each later use is guarded with a safe call.
        val chart = _root?.findViewById(R.id.fmd_chart) as CombinedChart?
        val squeakMeLayout =
            _root?.findViewById(R.id.fmd_layout_squeak_me) as LinearLayout?
        val tuneInLayout =
            _root?.findViewById(R.id.fmd_layout_tune_in) as LinearLayout?
        val tuneInImage = _root?.findViewById(R.id.fmd_image_tune_in) as ImageView?
        val tuneInLabel = _root?.findViewById(R.id.fmd_text_tune_in_label) as TextView?
        val spacer = _root?.findViewById(R.id.fmd_view_spacer) as View?
        val buttonsLayout =
            _root?.findViewById(R.id.fmd_layout_buttons) as LinearLayout?
        val simpleLayout = _root?.findViewById(R.id.fmd_layout_simple) as RelativeLayout?

        if (chart != null && m != null && isAdded && activity != null) {
            // Only reached when the chart view exists, a metric is given and the fragment is
            // attached to an activity; otherwise the call only stores the metric and registers the
            // listener.
            val currentMetricValue = m.current
            val metricColor = currentMetricValue.color
            bindColorScaleIcon(metricColor)
            bindMetricName(m.name)

            // These flags record which of the two action buttons were hidden; together they decide
            // the spacer and the whole button row further down.
            var removeSqueakMe: Boolean
            var removeTuneInLayout: Boolean
            val currentUser = m.site!!.currentUser
            // Read-only users get no "squeak me" button; anyone else gets it with a fresh click
            // listener.
            if (currentUser.isReadOnly) {
                squeakMeLayout?.visibility = View.GONE
                removeSqueakMe = true
            } else {
                squeakMeLayout?.visibility = View.VISIBLE
                // The click builds an intent for MessageNewEditActivity carrying the site ID, the
                // ID of the site's ALL_METRICS source and the metric name under "squeak_me". The
                // metric m is captured here, so each rebind replaces the listener with one for the
                // metric just bound.
                squeakMeLayout?.setOnClickListener {
                    val squeakMe =
                        Intent(activity, MessageNewEditActivity::class.java)
                    squeakMe.putExtra("siteID", m.site!!.id)
                    val source =
                        m.site!!.sourceManager.ALL_METRICS
                    squeakMe.putExtra("sourceID", source!!.id)
                    squeakMe.putExtra("squeak_me", m.name)
                    startActivity(squeakMe)
                }
                removeSqueakMe = false
            }

            val tuneInUser = m.site!!.currentUser
            if (tuneInUser.isReadOnly) {
                tuneInLayout?.visibility = View.GONE
                removeTuneInLayout = true
            } else {
                // Icon, label and click action follow isTunedIn at bind time. Each branch installs
                // its own listener, replacing the previous one, and the callbacks rebind
                // afterwards so the state flips after a successful call.
                if (m.isTunedIn) {
                    tuneInLayout?.visibility = View.VISIBLE
                    tuneInImage?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_tune_out,
                            null
                        )
                    )
                    tuneInLabel?.text = "TUNE OUT"
                    tuneInLayout?.setOnClickListener { m.tuneOut(_tuneOutCallback) }
                } else {
                    tuneInLayout?.visibility = View.VISIBLE
                    tuneInImage?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_tune_in,
                            null
                        )
                    )
                    tuneInLabel?.text = "TUNE IN"
                    tuneInLayout?.setOnClickListener { m.tuneIn(_tuneInCallback) }
                }
                removeTuneInLayout = false
            }

            // The spacer separates the two buttons, so it shows only when both are visible. For
            // example, a read-only user hides both, which removes the spacer here and the whole
            // row below.
            if (removeSqueakMe || removeTuneInLayout) {
                spacer?.visibility = View.GONE
            } else {
                spacer?.visibility = View.VISIBLE
            }

            // The row disappears only when both buttons are gone; with one button left it stays
            // visible without the spacer.
            if (removeSqueakMe && removeTuneInLayout) {
                buttonsLayout?.visibility = View.GONE
            } else {
                buttonsLayout?.visibility = View.VISIBLE
            }

            // NaN marks a current value that is not numeric. A NumberFormatException is swallowed,
            // so text such as "n/a" leaves NaN in place.
            var crunchedNumber = Double.NaN
            try {
                crunchedNumber = java.lang.Double.parseDouble(m.current.value!!)
            } catch (e: NumberFormatException) {
            }

            // The simple panel is used for SIMPLE display, STRING data or a non-numeric current
            // value. For example, "12.5" on a historical metric goes to the chart, while "n/a"
            // shows the simple panel. The chart path only draws series for HISTORICAL display; any
            // other non-simple type gets an empty, cleared chart.
            if (m.displayType === Metric.DisplayType.SIMPLE || m.dataType == Metric.DataType.STRING || crunchedNumber.isNaN()) {
                chart.visibility = View.GONE
                simpleLayout?.visibility = View.VISIBLE
                bindSimpleData(m)
            } else {
                chart.visibility = View.VISIBLE
                simpleLayout?.visibility = View.GONE
                bindChartData(m)
            }
        }
    }

    /**
     * GREEN, AMBER and RED show the matching color-scale drawable, and BLUE and NONE hide the
     * icon. A null or any other color leaves the icon exactly as the previous bind left it.
     */
    private fun bindColorScaleIcon(color: MetricColor?) {
        val icon = _root?.findViewById(R.id.fmd_image_icon) as ImageView?

        if (icon != null) {
            when (color) {
                MetricColor.GREEN -> {
                    icon.visibility = View.VISIBLE
                    icon.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_colorscale_green,
                            null
                        )
                    )
                }

                MetricColor.AMBER -> {
                    icon.visibility = View.VISIBLE
                    icon.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_colorscale_amber,
                            null
                        )
                    )
                }

                MetricColor.RED -> {
                    icon.visibility = View.VISIBLE
                    icon.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_colorscale_red,
                            null
                        )
                    )
                }

                MetricColor.BLUE, MetricColor.NONE -> icon.visibility = View.GONE

                else -> {
                }
            }
        }
    }

    /**
     * A null name is shown as empty text, so the previous metric's name does not remain.
     */
    private fun bindMetricName(name: String?) {
        val nameView = _root?.findViewById(R.id.fmd_text_name) as TextView?
        nameView?.text = if (name != null) name else ""
    }

    /**
     * Draws only for HISTORICAL display: it configures the axes and styling, then hands off to the
     * bar or line binder picked by chartType.
     */
    private fun bindChartData(m: Metric) {
        val chart = _root?.findViewById(R.id.fmd_chart) as CombinedChart?
        if (chart != null) {
            // Clearing first drops the previous metric's data, so a rebind that adds no series
            // leaves an empty chart instead of stale ones.
            chart.clear()
            if (m.displayType === Metric.DisplayType.HISTORICAL) {
                // The y range is computed once here over the latest values, targets, limits and
                // endpoints, and is used to fix the left axis below.
                val calculations = ChartCalculations(m)

                chart.setDrawValueAboveBar(false)
                chart.renderer = ColorScaleRenderer(
                    chart, chart.animator, chart
                        .viewPortHandler
                )
                // The chart is display-only: touch is off, the background is fully transparent and
                // bars draw no shadow.
                chart.setTouchEnabled(false)
                chart.setBackgroundColor(Color.argb(0, 0, 0, 0))
                chart.setDrawBarShadow(false)

                val xAxis = chart.xAxis
                xAxis.setDrawAxisLine(true)
                xAxis.setDrawGridLines(true)
                xAxis.setDrawLabels(false)
                // Adds one x unit of padding on each side of the data range, beyond the extra edge
                // points at x = -1 and x = size that the band and target series add.
                xAxis.spaceMin = 1f
                xAxis.spaceMax = 1f

                val yAxisMain = chart.axisLeft
                // The left axis is pinned to the computed range instead of auto-scaling to the
                // series, so bands, target and values share one fixed scale.
                yAxisMain.setAxisMinimum(calculations.yMin.toFloat())
                yAxisMain.setAxisMaximum(calculations.yMax.toFloat())
                yAxisMain.setDrawAxisLine(true)
                yAxisMain.setDrawGridLines(true)
                yAxisMain.setDrawLabels(true)

                val yAxisRight = chart.axisRight
                // The right axis is kept but hidden, with its minimum set to 0.
                yAxisRight.setAxisMinimum(0f)
                yAxisRight.setDrawAxisLine(false)
                yAxisRight.setDrawGridLines(false)
                yAxisRight.setDrawLabels(false)

                val description = Description()
                description.setEnabled(false)
                chart.setDescription(description)

                val legend = chart.legend
                legend.setEnabled(false)

                // With no values, the axes are configured but no data is set, so the chart stays
                // empty.
                if (m.fifteenLatestValues.size == 0) {
                    return
                }

                // BAR draws bars and AREA draws a filled line, while LINE draws a plain line. A
                // null or any other chart type adds no data.
                val chartType = m.chartType
                if (chartType != null) {
                    when (chartType) {
                        Metric.ChartType.BAR -> bindBarChartData(m)
                        Metric.ChartType.AREA -> bindLineChartData(m, true)
                        Metric.ChartType.LINE -> bindLineChartData(m, false)
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the text panel for simple display. Values, target, change and progress bar are shown
     * only when there is history, a display value and non-string data; otherwise only the value
     * text may appear.
     */
    private fun bindSimpleData(m: Metric) {
        val value = _root?.findViewById(R.id.fmd_text_value) as TextView?
        val targetLabel = _root?.findViewById(R.id.fmd_text_target_label) as TextView?
        val target = _root?.findViewById(R.id.fmd_text_target_value) as TextView?
        val changeLabel =
            _root?.findViewById(R.id.fmd_text_change_label) as TextView?
        val change = _root?.findViewById(R.id.fmd_text_change_value) as TextView?
        val barLayout =
            _root?.findViewById(R.id.fmd_layout_bar) as ConstraintLayout?
        val barGuideline = _root?.findViewById(R.id.fmd_guide_bar) as Guideline?
        val barView = _root?.findViewById(R.id.fmd_view_bar) as View?

        if (m.metricHistory.isEmpty() ||
            m.current.displayValue == null ||
            m.dataType == Metric.DataType.STRING
        ) {
            // In the reduced case, the value text shows only for string metrics that have a
            // display value. A numeric metric with no history or no display value shows blank
            // text.
            value?.text = if (m.current.displayValue != null && m.dataType == Metric.DataType.STRING) {
                m.current.displayValue
            } else {
                ""
            }

            // INVISIBLE rather than GONE keeps the layout's spacing, so the panel does not jump
            // between the two cases.
            targetLabel?.visibility = View.INVISIBLE
            target?.visibility = View.INVISIBLE
            changeLabel?.visibility = View.INVISIBLE
            change?.visibility = View.INVISIBLE
            barLayout?.visibility = View.INVISIBLE
        } else {
            value?.text = m.current.displayValue

            targetLabel?.visibility = View.VISIBLE
            target?.visibility = View.VISIBLE
            // The target reads as the display goal followed by the display percent-complete in
            // parentheses.
            target?.text = m.current.displayGoal + " (" + m.current.displayPercentGoalComplete + ")"

            changeLabel?.visibility = View.VISIBLE
            change?.visibility = View.VISIBLE
            // The delta in parentheses is appended only when percentChange is nonzero. With
            // percentChange 0.0 only displayPercentChange is shown.
            change?.text =
                m.current.displayPercentChange + if (m.current.percentChange != 0.0) " (" + m.current.displayDelta + ")" else ""

            barLayout?.visibility = View.VISIBLE
            if (barGuideline != null) {
                val barParams =
                    (barGuideline.layoutParams as ConstraintLayout.LayoutParams?)
                if (barParams != null) {
                    // percentGoalComplete is passed as-is as the guideline fraction of the bar
                    // layout, so 0.5 places the bar's end halfway.
                    barParams.guidePercent = m.current.percentGoalComplete.toFloat()
                }
            }

            // Bar color follows the current value's color, and each matched case returns early. A
            // null or unmatched color falls through to the blue default at the end.
            val metricColor = m.current.color

            if (metricColor != null) {
                when (metricColor) {
                    MetricColor.RED -> {
                        barView?.setBackgroundColor(
                            ColorHelper.getColor(
                                MetricColor.RED.colorResID
                            )
                        )
                        return
                    }

                    MetricColor.AMBER -> {
                        barView?.setBackgroundColor(
                            ColorHelper.getColor(
                                MetricColor.AMBER.colorResID
                            )
                        )
                        return
                    }

                    MetricColor.GREEN -> {
                        barView?.setBackgroundColor(
                            ColorHelper.getColor(
                                MetricColor.GREEN.colorResID
                            )
                        )
                        return
                    }

                    MetricColor.BLUE, MetricColor.NONE -> {
                        barView?.setBackgroundColor(
                            ColorHelper.getColor(R.color.colorScaleBlue)
                        )
                        return
                    }

                    else -> {
                    }
                }
            }

            barView?.setBackgroundColor(ColorHelper.getColor(R.color.colorScaleBlue))
        }
    }

    /**
     * Builds combined data: background bands and target line as line data, with the value bars as
     * bar data.
     */
    private fun bindBarChartData(metric: Metric) {
        val combinedData = CombinedData()

        val lineData = LineData()
        // Background bands are added first, so they are the first sets in the line data.
        for (lineDataSet in assembleBackgroundColors(metric)) {
            lineData.addDataSet(lineDataSet)
        }

        // The target line is null when no value carries a valid target, and is then left out.
        val targetLine = buildTargetLine(metric)
        if (targetLine != null) {
            lineData.addDataSet(targetLine)
        }

        // Line data is attached only when it holds at least one set, so metrics without bands or
        // target get bars alone.
        if (lineData.dataSets.size > 0) {
            combinedData.setData(lineData)
        }

        // i counts only accepted values, so skipped entries leave no gap. For example, values 1,
        // "x", 3 give bars at x 0 and 1.
        var i = 0
        val entries = ArrayList<BarEntry>()
        val colors = ArrayList<Int>()
        for (value in metric.fifteenLatestValues) {
            if (value != null && value.dataType !== Metric.Value.DataType.STRING && value.value?.toDoubleOrNull() != null) {
                // Values that do not parse as a double are skipped like strings.
                entries.add(BarEntry(i.toFloat(), java.lang.Double.valueOf(value.value!!)!!.toFloat()))

                // For EXTERNAL coding each bar takes its value's own color, or white when that
                // color has no resource ID. The colors list is filled in the same branch as
                // entries, so the two stay index-aligned.
                if (metric.colorCodingType == Metric.ColorCodingType.EXTERNAL) {
                    if (value.color.colorResID != null) {
                        colors.add(ColorHelper.getColor(value.color.colorResID))
                    } else {
                        colors.add(Color.WHITE)
                    }
                }

                i += 1
            }
        }

        val set = BarDataSet(entries, "")
        if (metric.colorCodingType == Metric.ColorCodingType.EXTERNAL) {
            set.colors = colors
        } else {
            set.setColor(ColorHelper.getColor(R.color.valueSeries))
        }
        set.setDrawValues(false)
        val barData = BarData()
        barData.addDataSet(set)
        combinedData.setData(barData)

        val chart = _root?.findViewById(R.id.fmd_chart) as CombinedChart?
        if (chart != null) {
            // LINE is drawn before BAR, so bars are painted over the bands and the target line.
            chart.drawOrder = arrayOf(CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR)
            chart.data = combinedData
        }
    }

    /**
     * Same value extraction as the bar chart, but as a line series. fill is true for AREA charts
     * and fills the area under the line.
     */
    private fun bindLineChartData(metric: Metric, fill: Boolean) {
        val combinedData = CombinedData()

        val lineData = LineData()

        for (lineDataSet in assembleBackgroundColors(metric)) {
            lineData.addDataSet(lineDataSet)
        }

        // As with bars, x positions count only accepted numeric values, so non-numeric ones do not
        // leave gaps.
        var i = 0
        val entries = ArrayList<Entry>()
        val colors = ArrayList<Int>()
        for (value in metric.fifteenLatestValues) {
            if (value != null && value.dataType !== Metric.Value.DataType.STRING && value.value?.toDoubleOrNull() != null) {
                entries.add(Entry(i.toFloat(), java.lang.Double.valueOf(value.value!!)!!.toFloat()))

                // For EXTERNAL coding each point's circle takes its value's color, or white when
                // it has no resource ID; colors stays aligned with entries.
                if (metric.colorCodingType == Metric.ColorCodingType.EXTERNAL) {
                    if (value.color.colorResID != null) {
                        colors.add(ColorHelper.getColor(value.color.colorResID))
                    } else {
                        colors.add(Color.WHITE)
                    }
                }

                i += 1
            }
        }

        // The line itself always uses valueSeries; only the circles vary by value when coding is
        // EXTERNAL.
        val set = LineDataSet(entries, "")
        set.setColor(ColorHelper.getColor(R.color.valueSeries))
        set.setDrawCircleHole(false)
        set.setCircleRadius(5f)
        set.setLineWidth(2f)
        if (metric.colorCodingType == Metric.ColorCodingType.EXTERNAL) {
            set.setCircleColors(colors)
        } else {
            set.setCircleColor(ColorHelper.getColor(R.color.valueSeries))
        }
        set.setDrawValues(false)
        if (fill) {
            set.setFillColor(ColorHelper.getColor(R.color.valueSeries))
            set.setDrawFilled(true)
        }
        lineData.addDataSet(set)
        lineData.addDataSet(buildTargetLine(metric))

        combinedData.setData(lineData)

        val chart = _root?.findViewById(R.id.fmd_chart) as CombinedChart?
        if (chart != null) {
            chart.data = combinedData
        }
    }

    /**
     * Builds up to three stepped, filled line sets (green, amber, red bands) from each value's
     * color scale. Each entry stores the band's upper edge as y and its lower edge as the entry's
     * data object, with yMax and yMin closing the outer bands.
     */
    private fun assembleColorScale(metric: Metric): List<LineDataSet> {
        val data = ArrayList<LineDataSet>()

        val greenEntries = ArrayList<Entry>()
        val amberEntries = ArrayList<Entry>()
        val redEntries = ArrayList<Entry>()

        val calculations = ChartCalculations(metric)

        val values = metric.fifteenLatestValues

        // index advances for every value, including skipped ones, so band x positions follow raw
        // list positions.
        var index = 0
        var inverted = false
        for (value in values) {
            // Null values, values without a color scale and string values add no band points, but
            // still advance index.
            if (value == null ||
                value.colorScale == null ||
                value.dataType === Metric.Value.DataType.STRING
            ) {
                index++
                continue
            }

            // Inversion is detected by any of three tests: green limit below amber limit, green
            // limit above green endpoint, or red endpoint above amber limit. For example,
            // greenLimit 10 and amberLimit 20 give red from yMax to 20, amber from 20 to 10 and
            // green from 10 to yMin.
            var colorScale = value.colorScale
            // An inverted scale has its green band below the amber and red bands
            inverted = if (isDoubleValid(colorScale!!.greenLimit) && isDoubleValid(colorScale.amberLimit) && colorScale.greenLimit < colorScale.amberLimit) {
                true
            } else if (isDoubleValid(colorScale.greenEndpoint) && isDoubleValid(colorScale.greenLimit) && colorScale.greenLimit > colorScale.greenEndpoint) {
                true
            } else {
                isDoubleValid(colorScale.redEndpoint) && isDoubleValid(colorScale.amberLimit) && colorScale.redEndpoint > colorScale.amberLimit
            }

            // When the first list element qualifies, an extra point at x = -1 stretches each band
            // to the left edge. If that element was skipped, no left extension is added.
            if (index == 0) {
                if (inverted) {
                    if (isDoubleValid(colorScale.amberLimit)) {
                        redEntries.add(
                            Entry(
                                (-1).toFloat(),
                                calculations.yMax.toFloat(),
                                colorScale.amberLimit!!.toFloat()
                            )
                        )
                    }
                    // The amber band is added only when the two limits differ, so equal limits
                    // produce no zero-height band.
                    if (isDoubleValid(colorScale.amberLimit) && isDoubleValid(colorScale.greenLimit) && colorScale.greenLimit - colorScale.amberLimit != 0.0) {
                        amberEntries.add(
                            Entry(
                                (-1).toFloat(),
                                colorScale.amberLimit!!.toFloat(),
                                colorScale.greenLimit!!.toFloat()
                            )
                        )
                    }
                    if (isDoubleValid(colorScale.greenLimit)) {
                        greenEntries.add(
                            Entry(
                                (-1).toFloat(),
                                colorScale.greenLimit!!.toFloat(),
                                calculations.yMin.toFloat()
                            )
                        )
                    }
                } else {
                    if (isDoubleValid(colorScale.greenLimit)) {
                        greenEntries.add(
                            Entry(
                                (-1).toFloat(),
                                calculations.yMax.toFloat(),
                                colorScale.greenLimit!!.toFloat()
                            )
                        )
                    }
                    if (isDoubleValid(colorScale.greenLimit) && isDoubleValid(colorScale.amberLimit) && colorScale.greenLimit - colorScale.amberLimit != 0.0) {
                        amberEntries.add(
                            Entry(
                                (-1).toFloat(),
                                colorScale.greenLimit!!.toFloat(),
                                colorScale.amberLimit!!.toFloat()
                            )
                        )
                    }
                    if (isDoubleValid(colorScale.amberLimit)) {
                        redEntries.add(
                            Entry(
                                (-1).toFloat(),
                                colorScale.amberLimit!!.toFloat(),
                                calculations.yMin.toFloat()
                            )
                        )
                    }
                }
            }

            // The main band points for this value sit at its raw list position, with the same
            // stacking rules as the edge points.
            if (inverted) {
                if (isDoubleValid(colorScale.amberLimit)) {
                    redEntries.add(
                        Entry(
                            index.toFloat(), calculations.yMax.toFloat(),
                            colorScale.amberLimit!!.toFloat()
                        )
                    )
                }
                if (isDoubleValid(colorScale.amberLimit) && isDoubleValid(colorScale.greenLimit) && colorScale.greenLimit - colorScale.amberLimit != 0.0) {
                    amberEntries.add(
                        Entry(
                            index.toFloat(),
                            colorScale.amberLimit!!.toFloat(),
                            colorScale.greenLimit!!.toFloat()
                        )
                    )
                }
                if (isDoubleValid(colorScale.greenLimit)) {
                    greenEntries.add(
                        Entry(
                            index.toFloat(),
                            colorScale.greenLimit!!.toFloat(),
                            calculations.yMin.toFloat()
                        )
                    )
                }
            } else {
                if (isDoubleValid(colorScale.greenLimit)) {
                    greenEntries.add(
                        Entry(
                            index.toFloat(),
                            calculations.yMax.toFloat(),
                            colorScale.greenLimit!!.toFloat()
                        )
                    )
                }
                if (isDoubleValid(colorScale.greenLimit) && isDoubleValid(colorScale.amberLimit) && colorScale.greenLimit - colorScale.amberLimit != 0.0) {
                    amberEntries.add(
                        Entry(
                            index.toFloat(),
                            colorScale.greenLimit!!.toFloat(),
                            colorScale.amberLimit!!.toFloat()
                        )
                    )
                }
                if (isDoubleValid(colorScale.amberLimit)) {
                    redEntries.add(
                        Entry(
                            index.toFloat(),
                            colorScale.amberLimit!!.toFloat(),
                            calculations.yMin.toFloat()
                        )
                    )
                }
            }

            // When the last list element qualifies, an extra point at x = size stretches each band
            // to the right edge, matching the target line's right extension.
            if (index == values.size - 1) {
                if (inverted) {
                    if (isDoubleValid(colorScale.amberLimit)) {
                        redEntries.add(
                            Entry(
                                values.size.toFloat(),
                                calculations.yMax.toFloat(),
                                colorScale.amberLimit!!.toFloat()
                            )
                        )
                    }
                    if (isDoubleValid(colorScale.amberLimit) && isDoubleValid(colorScale.greenLimit) && colorScale.greenLimit - colorScale.amberLimit != 0.0) {
                        amberEntries.add(
                            Entry(
                                values.size.toFloat(),
                                colorScale.amberLimit!!.toFloat(),
                                colorScale.greenLimit!!.toFloat()
                            )
                        )
                    }
                    if (isDoubleValid(colorScale.greenLimit)) {
                        greenEntries.add(
                            Entry(
                                values.size.toFloat(),
                                colorScale.greenLimit!!.toFloat(),
                                calculations.yMin.toFloat()
                            )
                        )
                    }
                } else {
                    if (isDoubleValid(colorScale.greenLimit)) {
                        greenEntries.add(
                            Entry(
                                values.size.toFloat(),
                                calculations.yMax.toFloat(),
                                colorScale.greenLimit!!.toFloat()
                            )
                        )
                    }
                    if (isDoubleValid(colorScale.greenLimit) && isDoubleValid(colorScale.amberLimit) && colorScale.greenLimit - colorScale.amberLimit != 0.0) {
                        amberEntries.add(
                            Entry(
                                values.size.toFloat(),
                                colorScale.greenLimit!!.toFloat(),
                                colorScale.amberLimit!!.toFloat()
                            )
                        )
                    }
                    if (isDoubleValid(colorScale.amberLimit)) {
                        redEntries.add(
                            Entry(
                                values.size.toFloat(),
                                colorScale.amberLimit!!.toFloat(),
                                calculations.yMin.toFloat()
                            )
                        )
                    }
                }
            }

            index++
        }

        // inverted holds the result for the last value that had a scale, so that value decides the
        // stacking order for all bands. Sets are added from the top band down, and only the bottom
        // band gets an explicit fill down to yMin.
        if (inverted) {
            // red
            if (redEntries.size > 0) {
                val dataset = LineDataSet(redEntries, "")

                dataset.setDrawCircles(false)
                dataset.setLineWidth(0f)
                dataset.setHighlightLineWidth(0f)
                dataset.setColor(ColorHelper.getColor(R.color.colorScaleRed2))
                dataset.setFillColor(ColorHelper.getColor(R.color.colorScaleRed))
                dataset.setDrawValues(false)
                dataset.setFillAlpha(38) //15%
                dataset.setDrawFilled(true)
                // STEPPED mode keeps each band edge flat until the next x position, so band
                // boundaries change in steps at each value.
                dataset.mode = LineDataSet.Mode.STEPPED

                data.add(dataset)
            }

            // yellow
            if (amberEntries.size > 0) {
                val dataset = LineDataSet(amberEntries, "")

                dataset.setDrawCircles(false)
                dataset.setLineWidth(0f)
                dataset.setHighlightLineWidth(0f)
                dataset.setColor(ColorHelper.getColor(R.color.colorScaleAmber2))
                dataset.setFillColor(ColorHelper.getColor(R.color.colorScaleAmber))
                dataset.setDrawValues(false)
                dataset.setFillAlpha(38) //15%
                dataset.setDrawFilled(true)
                dataset.mode = LineDataSet.Mode.STEPPED

                data.add(dataset)
            }

            // green
            if (greenEntries.size > 0) {
                val dataset = LineDataSet(greenEntries, "")

                dataset.setDrawCircles(false)
                dataset.setLineWidth(0f)
                dataset.setHighlightLineWidth(0f)
                dataset.setColor(ColorHelper.getColor(R.color.colorScaleGreen2))
                dataset.setFillColor(ColorHelper.getColor(R.color.colorScaleGreen))
                // The bottom band in an inverted scale is green, so its fill is anchored at the
                // computed yMin.
                dataset.fillFormatter = IFillFormatter { dataSet, dataProvider -> calculations.yMin.toFloat() }
                dataset.setDrawValues(false)
                dataset.setFillAlpha(38) //15%
                dataset.setDrawFilled(true)
                dataset.mode = LineDataSet.Mode.STEPPED

                data.add(dataset)
            }
        } else {
            // green
            if (greenEntries.size > 0) {
                // In the normal order green is the top band, from yMax down to the green limit.
                val dataset = LineDataSet(greenEntries, "")

                dataset.setDrawCircles(false)
                dataset.setLineWidth(0f)
                dataset.setHighlightLineWidth(0f)
                dataset.setColor(ColorHelper.getColor(R.color.colorScaleGreen2))
                dataset.setFillColor(ColorHelper.getColor(R.color.colorScaleGreen))
                dataset.setDrawValues(false)
                dataset.setFillAlpha(38) //15%
                dataset.setDrawFilled(true)
                dataset.mode = LineDataSet.Mode.STEPPED

                data.add(dataset)
            }

            // yellow
            if (amberEntries.size > 0) {
                val dataset = LineDataSet(amberEntries, "")

                dataset.setDrawCircles(false)
                dataset.setLineWidth(0f)
                dataset.setHighlightLineWidth(0f)
                dataset.setColor(ColorHelper.getColor(R.color.colorScaleAmber2))
                dataset.setFillColor(ColorHelper.getColor(R.color.colorScaleAmber))
                dataset.setDrawValues(false)
                dataset.setFillAlpha(38) //15%
                dataset.setDrawFilled(true)
                dataset.mode = LineDataSet.Mode.STEPPED

                data.add(dataset)
            }

            // red
            if (redEntries.size > 0) {
                val dataset = LineDataSet(redEntries, "")

                dataset.setDrawCircles(false)
                dataset.setLineWidth(0f)
                dataset.setHighlightLineWidth(0f)
                dataset.setColor(ColorHelper.getColor(R.color.colorScaleRed2))
                dataset.setFillColor(ColorHelper.getColor(R.color.colorScaleRed))
                // In the normal order red is the bottom band, so its fill is anchored at the
                // computed yMin.
                dataset.fillFormatter = IFillFormatter { dataSet, dataProvider -> calculations.yMin.toFloat() }
                dataset.setDrawValues(false)
                dataset.setFillAlpha(38) //15%
                dataset.setDrawFilled(true)
                dataset.mode = LineDataSet.Mode.STEPPED

                data.add(dataset)
            }
        }

        return data
    }

    /**
     * Builds one flat, filled line set per rule from colorRulesWithoutOverlaps, spanning x = -1 to
     * size inclusive. Fifteen values therefore give seventeen points per rule.
     */
    private fun assembleCustomColors(metric: Metric): List<LineDataSet> {
        val data = ArrayList<LineDataSet>()

        for (rule in metric.colorRulesWithoutOverlaps) {
            val entries = ArrayList<Entry>()

            // When both rule bounds are negative, the line sits at greaterThanValue and fills to
            // lesserThanValue; otherwise it sits at lesserThanValue and fills to greaterThanValue.
            // For example, greaterThan 10 and lesserThan 20 draw at 20 and fill down to 10.
            val fills =
                rule.lesserThanValue < 0 && rule.greaterThanValue < 0
            val last = metric.fifteenLatestValues.size
            for (i in -1..last) {
                val compare = (if (fills) rule.greaterThanValue else rule.lesserThanValue).toFloat()
                entries.add(Entry(i.toFloat(), compare))
            }

            val dataSet = LineDataSet(entries, "")

            dataSet.setDrawCircles(false)
            dataSet.setDrawFilled(true)
            dataSet.setDrawValues(false)
            dataSet.setLineWidth(0f)

            if (fills) {
                dataSet.fillFormatter = IFillFormatter { dataSet, dataProvider -> rule.lesserThanValue.toFloat() }
            } else {
                dataSet.fillFormatter = IFillFormatter { dataSet, dataProvider -> rule.greaterThanValue.toFloat() }
            }

            // Green, amber and red rules use their scale color at 15% alpha. NONE, any other color
            // and a null color use an opaque valueSeries fill resolved through the application
            // context.
            if (rule.color != null) {
                when (rule.color) {
                    Metric.ColorRule.Color.GREEN -> {
                        dataSet.setFillAlpha(38)//15%
                        dataSet.setFillColor(ColorHelper.getColor(R.color.colorScaleGreen))
                    }
                    Metric.ColorRule.Color.AMBER -> {
                        dataSet.setFillAlpha(38)//15%
                        dataSet.setFillColor(ColorHelper.getColor(R.color.colorScaleAmber))
                    }
                    Metric.ColorRule.Color.RED -> {
                        dataSet.setFillAlpha(38)//15%
                        dataSet.setFillColor(ColorHelper.getColor(R.color.colorScaleRed))
                    }
                    Metric.ColorRule.Color.NONE -> {
                        dataSet.setFillAlpha(255)
                        dataSet.setFillColor(
                            ContextCompat.getColor(
                                SqueaksApplication.getApplicationInstance(),
                                R.color.valueSeries
                            )
                        )
                    }
                    else -> {
                        dataSet.setFillAlpha(255)
                        dataSet.setFillColor(
                            ContextCompat.getColor(
                                SqueaksApplication.getApplicationInstance(),
                                R.color.valueSeries
                            )
                        )
                    }
                }
            } else {
                dataSet.setFillAlpha(255)
                dataSet.setFillColor(
                    ContextCompat.getColor(
                        SqueaksApplication.getApplicationInstance(),
                        R.color.valueSeries
                    )
                )
            }

            data.add(dataSet)
        }

        return data
    }

    /**
     * Chooses the background band source by coding type: color-scale bands, custom-rule bands, or
     * none. EXTERNAL gets no bands because its colors go on the values themselves.
     */
    private fun assembleBackgroundColors(metric: Metric): List<LineDataSet> {
        var backgroundColors = ArrayList<LineDataSet>()

        when (metric.colorCodingType) {
            Metric.ColorCodingType.UNKNOWN -> return backgroundColors
            Metric.ColorCodingType.PERFORMANCE_INDEX, Metric.ColorCodingType.EXTERNAL -> return backgroundColors
            Metric.ColorCodingType.COLOR_SCALE -> return assembleColorScale(metric)
            Metric.ColorCodingType.CUSTOM_RULES -> return assembleCustomColors(metric)
            else -> {
            }
        }

        return backgroundColors
    }

    /**
     * Builds the dashed, stepped target line. Points sit at the counter position of each non-null
     * value that has a valid target, plus edge points at x = -1 and x = size. For example, targets
     * 50, 50, 60 give points (-1,50), (0,50), (1,50), (2,60) and (3,60).
     */
    private fun buildTargetLine(metric: Metric): LineDataSet? {
        val line = ArrayList<Entry>()

        val values = metric.fifteenLatestValues

        // i counts only non-null values, while last is the full list size. The right-edge point is
        // therefore added only when the counter reaches size - 1, which needs every value to be
        // non-null.
        var i = 0
        val last = values.size
        var value: Metric.Value?
        for (m in values) {
            value = m
            if (value == null) {
                continue
            }

            if (i == 0 && isDoubleValid(value.target)) {
                line.add(Entry((-1).toFloat(), value.target!!.toFloat()))
            }

            if (isDoubleValid(value.target)) {
                line.add(Entry(i.toFloat(), value.target!!.toFloat()))
            }

            if (i == last - 1 && isDoubleValid(value.target)) {
                line.add(Entry(last.toFloat(), value.target!!.toFloat()))
            }

            i += 1
        }

        // Returns null when no value had a valid target; the bar chart path checks for this before
        // adding the set.
        if (line.size == 0) {
            return null
        }

        val targetSet = LineDataSet(line, "")
        targetSet.setColor(ColorHelper.getColor(R.color.target))
        targetSet.setLineWidth(2.5f)
        targetSet.setDrawCircles(false)
        targetSet.setDrawValues(false)
        targetSet.mode = LineDataSet.Mode.STEPPED
        // Dashes are 15 long with gaps of 5 and no phase offset.
        targetSet.enableDashedLine(15f, 5f, 0f)

        return targetSet
    }

    /**
     * Stores the listener weakly; it is used on every resume to update UI elements that depend on
     * this fragment.
     */
    fun setChangeAddSqueakButtonVisibilityListener(listener: UpdateFragmentDependantUIElementsListener) {
        _changeAddSqueakButtonVisibilityListener = WeakReference(listener)
    }

    /**
     * Rebinds on resume to pick up changes made while paused. It then passes the listener the
     * metric name upper-cased in the default locale, or "METRIC" when there is no name, along with
     * fixed flags.
     */
    override fun onResume() {
        super.onResume()

        if (_metric != null) {
            setMetric(_metric)
        }

        val listener = _changeAddSqueakButtonVisibilityListener?.get()
        listener?.updateUIElements(
            false,
            if (_metric != null && _metric!!.name != null) _metric!!.name!!.toUpperCase(Locale.getDefault()) else "METRIC",
            true,
            false,
            false
        )
    }

    /**
     * Treats null and NaN as missing; infinities still count as valid.
     */
    private fun isDoubleValid(d: Double?): Boolean {
        return d != null && !d.isNaN()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.f_metric_details, container, false)

        // _root must be set before setMetric runs, so its lookups find these views and a metric
        // stored earlier gets drawn.
        _root = view

        if (_metric != null) {
            setMetric(_metric)
        }

        return view
    }

    /**
     * Unregisters from the manager of the current metric's site. When no metric is set, nothing is
     * removed.
     */
    override fun onDestroy() {
        super.onDestroy()
        _metric?.site?.metricsManager?.removeOnChangeListener(this)
    }

    /**
     * Rebinds with the manager's entry for the shown metric's id. With no metric, or a metric
     * without an id, the notification is ignored.
     */
    override fun onChanged(metricsManager: MetricsManager) {
        val id = _metric?.id
        if (id != null) {
            setMetric(metricsManager[id])
        }
    }

    /**
     * Computes the chart's y range in its constructor. It first gathers data extremes and endpoint
     * extremes, then picks yMin and yMax from them.
     */
    class ChartCalculations constructor(m: Metric) {
        /**
         * min and max cover numeric values, their green and amber limits and their targets. The
         * endpoint fields cover rule bounds or color-scale endpoints, and each stays null when
         * nothing contributed.
         */
        var min: Double? = null
        var max: Double? = null
        var endpointMin: Double? = null
        var endpointMax: Double? = null
        /**
         * yMin and yMax start at 0.0 and are overwritten only by the branches of calculateYLimits
         * that apply.
         */
        var yMin: Double = 0.toDouble()
        var yMax: Double = 0.toDouble()
        /**
         * Span and offset are stored as fields; they keep 0.0 when both axis ends are pinned by
         * endpoints.
         */
        var rangeSpan: Double = 0.toDouble()
        var rangeOffset: Double = 0.toDouble()

        init {
            calculateLimits(m)
            calculateYLimits()
        }

        fun calculateLimits(m: Metric) {
            // For custom rules both bounds of every rule widen the endpoint range. Because getMax
            // and getMin skip nulls, the first rule starts from its own bounds.
            if (m.colorCodingType == Metric.ColorCodingType.CUSTOM_RULES) {
                for (colorRule in m.colorRules) {
                    val limits = arrayOf(
                        endpointMax, endpointMin, colorRule.greaterThanValue,
                        colorRule.lesserThanValue
                    )
                    endpointMax = getMax(*limits)
                    endpointMin = getMin(*limits)
                }
            }


            // String values and values that fail to parse are skipped entirely, so their limits
            // and targets do not affect the range either.
            for (value in m.fifteenLatestValues) {
                if (value.dataType === Metric.Value.DataType.STRING) {
                    continue
                }

                val crunchedNumber: Double
                try {
                    crunchedNumber = java.lang.Double.parseDouble(value.value!!)
                } catch (e: NumberFormatException) {
                    continue
                }

                min = getMin(min, value.colorScale?.greenLimit, value.colorScale?.amberLimit, value.target, crunchedNumber)
                max = getMax(max, value.colorScale?.greenLimit, value.colorScale?.amberLimit, value.target, crunchedNumber)

                // Endpoints come from color scales only when the coding type is COLOR_SCALE and
                // this value has a scale; every other case stops here.
                if ((m.colorCodingType == Metric.ColorCodingType.COLOR_SCALE &&
                            value.colorScale == null) || m.colorCodingType != Metric.ColorCodingType.COLOR_SCALE
                ) {
                    continue
                }

                if ((value.colorScale!!.greenEndpoint != null && !value.colorScale!!.greenEndpoint!!.isNaN())) {
                    // The <= and >= comparisons let an equal endpoint replace the stored one,
                    // which leaves the same number.
                    if (endpointMax == null || endpointMax!! <= value.colorScale!!.greenEndpoint!!) {
                        endpointMax = value.colorScale!!.greenEndpoint
                    }
                    if (endpointMin == null || endpointMin!! >= value.colorScale!!.greenEndpoint!!) {
                        endpointMin = value.colorScale!!.greenEndpoint
                    }
                }

                if ((value.colorScale!!.redEndpoint != null && !value.colorScale!!.redEndpoint!!.isNaN())) {
                    if (endpointMax == null || endpointMax!! <= value.colorScale!!.redEndpoint!!) {
                        endpointMax = value.colorScale!!.redEndpoint
                    }
                    if (endpointMin == null || endpointMin!! >= value.colorScale!!.redEndpoint!!) {
                        endpointMin = value.colorScale!!.redEndpoint
                    }
                }
            }
        }

        /**
         * An endpoint pins an axis end only when it lies at or beyond the data. When both ends are
         * pinned, no padding is computed; otherwise the unpinned ends get the zero-anchoring and
         * padding rules below.
         */
        fun calculateYLimits() {
            val limitMax = endpointMax != null
            val limitMin = endpointMin != null

            val zMax: Boolean
            val zMin: Boolean

            // Missing data extremes count as 0, so a metric with only endpoints is ranged as if
            // its data sat at zero.
            val Max = max ?: 0.0
            val Min = min ?: 0.0

            // With no endpoints at all, neither end is pinned and both come from the rules below.
            if (!limitMax && !limitMin) {
                zMax = false
                zMin = false
            } else {
                if (limitMax && endpointMax!! >= Max) {
                    zMax = true
                    yMax = endpointMax!!
                } else {
                    zMax = false
                }

                if (limitMin && endpointMin!! <= Min) {
                    zMin = true
                    yMin = endpointMin!!
                } else {
                    zMin = false
                }

                if (zMax && zMin) {
                    return
                }
            }

            // For example, Min = Max = 50 gives span 0, offset 5 and a range of 0 to 55, while Min
            // = Max = 0 gives -1 to 1.
            rangeSpan = Max - Min
            // The padding is a tenth of the span, or a tenth of |Max| when all data share one
            // value.
            rangeOffset = if (rangeSpan == 0.0) Math.abs(Max) / 10.0 else rangeSpan / 10.0

            // For a single value, the axis is anchored at zero on the data's side, or runs from -1
            // to 1 when the value is zero. Ends pinned by endpoints keep their values.
            if (rangeSpan == 0.0) {
                if (Max > 0) {
                    if (!zMin) {
                        yMin = 0.0
                    }
                    if (!zMax) {
                        yMax = Max + rangeOffset
                    }
                } else if (Max < 0) {
                    if (!zMin) {
                        yMin = Min - rangeOffset
                    }
                    if (!zMax) {
                        yMax = 0.0
                    }
                } else {
                    if (!zMin) {
                        yMin = -1.0
                    }
                    if (!zMax) {
                        yMax = 1.0
                    }
                }
                return
            }


            // When the data cross zero, both ends are padded. For example, Min -20 and Max 30 give
            // span 50, offset 5 and a range of -25 to 35.
            if (Max > 0 && Min < 0) {
                if (!zMax) {
                    yMax = Max + rangeOffset
                }
                if (!zMin) {
                    yMin = Min - rangeOffset
                }

                return
            }

            // When the data start exactly at zero, the axis starts at zero and only the top is
            // padded.
            if (Min == 0.0) {
                if (!zMin) {
                    yMin = 0.0
                }
                if (!zMax) {
                    yMax = Max + rangeOffset
                }

                return
            }

            // When the data end exactly at zero, the axis ends at zero and only the bottom is
            // padded.
            if (Max == 0.0) {
                if (!zMax) {
                    yMax = 0.0
                }
                if (!zMin) {
                    yMin = Min - rangeOffset
                }

                return
            }

            // Zero is left out only when the end nearest zero lies at least four spans away. For
            // example, 100 to 110 gives 10 / 10 = 10 and a range of 99 to 111, while 10 to 30
            // gives 0.5 and falls through to 0 to 32.
            if (Math.min(Math.abs(Max), Math.abs(Min)) / rangeSpan >= 4.0) {
                if (!zMin) {
                    yMin = Min - rangeOffset
                }
                if (!zMax) {
                    yMax = Max + rangeOffset
                }

                return
            }

            // Otherwise the axis is anchored at zero on the data's side. For example, -30 to -10
            // has span 20, offset 2 and gives -32 to 0.
            if (Max >= 0) {
                if (!zMin) {
                    yMin = 0.0
                }
                if (!zMax) {
                    yMax = Max + rangeOffset
                }
            } else {
                if (!zMin) {
                    yMin = Min - rangeOffset
                }
                if (!zMax) {
                    yMax = 0.0
                }
            }
        }

        companion object {

            /**
             * Ignores null and NaN arguments and returns null when all were ignored; an equal
             * value replaces the current minimum.
             */
            internal fun getMin(vararg values: Double?): Double? {
                var min: Double? = null

                for (value in values) {
                    if (value != null && !value.isNaN() && (min == null || min >= value)) {
                        min = value
                    }
                }

                return min
            }

            /**
             * Mirror of getMin: ignores null and NaN, returns null when nothing is left, and takes
             * the largest remaining value.
             */
            internal fun getMax(vararg values: Double?): Double? {
                var max: Double? = null

                for (value in values) {
                    if (value != null && !value.isNaN() && (max == null || max <= value)) {
                        max = value
                    }
                }

                return max
            }
        }
    }

    companion object {

        /**
         * Log tag used by the tune callbacks' error logging.
         */
        private const val TAG = "MetricDetails"
    }

}
