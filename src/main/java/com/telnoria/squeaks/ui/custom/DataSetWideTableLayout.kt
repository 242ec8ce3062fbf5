/*
 * Shows the records of a data set as one or more stacked tables in a table layout, with an
 * optional header row and divider above each table, and moves through pages of rows on a timer.
 * The data set and screen are passed in together. On each tick the shared runnable removes every
 * child view, builds the rows for the current page of every table, moves the page counter on and
 * reposts itself after a delay set by the screen's speed. Row height, font size and rows per page
 * come from the screen properties and the measured height. The handler only exists once the view
 * has been attached, and detaching cancels the pending tick.
 */
package com.telnoria.squeaks.ui.custom

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.google.gson.JsonObject
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.data.model.dataset.DataSetResult
import com.telnoria.squeaks.utility.ColorHelper
import com.telnoria.squeaks.utility.extensions.toPx
import java.lang.ref.WeakReference
import java.util.Locale

class DataSetWideTableLayout : TableLayout {

    /**
     * While this is null, changePage neither builds rows nor reschedules itself.
     */
    private var dataSet: DataSetResult? = null
    private var screen: DashboardScreen? = null

    /**
     * Created in onAttachedToWindow. While it is null, setDataSetAndScreen cannot post the first
     * tick.
     */
    private var handler: WeakHandler? = null
    /**
     * True when setDataSetAndScreen managed to post a tick, which stops onAttachedToWindow from
     * posting a second one; cleared on detach.
     */
    private var launched: Boolean = false
    /**
     * Zero-based page shown by the next tick. It is not reset when new data arrives, and getPage
     * clamps a page past the end to an empty list.
     */
    private var currentPage = 0

    /**
     * The same instance is posted and removed everywhere, so removeCallbacks can find queued
     * ticks.
     */
    private val runnable = Runnable { changePage() }

    /**
     * Rows per page summed over all tables. Example: a page size of 10 with the legend shown and 2
     * tables gives (10 + 1) * 2 = 22. getPage slices each table by this whole figure.
     */
    private val pageSize get(): Int {
        val autoPage = screen?.properties?.isAutoPageSize == true
        val pageSize = if (autoPage) calculateAutoPageSize() else screen?.properties?.pageSize ?: 0
        var legendOffset = 0
        // The automatic page size already accounts for the legend row
        if (!autoPage && screen?.properties?.isDisplayLegend == true) {
            legendOffset = 1
        }
        val numTables = dataSet?.totalTables ?: 0
        return (pageSize + legendOffset) * numTables
    }

    /**
     * Auto mode uses a fixed height of 12.toPx() / 0.6, rounded up. Otherwise the measured height
     * is split evenly over pageSize rows. Example: 600 px over 10 rows gives 60 px.
     */
    private val rowHeight get(): Int {
        val height: Double = if (screen?.properties?.isAutoPageSize == true) {
            Math.ceil((12.toPx() / .6f).toDouble() )
        } else {
            val pageSize = screen?.properties?.pageSize?.toFloat() ?: 1f
            Math.floor((measuredHeight / pageSize).toDouble())
        }

        return height.toFloat().toInt()
    }

    private val fontSize get(): Float {
        // Text fills 60 percent of the row height. In auto mode this undoes the division by 0.6,
        // so the font ends up at or just above 12.toPx().
        return rowHeight * .6f
    }

