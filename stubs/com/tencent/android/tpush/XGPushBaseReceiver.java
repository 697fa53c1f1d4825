// Stand-in for Tencent XG push com.tencent.android.tpush.XGPushBaseReceiver (not served).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Turns the push broadcasts into the callbacks. Actions: FEEDBACK (extra "type": register/unregister result of
 * XGPushManager) and PUSH_MESSAGE (extras "custom_content", "kind": text, showed or clicked) - the latter is how
 * a pushed message reaches the app without a server.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    static final int TYPE_REGISTER = 1;
    static final int TYPE_UNREGISTER = 2;

    static Intent feedback(Context context, int type) {
        return new Intent(ACTION_FEEDBACK).setPackage(context.getPackageName()).putExtra("type", type);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both feedback branches pass errorCode 0, unlike the XG SDK, which passes a nonzero code
        // when registering or unregistering fails.
        if (ACTION_FEEDBACK.equals(intent.getAction())) {
            int type = intent.getIntExtra("type", 0);
            if (type == TYPE_REGISTER) {
                SharedPreferences sp = XGPushConfig.prefs(context);
                onRegisterResult(context, 0, new XGPushRegisterResult(sp.getLong(XGPushConfig.KEY_ACCESS_ID, 0),
                        sp.getString(XGPushConfig.KEY_ACCOUNT, ""), XGPushConfig.getToken(context)));
            } else if (type == TYPE_UNREGISTER) {
                onUnregisterResult(context, 0);
            }
        } else if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            String content = intent.getStringExtra("custom_content");
            String kind = intent.getStringExtra("kind");
            if ("showed".equals(kind)) {
                onNotificationShowedResult(context, new XGPushShowedResult(content));
            } else if ("clicked".equals(kind)) {
                onNotificationClickedResult(context, new XGPushClickedResult(NotificationAction.clicked.getType(), content));
            } else {
                onTextMessage(context, new XGPushTextMessage(content));
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    /**
     * This stub never calls this callback or the other attribute, account and tag-query callbacks
     * below, unlike the XG SDK, which reports those operation results through them.
     */
    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attributeName);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attributeName);

    public abstract void onSetAccountResult(Context context, int errorCode, String accountName);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String accountName);

    public abstract void onQueryTagsResult(Context context, int errorCode, String message, String category);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult message);
}
