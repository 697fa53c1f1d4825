// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): ViewPortHandler, the content area of a chart.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    public void setContentRect(RectF rect) {
        mContentRect.set(rect);
    }

    public RectF getContentRect() {
        return mContentRect;
    }
}
