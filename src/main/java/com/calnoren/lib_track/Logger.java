/*
 * Sends info-level messages to the Android log under the fixed tag "track".
 */
package com.calnoren.lib_track;

import android.util.Log;

class Logger {

    public static final String TAG = "track";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

}
