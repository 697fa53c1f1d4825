// Stand-in for Baidu Map SDK com.baidu.mapapi.utils.DistanceUtil (not served).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {

    /** Great-circle distance in metres; -1 when a point is missing. */
    public static double getDistance(LatLng p1, LatLng p2) {
        if (p1 == null || p2 == null) {
            return -1;
        }
        double lat1 = Math.toRadians(p1.latitude), lat2 = Math.toRadians(p2.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(p2.longitude - p1.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(a));
    }
}