    /**
     * Pages needed to show every record of every table, rounded up. Example: 45 records with a
     * page size of 22 and the legend shown divide by 21, and ceil(2.14) gives 3 pages. A divisor
     * of zero or less is replaced by 1 so the division stays finite.
     */
    private val numPages get(): Int {
        val records = dataSet?.data?.map { it.value }?.flatten()?.size?.toFloat() ?: 0f
        val pageSize: Float = pageSize.toFloat()
        val subtractForHeader = if (screen?.properties?.isDisplayLegend == true) {
            1f
        } else {
            0f
        }

        val divisor = if (pageSize - subtractForHeader <= 0f) {
            1f
        } else {
            pageSize - subtractForHeader
        }

        return Math.ceil((records / divisor).toDouble()).toInt()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Replaces the content and restarts paging: any queued tick is dropped and a new one is posted
     * at once.
     */
    fun setDataSetAndScreen(dataSet: DataSetResult, screen: DashboardScreen) {
        this.dataSet = dataSet
        this.screen = screen
        handler?.removeCallbacks(runnable)
        // The handler is null before the first attach, so launched stays false and
        // onAttachedToWindow posts the tick instead.
        launched = handler?.post(runnable) ?: false
    }

    /**
     * Returns a copy of one page of the named table. An unknown table gives an empty list.
     */
    private fun getPage(table: String, page: Int): MutableList<JsonObject> {
        val records: MutableList<JsonObject> = mutableListOf()
        val total = dataSet?.data?.get(table)?.size ?: 0
        val pageSize = pageSize
        // Both bounds are clamped to the table size, so a page out of range gives an empty slice
        // and not an exception. Example: with total 30, pageSize 22 and page 1, start is 22 and
        // end is 30.
        val start = getLowest(page * pageSize, total)
        val end = getLowest(start + pageSize, total)

        dataSet?.data?.get(table)?.subList(start, end)?.let {
            records.addAll(it)
        }

        return records
    }

    /**
     * Rows that fit in the measured height at the fixed auto row height. Example: if that height
     * rounds up to 40 px, a 600 px view gives 15 rows. Before measurement the height is 0, and so
     * is the result.
     */
    private fun calculateAutoPageSize(): Int {
        val rowHeight = Math.ceil( (12.toPx() / .6f).toDouble() ).toInt()
        return Math.floor((measuredHeight.toFloat() / rowHeight).toDouble()).toInt()
    }

    internal fun changePage() {
        // Delay until the next tick is 30000 ms divided by the speed value. A missing or
        // non-positive speed counts as 1, and missing properties give 10000 ms. Example: speed 4
        // gives 7500 ms and speed 0 gives 30000 ms.
        var speed: Long = screen?.properties?.let {
            var speedDivisor = it.speedValue

            if (speedDivisor ?: 0 <= 0) speedDivisor = 1

            (30000 / speedDivisor!!).toLong()

        } ?: 10000

        dataSet?.let { dataSet->
            if (isAttachedToWindow) {
                // Rows are rebuilt only while attached. A detached view still reschedules itself
                // but leaves its children alone.
                removeAllViews()

                // A null table list returns at once and skips the page advance and the reschedule,
                // so paging waits until setDataSetAndScreen or a reattach posts again.
                dataSet.tableNames?.let {
                    it.forEach { name ->
                        val index = it.indexOf(name)

                        // Columns are found by the table's position in tableNames, and a duplicate
                        // name resolves to its first index. The sort key is the modifier's display
                        // order, looked up by lowercase name, then the column's own order, then
                        // the column count, so unordered columns sort after ordered ones. Example:
                        // with 4 columns an unordered column gets key 4.
                        val columns = dataSet.columns?.get(index)?.values?.sortedWith { o1, o2 ->

                            val key1 = screen?.properties?.columnModifiers?.let { modifiers ->
                                modifiers[o1.name?.lowercase(Locale.getDefault())]?.displayOrder ?: o1.displayOrder
                            } ?: o1.displayOrder ?: dataSet.columns?.get(index)?.values?.size ?: 0

                            val key2 = screen?.properties?.columnModifiers?.let { modifiers ->
                                modifiers[o2.name?.lowercase(Locale.getDefault())]?.displayOrder ?: o2.displayOrder
                            } ?: o2.displayOrder ?: dataSet.columns?.get(index)?.values?.size ?: 0

                            compareValues(key1, key2)
                        } ?: listOf()

                        // The header and divider are repeated above every table, matching the
                        // legend row that pageSize reserves per table.
                        if (screen?.properties?.isDisplayLegend == true) {
                            // Add the header row
                            TableRow(context).run {
                                layoutParams = LayoutParams().also {
                                    it.height = rowHeight
                                    it.width = LayoutParams.MATCH_PARENT
                                }

                                setPadding(8.toPx().toInt(), 0, 8.toPx().toInt(), 0)

                                columns.forEach { column ->
                                    val modifiers = screen?.properties?.columnModifiers?.get(column.name?.lowercase(Locale.getDefault()))

                                    // A column is hidden only by an explicit false from its
                                    // modifier or from its own flag. Null counts as visible.
                                    if (modifiers?.visible != false && column.isVisible  != false) {
                                        column.name?.let { name ->
                                            val textView = AppCompatTextView(context).apply {
                                                layoutParams = TableRow.LayoutParams(
                                                    0,
                                                    LayoutParams.MATCH_PARENT
                                                ).also { l ->
                                                    l.gravity = Gravity.START

                                                    // Only the presence of a width modifier is checked,
                                                    // and its value is not applied here. Other cells get
                                                    // width 0 and weight 1, so they share the row
                                                    // evenly.
                                                    if (modifiers?.width != null) {
                                                        l.width = LayoutParams.WRAP_CONTENT
                                                    } else {
                                                        l.weight = 1f
                                                    }
                                                }
                                                text = modifiers?.headerText ?: column.headerText ?: name // Default to matching column name
                                                setTextColor(Color.BLACK)
                                                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                                                alpha = .87f
                                                ellipsize = TextUtils.TruncateAt.END // Adds ellipsis to the end of the displayed text
                                                setLines(1) // Disallows text to expand
                                                setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
                                            }
                                            addView(textView)
                                        }
                                    }
                                }
                                this@DataSetWideTableLayout.addView(this)
                            }

                            // Add divider
                            TableRow(context).run {
                                // The single child, 1.toPx() tall, makes the row's black
                                // background show as a thin line.
                                setBackgroundColor(Color.BLACK)
                                addView(View(context).apply {
                                    layoutParams = TableRow.LayoutParams(
                                        LayoutParams.MATCH_PARENT,
                                        1.toPx().toInt()
                                    )
                                })
                                this@DataSetWideTableLayout.addView(this)
                            }
                        }

                        // Add the values
                        var zebraRowCount = 0
                        // The zebra counter restarts for each table, so the first data row of
                        // every table gets the second colour.
                        getPage(name, currentPage).forEach {
                            TableRow(context).apply {

                                // Odd-numbered rows get the first colour. The hex literals are too
                                // large for Int and so are Longs, and toInt wraps them into the
                                // signed ARGB Int that setBackgroundColor takes.
                                val backgroundColor = if (zebraRowCount % 2 == 1) {
                                    0xffdcdcdc
                                } else {
                                    0xffffffff
                                }.toInt()

                                setBackgroundColor(backgroundColor)

                                layoutParams = LayoutParams().also { params ->
                                    params.height = rowHeight
                                    params.width = LayoutParams.MATCH_PARENT
                                }

                                setPadding(8.toPx().toInt(), 0, 8.toPx().toInt(), 0)

                                columns.forEach { column ->
                                    val modifiers = screen?.properties?.columnModifiers?.get(column.name?.lowercase(Locale.getDefault()))
                                    if (modifiers?.visible != false && column.isVisible != false) {
                                        val columnName = column.name?.lowercase(Locale.getDefault()) ?: ""
                                        // Record fields are looked up by the lowercase column
                                        // name. A record without that field gets no cell for that
                                        // column.
                                        it[columnName]?.let { element ->
                                            addView(AppCompatTextView(context).apply {
                                                layoutParams = TableRow.LayoutParams(
                                                    0,
                                                    LayoutParams.MATCH_PARENT
                                                ).also { l ->
                                                    l.gravity = Gravity.START

                                                    if (modifiers?.width != null) {
                                                        l.width = LayoutParams.WRAP_CONTENT
                                                    } else {
                                                        l.weight = 1f
                                                    }
                                                }
                                                // A JSON null shows as empty text.
                                                text = if (element.isJsonNull) "" else element.asString
                                                setTextColor(Color.BLACK)
                                                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                                                alpha = .87f
                                                ellipsize = TextUtils.TruncateAt.END // Adds ellipsis to the end of the displayed text
                                                setLines(1) // Disallows text to expand
                                                setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)

                                                // The row's own record holds its styling keys.
                                                processDataSetFormatter(
                                                    columnName,
                                                    it
                                                )
                                            })
                                        }
                                    }
                                }

                                this@DataSetWideTableLayout.addView(this)
                            }

                            zebraRowCount++
                        }
                    }
                } ?: return

                // Advance and wrap. Example: with 3 pages the sequence is 0, 1, 2, 0; with 0 pages
                // the modulus is 1 and the page stays at 0.
                currentPage++
                currentPage %= numPages.takeIf { it > 0 } ?: 1
            }

            // Reposted whenever a handler exists, even if nothing was rebuilt because the view is
            // detached.
            handler?.postDelayed(runnable, speed)
        }
    }

