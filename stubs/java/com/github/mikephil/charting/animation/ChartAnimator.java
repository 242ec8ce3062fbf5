// Stand-in for MPAndroidChart 3.0.x's ChartAnimator (com.github.PhilJay:MPAndroidChart is not served here).
// The stand-in does not animate: the phase is always complete.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    public float getPhaseY() {
        return 1f;
    }
}
