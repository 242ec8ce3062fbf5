package com.telnoria.squeaks.data.model.dashboard.ui

import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.telnoria.squeaks.R
import com.telnoria.squeaks.SqueaksApplication
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen.Properties
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen.Properties.MetricDisplayChangeValue
import com.telnoria.squeaks.data.model.dataset.DataSetResult
import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.ui.custom.DataSetWideTableLayout
import com.telnoria.squeaks.utility.ColorHelper
import com.telnoria.squeaks.utility.extensions.Extensions
import com.telnoria.squeaks.utility.extensions.Extensions.greatestOf
import com.telnoria.squeaks.utility.extensions.invalidateRecursive
import com.telnoria.squeaks.utility.extensions.myIterator
import com.telnoria.squeaks.utility.extensions.setVisible

object ListBuilder {

	private const val TAG = "ListBuilder"

	/**
	 * This fills the dashboard card in root with either a metric table (TEAM, CUSTOM) or a wide
	 * data set table (DATA_SET), replacing anything built by an earlier call.
	 */
	fun build(screen: DashboardScreen, root: View) {

		val inflater = LayoutInflater.from(Extensions.APP_CONTEXT)

		// content layout
		val contentLayout = root.findViewById<FrameLayout>(R.id.vhbds_layout_content)
		val contentSecondaryLayout = root.findViewById<FrameLayout>(R.id.vhbds_layout_content_secondary)

		// header
		val headerContainerLayout = root.findViewById<FrameLayout>(R.id.vhbds_layout_header)
		val headerTextView = root.findViewById<TextView>(R.id.vhbds_text_header)

		// clear out previously used views on the primary and secondary content
		contentLayout?.removeAllViews()
		contentSecondaryLayout?.removeAllViews()

		// set details of the header and show the header content
		headerContainerLayout?.setVisible(true)
		headerTextView?.setVisible(true)
		headerTextView?.text = screen.headerText

		// Only DATA_SET uses the wide layout. All other source types, including null, get the
		// metric list layout.
		val layoutResID = when (screen.properties?.listSourceType) {
			Properties.ListSourceType.DATA_SET -> R.layout.f_list_wide_dataset_dashboard_screen
			else -> R.layout.f_list_dashboard_screen
		}

		// Inflating with a null parent means the layout_ attributes on the layout's root element
		// are not applied.
		val dynamicDataContentView = inflater.inflate(layoutResID, null, false)

		// The content is placed in the primary content view container for the dashboard screen.
		contentLayout?.addView(dynamicDataContentView)

		val tableViewHeader = root.findViewById<TableLayout>(R.id.fds_table_header)
		val tableViewContent = root.findViewById<TableLayout>(R.id.fds_table)

		when (screen.properties?.listSourceType) {
			Properties.ListSourceType.TEAM -> {
				// For TEAM, as for CUSTOM, rows are built whether or not the legend is shown, and
				// the width sync needs the header table to exist.
				if (screen.properties!!.isDisplayLegend && tableViewHeader != null) {
					// add the table header row
					val headerTableRow = buildTableRowHeaderForMetrics(screen)
					if (headerTableRow != null)
						tableViewHeader?.addView(headerTableRow)
				}

				// build and add rows for each metric
				screen.teamMetrics.forEachIndexed { index, metric ->
					val useDarkBG = index % 2 == 0
					val tableRow = buildTableRowFromMetric(screen, metric = metric, useDarkBG = useDarkBG)
					tableViewContent?.addView(tableRow)
				}

				// sync table header columns with content columns and set spacing to even
				tableViewContent?.post {
					if (tableViewHeader != null) {
						syncMetricTableColumnWidths(
								dashboardScreen = screen,
								table1 = tableViewHeader,
								table2 = tableViewContent)
					}
				}
			}
			Properties.ListSourceType.CUSTOM -> {
				// For CUSTOM, rows are built whether or not the legend is shown. The width sync
				// below then needs the header table to exist.
				if (screen.properties!!.isDisplayLegend) {
					// add the table header row
					val headerTableRow = buildTableRowHeaderForMetrics(screen)
					if (headerTableRow != null)
						tableViewHeader?.addView(headerTableRow)
				}

				// build and add rows for each metric
				screen.customMetrics.forEachIndexed { index, metric ->
					val useDarkBG = index % 2 == 0
					val tableRow = buildTableRowFromMetric(screen, metric = metric, useDarkBG = useDarkBG)
					tableViewContent?.addView(tableRow)
				}

				// sync table header columns with content columns and set spacing to even
				tableViewContent?.post {
					if (tableViewHeader != null) {
						syncMetricTableColumnWidths(
								dashboardScreen = screen,
								table1 = tableViewHeader,
								table2 = tableViewContent)
					}
				}
			}
			Properties.ListSourceType.DATA_SET -> {
				// The wide layout must contain this id, or the later call fails on a null view.
				val wideTableLayout = root.findViewById<DataSetWideTableLayout>(R.id.fds_wide_table_data_set)
				val dataSetID = screen.properties!!.dataSetID
				// A missing dataSetID, or an id not present in dashboard.dataSets, leaves the wide
				// table empty.
				if (dataSetID != null) {
					val dataSet = screen.dashboard.dataSets[dataSetID]
					if (dataSet != null) {
						wideTableLayout.setDataSetAndScreen(dataSet, screen)
					}
				}
			}
			// A null source type leaves the freshly inflated list layout with no rows.
			null -> {
				// do nothing
			}
		}

	}

