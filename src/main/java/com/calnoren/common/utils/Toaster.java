/*
 * Shows Toasts with a short or given duration, always built from the application context rather
 * than the context passed in.
 */
package com.calnoren.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示Toast
 */
public class Toaster {

    public static void showNoticeToast(Context context, String msg) {
        showNoticeToast(context, Toast.LENGTH_SHORT, msg);
    }

    public static void showNoticeToast(Context context, int duration, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
