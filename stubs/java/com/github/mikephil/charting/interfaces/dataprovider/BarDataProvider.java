// Stand-in for MPAndroidChart 3.0.x's BarDataProvider (com.github.PhilJay:MPAndroidChart is not served here).
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.BarData;

public interface BarDataProvider {
    BarData getBarData();
}
