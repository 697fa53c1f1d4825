// Stand-in for Baidu Map SDK com.baidu.mapapi.map.PolygonOptions (not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * The built Overlay keeps neither the points nor the fill colour.
 */
public final class PolygonOptions extends OverlayOptions {

    private List<LatLng> mPoints;
    private int mFillColor;

    public PolygonOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    @Override
    Overlay getOverlay() {
        return new Overlay();
    }
}
