// Stand-in for MPAndroidChart 3.0.x's Description (com.github.PhilJay:MPAndroidChart is not served here).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
