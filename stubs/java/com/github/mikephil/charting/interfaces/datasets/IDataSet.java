// Stand-in for MPAndroidChart 3.0.x's IDataSet (com.github.PhilJay:MPAndroidChart is not served here).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);
}
