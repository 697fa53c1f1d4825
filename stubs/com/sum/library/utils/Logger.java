// Stand-in for the com.sum.library utility classes (not served by any registry): only the members this app calls.
package com.sum.library.utils;

import android.util.Log;

/**
 * 写到 Logcat 的简单日志，标签固定为 "Logger"。
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
