/*
 * Orders data columns within table rows by display order, preferring the screen's column modifier,
 * then the column's displayOrder, then the size of values in the dataSet.columns entry at
 * tableIndex, else 0.
 */
package com.telnoria.squeaks.ui.listview

import com.telnoria.squeaks.data.model.dataset.DataSetResult
import java.util.Locale
import kotlin.comparisons.compareValues

class RowColumnComparator<T>(private val holder: DashboardScreensAdapter.ScreenHolder,
                             private val dataSet: DataSetResult,
                             private val tableIndex: Int): Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val ai = a as DataSetResult.SqueaksDataColumn
        // Modifier keys use the name lowercased under the default locale. For example, a column
        // whose modifier gives displayOrder 2 sorts as 2, whatever its own displayOrder is.
        val aOrder = holder.screen?.properties?.columnModifiers?.get(ai.name?.lowercase(Locale.getDefault()))?.displayOrder
            ?: (ai.displayOrder ?: (dataSet.columns?.get(tableIndex)?.values?.size ?: 0))

        val bi = b as DataSetResult.SqueaksDataColumn
        val bOrder = holder.screen?.properties?.columnModifiers?.get(bi.name?.lowercase(Locale.getDefault()))?.displayOrder
            ?: (bi.displayOrder ?: (dataSet.columns?.get(tableIndex)?.values?.size ?: 0))

        return compareValues(aOrder, bOrder)
    }
}
