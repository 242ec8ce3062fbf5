package com.telnoria.squeaks.ui.listview

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.telnoria.squeaks.R
import com.telnoria.squeaks.SqueaksApplication
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.utility.extensions.Extensions
import kotlinx.coroutines.CoroutineScope

/**
 * RecyclerView adapter for the dashboard screens.
 */
class DashboardScreensAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope  {

    private open class FlipHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    inner class ScreenHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var screen: DashboardScreen? = null

        fun buildMetricHeaderTableRow(table: TableLayout): TableRow? {
            // Every row builder returns null until screen and its properties are set, so assign
            // screen before building the table.
            val properties = screen?.properties ?: return null
            val context = SqueaksApplication.applicationInstance
            val row = TableRow(context)
            val rowLayoutParams = TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT
            )
            row.layoutParams = rowLayoutParams

            // This icon cell stays empty. It is there so the header has the same columns as metric
            // rows, which also start with a 14dp icon.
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
            // A width of 0 with weight 1 makes the name column take whatever width the fixed
            // columns leave, and the end ellipsis trims long text.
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
            // Each flag lines up with the entry at the same index in values. Target shows only
            // with isDisplayGoal, Value always shows, and Delta shows unless the change mode is
            // NONE. The same rules decide the cells in buildTableRowFromMetric, so the header and
            // the data rows agree.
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

        fun buildTableRowFromMetric(metric: Metric?, useDarkBG: Boolean): TableRow? {
            if (metric == null) {
                return null
            }

            val properties = screen?.properties ?: return null

            val context = SqueaksApplication.applicationInstance
            val row = TableRow(context)
            // The caller picks useDarkBG, so rows can alternate between light grey and white.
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
                // The icon view is added even when there is no status icon, so every row keeps the
                // same column count.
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
            // The description is used only when descriptions are enabled and it is not empty.
            // Otherwise the metric name is shown.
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
                // PERCENT_CHANGE shows the percentage. Every other mode that is not NONE shows the
                // absolute delta.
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

            return row
        }

        /**
         * Each column in both tables gets the larger of the two widths. For example, [40, 100] and
         * [60, 80] both become [60, 100]. If the column counts differ, neither table changes.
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

            // When the screen or its properties are missing, this assumes icons are shown.
            val displayDisplayStateIcons = screen?.properties?.isDisplayDisplayStateIcons ?: true

            for (view in Extensions.myIterator(table1)) {
                if (view !is TableRow) {
                    continue
                }

                for (index in globalColumnWidths.indices) {
                    // Column 1 is never resized. Column 0 is also left alone when icons are
                    // hidden, because then it holds the weighted name text.
                    if ( (!displayDisplayStateIcons && index == 0) || index == 1) {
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
                    if ( (!displayDisplayStateIcons && index == 0) || index == 1) {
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
         * The column count comes from the first row. An empty table, or one whose first child is
         * not a TableRow, gives an empty array.
         */
        fun getColumnWidths(tableView: TableLayout): IntArray {
            val firstRow = tableView.getChildAt(0) as? TableRow
            if (firstRow == null) {
                return IntArray(0)
            }
            val count = firstRow.childCount
            val columnWidths = IntArray(count)

            for (i in 0 until count) {
                // MIN_VALUE is the starting value, so the first width measured always replaces it.
                // Widths read before layout are 0.
                columnWidths[i] = Integer.MIN_VALUE
            }

            for (view in Extensions.myIterator(tableView)) {
                if (view !is TableRow) {
                    continue
                }

                for (i in 0 until count) {
                    columnWidths[i] = Extensions.greatestOf(
                        columnWidths[i],
                        view.getChildAt(i).width
                    )
                }
            }

            return columnWidths
        }

        private fun getLineDataSet(
            data: List<Entry>,
            color: Int,
            isBottom: Boolean = false,
            calculations: ChartCalculations? = null
        ): LineDataSet {
            // Only the fill is meant to show. There are no circles, the line width is zero, no
            // values are drawn, and the STEPPED mode keeps each band flat between iterations.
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
            // 0.15 * 255 is 38.25, which truncates to an alpha of 38.
            lineDataSet.fillAlpha = (0.15f * 255).toInt()
            lineDataSet.setDrawFilled(true)
            lineDataSet.setDrawValues(false)
            lineDataSet.mode = LineDataSet.Mode.STEPPED
            return lineDataSet
        }

        /**
         * Each call adds one x position to the band data sets. In every Entry the y value is the
         * top edge of that band, and the third argument is the limit below it, stored as the
         * entry's data.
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

            // Reversed means lower values are better, so red is on top and green at the bottom.
            // For example, with yMax 100, yMin 0, amber 50 and green 20, red is 100 over 50, amber
            // is 50 over 20, and green is 20 over 0.
            if (isReversed) {
                if (amberLimit.isValid()) {
                    redData.add(Entry(iteration, calculations.yMax.toFloat(), amberLimit!!.toFloat()))
                }
                // When the two limits are equal the amber band would have no height, so it is left
                // out. Both limits must be non-null and not NaN.
                if (areValid(amberLimit, greenLimit) && (greenLimit!! != amberLimit!!)) {
                    amberData.add(Entry(iteration, amberLimit.toFloat(), greenLimit.toFloat()))
                }
                if (greenLimit.isValid()) {
                    greenData.add(Entry(iteration, greenLimit!!.toFloat(), calculations.yMin.toFloat()))
                }
            } else {
                // Not reversed means higher is better. For example, with yMax 100, yMin 0, green
                // 80 and amber 50, green is 100 over 80, amber is 80 over 50, and red is 50 over
                // 0.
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


    private inner class EmptyHolder(val root: View) : RecyclerView.ViewHolder(root) {
        var text: String = ""
            /**
             * If the layout has no vhes_text view, the text is only stored.
             */
            set (value) {
                field = value
                val textView = root.findViewById<TextView>(R.id.vhes_text)
                if (textView != null) {
                    textView.text = text
                }
            }
    }

    companion object {
        /**
         * Returns true only when every argument is non-null and not NaN. With no arguments it
         * returns true.
         */
        private fun areValid(vararg numbers: Double?) : Boolean {
            for (d in numbers) {
                if (!d.isValid()) {
                    return false
                }
            }

            return true
        }

        private fun Double?.isValid() : Boolean {
            // Infinite values count as valid. Only null and NaN are rejected.
            return if (this == null) false else !this.isNaN()
        }
    }
}
