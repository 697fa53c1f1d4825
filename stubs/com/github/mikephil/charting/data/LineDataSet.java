// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): LineDataSet.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private int mCircleColorHole = Color.WHITE;
    private float mCircleRadius = 4f;
    /**
     * A width that is never set is 1 here, unlike the library, whose default is 2.5 dp.
     */
    private float mLineWidth = 1f;
    private boolean mDrawStepped;
    private boolean mHighlightEnabled = true;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    @Override
    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleColorHole(int color) {
        mCircleColorHole = color;
    }

    @Override
    public int getCircleColorHole() {
        return mCircleColorHole;
    }

    /** Radius in dp. */
    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        // This stub stores the width as given, unlike the library, which clamps it to 0.2 to 10 dp
        // and converts it to pixels.
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawStepped(boolean enabled) {
        mDrawStepped = enabled;
    }

    @Override
    public boolean isDrawSteppedEnabled() {
        return mDrawStepped;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    /** Fill below the line; this stand-in draws no fill, as the code never turns it on. */
    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }
}
