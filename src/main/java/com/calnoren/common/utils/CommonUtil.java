/*
 * Small helpers: random 32-character hex ids, an app id that is generated once and kept in SPUtils
 * preferences, a check for the (0,0) coordinate, and connectivity checks built on the active
 * network from ConnectivityManager.
 */
package com.calnoren.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

import java.util.UUID;

/**
 * 通用工具类
 */
public class CommonUtil {

    private static final String KEY_APP_UNIQUE_UUID = "app_unique_uuid";

    /**
     * 随机UUID（不带-）
     */
    public static String getRandomUUID() {
        // UUID.toString gives 36 characters with four hyphens; removing them leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * app唯一标识：第一次生成后保存，之后一直不变
     */
    public static synchronized String getAppUniqueUUID() {
        String uuid = SPUtils.getInstance().getString(KEY_APP_UNIQUE_UUID);
        // TextUtils.isEmpty covers both null and "", so a missing key leads to generating and
        // persisting a new id.
        if (TextUtils.isEmpty(uuid)) {
            uuid = getRandomUUID();
            SPUtils.getInstance().put(KEY_APP_UNIQUE_UUID, uuid);
        }
        return uuid;
    }

    /**
     * 经纬度是否为(0,0)
     */
    public static boolean isZeroPoint(double latitude, double longitude) {
        // Exact comparison: only exactly 0.0, 0.0 counts, while 0.000001, 0 does not.
        return latitude == 0 && longitude == 0;
    }

    /**
     * 是否有可用网络
     */
    public static boolean checkNetWork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络是否wifi
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give null, which makes
        // checkNetWork and isWifi return false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
