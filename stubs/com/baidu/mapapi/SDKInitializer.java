// Stand-in for Baidu Map SDK com.baidu.mapapi.SDKInitializer (not served): keeps the settings; there is no map engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static boolean sAgreePrivacy;
    private static CoordType sCoordType = CoordType.BD09LL;

    public static void setAgreePrivacy(Context context, boolean agree) {
        sAgreePrivacy = agree;
    }

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType coordType) {
        sCoordType = coordType;
    }
}
