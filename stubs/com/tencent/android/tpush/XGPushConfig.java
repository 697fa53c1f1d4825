// Stand-in for Tencent XG push com.tencent.android.tpush.XGPushConfig (not served): settings and the device token, kept in SharedPreferences "XGPushConfig".
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

    static final String KEY_ACCESS_ID = "access_id";
    static final String KEY_ACCOUNT = "account";
    static final String KEY_TOKEN = "token";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("XGPushConfig", Context.MODE_PRIVATE);
    }

    public static void setAccessId(Context context, long accessId) {
        prefs(context).edit().putLong(KEY_ACCESS_ID, accessId).apply();
    }

    public static void setAccessKey(Context context, String accessKey) {
        prefs(context).edit().putString("access_key", accessKey).apply();
    }

    public static void enableDebug(Context context, boolean debugMode) {
        prefs(context).edit().putBoolean("debug", debugMode).apply();
    }

    /** The token of the last registration, or "0" before any. */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, "0");
    }
}
