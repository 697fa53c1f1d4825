/*
 * Callback contract for message-service requests; it matches Result except that parsed responses
 * arrive as MsgResultRsp.
 */
package com.calnoren.saas.commons.okhttp;

import com.calnoren.saas.commons.MsgResultRsp;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 消息接口请求回调
 */
public interface MsgResult {

    void onBefore(Request request);

    void onFailure(Call call, Exception e);

    void onAfter();

    void inProgress(float progress);

    void onResponse(MsgResultRsp msg);

    void onResponse(String msg);
}
