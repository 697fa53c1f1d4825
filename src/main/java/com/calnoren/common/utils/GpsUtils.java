/*
 * Checks whether location is available through the GPS or network provider, and opens the system
 * location settings screen.
 */
package com.calnoren.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * GPS工具类
 */
public class GpsUtils {

    /**
     * GPS或网络定位是否打开
     */
    public static boolean isOpenGsp(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager is reported as location being off.
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 打开系统定位设置页
     */
    public static void openGsp(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, such as the Application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
