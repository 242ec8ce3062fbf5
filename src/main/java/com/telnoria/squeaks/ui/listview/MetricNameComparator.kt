/*
 * Sorts metrics by name in ascending natural order, with any null name placed first.
 */
package com.telnoria.squeaks.ui.listview

import com.telnoria.squeaks.data.model.message.metric.Metric
import kotlin.comparisons.compareValues

class MetricNameComparator<T>() : Comparator<T> {

    override fun compare(a: T, b: T): Int =
        compareValues((a as Metric).name, (b as Metric).name)
}
