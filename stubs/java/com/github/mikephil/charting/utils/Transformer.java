// Stand-in for MPAndroidChart 3.0.x's Transformer (com.github.PhilJay:MPAndroidChart is not served here).
// The stand-in does not scale: values are drawn as pixels, unchanged.
package com.github.mikephil.charting.utils;

import android.graphics.Path;

public class Transformer {
    public Transformer(ViewPortHandler viewPortHandler) {
    }

    public void pathValueToPixel(Path path) {
    }
}