	private fun buildTableRowHeaderForMetrics(dashboardScreen: DashboardScreen): TableRow {

		val context = SqueaksApplication.getApplicationInstance()

		// Start the row-building process by making a new table row
		val mainTableRow = TableRow(context)
		mainTableRow.layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT)

		// Dynamically build UI components and insert into the row
		var insertAt = 0

		// 1. create icon, if needed
		if (dashboardScreen.properties?.isDisplayDisplayStateIcons == true) {
			// A plain View stands in for the icon so the header has the same column count and the
			// same 14-unit width as the ImageView in the metric rows.
			val imageView = View(context)
			// Sizes are rounded to the nearest whole pixel rather than truncated.
			val layoutParams = TableRow.LayoutParams(Math.rint(Extensions.toPx(14).toDouble()).toInt(), Math.rint(Extensions.toPx(14).toDouble()).toInt())
			layoutParams.gravity = Gravity.CENTER_VERTICAL
			layoutParams.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
			imageView.layoutParams = layoutParams
			mainTableRow.addView(imageView, insertAt++)
		}

		// 2. create primary text view
		val namePrimaryTextView = TextView(context)
		val namePrimaryTextViewLayoutParams = TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT)
		namePrimaryTextViewLayoutParams.gravity = Gravity.START
		namePrimaryTextViewLayoutParams.weight = 1f
		namePrimaryTextView.layoutParams = namePrimaryTextViewLayoutParams
		// The label follows the same flag that picks description or name in the metric rows.
		namePrimaryTextView.text = if (dashboardScreen.properties?.isDisplayDescriptions == true) "Description" else "Name"
		namePrimaryTextView.setTextColor(0xFF000000.toInt())
		namePrimaryTextView.setLines(1)
		namePrimaryTextView.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
		namePrimaryTextView.alpha = 0.87f
		namePrimaryTextView.ellipsize = TextUtils.TruncateAt.END
		namePrimaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
		mainTableRow.addView(namePrimaryTextView, insertAt++)

		// 3. goal text view (if needed)
		if (dashboardScreen.properties?.isDisplayGoal == true) {
			val goalTextView = TextView(context)
			val goalTextViewLayoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT)
			goalTextViewLayoutParams.gravity = Gravity.END
			goalTextViewLayoutParams.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
			goalTextView.layoutParams = goalTextViewLayoutParams
			goalTextView.text = "Target"
			goalTextView.setTextColor(0xFF000000.toInt())
			goalTextView.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
			goalTextView.alpha = 0.87f
			goalTextView.ellipsize = TextUtils.TruncateAt.END
			goalTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
			mainTableRow.addView(goalTextView, insertAt++)
		}

		// 4. current text view
		val currentTextView = TextView(context)
		val currentTextViewLayoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT)
		currentTextViewLayoutParams.gravity = Gravity.END
		currentTextViewLayoutParams.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
		currentTextView.layoutParams = currentTextViewLayoutParams
		currentTextView.text = "Current"
		currentTextView.setTextColor(0xFF000000.toInt())
		currentTextView.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
		currentTextView.alpha = 0.87f
		currentTextView.ellipsize = TextUtils.TruncateAt.END
		currentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
		mainTableRow.addView(currentTextView, insertAt++)

		// 5. change text view (if needed)
		if (dashboardScreen.properties?.metricDisplayChangeValue != Properties.MetricDisplayChangeValue.NONE) {
			val changeTextView = TextView(context)
			val changeTextViewLayoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT)
			changeTextViewLayoutParams.gravity = Gravity.END
			changeTextViewLayoutParams.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
			changeTextView.layoutParams = changeTextViewLayoutParams
			changeTextView.text = "Change"
			changeTextView.setTextColor(0xFF000000.toInt())
			changeTextView.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
			changeTextView.alpha = 0.87f
			changeTextView.ellipsize = TextUtils.TruncateAt.END
			changeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
			// The Change column is always last, so insertAt is not advanced.
			mainTableRow.addView(changeTextView, insertAt)
		}

		return mainTableRow
	}

	private fun buildTableRowFromMetric(dashboardScreen: DashboardScreen, metric: Metric?, useDarkBG: Boolean): TableRow? {

		// A null metric or null properties produce no row at all.
		if (metric == null || dashboardScreen.properties == null) {
			return null
		}

		val context = SqueaksApplication.getApplicationInstance()

		// Start the row-building process by making a new table row
		val mainTableRow: TableRow = TableRow(context)
		mainTableRow.setBackgroundColor(if (useDarkBG) 0xFFDCDCDC.toInt() else 0xFFFFFFFF.toInt())
		mainTableRow.layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT)

		// Dynamically build UI components and insert into the row
		var insertAt = 0

		// 1. create icon, if needed
		if (dashboardScreen.properties!!.isDisplayDisplayStateIcons) {
			val imageView = ImageView(context)
			val layoutParams = TableRow.LayoutParams(Math.rint(Extensions.toPx(14).toDouble()).toInt(), Math.rint(Extensions.toPx(14).toDouble()).toInt())
			layoutParams.gravity = Gravity.CENTER_VERTICAL
			layoutParams.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
			imageView.layoutParams = layoutParams
			val statusIcon = getStatusIconResID(metric)
			if (statusIcon != null) {
				imageView.setImageResource(statusIcon)
			}
			mainTableRow.addView(imageView, insertAt++)
		}

		// 2. create primary text view
		val namePrimaryTextView = TextView(context)
		val namePrimaryTextViewLayoutParams = TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT)
		namePrimaryTextViewLayoutParams.gravity = Gravity.START
		namePrimaryTextViewLayoutParams.weight = 1f
		namePrimaryTextView.layoutParams = namePrimaryTextViewLayoutParams
		namePrimaryTextView.text = if (dashboardScreen.properties!!.isDisplayDescriptions) metric.description else metric.name
		namePrimaryTextView.setLines(1)
		namePrimaryTextView.setTextColor(0xFF000000.toInt())
		namePrimaryTextView.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
		namePrimaryTextView.alpha = 0.87f
		namePrimaryTextView.ellipsize = TextUtils.TruncateAt.END
		namePrimaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
		mainTableRow.addView(namePrimaryTextView, insertAt++)

		// 3. goal text view (if needed)
		if (dashboardScreen.properties!!.isDisplayGoal) {
			val goalTextView = TextView(context)
			val goalTextViewLayoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT)
			goalTextViewLayoutParams.gravity = Gravity.END
			goalTextViewLayoutParams.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
			goalTextView.layoutParams = goalTextViewLayoutParams
			// When goal or current values are shown, metric.current must be non-null. The !!
			// throws otherwise.
			goalTextView.text = metric.current!!.displayTarget
			goalTextView.setTextColor(0xFF000000.toInt())
			goalTextView.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
			goalTextView.alpha = 0.87f
			goalTextView.ellipsize = TextUtils.TruncateAt.END
			goalTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
			mainTableRow.addView(goalTextView, insertAt++)
		}

		// 4. current text view
		val currentTextView = TextView(context)
		val currentTextViewLayoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT)
		currentTextViewLayoutParams.gravity = Gravity.END
		currentTextViewLayoutParams.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
		currentTextView.layoutParams = currentTextViewLayoutParams
		currentTextView.text = metric.current!!.displayValue
		currentTextView.setTextColor(0xFF000000.toInt())
		currentTextView.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
		currentTextView.alpha = 0.87f
		currentTextView.ellipsize = TextUtils.TruncateAt.END
		currentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
		mainTableRow.addView(currentTextView, insertAt++)

		// 5. change text view (if needed)
		if (dashboardScreen.properties!!.metricDisplayChangeValue != MetricDisplayChangeValue.NONE) {
			val changeTextView = TextView(context)
			val changeTextViewLayoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT)
			changeTextViewLayoutParams.gravity = Gravity.END
			changeTextViewLayoutParams.marginEnd = Math.rint(Extensions.toPx(4).toDouble()).toInt()
			changeTextView.layoutParams = changeTextViewLayoutParams
			// PERCENT_CHANGE shows the percent text. Any other value that is not NONE shows the
			// delta.
			val changeText = if (dashboardScreen.properties!!.metricDisplayChangeValue == MetricDisplayChangeValue.PERCENT_CHANGE) metric.current!!.displayPercentChange else metric.current!!.displayDelta
			changeTextView.text = changeText
			changeTextView.setTextColor(0xFF000000.toInt())
			changeTextView.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
			changeTextView.alpha = 0.87f
			changeTextView.ellipsize = TextUtils.TruncateAt.END
			changeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
			mainTableRow.addView(changeTextView, insertAt)
		}

		return mainTableRow
	}

	/**
	 * This works like syncMetricTableColumnWidths, but every column, including the weighted name
	 * column, gets the shared maximum width.
	 */
	private fun syncTableColumnWidths(table1: TableLayout, table2: TableLayout) {
		val finalWidths = arrayListOf<Int>()
		val widths1 = getColumnWidths(table1)
		val widths2 = getColumnWidths(table2)

		// if the tables have different numbers of columns, we can't reliably sync widths
		if (widths1.size != widths2.size) {
			return
		}

		// set the final widths by comparing the widths of the two tables
		for (index in widths1.indices) {
			finalWidths.add(if (widths1[index] > widths2[index]) widths1[index] else widths2[index])
		}

		// now go through rows in table1 and apply max width for every entry
		for (row in table1.myIterator()) {
			// only table rows hold column cells
			if (row is TableRow) {
				for (index in finalWidths.indices) {
					row.getChildAt(index).layoutParams.width = finalWidths[index]
				}
			}
		}

		// go through rows in table2 and apply max width for every entry
		for (row in table2.myIterator()) {
			// only table rows hold column cells
			if (row is TableRow) {
				for (index in finalWidths.indices) {
					row.getChildAt(index).layoutParams.width = finalWidths[index]
				}
			}
		}

		// invalidate the tables
		table1.invalidateRecursive()
		table2.invalidateRecursive()
	}

	// syncs the column widths of the two tables, leaving the name column at its own width
	internal fun syncMetricTableColumnWidths(dashboardScreen: DashboardScreen, table1: TableLayout, table2: TableLayout) {
		val finalWidths = arrayListOf<Int>()
		val widths1 = getColumnWidths(table1)
		val widths2 = getColumnWidths(table2)

		// if the tables have different numbers of columns, we can't reliably sync widths
		if (widths1.size != widths2.size) {
			return
		}

		// set the final widths by comparing the widths of the two tables
		for (index in widths1.indices) {
			// Each column takes the wider of the two tables. For example, header 60 and content 90
			// give 90 to both.
			finalWidths.add(if (widths1[index] > widths2[index]) widths1[index] else widths2[index])
		}

		// now go through rows in table1 and apply max width for every entry
		for (row in table1.myIterator()) {
			// only table rows hold column cells
			if (row is TableRow) {
				for (index in finalWidths.indices) {
					// skip the name column: column 1, or column 0 when no status icons are shown
					if (index != (if (dashboardScreen.properties?.isDisplayDisplayStateIcons != false) 1 else 0)) {
						row.getChildAt(index).layoutParams.width = finalWidths[index]
					}
				}
			}
		}

		// go through rows in table2 and apply max width for every entry
		for (row in table2.myIterator()) {
			// only table rows hold column cells
			if (row is TableRow) {
				for (index in finalWidths.indices) {
					// skip the name column: column 1, or column 0 when no status icons are shown
					if (index != (if (dashboardScreen.properties?.isDisplayDisplayStateIcons != false) 1 else 0)) {
						row.getChildAt(index).layoutParams.width = finalWidths[index]
					}
				}
			}
		}

		// invalidate the tables
		table1.invalidateRecursive()
		table2.invalidateRecursive()
	}

	/**
	 * This returns, per column, the widest measured cell across all rows. The values are only
	 * meaningful after layout.
	 */
	private fun getColumnWidths(tableView: TableLayout): IntArray {
		val firstRow = tableView.getChildAt(0)

		if (firstRow is TableRow) {
			// convenient values
			val itemCount = firstRow.childCount
			// The column count comes from the first row only. Every later TableRow must have at
			// least that many children. An empty table, or one whose first child is not a
			// TableRow, yields an empty array.
			val maxWidthOfColumns = IntArray(itemCount)

			// initialize all column values
			for (i in 0 until itemCount) maxWidthOfColumns[i] = Integer.MIN_VALUE

			// need to iterate through every row to find the widest value of every column
			for (row in tableView.myIterator()) {
				// only table rows hold column cells
				if (row is TableRow) {
					for (colIndex in 0 until itemCount) {
						// keep the greater of the recorded maximum and this cell's width
						maxWidthOfColumns[colIndex] = greatestOf(
								maxWidthOfColumns[colIndex],
								row.getChildAt(colIndex).width
						)
					}
				}
			}

			return maxWidthOfColumns
		}

		return intArrayOf()
	}

	/**
	 * Returns null when the metric has no status icon.
	 */
	private fun getStatusIconResID(metric: Metric): Int? {
		var iconResID: Int? = null

		if (metric.current?.color != null) {
			// GREEN, AMBER and RED map to icons. A null current, a null color or any other color
			// yields null. The ImageView then stays blank but still holds its column.
			iconResID = when (metric.current?.color) {
				Metric.MetricColor.GREEN -> R.drawable.ic_colorscale_green
				Metric.MetricColor.AMBER -> R.drawable.ic_colorscale_amber
				Metric.MetricColor.RED -> R.drawable.ic_colorscale_red
				else -> null
			}
		}

		return iconResID
	}

	/**
	 * This applies per-row formatting keys from the data set to one cell. Keys prefixed "_" apply
	 * to the whole row, and keys suffixed with columnName apply only to that cell.
	 */
	private fun processDataSetFormatter(textView: TextView, columnName: String, dataSet: DataSetResult,
										rowIndexPosition: Int) {

		// Without a "table" entry, or without formatters for this row, the TextView keeps its
		// existing styling.
		val dataTable = dataSet.data?.get("table") ?: return

		// get the formatters for this row
		val formatterJsonObject: JsonObject = dataTable[rowIndexPosition] ?: return

		// row color
		var formatterValueJsonElement: JsonElement? = formatterJsonObject.get("_color")
		// Row-level values are applied first, so the per-column _color_ and _backgroundcolor_ keys
		// below override them for this cell.
		if (formatterValueJsonElement != null) {
			try {
				// An unparseable color is logged and skipped, leaving the previous color in place.
				textView.setTextColor(ColorHelper.parseColor(formatterValueJsonElement.asString))
			} catch (e: Throwable) {
				Log.e(TAG, "Error parsing text color.")
			}
		}

		// row background color
		formatterValueJsonElement = formatterJsonObject.get("_backgroundcolor")
		if (formatterValueJsonElement != null) {
			try {
				textView.setBackgroundColor(ColorHelper.parseColor(formatterValueJsonElement.asString))
			} catch (e: Throwable) {
				Log.e(TAG, "Error parsing text color.")
			}
		}

		// row bold setting
		formatterValueJsonElement = formatterJsonObject.get("_bold")
		// Only the key's presence matters. Its value is not read, so any value turns bold on.
		if (formatterValueJsonElement != null) {
			// apply bold on top of the current typeface
			textView.setTypeface(textView.typeface, Typeface.BOLD)
		}

		// row header text
		formatterValueJsonElement = formatterJsonObject.get("_headertext_$columnName")

		// row width
		formatterValueJsonElement = formatterJsonObject.get("_width_$columnName")

		// row alignment
		formatterValueJsonElement = formatterJsonObject.get("_align_$columnName")
		if (formatterValueJsonElement != null) {
			// We have the value as a string ("center", "left", or "right")
			textView.gravity = when (formatterValueJsonElement.asString) {
				"center" -> Gravity.CENTER
				"left" -> Gravity.START
				"right" -> Gravity.END
				else -> Gravity.END
			}
		}

		// row visible setting
		formatterValueJsonElement = formatterJsonObject.get("_visible_$columnName")

		// row cell text color
		formatterValueJsonElement = formatterJsonObject.get("_color_$columnName")
		if (formatterValueJsonElement != null) {
			try {
				textView.setTextColor(ColorHelper.parseColor(formatterValueJsonElement.asString))
			} catch (e: Throwable) {
				Log.e(TAG, "Error parsing text color.")
			}
		}

		// row display order
		formatterValueJsonElement = formatterJsonObject.get("_displayorder_$columnName")

		// row cell background color
		formatterValueJsonElement = formatterJsonObject.get("_backgroundcolor_$columnName")
		if (formatterValueJsonElement != null) {
			try {
				textView.setBackgroundColor(ColorHelper.parseColor(formatterValueJsonElement.asString))
			} catch (e: Throwable) {
				Log.e(TAG, "Error parsing text color.")
			}
		}

		// row cell bold setting
		formatterValueJsonElement = formatterJsonObject.get("_bold_$columnName")
		// Like the row-level key, this applies bold whenever the key is present, whatever its
		// value.
		if (formatterValueJsonElement != null) {
			textView.setTypeface(textView.typeface, Typeface.BOLD)

		}
	}

}
