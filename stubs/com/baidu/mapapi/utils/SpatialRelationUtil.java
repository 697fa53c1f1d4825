// Stand-in for Baidu Map SDK com.baidu.mapapi.utils.SpatialRelationUtil (not served).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {

    /** Ray casting; a point on an edge counts as inside. */
    public static boolean isPolygonContainsPoint(List<LatLng> polygon, LatLng point) {
        if (polygon == null || point == null || polygon.size() < 3) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i), b = polygon.get(j);
            double cross = (b.longitude - a.longitude) * (point.latitude - a.latitude)
                    - (b.latitude - a.latitude) * (point.longitude - a.longitude);
            if (cross == 0 && Math.min(a.longitude, b.longitude) <= point.longitude && point.longitude <= Math.max(a.longitude, b.longitude)
                    && Math.min(a.latitude, b.latitude) <= point.latitude && point.latitude <= Math.max(a.latitude, b.latitude)) {
                return true;
            }
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
