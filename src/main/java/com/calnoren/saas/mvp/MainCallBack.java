/*
 * Adapts AbstractResult to a two-stage callback. Failures go to onError. Each response goes first
 * to the optional onAyncResponse hook and then to onResponseBack.
 */
package com.calnoren.saas.mvp;

import android.content.Context;

import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.AbstractResult;

import okhttp3.Call;

/**
 * 接口请求回调: 失败转 onError, 成功时先 onAyncResponse 再 onResponseBack
 */
public abstract class MainCallBack extends AbstractResult {

    public MainCallBack() {
        // The no-argument constructor passes a null context to AbstractResult.
        super(null);
    }

    public MainCallBack(Context context) {
        super(context);
    }

    @Override
    public void onFailure(Call call, Exception e) {
        onError(call, e);
    }

    @Override
    public void onResponse(ResultRsp rsp) {
        // onAyncResponse is called directly before onResponseBack within the same call, so data it
        // prepares is ready when onResponseBack runs.
        onAyncResponse(rsp);
        onResponseBack(rsp);
    }

    /**
     * 处理返回数据(在 onResponseBack 之前)
     */
    public void onAyncResponse(ResultRsp rsp) {
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponseBack(ResultRsp rsp);
}
