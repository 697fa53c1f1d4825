/*
 * Thin wrappers over android.util.Log at the debug, info and error levels; the one-argument forms
 * use the static tag.
 */
package com.calnoren.saas.commons;

/**
 * 控制台日志
 */
public class LogUtils {

    /**
     * The tag is public and mutable, so a change applies to every later one-argument call.
     */
    public static String tag = "calnoren";

    public static void d(String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
