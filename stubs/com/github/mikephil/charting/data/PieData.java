// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): PieData, x labels name the slices.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, toList(dataSet));
    }
}
