/*
 * Adds the metric name as a tiebreaker to another comparator, so metrics that previous ranks equal
 * are ordered by name.
 */
package com.telnoria.squeaks.ui.listview

import com.telnoria.squeaks.data.model.message.metric.Metric
import kotlin.comparisons.compareValues

class MetricNameThenComparator<T>(private val previous: Comparator<T>) : Comparator<T>{
    override fun compare(a: T, b: T): Int {
        return previous.compare(a, b).let {
            // Only a zero from previous reaches the name comparison.
            if (it == 0) compareValues((a as Metric).name, (b as Metric).name) else it
        }
    }
}
