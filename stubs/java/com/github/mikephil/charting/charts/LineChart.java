// Stand-in for MPAndroidChart 3.0.x's LineChart (com.github.PhilJay:MPAndroidChart is not served here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

public class LineChart extends Chart<LineData> implements LineDataProvider {
    /**
     * No renderer is set, so nothing is drawn; MPAndroidChart gives a LineChart a line renderer.
     */
    public LineChart(Context context) {
        super(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LineData getLineData() {
        return mData;
    }
}
