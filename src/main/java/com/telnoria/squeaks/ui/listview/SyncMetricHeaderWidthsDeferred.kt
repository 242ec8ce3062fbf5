/*
 * A Runnable with the same body as SyncMetricHeaderWidths: it asks the holder to align the metric
 * header's column widths with the table, header first.
 */
package com.telnoria.squeaks.ui.listview

import android.widget.TableLayout

internal class SyncMetricHeaderWidthsDeferred(private val table: TableLayout,
                                              private val holder: DashboardScreensAdapter.ScreenHolder,
                                              private val fdsTableHeader: TableLayout
) : Runnable {
    override fun run() {
        holder.syncMetricTableColumnWidths(fdsTableHeader, table)
    }
}
