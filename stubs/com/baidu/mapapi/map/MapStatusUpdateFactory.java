// Stand-in for Baidu Map SDK com.baidu.mapapi.map.MapStatusUpdateFactory (not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Updates carry only a target and an optional zoom; for bounds, the tighter of the two axis fits
 * wins.
 */
public final class MapStatusUpdateFactory {

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, null);
    }

    public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
        return new MapStatusUpdate(mapStatus.target, mapStatus.zoom);
    }

    /**
     * Centres the bounds, zoomed so they fit width x height pixels (256-pixel tiles, zoom 3..21).
     */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
        double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
        double zoomX = Math.log(width * 360.0 / (lngSpan * 256)) / Math.log(2);
        double zoomY = Math.log(height * 180.0 / (latSpan * 256)) / Math.log(2);
        float zoom = (float) Math.max(3, Math.min(21, Math.min(zoomX, zoomY)));
        return new MapStatusUpdate(bounds.getCenter(), zoom);
    }
}
