/*
 * Sorts metrics by the value of their current color, highest first, because b is compared before
 * a.
 */
package com.telnoria.squeaks.ui.listview

import com.telnoria.squeaks.data.model.message.metric.Metric
import kotlin.comparisons.compareValues

class MetricColorDescendingComparator<T>() : Comparator<T> {

    override fun compare(a: T, b: T): Int =
        compareValues((b as Metric).current.color.value, (a as Metric).current.color.value)
}
