// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): PieDataSet, one slice per entry.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
