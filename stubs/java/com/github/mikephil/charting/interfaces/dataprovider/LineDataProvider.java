// Stand-in for MPAndroidChart 3.0.x's LineDataProvider (com.github.PhilJay:MPAndroidChart is not served here).
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {
    LineData getLineData();

    float getYChartMin();
}
