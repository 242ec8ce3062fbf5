// Stand-in for MPAndroidChart 3.0.x's CombinedChart (com.github.PhilJay:MPAndroidChart is not served here):
// a line layer and a bar layer, drawn in drawOrder by the combined renderer's sub-renderers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;

public class CombinedChart extends Chart<CombinedData> implements LineDataProvider, BarDataProvider {
    /**
     * Only bar and line layers exist here; MPAndroidChart's DrawOrder also has BUBBLE, CANDLE and
     * SCATTER, and its default order is BAR, BUBBLE, LINE, CANDLE, SCATTER.
     */
    public enum DrawOrder {
        BAR, LINE
    }

    private DrawOrder[] mDrawOrder = {DrawOrder.BAR, DrawOrder.LINE};
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawBarShadow = false;

    public CombinedChart(Context context) {
        this(context, null);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new CombinedChartRenderer(this, mAnimator, mViewPortHandler);
    }

    // New data gets new sub-renderers, made for the layers it has.
    @Override
    public void setData(CombinedData data) {
        super.setData(data);
        ((CombinedChartRenderer) mRenderer).createRenderers();
    }

    @Override
    public LineData getLineData() {
        return mData == null ? null : mData.getLineData();
    }

    @Override
    public BarData getBarData() {
        return mData == null ? null : mData.getBarData();
    }

    public DrawOrder[] getDrawOrder() {
        return mDrawOrder;
    }

    public void setDrawOrder(DrawOrder[] order) {
        mDrawOrder = order;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }
}
