/*
 * Default base for request callbacks built around a Context. onBefore shows a toast when the
 * network check fails, and onFailure shows a generic error toast only if a context was given. Both
 * catch and log their own exceptions. The remaining hooks, onAfter, inProgress and both onResponse
 * overloads, do nothing until a subclass overrides them.
 */
package com.calnoren.saas.commons.okhttp;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MsgResultRsp;
import com.calnoren.saas.commons.Utils;

import okhttp3.Call;
import okhttp3.Request;

public abstract class MsgAbstractResult implements MsgResult {

    private final static String TAG = "MsgAbstractResult";
    private Context context;

    /**
     * 服务请求开始
     *
     * @param request
     */
    public void onBefore(Request request) {
        try {
            // Any exception from the check is caught below, so it never stops the request.
            if (!Utils.checkNetWork(context)) {
                ToastUtils.showShort(R.string.msg_net_iserr);
            }
        } catch (Exception e) {
            Log.e(TAG, "onbefore = " + e.getMessage());
        }

    }

    /**
     * 服务请求失败
     *
     * @param call
     * @param e
     */
    public void onFailure(Call call, Exception e) {
        try {
            // With a null context, a failure is silent.
            if (context != null) {
                ToastUtils.showShort(R.string.msg_request_iserr);
            }
        } catch (Exception e2) {
            Log.e(TAG, "onFailure error = " + e2.getMessage());
        }

    }


    /**
     * 服务请求完成
     */
    public void onAfter() {
    }

    //正在请求
    public void inProgress(float progress) {
    }

    /**
     * 服务请求成功
     *
     * @param msg
     */
    public void onResponse(MsgResultRsp msg) {
    }

    /**
     * 服务请求成功
     *
     * @param msg
     */
    public void onResponse(String msg) {

    }

    /**
     * The context may be null. onFailure then shows nothing, and onBefore still calls the network
     * check with that null context.
     */
    public MsgAbstractResult(Context context) {
        this.context = context;
    }
}
