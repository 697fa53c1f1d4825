// Stand-in for Tencent XG push com.tencent.android.tpush.XGPushManager (not served).
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * No push server here; registering succeeds locally with a token made once on this device, and the result also
 * goes to the app's XGPushBaseReceiver as a broadcast.
 */
public class XGPushManager {

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        String token = XGPushConfig.prefs(app).getString(XGPushConfig.KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime() & 0xffffffffL);
            XGPushConfig.prefs(app).edit().putString(XGPushConfig.KEY_TOKEN, token).apply();
        }
        final String result = token;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onSuccess(result, 0);
            }
            app.sendBroadcast(XGPushBaseReceiver.feedback(app, XGPushBaseReceiver.TYPE_REGISTER));
        });
    }

    public static void bindAccount(Context context, String account) {
        XGPushConfig.prefs(context).edit().putString(XGPushConfig.KEY_ACCOUNT, account).apply();
    }

    public static void unregisterPush(Context context) {
        Context app = context.getApplicationContext();
        XGPushConfig.prefs(app).edit().remove(XGPushConfig.KEY_TOKEN).apply();
        app.sendBroadcast(XGPushBaseReceiver.feedback(app, XGPushBaseReceiver.TYPE_UNREGISTER));
    }
}
