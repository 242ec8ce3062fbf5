package com.telnoria.squeaks.ui.listview

import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TableRow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnoria.squeaks.SqueaksApplication
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.data.model.dataset.DataSetResult
import com.telnoria.squeaks.utility.ColorHelper
import com.telnoria.squeaks.utility.extensions.Extensions
import java.util.LinkedList
import java.util.Locale
import kotlin.math.round
import kotlinx.coroutines.CoroutineScope

class DashboardScreensAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * Each builder reads screen when it is called, so assign it before building any rows.
     */
    inner class ScreenHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var screen: DashboardScreen? = null

        /**
         * Builds one TableRow per data row of the table at tableIndex. Returns an empty list when
         * no dataset is found or the dataset has no tables.
         */
        fun buildDataSetTableRows(tableIndex: Int): List<TableRow> {
            val dataSet = getDataSet(screen?.properties?.dataSetID ?: "") ?: return emptyList()
            if (dataSet.totalTables == 0) return emptyList()

            val context = SqueaksApplication.applicationInstance
            val list = LinkedList<TableRow>()
            // Rows are looked up by table name. Without a name list the key falls back to "table".
            val tableName = dataSet.tableNames?.get(tableIndex) ?: "table"
            // Columns are sorted by displayOrder and filtered by the same rule as the header, so
            // cells line up under their header cells.
            val columns = dataSet.columns?.get(tableIndex)?.values?.sortedBy { it.displayOrder } ?: emptyList()
            val rows = dataSet.data?.get(tableName) ?: emptyList()

            // The row index drives both the shading and the formatter lookup. Odd indexes are
            // grey, so the first row is white.
            rows.forEachIndexed { index, jsonObject ->
                val tableRow = TableRow(context).apply {
                    // Alternate row shading
                    setBackgroundColor(if (index % 2 == 1) 0xFFDCDCDC.toInt() else 0xFFFFFFFF.toInt())
                    layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT)

                    for (column in columns) {
                        // A column is hidden only when the screen modifier or the column itself is
                        // explicitly false. Null in either counts as visible. Modifiers are keyed
                        // by the lowercased column name.
                        val visible = screen?.properties?.columnModifiers
                            ?.get(column.name?.lowercase(Locale.getDefault()))?.visible
                        if (visible != false && column.isVisible != false) {
                            val element = jsonObject.get(column.name?.lowercase(Locale.getDefault()) ?: "")
                            // A row without this key adds no cell, so its later cells sit one
                            // column further left than the header.
                            if (element != null) {
                                val view = TextView(context).apply {
                                    layoutParams = TableRow.LayoutParams(
                                        TableRow.LayoutParams.WRAP_CONTENT,
                                        TableRow.LayoutParams.WRAP_CONTENT
                                    ).apply {
                                        gravity = Gravity.START
                                        marginEnd = Extensions.toPx(4).toInt()
                                    }
                                    // An explicit JSON null shows as blank text.
                                    text = if (element.isJsonNull) "" else element.asString
                                    setTextColor(0xFF000000.toInt())
                                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                                    alpha = 0.87f
                                    ellipsize = TextUtils.TruncateAt.END
                                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                                    // Runs last so per-row styling overrides the defaults set
                                    // above.
                                    processDataSetFormatter(
                                        column.name?.lowercase(Locale.getDefault()) ?: "",
                                        dataSet,
                                        index
                                    )
                                }
                                addView(view)
                            }
                        }
                    }
                }
                list.add(tableRow)
            }

            return list
        }

        fun buildDataSetTableHeader(tableIndex: Int): TableRow? {
            val dataSet = getDataSet(screen?.properties?.dataSetID ?: "") ?: return null
            if (dataSet.totalTables == 0) return null

            val context = SqueaksApplication.applicationInstance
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
                            // Header text precedence is the screen modifier, then the column's own
                            // headerText, then the raw name.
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

            return row
        }

        fun TextView.processDataSetFormatter(columnName: String, dataSet: DataSetResult, rowIndex: Int) {
            // Styling keys are read from the "table" entry at the same row index. If that entry is
            // missing, the view keeps its defaults.
            val jsonObject = dataSet.data?.get("table")?.get(rowIndex) ?: return

            // Row-wide colors are applied first so the column-specific keys further down override
            // them.
            jsonObject.get("_color")?.let {
                try {
                    setTextColor(ColorHelper.parseColor(it.asString))
                } catch (e: Throwable) {
                    // A color that fails to parse is logged and the previous color stays.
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
            // Only the presence of the key matters. Any value, even false, makes the text bold.
            if (jsonObject.get("_bold") != null) {
                setTypeface(typeface, Typeface.BOLD)
            }

            // Read but not applied
            jsonObject.get("_headertext_$columnName")
            jsonObject.get("_width_$columnName")

            jsonObject.get("_align_$columnName")?.let {
                // Unrecognised values align to the end, the same as "right".
                gravity = when (it.asString) {
                    "left" -> Gravity.START
                    "center" -> Gravity.CENTER
                    "right" -> Gravity.END
                    else -> Gravity.END
                }
            }

            // Read but not applied
            jsonObject.get("_visible_$columnName")

            // Overrides _color for this column only.
            jsonObject.get("_color_$columnName")?.let {
                try {
                    setTextColor(ColorHelper.parseColor(it.asString))
                } catch (e: Throwable) {
                    Log.e("DBSAdapter", "Error parsing text color.")
                }
            }

            // Read but not applied
            jsonObject.get("_displayorder_$columnName")

            // Overrides _backgroundcolor for this column only.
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
         * Black separator row whose height comes from its single child: toPx(1) rounded to whole
         * pixels.
         */
        fun buildTableDivider(): TableRow {
            val applicationInstance = SqueaksApplication.applicationInstance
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
         * Header for the metric list. Column order is optional spacer, name, optional target,
         * current, optional change. index tracks the next slot.
         */
        fun buildTableRowHeaderForMetrics(): TableRow {
            val screen = screen
            val context = SqueaksApplication.applicationInstance
            val row = TableRow(context)
            row.layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT)

            var index = 0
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
                // Zero width with weight 1 lets the name column take all the space the other cells
                // leave.
                layoutParams = TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.START
                    weight = 1f
                }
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

            // Also true when screen or its properties is null, so the Change header shows by
            // default.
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
                // This is the last cell, so index is not advanced.
                row.addView(changeView, index)
            }

            return row
        }
    }
}
