// Stand-in for MPAndroidChart 3.0.x's BarEntry (com.github.PhilJay:MPAndroidChart is not served here).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
