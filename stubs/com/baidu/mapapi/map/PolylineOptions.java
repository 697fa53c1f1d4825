// Stand-in for Baidu Map SDK com.baidu.mapapi.map.PolylineOptions (not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * With nothing set, a line is opaque black and 5 pixels wide.
 */
public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> mPoints;
    private int mColor = 0xFF000000;
    private int mWidth = 5;
    private boolean mDottedLine;

    public PolylineOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    /** Width in pixels. */
    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions dottedLine(boolean dottedLine) {
        mDottedLine = dottedLine;
        return this;
    }

    @Override
    Overlay getOverlay() {
        return new Polyline(mPoints, mColor, mWidth, mDottedLine);
    }
}
