/*
 * Reads device details from android.os.Build and delegates the device identifier to the common
 * library's CommonUtil.
 */
package com.calnoren.saas.commons;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtil {

    /**
     * 品牌 型号
     */
    public static String getBrandModel() {
        // Brand and model are joined by a single space.
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getSDKVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备唯一标识
     */
    public static String getMobileUUID(Context context) {
        return com.calnoren.common.utils.CommonUtil.getAppUniqueUUID();
    }
}
