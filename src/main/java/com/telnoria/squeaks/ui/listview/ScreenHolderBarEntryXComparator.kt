/*
 * Orders bar entries by ascending x value; bars that share an x compare as equal, so a stable sort
 * keeps their order.
 */
package com.telnoria.squeaks.ui.listview

import com.github.mikephil.charting.data.BarEntry
import java.util.Comparator
import kotlin.comparisons.compareValues

class ScreenHolderBarEntryXComparator<T> : Comparator<BarEntry> {
    override fun compare(a : BarEntry, b : BarEntry) : Int = compareValues(
        a.x, b.x)
}