    /**
     * Reads styling keys from the row's record. Column-specific keys are applied after the general
     * ones, so they override them.
     */
    private fun TextView.processDataSetFormatter(columnName: String, record: JsonObject) {
        // Only the presence of a bold key matters, not its value. A colour that fails to parse is
        // logged and leaves the earlier colour in place.
        record.let { jObject ->
            jObject.get("_color")?.let { jColor ->
                try {
                    setTextColor(ColorHelper.parseColor(jColor.asString))
                } catch (ignored: Throwable) {
                    Log.e(TAG, "Error parsing text color.")
                }
            }


            jObject.get("_backgroundcolor")?.let { jBackgroundColor ->
                try {
                    setBackgroundColor(ColorHelper.parseColor(jBackgroundColor.asString))
                } catch (ignored: Throwable) {
                    Log.e(TAG, "Error parsing text color.")
                }
            }

            jObject.get("_bold")?.let {
                setTypeface(typeface, Typeface.BOLD)
            }

            // Column Specific modifications
            jObject.get("_headertext_$columnName")?.let {
            }

            jObject.get("_width_$columnName")?.let {
            }

            jObject.get("_align_$columnName")?.let {
                // Any value other than center or left aligns the cell to the end.
                gravity = when(it.asString) {
                    "center" -> Gravity.CENTER
                    "left" -> Gravity.START
                    else  -> Gravity.END
                }
            }

            jObject.get("_visible_$columnName")?.let {
            }

            jObject.get("_color_$columnName")?.let { jColor ->
                try {
                    setTextColor(ColorHelper.parseColor(jColor.asString))
                } catch (ignored: Throwable) {
                    Log.e(TAG, "Error parsing text color.")
                }
            }

            jObject.get("_displayorder_$columnName")?.let {
            }

            // Applied after the general background key, so for this column it wins.
            jObject.get("_backgroundcolor_$columnName")?.let { jColor ->
                try {
                    setBackgroundColor(ColorHelper.parseColor(jColor.asString))
                } catch (ignored: Throwable) {
                    Log.e(TAG, "Error parsing text color.")
                }
            }

            jObject.get("_bold_$columnName")?.let {
                setTypeface(typeface, Typeface.BOLD)
            }
        }
    }

    /**
     * Creates the handler once and reuses it after later reattachments. Posts the first tick
     * unless setDataSetAndScreen already did.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (handler == null) {
            handler = WeakHandler(this)
        }

        if (!launched)
            handler?.post(runnable)
    }

    /**
     * Cancels the pending tick before the superclass detaches, and clears launched so the next
     * attach restarts paging.
     */
    override fun onDetachedFromWindow() {
        handler?.removeCallbacks(runnable)
        launched = false
        super.onDetachedFromWindow()
    }

    /**
     * Minimum of the arguments; with none it returns Int.MAX_VALUE.
     */
    private fun getLowest(vararg ints: Int): Int {
        var lowestValue = Int.MAX_VALUE

        for (int in ints) {
            if (int < lowestValue) {
                lowestValue = int
            }
        }
        return lowestValue
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the one
     * running onAttachedToWindow. It keeps only a weak reference to the layout.
     */
    private class WeakHandler(parent: DataSetWideTableLayout): Handler() {
        private val reference: WeakReference<DataSetWideTableLayout> = WeakReference(parent)
    }

    companion object {
        private const val TAG = "DSWideTbLayout"
    }
}
