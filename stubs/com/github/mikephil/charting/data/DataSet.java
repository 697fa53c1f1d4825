// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): DataSet, the entries of one series and its colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected List<T> mValues;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private boolean mDrawValues = true;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
