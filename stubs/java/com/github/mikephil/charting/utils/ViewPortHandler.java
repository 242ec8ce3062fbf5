// Stand-in for MPAndroidChart 3.0.x's ViewPortHandler (com.github.PhilJay:MPAndroidChart is not served here).
// The stand-in has no zoom or pan, so there is nothing to hold; it is passed to renderers as in the library.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
