/*
 * Orders chart entries by ascending x value; entries with equal x compare as equal.
 */
package com.telnoria.squeaks.ui.listview

import com.github.mikephil.charting.data.Entry
import java.util.Comparator
import kotlin.comparisons.compareValues

class ScreenHolderEntryXComparator8<T> : Comparator<Entry> {
    override fun compare(a : Entry, b : Entry) : Int = compareValues(
        a.x, b.x)
}
