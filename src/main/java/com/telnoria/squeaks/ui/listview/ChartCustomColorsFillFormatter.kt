/*
 * Tells the chart library where the fill under a line stops: at the rule's lesser-than value when
 * the formatter serves the greater-than side, otherwise at its greater-than value.
 */
package com.telnoria.squeaks.ui.listview

import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.telnoria.squeaks.data.model.message.metric.Metric

class ChartCustomColorsFillFormatter(private val entryIsGreaterThan: Boolean, private val rule: Metric.ColorRule) : IFillFormatter {
    override fun getFillLinePosition(dataSet: ILineDataSet?, dataProvider: LineDataProvider?): Float {
        val dbl = if(entryIsGreaterThan) rule.lesserThanValue else rule.greaterThanValue

        return dbl.toFloat()
    }
}
