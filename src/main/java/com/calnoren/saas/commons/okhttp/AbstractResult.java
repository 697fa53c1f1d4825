/*
 * Base callback for HTTP requests that supplies default behaviour. Before a request it warns with
 * a toast when the device has no network, and on failure it logs and shows a toast. Every other
 * callback does nothing, so subclasses override only what they need.
 */
package com.calnoren.saas.commons.okhttp;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 接口请求回调: 开始时检查网络, 失败时提示
 */
public abstract class AbstractResult implements Result {

    private final static String TAG = "AbstractResult";
    /**
     * May be null; a null context suppresses both toasts, but logging still happens.
     */
    protected Context context;

    public AbstractResult(Context context) {
        this.context = context;
    }

    /**
     * 服务请求开始
     */
    @Override
    public void onBefore(Request request) {
        // Only a warning is shown; nothing here stops the request. Any exception from the network
        // check is logged instead of reaching the caller.
        try {
            if (context != null && !Utils.checkNetWork(context)) {
                ToastUtils.showShort(R.string.msg_net_iserr);
            }
        } catch (Exception e) {
            Log.e(TAG, "onbefore = " + e.getMessage());
        }
    }

    /**
     * 服务请求失败
     */
    @Override
    public void onFailure(Call call, Exception e) {
        // The log line is written even when context is null.
        Log.e(TAG, "onFailure = " + Utils.getMessageByException(e));
        if (context != null) {
            ToastUtils.showShort(R.string.msg_request_iserr);
        }
    }

    /**
     * 服务请求完成
     */
    @Override
    public void onAfter() {
    }

    //正在请求
    @Override
    public void inProgress(float progress) {
    }

    /**
     * 服务请求成功
     */
    @Override
    public void onResponse(ResultRsp rsp) {
    }

    /**
     * 服务请求成功(返回原始json)
     */
    @Override
    public void onResponse(String json) {
    }
}
