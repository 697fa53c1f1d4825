/*
 * Receives push SDK callbacks and forwards the ones the app acts on to PushMessageDeal. A
 * successful registration builds a PhoneDeviceInfo and posts it to the server. Silent text
 * messages are handed off for command handling, shown notifications are checked for data to
 * refresh, and clicked notifications open the matching screen. Unregister and tag results are only
 * logged, and the account, attribute and tag-query callbacks do nothing. The class keeps no state;
 * the only shared data it reads is the logged-in user cached in AppCache.
 */
package com.calnoren.saas.mvp.message.receiver;

import android.content.Context;

import com.tencent.android.tpush.NotificationAction;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.PhoneDeviceInfo;

/**
 * APP中重写ASDK中的基类即可自定义自己的点击处理行为。
 */
public class MessageReceiver extends XGPushBaseReceiver {

    /**
     * Log tag; PushMessageDeal uses the same string, so output from both classes can be filtered
     * together.
     */
    public static final String TAG = "HomeHelper.TPushReceiver";

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        // An error code of 0 counts as success here and in the other result callbacks; any other
        // value is appended to the logged text.
        String text = "";
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(TAG, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(TAG, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(TAG, text);
    }

    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String attributeName) {
    }


    @Override
    public void onSetAttributeResult(Context context, int errorCode, String attributeName) {
    }

    /**
     * 注册结果
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // Both guards return before logging, so a null context or result leaves no trace in the
        // log.
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "注册成功";
            // Device record for the server; the account starts as the one the SDK reports, and the
            // device type is fixed.
            PhoneDeviceInfo info = new PhoneDeviceInfo();
            info.setToken(message.getToken());
            info.setAccessId(Long.toString(message.getAccessId()));
            info.setAccount(message.getAccount());
            info.setDeviceType(new Byte("0"));

            // When a user is cached with a non-empty username, that username replaces the SDK
            // account, so the server links the token to the app user. With no cached user, or a
            // blank username, the SDK account stays.
            User loginUser = AppCache.getInstance().getUser();
            if (loginUser != null && StringUtils.isNotEmpty(loginUser.getUsername())) {
                info.setAccount(loginUser.getUsername());
            }

            // The server's answer is handled by the callback inside
            // PushMessageDeal.registerDevice; the log line below does not depend on it.
            PushMessageDeal.registerDevice(info);
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(TAG, text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // 接收透传消息
        // 透传自定义消息内容
        PushMessageDeal.onTextMessage(message);
    }

    /**
     * 在通知栏中展示的通知消息被点击时回调该方法
     */
    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        // Only the clicked action type leads to navigation; any other action type reported through
        // this callback is ignored.
        if (message.getActionType() == NotificationAction.clicked.getType()) {
            // 通知在通知栏被点击啦。。。。。
            // APP自己处理点击的相关动作
            PushMessageDeal.onMessageClick(context, message.getCustomContent());
        }
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }
        // 通知在通知栏被展示啦。。。。。
        // APP自己处理通知被展示后的相关动作
        PushMessageDeal.receiveMessage(message);
    }

    @Override
    public void onSetAccountResult(Context context, int errorCode, String accountName) {
    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String accountName) {
    }

    @Override
    public void onQueryTagsResult(Context context, int errorCode, String message, String category) {
    }

}
