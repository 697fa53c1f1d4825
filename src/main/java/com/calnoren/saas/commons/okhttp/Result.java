/*
 * Callback contract for API requests, with hooks before the call, on failure, on progress, after
 * completion, and for a parsed ResultRsp or the raw JSON text.
 */
package com.calnoren.saas.commons.okhttp;

import com.calnoren.saas.commons.ResultRsp;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 接口请求回调
 */
public interface Result {

    void onBefore(Request request);

    void onFailure(Call call, Exception e);

    void onAfter();

    void inProgress(float progress);

    void onResponse(ResultRsp rsp);

    void onResponse(String json);
}
