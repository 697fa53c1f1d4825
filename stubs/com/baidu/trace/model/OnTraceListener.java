// Stand-in for Baidu Trace SDK com.baidu.trace.model.OnTraceListener (not served).
package com.baidu.trace.model;

public interface OnTraceListener {

    void onBindServiceCallback(int status, String message);

    void onStartTraceCallback(int status, String message);

    void onStopTraceCallback(int status, String message);

    void onStartGatherCallback(int status, String message);

    void onStopGatherCallback(int status, String message);

    void onPushCallback(byte messageType, PushMessage pushMessage);

    void onInitBOSCallback(int status, String message);
}
