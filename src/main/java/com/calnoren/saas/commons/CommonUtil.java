/*
 * The comparison is exact, so only a fix of exactly (0, 0) counts, not values near it.
 */
package com.calnoren.saas.commons;

/**
 * 公共判断
 */
public class CommonUtil {

    /**
     * 经纬度是否为(0,0)
     */
    public static boolean isZeroPoint(double latitude, double longitude) {
        return latitude == 0 && longitude == 0;
    }
}
