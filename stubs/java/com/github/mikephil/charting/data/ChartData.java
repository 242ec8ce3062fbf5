// Stand-in for MPAndroidChart 3.0.x's ChartData (com.github.PhilJay:MPAndroidChart is not served here):
// the data sets of one chart layer.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> mDataSets = new ArrayList<>();

    public ChartData(List<T> dataSets) {
        for (T dataSet : dataSets)
            addDataSet(dataSet);
    }

    // A null data set is left out, as the library does.
    public void addDataSet(T dataSet) {
        if (dataSet != null)
            mDataSets.add(dataSet);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (T dataSet : mDataSets)
            count += dataSet.getEntryCount();
        return count;
    }
}
