/*
 * Requests fine and coarse location together through utilcode's PermissionUtils. On a grant, the
 * optional listener receives the granted list; on a denial, the user only sees a toast.
 */
package com.calnoren.saas.commons;

import android.Manifest;
import android.content.Context;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.List;

/**
 * 权限申请
 */
public class PermissionManager {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public interface OnGrantedListener {
        void onGranted(List<String> permissions);
    }

    /**
     * 申请定位权限, 拒绝时提示
     */
    public static void checkAccessLocation(Context context) {
        // With no listener, a grant produces no callback.
        checkAccessLocationAndHandler(context, null);
    }

    /**
     * 申请定位权限, 允许后回调
     */
    public static void checkAccessLocationAndHandler(Context context, OnGrantedListener listener) {
        PermissionUtils.permission(LOCATION).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                if (listener != null) {
                    listener.onGranted(granted);
                }
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                // Temporary and permanent denials both end here with the same message, and no
                // listener is called.
                ToastUtils.showShort("未获得定位权限, 请在设置中允许");
            }
        }).request();
    }
}
