/*
 * Shows the screens of one Dashboard as RecyclerView rows: one ScreenHolder per screen, or a
 * single placeholder row when there are no screens. Assigning parent subscribes to the site's
 * metric changes. A coroutine on the main dispatcher then loads server data, sets metricsLoaded,
 * refreshes every row and calls loadingListener, and errorHandler does the same when the load
 * throws. On each bind, ScreenHolder.setScreen picks a template by the screen's display type and
 * fills it from metrics, data sets, teams or the dashboard's forecast, all looked up through
 * parent at call time. Chart, gradient and table builders share the holder's screen and the
 * companion colours, and attribute runners are posted to one main-thread handler and tracked by
 * holder id.
 */
package com.telnoria.squeaks.ui.listview

import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.google.gson.JsonObject
import com.telnoria.squeaks.R
import com.telnoria.squeaks.SqueaksApplication
import com.telnoria.squeaks.data.model.Reference
import com.telnoria.squeaks.data.model.dashboard.Dashboard
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.data.model.dashboard.ui.ChartCalculations
import com.telnoria.squeaks.data.model.dashboard.ui.GradientCustomRulesData
import com.telnoria.squeaks.data.model.dashboard.ui.GradientData
import com.telnoria.squeaks.data.model.dashboard.ui.GradientPercentageData
import com.telnoria.squeaks.data.model.dataset.DataSetResult
import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.data.model.message.metric.MetricsManager
import com.telnoria.squeaks.data.model.source.concrete.Team
import com.telnoria.squeaks.ui.charting.ColorScaleRenderer
import com.telnoria.squeaks.ui.custom.AttributeTextView
import com.telnoria.squeaks.ui.custom.CircleGaugeView
import com.telnoria.squeaks.ui.custom.GradientGaugeView
import com.telnoria.squeaks.ui.custom.GradientView
import com.telnoria.squeaks.ui.custom.ImageRotatorView
import com.telnoria.squeaks.ui.custom.NestedWebView
import com.telnoria.squeaks.utility.ColorHelper
import com.telnoria.squeaks.utility.extensions.Extensions
import com.telnoria.squeaks.utility.extensions.idByName
import com.telnoria.squeaks.utility.extensions.toPx
import com.telnoria.squeaks.utility.extensions.visible
import java.util.LinkedList
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.round
import kotlin.math.sin
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Serves as its own CoroutineScope: coroutineContext joins the main dispatcher with job, so loads
 * launched here resume on the UI thread and stop when job is cancelled.
 */
class DashboardScreensAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * Callback fired after the load started by assigning parent ends: from the launched block on
     * success, or from errorHandler when getServerData throws.
     */
    interface LoadingListener {
        fun onLoadingFinished()
    }

    companion object {
        private const val TAG = "DBSAdapter"

        /**
         * TYPE_SCREEN rows are ScreenHolders, and TYPE_EMPTY is the single placeholder row.
         */
        private const val TYPE_SCREEN = 0
        private const val TYPE_EMPTY = -1

        /**
         * Band colours shared by the gradient bar, the gauges and the chart backgrounds.
         */
        private const val COLOR_RED = 0xFFA71A1C.toInt()
        private const val COLOR_AMBER = 0xFFE1B732.toInt()
        private const val COLOR_GREEN = 0xFF81BE41.toInt()
        private const val COLOR_DEFAULT = 0xFF6283A4.toInt()

        /**
         * Returns true only when every argument is non-null and not NaN. With no arguments the
         * loop is skipped and the result is true, and infinite values pass.
         */
        private fun areValid(vararg numbers: Double?) : Boolean {
            for (d in numbers) {
                if (!d.isValid()) {
                    return false
                }
            }

            return true
        }

        /**
         * Null and NaN are invalid; every other Double, infinities included, is valid.
         */
        private fun Double?.isValid() : Boolean {
            return if (this == null) false else !this.isNaN()
        }
    }

    /**
     * Placeholder row. Setting text writes it to the vhes_text view when the layout has one, and
     * does nothing otherwise.
     */
    private inner class EmptyHolder(val root: View) : RecyclerView.ViewHolder(root) {
        var text: String = ""
            set(value) {
                field = value
                root.findViewById<TextView>(R.id.vhes_text)?.let { it.text = field }
            }
    }

    private open class FlipHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Read only when a load ends, so a listener set after parent is assigned still hears about a
     * load already running.
     */
    var loadingListener: LoadingListener? = null
    /**
     * False from each parent assignment until that load ends. When a metric, data set or team
     * lookup comes back empty, the holder getters show "Loading..." while this is false and
     * "Unable to Load" once it is true.
     */
    private var metricsLoaded = false
    private var recyclerView: RecyclerView? = null

    /**
     * Keyed by ScreenHolder.id. A holder posts its runner only while its id is absent here, so
     * rebinding the same holder does not queue a second copy.
     */
    private val livingAttributeRunners = mutableMapOf<UUID, Runnable>()
    /**
     * Bound to the main looper, so posted attribute runners run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Any change the metrics manager reports rebinds every row, because rows read metric values
     * only while binding.
     */
    private val onMetricsChangeListener = object : MetricsManager.OnChangeListener {
        override fun onChanged(metricsManager: MetricsManager) {
            notifyDataSetChanged()
        }
    }

    /**
     * Swapped for a new Job in the parent setter once cancelled, because a coroutine launched into
     * a cancelled scope is cancelled before its block runs.
     */
    var job: CompletableJob = Job()

    /**
     * Installed on the load coroutine only. Besides reporting the failure, it ends the loading
     * state so rows switch to their failure text.
     */
    private val errorHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, "Loading dashboard data failed", throwable)
        metricsLoaded = true
        notifyDataSetChanged()
        loadingListener?.onLoadingFinished()
    }

    /**
     * Recomputed on each read, so the next launch picks up a replaced job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    // Subscribes to metric changes of the new dashboard, then loads its server data
    // before refreshing the list and notifying the loading listener.
    var parent: Dashboard? = null
        set(value) {
            // Stored first, because the steps below and the launched block read parent rather than
            // value.
            field = value
            // Only the new dashboard's manager gains the listener; a null value adds none.
            value?.site?.metricsManager?.addOnChangeListener(onMetricsChangeListener)
            // parent already holds the new value, so this refreshes the new dashboard's metrics.
            parent?.site?.metricsManager?.refresh()
            // Reset before launching so that rows bound during the load show the loading text.
            metricsLoaded = false
            // A failing child cancels a plain Job, and the Job stays cancelled. Replacing it lets
            // the launch below run after an earlier load failed.
            if (job.isCancelled) {
                job = Job()
            }
            // If getServerData throws, errorHandler logs it, sets metricsLoaded, refreshes the
            // list and calls the loading listener.
            launch(errorHandler) {
                // parent is read when the coroutine runs, not when it is launched, so it loads
                // whichever dashboard is assigned at that moment.
                parent?.getServerData()
                // Set only after getServerData returns. Every row then rebinds with the loaded
                // data before the listener is told.
                metricsLoaded = true
                notifyDataSetChanged()
                loadingListener?.onLoadingFinished()
            }
        }

    /**
     * Removes every queued post of the stored runners from handler. A runner that is already
     * executing is not interrupted.
     */
    fun killAttributeRunners() = livingAttributeRunners.values.forEach { handler.removeCallbacks(it) }

    /**
     * The position is not consulted: with no screens every position is TYPE_EMPTY, and otherwise
     * every position is TYPE_SCREEN.
     */
    override fun getItemViewType(position: Int) =
        if (parent?.screens.isNullOrEmpty()) TYPE_EMPTY else TYPE_SCREEN

    /**
     * Any view type other than TYPE_EMPTY inflates the base screen layout into a ScreenHolder.
     * Both layouts are inflated against the RecyclerView without being attached to it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when(viewType) {
        TYPE_EMPTY -> EmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.vh_empty_simple, parent, false))
        else -> ScreenHolder(LayoutInflater.from(parent.context).inflate(R.layout.vh_base_dashboard_screen, parent, false))
    }

    /**
     * The count of screens, or 1 when parent, its screens or the list is empty, which leaves room
     * for the placeholder. For example, no screens gives 1 item and 3 screens give 3.
     */
    override fun getItemCount() = parent?.screens?.takeIf { it.isNotEmpty() }?.size ?: 1

    /**
     * setScreen rebuilds the row on every bind, so a recycled holder drops its previous screen's
     * content whenever the new screen has a display type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is ScreenHolder -> holder.setScreen(parent?.screens?.get(position))
            is EmptyHolder -> holder.text = ""
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * One holder per screen row. id keys this holder's entry in livingAttributeRunners, and
     * attributeRunner is the callback posted for it.
     *
     * Every chart builder below returns null or an empty list while metric is null, so a holder
     * can be asked for data before it is bound.
     *
     * Each builder reads screen when it is called, so assign it before building any rows.
     */
    // The sub-parts ("screens") that are shown in this dashboard
    inner class ScreenHolder(val root: View) : RecyclerView.ViewHolder(root) {
        private var imageIndex = 0
        /**
         * The private setter makes setScreen the only way to change the screen, and setScreen
         * rebuilds the row right after.
         */
        var screen : DashboardScreen? = null
            private set
        /**
         * Random per holder and fixed for its lifetime, so it keeps naming the same runner entry
         * when the holder is rebound to another screen.
         */
        val id: UUID = UUID.randomUUID()
        // Periodic task bound to this holder
        private val attributeRunner: Runnable = ScreenHolderAttributeRunner(this)

        /**
         * Incremented per metric row in LIST binds, and its parity picks the row stripe. For
         * example, three rows use 0, 1 and 2 and get dark, light and dark.
         */
        var count : Int = 0

        /**
         * Returns the enclosing adapter instance.
         */
        val adapter: DashboardScreensAdapter
            get() = this@DashboardScreensAdapter

        /**
         * Assigns the screen and rebuilds the row for it. Each display-type branch first empties
         * both content frames, so table rows, chart data and gauge settings from earlier binds are
         * discarded with the old views.
         */
        fun setScreen(value: DashboardScreen?) {
            this.screen = value
            // Restarts the stripe counter for this bind.
            count = 0
            val inflater = LayoutInflater.from(root.context)

            // headerLayout and headerTextView lie outside both frames, so each branch sets their
            // visibility and text again.
            val contentLayout = root.findViewById<FrameLayout>(R.id.vhbds_layout_content)
            val secondaryLayout = root.findViewById<FrameLayout>(R.id.vhbds_layout_content_secondary)
            val headerLayout = root.findViewById<FrameLayout>(R.id.vhbds_layout_header)
            val headerTextView = root.findViewById<TextView>(R.id.vhbds_text_header)

            // Without a screen, properties or display type the method returns here, before any
            // frame is cleared, so the previous content stays visible.
            when (screen?.properties?.displayType ?: return) {
                DashboardScreen.Properties.DisplayType.LIST -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = true
                    headerTextView?.visible = true
                    headerTextView?.text = headerText

                    // Data set lists use their own template. CUSTOM, TEAM and a null source share
                    // the metric list template.
                    val templateId = when(screen?.properties?.listSourceType) {
                        DashboardScreen.Properties.ListSourceType.DATA_SET ->
                            R.layout.f_list_dataset_dashboard_screen
                        else ->
                            R.layout.f_list_dashboard_screen
                    }

                    // Inflated without a parent, so the template root's layout_ attributes are
                    // dropped. addView then gives it FrameLayout's default params, which fill the
                    // frame.
                    val templateView = inflater.inflate(templateId, null, false)
                    contentLayout?.addView(templateView)

                    // Looked up after addView, so root finds the tables inside the template just
                    // added.
                    val headerTable = root.findViewById<TableLayout>(R.id.fds_table_header)
                    val tableLayout = root.findViewById<TableLayout>(R.id.fds_table)

                    // A null list source returns from setScreen after the template is in place,
                    // which leaves its tables empty.
                    when (screen?.properties?.listSourceType ?: return) {
                        DashboardScreen.Properties.ListSourceType.CUSTOM -> {
                            // The metric header row goes into headerTable only when the legend
                            // flag is set.
                            if (screen?.properties?.isDisplayLegend == true || screen?.properties == null) {
                                headerTable?.let { header ->
                                    buildTableRowHeaderForMetrics()?.let { header.addView(it) }
                                }
                            }

                            tableLayout?.apply {
                                // customMetrics has already dropped filtered metrics and applied
                                // the chosen order, so rows appear in that order.
                                customMetrics.forEach {
                                    // count is reset at the start of each bind, so the first row
                                    // always gets the dark stripe.
                                    this.addView(buildTableRowFromMetric(it, count++ % 2 == 0))
                                }

                                // Deferred with post because the rows were just added and report a
                                // measuredWidth of 0 until a measure pass runs.
                                post {
                                    // resize layout and column 2 width
                                    headerTable?.let {
                                        // Measured once before the loop. Each pass of the loop
                                        // then writes the same width to the header cell and to
                                        // that body row's cell.
                                        val widestRow = widestCellWidth(R.id.TableRow_TextView_3)
                                        (0 until this.childCount).forEach { row ->
                                            val headerText = headerTable
                                                .getChildAt(0)?.findViewById<TextView>(R.id.TableRow_TextView_3)
                                            // The safe calls skip children that are not TableRows
                                            // and rows that lack the cell.
                                            val rowView = this.getChildAt(row) as? TableRow
                                            val rowText = rowView?.findViewById<TextView>(R.id.TableRow_TextView_3)
                                            // Width is the wider of the header cell and the widest
                                            // row cell, plus 1. For example, header 120 px and rows
                                            // of 95 px at most gives 121 px. Setting minWidth and
                                            // maxWidth to the same value fixes the column at that width.
                                            val cellText = maxOf(headerText?.measuredWidth ?: 0, widestRow) + 1
                                            headerText?.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                            rowText?.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                        }

                                        // resize layout and column 3 width
                                        val widestColumn3Row = widestCellWidth(R.id.TableRow_TextView_4)
                                        (0 until this.childCount).forEach { row ->
                                            val headerText = headerTable
                                                .getChildAt(0)?.findViewById<TextView>(R.id.TableRow_TextView_4)
                                            val rowView = this.getChildAt(row) as? TableRow
                                            val rowText = rowView?.findViewById<TextView>(R.id.TableRow_TextView_4)
                                            // Same rule as the previous pass, applied to the cells
                                            // with id TableRow_TextView_4.
                                            val cellText = maxOf(headerText?.measuredWidth ?: 0, widestColumn3Row) + 1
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

                                    // Redraws the body table once both columns have fixed widths.
                                    invalidate()
                                }
                            }
                        }
                        // Built like CUSTOM, but the rows come straight from teamMetrics, which
                        // applies no colour filter and no ordering.
                        DashboardScreen.Properties.ListSourceType.TEAM -> {
                            if (screen?.properties?.isDisplayLegend == true || screen?.properties == null) {
                                headerTable?.let { header ->
                                    buildTableRowHeaderForMetrics()?.let { header.addView(it) }
                                }
                            }

                            tableLayout?.apply {
                                // Uses the same stripe counter as CUSTOM, so team rows alternate
                                // starting with dark.
                                teamMetrics.forEach {
                                    this.addView(buildTableRowFromMetric(it, count++ % 2 == 0))
                                }

                                // The same two-column width pass as CUSTOM, run after the team
                                // rows exist.
                                post {
                                    // resize layout and column 2 width
                                    headerTable?.let {
                                        val widestRow = widestCellWidth(R.id.TableRow_TextView_3)
                                        (0 until this.childCount).forEach { row ->
                                            val headerText = headerTable
                                                .getChildAt(0)?.findViewById<TextView>(R.id.TableRow_TextView_3)
                                            val rowView = this.getChildAt(row) as? TableRow
                                            val rowText = rowView?.findViewById<TextView>(R.id.TableRow_TextView_3)
                                            val cellText = maxOf(headerText?.measuredWidth ?: 0, widestRow) + 1
                                            headerText?.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                            rowText?.apply {
                                                minWidth = cellText
                                                maxWidth = cellText
                                            }
                                        }

                                        // resize layout and column 3 width
                                        val widestColumn3Row = widestCellWidth(R.id.TableRow_TextView_4)
                                        (0 until this.childCount).forEach { row ->
                                            val headerText = headerTable
                                                .getChildAt(0)?.findViewById<TextView>(R.id.TableRow_TextView_4)
                                            val rowView = this.getChildAt(row) as? TableRow
                                            val rowText = rowView?.findViewById<TextView>(R.id.TableRow_TextView_4)
                                            val cellText = maxOf(headerText?.measuredWidth ?: 0, widestColumn3Row) + 1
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
                        // Builds only the first table of the data set (index 0), with cells for
                        // its visible columns.
                        DashboardScreen.Properties.ListSourceType.DATA_SET -> {
                            if (screen?.properties?.isDisplayLegend == true || screen?.properties == null) {
                                // The header row comes from buildDataSetTableHeader, which also
                                // gives it the TableRow_3 id that the width pass below searches
                                // for.
                                headerTable?.let { header ->
                                    buildDataSetTableHeader(0)?.let { header.addView(it) }
                                }
                            }

                            tableLayout?.apply {
                                // buildDataSetTableRows already stripes the rows, so count is not
                                // used here.
                                buildDataSetTableRows(0).forEach {
                                    this.addView(it)
                                }

                                post {
                                    // resize layout and column 2 width
                                    headerTable?.let {
                                        // Fixes the cells with id TableRow_TextView_2 to the wider
                                        // of the header cell and the widest body cell, plus 1.
                                        val widestRow = widestCellWidth(R.id.TableRow_TextView_2)
                                        (0 until this.childCount).forEach { row ->
                                            val headerText = headerTable
                                                .getChildAt(0)?.findViewById<TextView>(R.id.TableRow_TextView_2)
                                            val rowView = this.getChildAt(row) as? TableRow
                                            val rowText = rowView?.findViewById<TextView>(R.id.TableRow_TextView_2)
                                            val cellText = maxOf(headerText?.measuredWidth ?: 0, widestRow) + 1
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

                                    // getChildAt(0) is the header row, and findViewById also
                                    // matches the view it is called on, so this reads that row's
                                    // cell count, or 0 without a header. The loop below then sizes
                                    // the cells whose id is col.idByName, for col from 3 up to
                                    // that count. For example, 5 header cells give col 3, 4 and 5,
                                    // and fewer than 3 cells give no pass.
                                    val numColumns = headerTable?.getChildAt(0)?.findViewById<TableRow>(
                                    R.id.TableRow_3)?.childCount ?: 0
                                    (3..numColumns).forEach { col ->
                                        val widestRow = widestCellWidth(col.idByName)
                                        (0 until this.childCount).forEach { row ->
                                            val headerText = headerTable?.getChildAt(0)?.findViewById<TableRow>(
                                            R.id.TableRow_3)
                                                ?.findViewById<TextView>(col.idByName)
                                            val rowView = this.getChildAt(row) as? TableRow
                                            val rowText = rowView?.findViewById<TextView>(col.idByName)

                                            // The header cell and every body cell with that id
                                            // share one width, so both tables line up.
                                            val headerWidth = headerText?.measuredWidth ?: 0
                                            val cellText = maxOf(headerWidth, widestRow) + 1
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

                                    // Redraws once every column has been fixed.
                                    invalidate()
                                }
                            }
                        }
                        else -> {}
                    }
                }
                // Shows one metric: its value, its attributes, an optional target and an optional
                // gradient bar.
                DashboardScreen.Properties.DisplayType.BASIC -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = true
                    headerTextView?.visible = true
                    headerTextView?.text = headerText

                    val templateView = inflater.inflate(R.layout.f_basic_dashboard_screen, null, false)
                    val valueTextView = templateView.findViewById<AppCompatTextView>(R.id.fds_text_value)
                    // These lookups run on the new template itself, so they resolve to its views
                    // even before it is added at the line below.
                    val attributesTextView = templateView.findViewById<AttributeTextView>(R.id.fds_text_attributes)
                    val targetTextView = templateView.findViewById<AppCompatTextView>(R.id.fds_text_target)

                    contentLayout?.addView(templateView)

                    // Only an explicit true hides the value; null or false shows it.
                    val hideMetricValue = screen?.properties?.isHideMetricValue == true
                    if (!hideMetricValue) {
                        valueTextView?.visible = true

                        // metricValue and metricTextColor each look the metric up again. Before
                        // the load, the text is the loading fallback and the colour is black.
                        valueTextView?.text = metricValue
                        valueTextView?.setTextColor(metricTextColor)
                    } else {
                        valueTextView?.visible = false
                    }

                    val attributes = screen?.properties?.attributes
                    if (!attributes.isNullOrEmpty()) {
                        attributesTextView?.visible = true

                        // Posted at most once per holder id. Later binds of this holder reuse the
                        // runner already queued, whatever screen they show.
                        if (!livingAttributeRunners.keys.contains(id)) {
                            handler.post(attributeRunner)
                            livingAttributeRunners[id] = attributeRunner
                        }
                    } else {
                        attributesTextView?.visible = false
                    }

                    // A blank target hides the line even with goal display on. The fallback texts
                    // are not blank, so "Target: Loading..." shows while the metric is missing.
                    val target = metricTarget
                    val displayGoal = screen?.properties?.isDisplayGoal == true
                    if (displayGoal && target.isNotBlank()) {
                        targetTextView?.visible = true
                        targetTextView?.text = "Target: $target"
                    } else {
                        targetTextView?.visible = false
                    }

                    // Looked up through root after the template is added, so they resolve to the
                    // new template's bar views.
                    val limitConstraintLayout = root.findViewById<ConstraintLayout>(R.id.fds_layout_bar)
                    val gradientView = root.findViewById<GradientView>(R.id.fds_view_bar)
                    val barGuideline = root.findViewById<Guideline>(R.id.fds_guideline_bar)
                    val displaySimpleGauge = screen?.properties?.isDisplaySimpleGauge == true
                    // The bar needs the simple gauge flag and a metric coloured here rather than
                    // externally. A missing metric counts as external, so the bar is hidden.
                    if (displaySimpleGauge && !isColorExternal) {
                        targetTextView?.visible = true

                        // When buildGradientData returns null (no metric, no colour coding type,
                        // or a type other than COLOR_SCALE and CUSTOM_RULES), the bar keeps the
                        // template's defaults.
                        buildGradientData()?.let {
                            gradientView?.drawGradient = true
                            gradientView?.setColorsAndPositions(it.colors, it.gradientPositions)
                            // currentPosition is the metric's 0..1 place on the scale and is used
                            // as the guideline percent. For example, 0.25 sets the marker a
                            // quarter of the way along.
                            barGuideline?.setGuidelinePercent(it.currentPosition)
                        }
                    } else {
                        limitConstraintLayout?.visible = false
                    }
                }
                // Draws the metric on a semicircle or full-circle gauge, picked by gaugeType.
                DashboardScreen.Properties.DisplayType.GAUGE -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = true
                    headerTextView?.visible = true
                    headerTextView?.text = headerText

                    // A null gauge type falls back to the semicircle template.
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

                    // The value view is read from the template itself, and the attribute and
                    // target views through root.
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

                    // Without gradient data, the gauge and pointer keep their template defaults.
                    val chartData = buildGradientData()
                    chartData?.let {
                        val pointerImageView = root.findViewById<ImageView>(R.id.fds_pointer)
                        // A null gauge type returns from setScreen itself, because let is inline
                        // and return leaves the enclosing function.
                        when(screen?.properties?.gaugeType ?: return) {
                            DashboardScreen.Properties.GaugeType.SEMICIRCLE -> {
                                root.findViewById<GradientGaugeView>(R.id.fds_gauge)
                                    .setColorsAndPositions(chartData.colors, 0f, chartData.gradientPositions)

                                pointerImageView?.visible = true
                                pointerImageView?.let { pointer ->
                                    pointer.post {
                                        // The pivot sits at 90% of the pointer's height and half
                                        // its width, and the radius is half its width.
                                        val pointerCenterY = pointer.height * 0.90f
                                        val startX = (pointer.width * 0.5f)
                                        val chartRadius = (pointer.width * 0.5f)
                                        val multiplierPointerY = 0.98f
                                        val startY1 = pointerCenterY
                                        // currentPosition maps 0..1 onto 0..180 degrees, converted
                                        // to radians: 0 puts the tip left of the pivot (cos 1),
                                        // 0.5 straight above it (sin 1) and 1 to its right. For
                                        // example, a 200 by 100 pointer at 0.5 has pivot y 90, x
                                        // 100 and radius 100. The tip is then x 100, y 90 − 98 =
                                        // −8, so pointer.x = 100 − 100 = 0 and pointer.y = −8 − 50
                                        // − 9 = −67.
                                        val start1Alpha = ((chartData.currentPosition * 180f) * (PI/180))
                                        val pointerY1 = (startY1 - (multiplierPointerY * chartRadius * sin(start1Alpha.toFloat())))
                                        val pointerX1 = (startX - (multiplierPointerY * chartRadius * cos(start1Alpha.toFloat())))
                                        pointer.x = pointerX1 - (pointer.width * 0.5f)
                                        pointer.y = pointerY1 - (pointer.height * 0.5f) - (0.10f * pointerCenterY)
                                    }
                                }
                            }
                            DashboardScreen.Properties.GaugeType.CIRCLE -> {
                                // The position covers a full turn; for example, 0.25 gives 90
                                // degrees.
                                val currentAlpha = chartData.currentPosition * 360.0f

                                // The circle gauge takes the metric's text colour, not the
                                // gradient colours.
                                root.findViewById<CircleGaugeView>(R.id.fds_gauge)
                                    .setColorAndPosition(metricTextColor, currentAlpha)

                                pointerImageView?.visible = false
                            }
                        }
                    }
                }
                // Draws the metric's fifteenLatestValues as a combined chart with optional colour
                // bands and a target line.
                DashboardScreen.Properties.DisplayType.CHART -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = true
                    headerTextView?.visible = true
                    headerTextView?.text = headerText

                    val templateId = R.layout.f_chart_dashboard_screen
                    val templateView = inflater.inflate(templateId, null, false)
                    contentLayout?.addView(templateView)

                    // A null chart type counts as DEFAULT, which defers to the metric's own chart
                    // type below.
                    val chartType = screen?.properties?.chartType ?:
                        DashboardScreen.Properties.ChartType.DEFAULT
                    // Each display flag defaults to false when properties or the flag is missing.
                    val showYAxis = screen?.properties?.isShowYAxis ?: false
                    val showGridLines = screen?.properties?.isShowGridLines ?: false
                    val showChartLabels = screen?.properties?.isDisplayChartLabels ?: false
                    val displayGoal = screen?.properties?.isDisplayGoal ?: false

                    val chart = root.findViewById<CombinedChart>(R.id.fds_chart)

                    val valueTextView = templateView.findViewById<AppCompatTextView>(R.id.fds_text_value)
                    val attributesTextView = root.findViewById<AttributeTextView>(R.id.fds_text_attributes)
                    valueTextView?.text = metricValue
                    valueTextView?.setTextColor(metricTextColor)
                    // The attributes line stays hidden for charts, though the runner below is
                    // still posted when attributes exist.
                    attributesTextView?.visible = false

                    val attributes = screen?.properties?.attributes
                    if (!attributes.isNullOrEmpty()) {
                        if (!livingAttributeRunners.keys.contains(id)) {
                            handler.post(attributeRunner)
                            livingAttributeRunners[id] = attributeRunner
                        }
                    }

                    // Without a metric, the chart is left unconfigured and without data.
                    metric?.let {
                        // ChartCalculations supplies the y range shared by the axis and the
                        // colour-scale bands.
                        val chartCalculations = ChartCalculations(it)

                        it.getFifteenLatestValues()

                        chart?.apply {
                            // background chart init
                            this.setDrawValueAboveBar(false)
                            // ColorScaleRenderer replaces the default renderer and receives the
                            // chart's own animator and view port handler.
                            this.setRenderer(ColorScaleRenderer(this, this.animator, this.viewPortHandler))
                            // Touch is off, so the chart only displays inside the scrolling list.
                            this.isTouchEnabled = false
                            this.setBackgroundColor(Color.TRANSPARENT)
                            this.setDrawBarShadow(false)

                            this.xAxis.apply {
                                this.setDrawAxisLine(true)
                                this.setDrawGridLines(showGridLines)
                                this.setDrawLabels(showChartLabels)
                                this.setCenterAxisLabels(false)
                                this.position = XAxis.XAxisPosition.BOTTOM
                                // Granularity 1 keeps x labels on whole indexes, matching the
                                // integer x positions the builders give each value.
                                this.isGranularityEnabled = true
                                this.granularity = 1.0f
                            }

                            this.axisLeft.apply {
                                // The left axis spans yMin to yMax from ChartCalculations, the
                                // same bounds the colour-scale bands fill to.
                                this.axisMinimum = chartCalculations.yMin.toFloat()
                                this.axisMaximum = chartCalculations.yMax.toFloat()

                                this.setDrawAxisLine(showYAxis) // THIS IS THE LEFT YAXIS LINE
                                this.setDrawGridLines(showGridLines)
                                this.setDrawLabels(showYAxis) // THE Y-VALUES
                            }

                            this.axisRight.apply {
                                // The right axis draws nothing; only its minimum is pinned at 0.
                                this.axisMinimum = 0.0f
                                this.setDrawAxisLine(false)
                                this.setDrawGridLines(false)
                                this.setDrawLabels(false)
                            }

                            // Description and legend are both off, so only the axes, bands and
                            // series are drawn.
                            this.description = Description()
                            this.description.isEnabled = false

                            this.legend.isEnabled = false

                            // data set (line or bar)

                            if (chartType == DashboardScreen.Properties.ChartType.DEFAULT) {
                                // DEFAULT uses the metric's chartType: AREA and LINE build line
                                // data, and every other value builds bars.
                                val metricChartType = it.chartType
                                val insetChartData = when (metricChartType) {
                                    Metric.ChartType.AREA, Metric.ChartType.LINE -> {
                                        assembleLineChartData(displayGoal,
                                            isArea = metricChartType == Metric.ChartType.AREA)
                                    }
                                    else -> {
                                        // With LINE listed before BAR, the bands and target line
                                        // are drawn first and the bars paint over them.
                                        this.drawOrder = arrayOf(CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR)
                                        assembleBarChartData(displayGoal)
                                    }
                                }

                                // Assigned only when the combined data has entries; otherwise the
                                // fresh chart keeps no data.
                                val data = insetChartData?.takeIf {
                                    it.entryCount > 0
                                }

                                if (data != null) {
                                    this.data = data
                                }
                            } else {
                                // An explicit chart type overrides the metric's: AREA and LINE
                                // build line data, and any other type builds bars.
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
                // Shows the screen's text in the header and leaves both frames empty.
                DashboardScreen.Properties.DisplayType.TEXT -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = true
                    headerTextView?.visible = true
                    headerTextView?.text = screen?.properties?.text ?: ""
                }
                // Clock screen, inflated into the secondary frame with the header text hidden.
                DashboardScreen.Properties.DisplayType.TIME -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = true
                    headerTextView?.visible = false

                    val templateId = R.layout.f_time_dashboard_screen
                    val templateView = inflater.inflate(templateId, null, false)
                    secondaryLayout?.addView(templateView)

                    // Weather defaults to off when the flag is missing.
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
                        // Shows the degree sign alone when the forecast has no current
                        // temperature.
                        currentTemperaturetextView?.text =
                            parent?.fiveDayForecast?.current?.temperature?.toString() ?: "°"

                        // clock view
                        val params = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT)
                        // With weather shown, the secondary clock shares the row by weight and is
                        // centred vertically. Without weather, the same weight is used with full
                        // centring.
                        params.weight = 1.0f
                        params.gravity = Gravity.CENTER_VERTICAL
                        secondaryClockTextView?.layoutParams = params

                        // -1 selects the snowflake and thermometer pair, null falls back to the
                        // sunny icon, and any other value is set directly as a drawable resource
                        // id.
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

                    // BOTH and CUSTOM show the time above the date line. TIME and DATE show one
                    // clock and hide the secondary one.
                    when (screen?.properties?.timeDisplayType) {
                        DashboardScreen.Properties.TimeDisplayType.BOTH,
                        DashboardScreen.Properties.TimeDisplayType.CUSTOM -> {
                            primaryClockTextView?.apply {
                                // The clock follows the device's 12 or 24 hour setting.
                                this.format12Hour = "hh:mm a"
                                this.format24Hour = "HH:mm"
                            }

                            secondaryClockTextView?.visible = true
                            secondaryClockTextView?.apply {
                                // Both formats are the same pattern, so the date line does not
                                // follow the 12 or 24 hour setting.
                                this.format12Hour = "EEEE MMMM d"
                                this.format24Hour = "EEEE MMMM d"
                            }
                        }
                        DashboardScreen.Properties.TimeDisplayType.TIME -> {
                            primaryClockTextView?.apply {
                                this.format12Hour = "hh:mm a"
                                this.format24Hour = "HH:mm"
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
                        // With no time display type, the clocks keep the template's formats and
                        // visibility.
                        null -> {}
                    }
                }
                // Loads a web page at a fixed height with the header hidden.
                DashboardScreen.Properties.DisplayType.WEB -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = false

                    val templateId = R.layout.f_web_dashboard_screen
                    val templateView = inflater.inflate(templateId, null, false)
                    contentLayout?.addView(templateView)

                    val webView = root.findViewById<NestedWebView>(R.id.fds_webview)
                    webView?.apply {
                        // The height is 360 passed through toPx, and the width fills the frame.
                        this.layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            360.toPx().toInt())

                        // JavaScript is on. Overview mode with a wide viewport zooms the page out
                        // so its full width fits the view.
                        this.settings.javaScriptEnabled = true
                        this.settings.loadWithOverviewMode = true
                        this.settings.useWideViewPort = true

                        this.isHorizontalScrollBarEnabled = true
                        this.isVerticalScrollBarEnabled = true

                        // With no url, the view stays empty.
                        val url = screen?.properties?.url
                        if (url != null) {
                            this.loadUrl(url)
                        }
                    }
                }
                // Rotating images, handed to ImageRotatorView with the header hidden.
                DashboardScreen.Properties.DisplayType.IMAGES -> {
                    contentLayout?.removeAllViews()
                    secondaryLayout?.removeAllViews()

                    headerLayout?.visible = false

                    val templateId = R.layout.f_image_dashboard_screen
                    val templateView = inflater.inflate(templateId, null, false)
                    contentLayout?.addView(templateView)

                    // Restarts the image index for each bind.
                    imageIndex = 0

                    val imageRotatorView = root.findViewById<ImageRotatorView>(R.id.fds_image)
                    if (imageRotatorView != null) {
                        // A missing file list becomes an empty list.
                        val files = screen?.properties?.files ?: emptyList()
                        // The duration is given in seconds and passed on in milliseconds; for
                        // example, 5 becomes 5000. The !! requires properties and duration to be
                        // present.
                        val duration = screen?.properties?.duration!! * 1000L
                        // Shuffles only when the flag is explicitly true.
                        val shuffle = screen?.properties?.shuffle == true

                        imageRotatorView.setup(files, duration, shuffle)
                    }
                }
            }
        }


        private fun getNextIndex() : Int {
            imageIndex++
            imageIndex %= screen?.properties?.files?.size ?: 1
            return imageIndex
        }


        private fun getRandomIndex() : Int {
            return kotlin.random.Random.nextInt(screen?.properties?.files?.size ?: 1)
        }


        private fun getNextImageByIndex() : Reference? {
            return screen?.properties?.files?.get(getNextIndex())
        }


        private fun getNextImageByShuffle() : Reference? {
            return screen?.properties?.files?.get(getRandomIndex())
        }


        /**
         * True when the metric is missing or colour-coded externally. BASIC shows its gradient bar
         * only when this is false.
         */
        val isColorExternal : Boolean get() {
            val metric = metric

            return metric?.colorCodingType == Metric.ColorCodingType.EXTERNAL || metric == null
        }

        /**
         * Looked up on every access, so each getter sees the manager's latest state. It is null
         * without a screen, properties, a metric id or a match.
         */
        val metric : Metric? get() {
            val id = screen?.properties?.metricID ?: return null

            return getMetric(id)
        }


        // Whether the metric's current colour is not hidden by the screen's filters.
        fun Metric.passesFilter(properties: DashboardScreen.Properties) : Boolean {

            // Deal with any filters we have.
            if (properties.isHideGreen && current.color == Metric.MetricColor.GREEN) return false

            if (properties.isHideAmber && current.color == Metric.MetricColor.AMBER) return false

            if (properties.isHideRed && current.color == Metric.MetricColor.RED) return false

            if (properties.isHideBlue && current.color == Metric.MetricColor.BLUE) return false

            if (properties.isHideBlue && current.color == Metric.MetricColor.NONE) return false

            return true
        }


        /**
         * Null whenever parent, its site or the metrics manager is missing.
         */
        fun getMetric(id: String) : Metric? {

            return parent?.site?.metricsManager?.get(id)
        }


        /**
         * The data set named by the screen, or null when the screen has no dataSetID.
         */
        fun getDataSet() : DataSetResult? {

            val id = screen?.properties?.dataSetID ?: return null

            return getDataSet(id)
        }


        /**
         * Looked up in parent's dataSets; null when parent or its map is missing.
         */
        fun getDataSet(id: String) : DataSetResult? {

            return parent?.dataSets?.get(id)
        }


        /**
         * The team named by the screen, or null when the screen has no teamID.
         */
        fun getTeam() : Team? {

            val id = screen?.properties?.teamID ?: return null

            return getTeam(id)
        }


        /**
         * Looked up in parent's teams; null when parent or its map is missing.
         */
        fun getTeam(id: String) : Team? {

            return parent?.teams?.get(id)
        }


        /**
         * The metric's display target, or a fallback text chosen by metricsLoaded when the metric
         * or its current value is missing.
         */
        val metricTarget : String get() {
            return metric?.current?.displayTarget ?: if (metricsLoaded) "Unable to Load" else "Loading..."
        }

        /**
         * The same fallback rule as metricTarget, applied to the display value.
         */
        val metricValue : String get() {
            return metric?.current?.displayValue ?: if (metricsLoaded) "Unable to Load" else "Loading..."
        }


        /**
         * Resolves the current colour's resource through the application's resources. It is black
         * when there is no metric, current value, colour or resource id.
         */
        val metricTextColor : Int get() {

            return metric?.current?.color?.colorResID?.let {
                SqueaksApplication.getApplicationInstance().resources.getColor(it)
            } ?: Color.BLACK
        }


        /**
         * A non-blank headerText from the properties wins; otherwise the text depends on the
         * display type.
         */
        val headerText : String get() {

            val headerText = screen?.properties?.headerText

            if (!headerText.isNullOrBlank()) return headerText

            val displayType = screen?.properties?.displayType ?: return ""

            return when (displayType) {

                // Metric screens show the metric name, or the loading fallback while it is
                // missing.
                DashboardScreen.Properties.DisplayType.BASIC,
                DashboardScreen.Properties.DisplayType.CHART,
                DashboardScreen.Properties.DisplayType.GAUGE -> metric?.name ?: if (metricsLoaded) "Unable to Load" else "Loading..."

                DashboardScreen.Properties.DisplayType.TEXT -> screen?.properties?.text ?: ""

                // These types show no header text.
                DashboardScreen.Properties.DisplayType.IMAGES,
                DashboardScreen.Properties.DisplayType.TIME,
                DashboardScreen.Properties.DisplayType.WEB -> ""

                // A null list source gives no header, and CUSTOM shows none. DATA_SET and TEAM
                // show their source's name, or the loading fallback.
                DashboardScreen.Properties.DisplayType.LIST -> {

                    val listType = screen?.properties?.listSourceType ?: return ""

                    when (listType) {
                        DashboardScreen.Properties.ListSourceType.CUSTOM -> ""

                        DashboardScreen.Properties.ListSourceType.DATA_SET -> getDataSet()?.name ?: if (metricsLoaded) "Unable to Load" else "Loading..."

                        DashboardScreen.Properties.ListSourceType.TEAM -> getTeam()?.name ?: if (metricsLoaded) "Unable to Load" else "Loading..."
                    }
                }
            }
        }


        /**
         * Builds colour stops and the marker position for the gradient bar and gauges from the
         * metric's colour coding. It returns null for other coding types.
         */
        fun buildGradientData(): GradientData? {
            val metric = metric ?: return null
            val type = metric.colorCodingType ?: return null

            return when (type) {
                Metric.ColorCodingType.COLOR_SCALE -> {
                    val percentages = getColorScalePercentages(metric)
                    val amberLimit = metric.current?.colorScale?.amberLimit
                    val greenLimit = metric.current?.colorScale?.greenLimit

                    val colors: IntArray
                    val positions: FloatArray

                    // Equal limits, including both missing, leave no amber band, so a two-stop
                    // red-to-green gradient is used.
                    if (amberLimit == greenLimit) {
                        colors = intArrayOf(COLOR_RED, COLOR_GREEN)
                        positions = floatArrayOf(0f, 1f)
                    } else {
                        colors = intArrayOf(COLOR_RED, 0xffd5982e.toInt(), COLOR_AMBER, 0xffcbe143.toInt(), COLOR_GREEN)
                        // Five stops from red to green. For example, amber 50, green 80 and no
                        // endpoints give amberStart 0.263, midPoint 0.421 and greenStart 0.579, so
                        // the positions are 0, 0.263, 0.421, 0.579 and 1. A missing percentage
                        // becomes 0.
                        positions = floatArrayOf(
                            0f,
                            percentages.amberStart?.toFloat() ?: 0f,
                            percentages.midPoint?.toFloat() ?: 0f,
                            percentages.greenStart?.toFloat() ?: 0f,
                            1f
                        )
                    }

                    // The value is already clamped to 0..1 by getColorScalePercentages.
                    GradientData(colors, positions, percentages.value.toFloat())
                }

                // One stop per rule, at the rule's start percent, in rule order.
                Metric.ColorCodingType.CUSTOM_RULES -> {
                    val colors = ArrayList<Int>()
                    val positions = ArrayList<Float>()
                    val pctData = getCustomRulesPercentages(metric)

                    pctData.stops.forEach {
                        colors.add(it.color)
                        positions.add(it.startPercent)
                    }

                    // pctData.value is clamped to 0..1, or stays 0.5 when there are no rules or no
                    // current value.
                    GradientData(colors.toIntArray(), positions.toFloatArray(), pctData.value)
                }

                else -> null
            }
        }


        /**
         * Calculate where the start and end positions are for the gradient and 'seek bar' positions
         * note: the scale is reversed if red is higher than green
         */
        fun getColorScalePercentages(metric: Metric): GradientPercentageData {

            // A missing colour scale is replaced by one parsed from an empty JSON object, so its
            // limits decide the early return below.
            val colorScale: Metric.Value.ColorScale = metric.current?.colorScale ?: Metric.Value.ColorScale(JSONObject())
            val amber = colorScale.amberLimit
            val green = colorScale.greenLimit
            val startRange = colorScale.greenEndpoint
            val endRange = colorScale.redEndpoint

            // Without both limits, the marker is centred at 0.5 and no band positions are
            // returned.
            if (amber == null || green == null || amber.isNaN() || green.isNaN()) {
                return GradientPercentageData(null, null, null, .5, false)
            }

            // work out the spectrum range
            val (min, max, isLessIsBetter) = when {
                // With both endpoints known, the smaller is min and the larger is max. The third
                // value is true when the green endpoint is the larger one.
                startRange != null && !startRange.isNaN() && endRange != null && !endRange.isNaN() -> {
                    if (startRange > endRange) Triple(endRange, startRange, true)
                    else Triple(startRange, endRange, false)
                }
                // With only the green endpoint, it is one end, and the other end is amber pushed
                // out by half its size. For example, amber 50, green 80 and green endpoint 100
                // give 25..100 with true.
                startRange != null && !startRange.isNaN() -> {
                    if (startRange > green) Triple(amber - abs(amber / 2), startRange, true)
                    else Triple(startRange, amber + abs(amber / 2), false)
                }
                // With only the red endpoint, it is one end, and the other end is green pushed out
                // by half its size. For example, amber 50, green 20 and red endpoint 100 give
                // 10..100 with false.
                endRange != null && !endRange.isNaN() -> {
                    if (endRange < amber) Triple(endRange, green + abs(green / 2), true)
                    else Triple(green - abs(green / 2), endRange, false)
                }
                // With no endpoints, each limit is pushed out by half its absolute value. For
                // example, amber 50 and green 80 give 25..120 with true, and amber 80 and green 50
                // give 25..120 with false.
                amber < green -> Triple(amber - abs(amber / 2), green + abs(green / 2), true)
                else -> Triple(green - abs(green / 2), amber + abs(amber / 2), false)
            }

            // Work out amberStart, midPoint, greenStart as percentage of range
            var amberStart = (amber - min) / (max - min)
            // Positions are fractions of the range. For example, on 25..120, amber 50 gives (50 −
            // 25) / 95 = 0.263, green 80 gives 0.579, and midPoint is 0.421 between them.
            var greenStart = (green - min) / (max - min)
            var midPoint = (amberStart + greenStart) / 2

            // Work out value percent
            var value = ((metric.current?.numericValue ?: 0.0) - min) / (max - min)

            // flip
            if (!isLessIsBetter) {
                // A false third value mirrors every position. For example, with amber 80 and green
                // 50 on 25..120, amberStart 0.579 becomes 0.421, greenStart 0.263 becomes 0.737
                // and midPoint 0.421 becomes 0.579, so green ends up at the high end as in the
                // first example.
                amberStart = 1 - amberStart
                greenStart = 1 - greenStart
                midPoint = 1 - midPoint
                value = 1 - value
            }

            // cap 0 <-> 1
            if (value > 1) value = 1.0
            if (value < 0) value = 0.0

            // Only value is clamped to 0..1; band positions fall outside that range when a limit
            // lies beyond an endpoint.
            return GradientPercentageData(
                amberStart,
                greenStart,
                midPoint,
                value,
                isLessIsBetter
            )
        }

        /**
         * Maps each rule's lower bound onto the span from the first rule's lower bound to the last
         * rule's upper bound. For example, rules 0–30, 30–70 and 70–100 give stops at 0, 0.3 and
         * 0.7. A current value of 85 gives 0.85, and 120 gives 1.
         */
        fun getCustomRulesPercentages(metric: Metric): GradientCustomRulesData
        {
            // Without rules, the result has no stops and value 0.5.
            val rules = metric.colorRulesWithoutOverlaps ?: return GradientCustomRulesData(0.5f)
            val custom = GradientCustomRulesData(0.5f)
            if (rules.isNotEmpty())
            {
                // Rules are taken as ordered by range, since the first and last rules set the
                // span.
                val min = rules[0].greaterThanValue
                val max = rules[rules.size - 1].lesserThanValue
                for (rule in rules)
                {
                    val value = (rule.greaterThanValue - min) / (max - min)
                    custom.stops.add(GradientCustomRulesData.Stop(rule.color.color, value.toFloat()))
                }

                val current = metric.current
                if (current != null)
                {
                    val value = (current.numericValue - min) / (max - min)
                    // Clamped to 0..1.
                    custom.value = if (value > 1) 1f else if (value < 0) 0f else value.toFloat()
                }
            }
            return custom
        }

        /**
         * Background bands for charts: colour-scale or custom-rule bands depending on the metric's
         * coding, and none for other codings.
         */
        fun getChartBackground(): List<LineDataSet>
        {
            val metric = metric ?: return emptyList()

            val screen = screen
            // Only an explicit false turns the markers off; a missing screen or missing properties
            // still draw them.
            if (screen?.properties?.isDisplayChartPerformanceMarkers == false) return emptyList()

            val type = metric.colorCodingType ?: return emptyList()
            when(type)
            {
                Metric.ColorCodingType.COLOR_SCALE -> { return assembleChartColorScale() }
                Metric.ColorCodingType.CUSTOM_RULES -> { return assembleChartCustomColors() }
                else -> return emptyList()
            }
        }

        /**
         * Combines the background bands and target line, as line data, with one bar per usable
         * value. It returns null without a metric.
         */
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
            // The target line is built even when hidden, but added only with displayTarget.
            if (target != null && displayTarget)
                    parentData.addDataSet(target)
            // The line data is set only when it holds a band or the target, so bars can stand
            // alone.
            if (parentData.dataSets.isNotEmpty())
                combined.setData(parentData)

            // Set up entries
            val entries = ArrayList<BarEntry>()
            val colors = ArrayList<Int>()
            // i counts only kept values, so skipped values leave no gap. For example, values 5,
            // null and 7 become bars at x 0 and 1.
            var i = 0
            for (value in metric.fifteenLatestValues)
            {
                if (value == null || value.dataType == Metric.Value.DataType.STRING) continue
                entries.add(BarEntry(i.toFloat(), value.numericValue.toFloat()))

                // Externally coded metrics colour each bar from its own value's colour resource,
                // or white when it has none, so colors lines up with entries.
                if (metric.colorCodingType == Metric.ColorCodingType.EXTERNAL)
                {
                    val colorRes = value.color.colorResID
                    val color = if (colorRes != null) ColorHelper.getColor(colorRes) else Color.WHITE
                    colors.add(color)
                }

                i++
            }

            entries.sortBy { it.x }
            val set = BarDataSet(entries, "")

            // Other codings use the single value-series colour for every bar.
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

        /**
         * Line or area version: the bands, then the value series, then the target line, all in one
         * LineData.
         */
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
                // Skipping works as for bars: only kept values advance i.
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
            // The line, the circles and, for areas, the fill all use the value-series colour.
            // Externally coded metrics recolour only the circles.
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
            // Added last, so it follows the value series in the data set list.
            if (displayTarget) parentData.addDataSet(target)
            data.setData(parentData)
            return data
        }

        // Fills the area of a custom rule down (or up) to the rule's boundary
        private inner class RuleFillFormatter(private val isReversed: Boolean, private val rule: Metric.ColorRule): IFillFormatter
        {
            override fun getFillLinePosition(dataSet: ILineDataSet?, dataProvider: LineDataProvider?): Float
            {
                // Reversed rules fill to their lower bound and other rules to their upper bound,
                // the same value their entries use.
                val value = if (isReversed) rule.greaterThanValue else rule.lesserThanValue
                return value.toFloat()
            }

        }

        /**
         * Builds green, amber and red band series from each value's colour scale, one point per x
         * position, for the colour-scale background.
         */
        fun assembleChartColorScale(): List<LineDataSet>
        {
            val metric = metric ?: return emptyList()
            val dataSets = ArrayList<LineDataSet>()

            val green = ArrayList<Entry>()
            val amber = ArrayList<Entry>()
            val red = ArrayList<Entry>()

            val calculations = ChartCalculations(metric)
            // Overwritten for each usable value, so the last usable value decides the band order
            // below.
            var isReversed = false
            var i = 0

            for (value in metric.fifteenLatestValues)
            {
                // Skipped values still take up a position on the chart
                if (value?.colorScale == null ||
                    value.dataType == Metric.Value.DataType.STRING)
                {
                    i++
                    continue
                }

                // Here min and max are the green and red endpoints, and amberBoost is the amber
                // limit. For example, a green limit of 30 below an amber limit of 60 makes the
                // value reversed at the first test.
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

                // Extra points at x −1 and x = size stretch the bands past the first and last bar.
                // The −1 point is added only when the first value is usable, since i also counts
                // skipped values.
                if (i == 0) addIterationData(-1f, isReversed, amberBoost, greenLimit, calculations, green, amber, red)
                addIterationData(i.toFloat(), isReversed, amberBoost, greenLimit, calculations, green, amber, red)
                if (i == metric.fifteenLatestValues.size - 1)
                    addIterationData(metric.fifteenLatestValues.size.toFloat(), isReversed, amberBoost, greenLimit, calculations, green, amber, red)

                i++
            }

            // The band listed last fills down to yMin: green when reversed, red otherwise.
            if (isReversed)
            {
                if (red.isNotEmpty())
                {
                    red.sortBy { it.x }
                    dataSets.add(getLineDataSet(red, COLOR_RED))
                }

                if (amber.isNotEmpty())
                {
                    amber.sortBy { it.x }
                    dataSets.add(getLineDataSet(amber, COLOR_AMBER))
                }

                if (green.isNotEmpty())
                {
                    green.sortBy { it.x }
                    dataSets.add(getLineDataSet(green, COLOR_GREEN, true, calculations))
                }
            }
            else
            {
                if (green.isNotEmpty())
                {
                    green.sortBy { it.x }
                    dataSets.add(getLineDataSet(green, COLOR_GREEN))
                }

                if (amber.isNotEmpty())
                {
                    amber.sortBy { it.x }
                    dataSets.add(getLineDataSet(amber, COLOR_AMBER))
                }

                if (red.isNotEmpty())
                {
                    red.sortBy { it.x }
                    dataSets.add(getLineDataSet(red, COLOR_RED, true, calculations))
                }
            }

            return dataSets
        }

        /**
         * One filled band per colour rule, flat across x from −1 to the number of values; for
         * example, 15 values give 17 points.
         */
        fun assembleChartCustomColors(): List<LineDataSet>
        {
            val metric = metric ?: return emptyList()
            val dataSets = ArrayList<LineDataSet>()

            for (rule in metric.colorRules)
            {
                val entries = ArrayList<Entry>()
                // A rule is reversed when both its bounds are negative, and then it uses its lower
                // bound instead of its upper bound.
                val isReversed = rule.lesserThanValue < 0 && rule.greaterThanValue < 0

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
                // The fill runs to the same bound the line sits on, chosen by isReversed.
                set.setFillFormatter(RuleFillFormatter(isReversed, rule))

                if (rule.color != null)
                {
                    // GREEN, AMBER and RED use the band colours with a light fill. Any other
                    // colour, or no colour, uses the opaque value-series colour.
                    when(rule.color)
                    {
                        Metric.ColorRule.Color.GREEN ->
                        {
                            set.setFillAlpha(0x26)
                            set.setFillColor(COLOR_GREEN)
                        }
                        Metric.ColorRule.Color.AMBER ->
                        {
                            set.setFillAlpha(0x26)
                            set.setFillColor(COLOR_AMBER)
                        }
                        Metric.ColorRule.Color.RED ->
                        {
                            set.setFillAlpha(0x26)
                            set.setFillColor(COLOR_RED)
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

        /**
         * A dashed, stepped target line across the values, with extra points at x −1 and x = size
         * so it spans the chart's edges.
         */
        fun assembleTargetLine(): LineDataSet?
        {
            val metric = metric ?: return null

            val entries = ArrayList<Entry>()
            var i = 0
            for (value in metric.fifteenLatestValues)
            {
                // Null values are skipped without advancing i, so later targets move one position
                // left.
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
            // Stepped mode holds each target flat until the next x.
            set.setMode(LineDataSet.Mode.STEPPED)
            set.enableDashedLine(15f, 5f, 0f)
            return set
        }

        /**
         * Status icon for the current colour. Green, amber and red have icons; any other colour,
         * or none, gives null.
         */
        fun Metric.getStatusIconResID(): Int?
        {
            var id: Int? = null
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

        /**
         * Metrics of a custom list: IDs come from the properties, missing metrics are dropped, the
         * rest are filtered by passesFilter and then ordered.
         */
        val customMetrics: List<Metric> get()
        {
            val parent = parent ?: return emptyList()
            screen?.properties ?: return emptyList()

            val metrics = screen!!.properties!!.customMetrics
            val metricList = LinkedList<Metric>()

            for (metricID in metrics)
            {
                // IDs with no metric in the manager are skipped.
                val metric = parent.site.metricsManager[metricID] ?: continue
                if (metric.passesFilter(screen!!.properties!!)) metricList.add(metric)
            }

            // Get order
            return when(screen!!.properties!!.metricOrderType)
            {
                // ALPHA sorts by name.
                DashboardScreen.Properties.MetricOrderType.ALPHA -> metricList.sortedBy { it.name }
                // Highest colour value first, with ties broken by name. A metric without a current
                // value or colour has a null key, which sorts last in descending order.
                DashboardScreen.Properties.MetricOrderType.RED_YELLOW_GREEN -> metricList.sortedWith(compareByDescending<Metric> { metric -> metric.current?.color?.value }.thenBy { it.name })
                else -> metricList
            }
        }

        /**
         * The manager's metric list for the screen's team, neither filtered nor ordered here. It
         * is empty without parent, properties or a teamID.
         */
        val teamMetrics: List<Metric> get()
        {
            val parent = parent ?: return emptyList()
            screen?.properties ?: return emptyList()
            val teamID = screen!!.properties!!.teamID ?: return emptyList()

            return parent.site.metricsManager.getMetricsForTeam(teamID)
        }

        /**
         * One TableRow per record of the chosen table. Cells follow displayOrder for the visible
         * columns, and record values are read by lowercased column name.
         */
        fun buildDataSetTableRows(tableIndex: Int): List<TableRow> {
            val dataSet = getDataSet(screen?.properties?.dataSetID ?: "") ?: return emptyList()
            // No tables means no rows.
            if (dataSet.totalTables == 0) return emptyList()

            val context = SqueaksApplication.getApplicationInstance()
            val list = LinkedList<TableRow>()
            // The table name selects the records in data; without names, the key "table" is used.
            val tableName = dataSet.tableNames?.get(tableIndex) ?: "table"
            // Columns for this table, sorted by displayOrder; empty when missing.
            val columns = dataSet.columns?.get(tableIndex)?.values?.sortedBy { it.displayOrder } ?: emptyList()
            val rows = dataSet.data?.get(tableName) ?: emptyList()

            // The row index drives the shading. Odd indexes are grey, so the first row is white.
            rows.forEachIndexed { index, jsonObject ->
                val tableRow = TableRow(context).apply {
                    // Alternate row shading
                    setBackgroundColor(if (index % 2 == 1) 0xFFDCDCDC.toInt() else 0xFFFFFFFF.toInt())
                    layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT)

                    for (column in columns) {
                        // A column is hidden only by an explicit false, either in the screen's
                        // columnModifiers or on the column; null counts as visible.
                        val visible = screen?.properties?.columnModifiers
                            ?.get(column.name?.lowercase(Locale.getDefault()))?.visible
                        if (visible != false && column.isVisible != false) {
                            val element = jsonObject.get(column.name?.lowercase(Locale.getDefault()) ?: "")
                            // A cell is made only when the record has the key, so a record missing
                            // one key has one cell fewer.
                            if (element != null) {
                                val view = TextView(context).apply {
                                    layoutParams = TableRow.LayoutParams(
                                        TableRow.LayoutParams.WRAP_CONTENT,
                                        TableRow.LayoutParams.WRAP_CONTENT
                                    ).apply {
                                        gravity = Gravity.START
                                        marginEnd = Extensions.toPx(4).toInt()
                                    }
                                    // JSON null shows as empty text; any other element is shown
                                    // through asString.
                                    text = if (element.isJsonNull) "" else element.asString
                                    setTextColor(0xFF000000.toInt())
                                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                                    alpha = 0.87f
                                    ellipsize = TextUtils.TruncateAt.END
                                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                                    // Per-record styling keys can override the colour, background,
                                    // weight and alignment set above.
                                    processDataSetFormatter(
                                        column.name?.lowercase(Locale.getDefault()) ?: "",
                                        jsonObject
                                    )
                                }
                                addView(view)
                            }
                        }
                    }
                }
                (1 until tableRow.childCount).forEach { tableRow.getChildAt(it).id = (it + 1).idByName }
                // Before this step, cells from child 1 on received ids from idByName of their
                // index plus one; for example, child 1 gets 2.idByName and child 0 keeps no id.
                list.add(tableRow)
            }

            return list
        }

        /**
         * Header row for one table, with one cell per visible column, using the same visibility
         * test as buildDataSetTableRows.
         */
        fun buildDataSetTableHeader(tableIndex: Int): TableRow? {
            val dataSet = getDataSet(screen?.properties?.dataSetID ?: "") ?: return null
            if (dataSet.totalTables == 0) return null

            val context = SqueaksApplication.getApplicationInstance()
            val columns = dataSet.columns?.get(tableIndex)?.values?.sortedBy { it.displayOrder } ?: emptyList()

            val row = TableRow(context)
            row.layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT)

            for (column in columns) {
                val visible = screen?.properties?.columnModifiers
                    ?.get(column.name?.lowercase(Locale.getDefault()))?.visible
                if (visible != false && column.isVisible != false) {
                    val name = column.name
                    if (name != null) {
                        val view = TextView(context).apply {
                            layoutParams = TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT
                            ).apply {
                                gravity = Gravity.START
                                marginEnd = Extensions.toPx(4).toInt()
                            }
                            // Header text comes from the screen's column modifier, then from the
                            // column's headerText, then from the column name.
                            val headerText = screen?.properties?.columnModifiers
                                ?.get(column.name?.lowercase(Locale.getDefault()))?.headerText
                                ?: column.headerText
                            text = headerText ?: name
                            setTextColor(0xFF000000.toInt())
                            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                            alpha = 0.87f
                            ellipsize = TextUtils.TruncateAt.END
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        }
                        row.addView(view)
                    }
                }
            }

            // The width pass in setScreen finds this row by the TableRow_3 id.
            row.id = R.id.TableRow_3
            (1 until row.childCount).forEach { row.getChildAt(it).id = (it + 1).idByName }
            return row
        }

        /**
         * Applies per-record styling keys to a cell. The row-wide _color, _backgroundcolor and
         * _bold keys are applied first, then keys suffixed with an underscore and the lowercased
         * column name.
         */
        fun TextView.processDataSetFormatter(columnName: String, jsonObject: JsonObject) {
            // Styling keys are read from the row's own record.
            // Row-wide colors are applied first so the column-specific keys further down override
            // them.
            jsonObject.get("_color")?.let {
                try {
                    // Any failure while parsing, such as a non-string value, is logged, and the
                    // colour stays as set before.
                    setTextColor(ColorHelper.parseColor(it.asString))
                } catch (e: Throwable) {
                    Log.e("DBSAdapter", "Error parsing text color.")
                }
            }
            jsonObject.get("_backgroundcolor")?.let {
                try {
                    setBackgroundColor(ColorHelper.parseColor(it.asString))
                } catch (e: Throwable) {
                    Log.e("DBSAdapter", "Error parsing text color.")
                }
            }
            // The key's presence alone turns bold on, whatever its value, with the current
            // typeface kept as the base.
            if (jsonObject.get("_bold") != null) {
                setTypeface(typeface, Typeface.BOLD)
            }

            // Read but not applied
            jsonObject.get("_headertext_$columnName")
            jsonObject.get("_width_$columnName")

            jsonObject.get("_align_$columnName")?.let {
                // left, center and right map to start, centre and end; any other string aligns to
                // the end.
                gravity = when (it.asString) {
                    "left" -> Gravity.START
                    "center" -> Gravity.CENTER
                    "right" -> Gravity.END
                    else -> Gravity.END
                }
            }

            // Read but not applied
            jsonObject.get("_visible_$columnName")

            // Applied after the row-wide _color, so it wins for this column.
            jsonObject.get("_color_$columnName")?.let {
                try {
                    setTextColor(ColorHelper.parseColor(it.asString))
                } catch (e: Throwable) {
                    Log.e("DBSAdapter", "Error parsing text color.")
                }
            }

            // Read but not applied
            jsonObject.get("_displayorder_$columnName")

            jsonObject.get("_backgroundcolor_$columnName")?.let {
                try {
                    setBackgroundColor(ColorHelper.parseColor(it.asString))
                } catch (e: Throwable) {
                    Log.e("DBSAdapter", "Error parsing text color.")
                }
            }
            if (jsonObject.get("_bold_$columnName") != null) {
                setTypeface(typeface, Typeface.BOLD)
            }
        }

        /**
         * A one-row black divider whose single child matches the parent width and is
         * round(toPx(1)) tall.
         */
        fun buildTableDivider(): TableRow {
            val applicationInstance = SqueaksApplication.getApplicationInstance()
            val row = TableRow(applicationInstance)
            row.setBackgroundColor(0xFF000000.toInt())
            val view = View(applicationInstance).apply {
                layoutParams = TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    round(Extensions.toPx(1)).toInt()
                )
            }
            row.addView(view)
            return row
        }

        /**
         * Header for metric tables, with the same column sequence as buildTableRowFromMetric under
         * the same properties: an optional icon placeholder, the name or description, an optional
         * target, the current value and an optional change. Like body rows, cells from index 1 on
         * get ids from idByName of their index plus one, so header and body cells match by id for
         * the width pass.
         */
        fun buildTableRowHeaderForMetrics(): TableRow {
            val screen = screen
            val context = SqueaksApplication.getApplicationInstance()
            val row = TableRow(context)
            row.layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT)

            var index = 0
            // The placeholder keeps the icon column's width, so the other header cells sit above
            // their columns.
            if (screen?.properties?.isDisplayDisplayStateIcons == true) {
                // Placeholder above the state icon column
                val view = View(context).apply {
                    layoutParams = TableRow.LayoutParams(
                        round(Extensions.toPx(14)).toInt(),
                        round(Extensions.toPx(14)).toInt()
                    ).apply {
                        gravity = Gravity.CENTER_VERTICAL
                        marginEnd = round(Extensions.toPx(4)).toInt()
                    }
                }
                row.addView(view, index++)
            }

            val textColor = 0xFF000000.toInt()

            val nameView = TextView(context).apply {
                layoutParams = TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.START
                    weight = 1f
                }
                // Reads Description when descriptions are displayed, and Name otherwise.
                text = if (screen?.properties?.isDisplayDescriptions == true) "Description" else "Name"
                setTextColor(textColor)
                setLines(1)
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                alpha = 0.87f
                ellipsize = TextUtils.TruncateAt.END
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            }
            row.addView(nameView, index++)

            if (screen?.properties?.isDisplayGoal == true) {
                val targetView = TextView(context).apply {
                    layoutParams = TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.END
                        marginEnd = round(Extensions.toPx(4)).toInt()
                    }
                    text = "Target"
                    setTextColor(textColor)
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                    alpha = 0.87f
                    ellipsize = TextUtils.TruncateAt.END
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                }
                row.addView(targetView, index++)
            }

            val currentView = TextView(context).apply {
                layoutParams = TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.END
                    marginEnd = round(Extensions.toPx(4)).toInt()
                }
                text = "Current"
                setTextColor(textColor)
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                alpha = 0.87f
                ellipsize = TextUtils.TruncateAt.END
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            }
            row.addView(currentView, index++)

            // Shown unless the change display is NONE; missing properties also show it.
            if (screen?.properties?.metricDisplayChangeValue != DashboardScreen.Properties.MetricDisplayChangeValue.NONE) {
                val changeView = TextView(context).apply {
                    layoutParams = TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.END
                        marginEnd = round(Extensions.toPx(4)).toInt()
                    }
                    text = "Change"
                    setTextColor(textColor)
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                    alpha = 0.87f
                    ellipsize = TextUtils.TruncateAt.END
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                }
                row.addView(changeView, index)
            }

            (1 until row.childCount).forEach { row.getChildAt(it).id = (it + 1).idByName }
            return row
        }

        /**
         * A header variant for metric tables, labelled Metric, Target, Value and Delta.
         */
        fun buildMetricHeaderTableRow(table: TableLayout): TableRow? {
            val properties = screen?.properties ?: return null
            val context = SqueaksApplication.getApplicationInstance()
            val row = TableRow(context)
            val rowLayoutParams = TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT
            )
            row.layoutParams = rowLayoutParams

            if (properties.isDisplayDisplayStateIcons) {
                val imageView = ImageView(context)
                val imageLayoutParams = TableRow.LayoutParams(
                    Math.rint(Extensions.toPx(14).toDouble()).toInt(),
                    Math.rint(Extensions.toPx(14).toDouble()).toInt()
                )
                imageLayoutParams.gravity = Gravity.CENTER_VERTICAL
                imageLayoutParams.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
                imageView.layoutParams = imageLayoutParams
                row.addView(imageView, 0)
            }

            val textView = TextView(context)
            val textLayoutParams = TableRow.LayoutParams(
                0,
                TableRow.LayoutParams.WRAP_CONTENT
            )
            textLayoutParams.gravity = Gravity.START
            textLayoutParams.weight = 1f
            textView.layoutParams = textLayoutParams
            textView.text = "Metric"
            textView.setLines(1)
            textView.setTextColor(0xFF000000.toInt())
            textView.typeface = Typeface.create("sans-serif", 0)
            textView.alpha = 0.870F
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            row.addView(textView, 1)

            val values: Array<String> = arrayOf(
                "Target",
                "Value",
                "Delta"
            )
            var j = 2
            // 0 - Goal
            // 1 - Value
            // 2 - Delta

            val alphas = floatArrayOf(0.870F, 0.870F, 0.870F)
            // Paired with values by index: Target only with goal display, Value in every case, and
            // Delta unless the change display is NONE.
            val shouldDrawArray = booleanArrayOf(properties.isDisplayGoal,true,properties.metricDisplayChangeValue != DashboardScreen.Properties.MetricDisplayChangeValue.NONE)
            for (index in values.indices) {
                if (!shouldDrawArray[index]) {
                    continue
                }
                val valueView = TextView(context)
                val valueLayoutParams = TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT
                )
                valueLayoutParams.gravity = Gravity.END
                valueLayoutParams.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
                valueView.layoutParams = valueLayoutParams
                valueView.text = values[index]
                valueView.setTextColor(0xFF000000.toInt())
                valueView.typeface = Typeface.create("sans-serif", 0)
                valueView.alpha = alphas[index]
                valueView.ellipsize = TextUtils.TruncateAt.END
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                row.addView(valueView, j)
                j++
            }

            return row
        }

        /**
         * One body row for a metric, with cells in the same order as
         * buildTableRowHeaderForMetrics. It returns null for a null metric or missing properties.
         */
        fun buildTableRowFromMetric(metric: Metric?, useDarkBG: Boolean): TableRow? {
            if (metric == null) {
                return null
            }

            val properties = screen?.properties ?: return null

            val context = SqueaksApplication.getApplicationInstance()
            val row = TableRow(context)
            // Dark stripe when useDarkBG is set, white otherwise.
            val bgColor = if (useDarkBG) 0xFFDCDCDC else 0xFFFFFFFF
            row.setBackgroundColor(bgColor.toInt())
            val rowLayoutParams = TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT
            )
            row.layoutParams = rowLayoutParams

            var nextIndex = 0
            if (properties.isDisplayDisplayStateIcons) {
                val imageView = ImageView(context)
                val imageLayoutParams = TableRow.LayoutParams(
                    Math.rint(Extensions.toPx(14).toDouble()).toInt(),
                    Math.rint(Extensions.toPx(14).toDouble()).toInt()
                )
                imageLayoutParams.gravity = Gravity.CENTER_VERTICAL
                imageLayoutParams.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
                imageView.layoutParams = imageLayoutParams
                // An empty image view still holds the icon column when the colour has no icon.
                val resID = metric.getStatusIconResID()
                if (resID != null) {
                    imageView.setImageResource(resID)
                }
                row.addView(imageView, nextIndex)
                nextIndex += 1
            }

            val textView = TextView(context)
            val textLayoutParams = TableRow.LayoutParams(
                0,
                TableRow.LayoutParams.WRAP_CONTENT
            )
            textLayoutParams.gravity = Gravity.START
            textLayoutParams.weight = 1f
            textView.layoutParams = textLayoutParams
            // Falls back to the name when descriptions are off or the description is empty.
            textView.text = if (properties.isDisplayDescriptions && metric.description != "") metric.description else metric.name
            textView.setLines(1)
            textView.setTextColor(0xFF000000.toInt())
            textView.typeface = Typeface.create("sans-serif", 0)
            textView.alpha = 0.870F
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            row.addView(textView, nextIndex)
            nextIndex += 1


            if (properties.isDisplayGoal) {
                val valueView = TextView(context)
                val valueLayoutParams = TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT
                )
                valueLayoutParams.gravity = Gravity.END
                valueLayoutParams.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
                valueView.layoutParams = valueLayoutParams
                valueView.text = metric.current.displayTarget
                valueView.setTextColor(0xFF000000.toInt())
                valueView.typeface = Typeface.create("sans-serif", 0)
                valueView.alpha = 0.870F
                valueView.ellipsize = TextUtils.TruncateAt.END
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                row.addView(valueView, nextIndex)
                nextIndex += 1
            }

            val valueView = TextView(context)
            val valueLayoutParams = TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT
            )
            valueLayoutParams.gravity = Gravity.END
            valueLayoutParams.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
            valueView.layoutParams = valueLayoutParams
            valueView.text = metric.current.displayValue
            valueView.setTextColor(0xFF000000.toInt())
            valueView.typeface = Typeface.create("sans-serif", 0)
            valueView.alpha = 0.870F
            valueView.ellipsize = TextUtils.TruncateAt.END
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            row.addView(valueView, nextIndex)
            nextIndex += 1

            if (properties.metricDisplayChangeValue != DashboardScreen.Properties.MetricDisplayChangeValue.NONE) {
                val changeView = TextView(context)
                val changeParamters = TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT
                )
                changeParamters.gravity = Gravity.END
                changeParamters.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
                changeView.layoutParams = changeParamters
                // PERCENT_CHANGE shows the percent change; every other option that is not NONE
                // shows the delta.
                changeView.text = when (properties.metricDisplayChangeValue) {
                    DashboardScreen.Properties.MetricDisplayChangeValue.PERCENT_CHANGE -> metric.current.displayPercentChange
                    else -> metric.current.displayDelta
                }
                changeView.setTextColor(0xFF000000.toInt())
                changeView.typeface = Typeface.create("sans-serif", 0)
                changeView.alpha = 0.870F
                changeView.ellipsize = TextUtils.TruncateAt.END
                changeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                row.addView(changeView, nextIndex)
            }

            (1 until row.childCount).forEach { row.getChildAt(it).id = (it + 1).idByName }
            return row
        }

        /**
         * Gives both tables the same width per column, the larger of the two; for example, widths
         * 40 and 55 become 55 in both. Nothing changes when the first rows differ in cell count.
         */
        fun syncTableColumnWidths(table1: TableLayout, table2: TableLayout) {
            val globalColumnWidths = ArrayList<Int>()
            val table1Widths = getColumnWidths(table1)
            val table2Widths = getColumnWidths(table2)

            if (table1Widths.size != table2Widths.size){
                return
            }

            for (index in table1Widths.indices) {
                if (table1Widths[index] > table2Widths[index]) {
                    globalColumnWidths.add(table1Widths[index])
                } else {
                    globalColumnWidths.add(table2Widths[index])
                }
            }

            // Each TableRow cell's layout params get the shared width; children that are not rows
            // are skipped.
            for (view in Extensions.myIterator(table1)) {
                if (view !is TableRow) {
                    continue
                }

                for (index in globalColumnWidths.indices) {
                    val tableCell = view.getChildAt(index)
                    val layoutParams = tableCell.layoutParams
                    layoutParams.width = globalColumnWidths[index]
                }
            }

            for (view in Extensions.myIterator(table2)) {
                if (view !is TableRow) {
                    continue
                }

                for (index in globalColumnWidths.indices) {
                    val tableCell = view.getChildAt(index)
                    val layoutParams = tableCell.layoutParams
                    layoutParams.width = globalColumnWidths[index]
                }
            }

            Extensions.invalidateRecursive(table1)
            Extensions.invalidateRecursive(table2)
        }

        /**
         * Same as syncTableColumnWidths, but it leaves the weighted name column alone, so that
         * column keeps taking the leftover space.
         */
        fun syncMetricTableColumnWidths(table1: TableLayout, table2: TableLayout) {
            val globalColumnWidths = ArrayList<Int>()
            val table1Widths = getColumnWidths(table1)
            val table2Widths = getColumnWidths(table2)

            if (table1Widths.size != table2Widths.size){
                return
            }

            for (index in table1Widths.indices) {
                if (table1Widths[index] > table2Widths[index]) {
                    globalColumnWidths.add(table1Widths[index])
                } else {
                    globalColumnWidths.add(table2Widths[index])
                }
            }

            // Missing properties count as showing icons, which places the name column at index 1.
            val displayDisplayStateIcons = screen?.properties?.isDisplayDisplayStateIcons ?: true

            for (view in Extensions.myIterator(table1)) {
                if (view !is TableRow) {
                    continue
                }

                for (index in globalColumnWidths.indices) {
                    // The weighted name column is never resized: column 1, or column 0 when
                    // icons are hidden.
                    if (index == (if (displayDisplayStateIcons) 1 else 0)) {
                        continue
                    }

                    val tableCell = view.getChildAt(index)
                    val layoutParams = tableCell.layoutParams
                    layoutParams.width = globalColumnWidths[index]
                }
            }

            for (view in Extensions.myIterator(table2)) {
                if (view !is TableRow) {
                    continue
                }

                for (index in globalColumnWidths.indices) {
                    if (index == (if (displayDisplayStateIcons) 1 else 0)) {
                        continue
                    }

                    val tableCell = view.getChildAt(index)
                    val layoutParams = tableCell.layoutParams
                    layoutParams.width = globalColumnWidths[index]
                }
            }

            Extensions.invalidateRecursive(table1)
            Extensions.invalidateRecursive(table2)
        }

        /**
         * The column count comes from the first child, which must be a TableRow; no rows gives an
         * empty array. Each column starts at Integer.MIN_VALUE and is combined with each row's
         * cell width through greatestOf.
         */
        fun getColumnWidths(tableView: TableLayout): IntArray {
            val firstRow = tableView.getChildAt(0) as? TableRow
            if (firstRow == null) {
                return IntArray(0)
            }
            val count = firstRow.childCount
            val columnWidths = IntArray(count)

            for (i in 0 until count) {
                columnWidths[i] = Integer.MIN_VALUE
            }

            for (view in Extensions.myIterator(tableView)) {
                if (view !is TableRow) {
                    continue
                }

                for (i in 0 until count) {
                    // width is the laid-out width, which is 0 before the table has been laid out.
                    columnWidths[i] = Extensions.greatestOf(
                        columnWidths[i],
                        view.getChildAt(i).width
                    )
                }
            }

            return columnWidths
        }

        /**
         * A band series with an invisible line, a light fill and a stepped shape. With isBottom,
         * it fills down to yMin, or to the chart's y minimum when calculations is null.
         */
        private fun getLineDataSet(
            data: List<Entry>,
            color: Int,
            isBottom: Boolean = false,
            calculations: ChartCalculations? = null
        ): LineDataSet {
            val lineDataSet = LineDataSet(data, "")
            lineDataSet.setDrawCircles(false)
            lineDataSet.lineWidth = 0f
            lineDataSet.highlightLineWidth = 0f
            lineDataSet.color = color
            lineDataSet.fillColor = color
            if (isBottom) {
                // Fill down to the lower bound of the chart's value range
                lineDataSet.fillFormatter = IFillFormatter { _, dataProvider ->
                    calculations?.yMin?.toFloat() ?: dataProvider.yChartMin
                }
            }
            // 0.15 × 255 = 38.25, stored as a fill alpha of 38.
            lineDataSet.fillAlpha = (0.15f * 255).toInt()
            lineDataSet.setDrawFilled(true)
            lineDataSet.setDrawValues(false)
            lineDataSet.mode = LineDataSet.Mode.STEPPED
            return lineDataSet
        }

        /**
         * Adds one x position to each band. Each Entry's y is the band's top and its data object
         * is the band's bottom. For example, reversed with yMax 100, yMin 0, amber 60 and green 30
         * gives red (x, 100, 60), amber (x, 60, 30) and green (x, 30, 0).
         */
        private fun addIterationData(
            iteration: Float,
            isReversed: Boolean,
            amberLimit: Double?,
            greenLimit: Double?,
            calculations: ChartCalculations,
            greenData: MutableList<Entry>,
            amberData: MutableList<Entry>,
            redData: MutableList<Entry>,
        ) {

            if (isReversed) {
                if (amberLimit.isValid()) {
                    redData.add(Entry(iteration, calculations.yMax.toFloat(), amberLimit!!.toFloat()))
                }
                // The amber band is left out when the two limits are equal, since it would have no
                // height.
                if (areValid(amberLimit, greenLimit) && (greenLimit!! != amberLimit!!)) {
                    amberData.add(Entry(iteration, amberLimit.toFloat(), greenLimit.toFloat()))
                }
                if (greenLimit.isValid()) {
                    greenData.add(Entry(iteration, greenLimit!!.toFloat(), calculations.yMin.toFloat()))
                }
            } else {
                // When not reversed, the order flips: green runs from yMax down to the green
                // limit, amber lies between the limits, and red runs from the amber limit down to
                // yMin.
                if (greenLimit.isValid()) {
                    greenData.add(Entry(iteration, calculations.yMax.toFloat(), greenLimit!!.toFloat()))
                }
                if (areValid(amberLimit, greenLimit) && (greenLimit!! != amberLimit!!)) {
                    amberData.add(Entry(iteration, greenLimit.toFloat(), amberLimit.toFloat()))
                }
                if (amberLimit.isValid()) {
                    redData.add(Entry(iteration, amberLimit!!.toFloat(), calculations.yMin.toFloat()))
                }
            }
        }
    }

}

/** The widest measured width of the cell with this id across the table's rows, or 0 without rows. */
private fun TableLayout.widestCellWidth(id: Int): Int = (0 until childCount).maxOfOrNull { row ->
    (getChildAt(row) as? TableRow)?.findViewById<TextView>(id)?.measuredWidth ?: 0
} ?: 0
