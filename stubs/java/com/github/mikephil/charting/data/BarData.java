// Stand-in for MPAndroidChart 3.0.x's BarData (com.github.PhilJay:MPAndroidChart is not served here).
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }
}
