/*
 * A Runnable that asks the screen holder to match the data table header's column widths to the
 * body table, passing the header first.
 */
package com.telnoria.squeaks.ui.listview

import android.widget.TableLayout

internal class SyncTableHeaderWidths(private val table: TableLayout,
                                     private val holder: DashboardScreensAdapter.ScreenHolder,
                                     private val fdsTableHeader: TableLayout
) : Runnable {
    override fun run() {
        holder.syncTableColumnWidths(fdsTableHeader, table)
    }
}
