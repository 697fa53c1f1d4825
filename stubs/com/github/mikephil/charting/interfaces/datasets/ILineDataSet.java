// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): ILineDataSet.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {

    float getLineWidth();

    float getCircleRadius();

    int getCircleColor();

    int getCircleColorHole();

    boolean isDrawSteppedEnabled();

    boolean isHighlightEnabled();
}
