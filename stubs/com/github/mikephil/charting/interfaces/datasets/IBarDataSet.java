// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): IBarDataSet.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {

    float getBarSpace();

    int getHighLightColor();
}
