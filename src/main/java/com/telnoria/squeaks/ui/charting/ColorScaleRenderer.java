package com.telnoria.squeaks.ui.charting;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Combined renderer whose line layer is a ColorScaleLineRenderer, so line fills are drawn as
 * colour-scale bands. Bars use the standard renderer; only bar and line layers are drawn.
 */
public class ColorScaleRenderer extends CombinedChartRenderer {
    public ColorScaleRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * Called by the chart whenever it gets new data, in the chart's draw order.
     */
    @Override
    public void createRenderers() {
        mRenderers.clear();

        CombinedChart chart = (CombinedChart) mChart.get();
        if (chart == null)
            return;

        for (CombinedChart.DrawOrder order : chart.getDrawOrder()) {
            switch (order) {
                case BAR:
                    if (chart.getBarData() != null)
                        mRenderers.add(new BarChartRenderer(chart, mAnimator, mViewPortHandler));
                    break;
                case LINE:
                    if (chart.getLineData() != null)
                        mRenderers.add(new ColorScaleLineRenderer(chart, mAnimator, mViewPortHandler));
                    break;
                default:
                    break;
            }
        }
    }
}
