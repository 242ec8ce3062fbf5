// Stand-in for MPAndroidChart 3.0.x's LineChartRenderer (com.github.PhilJay:MPAndroidChart is not served here).
// It draws only the fills of filled data sets, over all their entries, through drawLinearFill, which
// subclasses override; the base draws no fill, and no lines, circles or values are drawn.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends BarLineScatterCandleBubbleRenderer {
    protected LineDataProvider mChart;
    protected Path mGenerateFilledPathBuffer = new Path();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null)
            return;
        for (ILineDataSet dataSet : lineData.getDataSets())
            if (dataSet.isDrawFilledEnabled() && dataSet.getEntryCount() > 0)
                drawLinearFill(c, dataSet, new Transformer(mViewPortHandler), new XBounds(0, dataSet.getEntryCount() - 1));
    }

    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, XBounds bounds) {
    }

    protected void drawFilledPath(Canvas c, Path filledPath, Drawable drawable) {
        c.save();
        c.clipPath(filledPath);
        drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
        drawable.draw(c);
        c.restore();
    }

    protected void drawFilledPath(Canvas c, Path filledPath, int fillColor, int fillAlpha) {
        Paint paint = new Paint();
        paint.setColor(fillColor);
        paint.setAlpha(fillAlpha);
        c.drawPath(filledPath, paint);
    }
}
