/*
 * A Runnable that asks the screen holder to match the metric header's column widths to the body
 * table, passing the header first and the table second.
 */
package com.telnoria.squeaks.ui.listview

import android.widget.TableLayout

internal class SyncMetricHeaderWidths(private val table: TableLayout,
                                      private val holder: DashboardScreensAdapter.ScreenHolder,
                                      private val fdsTableHeader: TableLayout
) : Runnable {
    override fun run() {
        holder.syncMetricTableColumnWidths(fdsTableHeader, table)
    }
}
