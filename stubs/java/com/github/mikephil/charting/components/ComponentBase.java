// Stand-in for MPAndroidChart 3.0.x's ComponentBase (com.github.PhilJay:MPAndroidChart is not served here):
// the enabled flag shared by axes, legend and description.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean mEnabled = true;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
