// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): BarEntry.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }

    public BarEntry(float val, int xIndex, Object data) {
        super(val, xIndex, data);
    }
}
