// Stand-in for Baidu Map SDK com.baidu.mapapi.map.MapStatusUpdate (not served): a change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    private final LatLng mTarget;
    private final Float mZoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    MapStatus apply(MapStatus current) {
        return new MapStatus(mTarget != null ? mTarget : current.target, mZoom != null ? mZoom : current.zoom);
    }
}
