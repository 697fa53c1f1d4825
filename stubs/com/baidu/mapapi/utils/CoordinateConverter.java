// Stand-in for Baidu Map SDK com.baidu.mapapi.utils.CoordinateConverter (not served): from BD09LL it converts to GCJ02 (the usual BD09 offset formula).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        BD09LL
    }

    private CoordType mFrom;
    private LatLng mCoord;

    public CoordinateConverter from(CoordType from) {
        mFrom = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        mCoord = coord;
        return this;
    }

    public LatLng convert() {
        if (mCoord == null || mFrom != CoordType.BD09LL) {
            return null;
        }
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = mCoord.longitude - 0.0065, y = mCoord.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }
}
