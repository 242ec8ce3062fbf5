/*
 * Tells the chart library where a line's fill ends: at the calculated y minimum, or at zero when
 * calculations or yMin is null.
 */
package com.telnoria.squeaks.ui.listview

import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

internal class LineFillFormatter(
    private val color: Int,
    private val isBottom: Boolean,
    private val calculations: com.telnoria.squeaks.data.model.dashboard.ui.ChartCalculations?
) : IFillFormatter {
    override fun getFillLinePosition(dataSet: ILineDataSet?, dataProvider: LineDataProvider?): Float {
        // Both arguments are ignored. For example, a yMin of 12.5 puts the fill edge at 12.5f.
        return calculations?.yMin?.toFloat() ?: 0f
    }
}
