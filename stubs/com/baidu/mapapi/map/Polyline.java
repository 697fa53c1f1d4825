// Stand-in for Baidu Map SDK com.baidu.mapapi.map.Polyline (not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the points; only the dotted flag can be read back.
 */
public class Polyline extends Overlay {

    private final List<LatLng> mPoints;
    private int mColor;
    private final int mWidth;
    private boolean mDottedLine;

    Polyline(List<LatLng> points, int color, int width, boolean dottedLine) {
        mPoints = new ArrayList<>(points);
        mColor = color;
        mWidth = width;
        mDottedLine = dottedLine;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setDottedLine(boolean dottedLine) {
        mDottedLine = dottedLine;
    }

    public boolean isDottedLine() {
        return mDottedLine;
    }
}
