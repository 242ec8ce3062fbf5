// Stand-in for MPAndroidChart 3.0.x's BarLineScatterCandleBubbleRenderer (com.github.PhilJay:MPAndroidChart
// is not served here): holds XBounds, the range of entry indices to draw.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineScatterCandleBubbleRenderer extends DataRenderer {
    public BarLineScatterCandleBubbleRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
    }

    protected static class XBounds {
        public int min;
        public int max;
        public int range;

        public XBounds(int min, int max) {
            this.min = min;
            this.max = max;
            this.range = max - min;
        }
    }
}
