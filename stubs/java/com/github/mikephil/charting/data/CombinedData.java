// Stand-in for MPAndroidChart 3.0.x's CombinedData (com.github.PhilJay:MPAndroidChart is not served here):
// a line layer and a bar layer drawn in one chart.
package com.github.mikephil.charting.data;

public class CombinedData {
    private LineData mLineData;
    private BarData mBarData;

    public void setData(LineData data) {
        mLineData = data;
    }

    public void setData(BarData data) {
        mBarData = data;
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    public int getEntryCount() {
        return (mLineData == null ? 0 : mLineData.getEntryCount())
                + (mBarData == null ? 0 : mBarData.getEntryCount());
    }
}
