// Stand-in for MPAndroidChart 3.0.x's DataSet (com.github.PhilJay:MPAndroidChart is not served here):
// keeps the entries and the colours it is given.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> mValues;
    private List<Integer> mColors = new ArrayList<>(List.of(Color.BLACK));
    private boolean mDrawValues = true;

    /**
     * The label is not kept in this stub, unlike the library, where the data set stores it and
     * getLabel returns it.
     */
    public DataSet(List<T> values, String label) {
        mValues = values;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public int getColor() {
        return mColors.get(0);
    }

    public void setColor(int color) {
        mColors = new ArrayList<>(List.of(color));
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }
}
