// Stand-in for Baidu Trace SDK com.baidu.trace.LBSTraceClient (not served).
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.model.OnCustomAttributeListener;
import com.baidu.trace.model.OnTraceListener;

/**
 * There is no trace service here: starting and stopping the trace and the gathering succeed locally (status 0,
 * on the main thread); nothing is uploaded.
 */
public class LBSTraceClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mGatherInterval = 5;
    private int mPackInterval = 30;
    private OnCustomAttributeListener mCustomAttributeListener;
    private boolean mGathering;

    public LBSTraceClient(Context context) {
    }

    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    /** Seconds between fixes and between uploads. */
    public boolean setInterval(int gatherInterval, int packInterval) {
        mGatherInterval = gatherInterval;
        mPackInterval = packInterval;
        return true;
    }

    public void setOnCustomAttributeListener(OnCustomAttributeListener listener) {
        mCustomAttributeListener = listener;
    }

    public void startTrace(Trace trace, final OnTraceListener listener) {
        mHandler.post(() -> listener.onStartTraceCallback(0, "成功"));
    }

    public void startGather(final OnTraceListener listener) {
        mGathering = true;
        mHandler.post(() -> listener.onStartGatherCallback(0, "成功"));
    }

    public void stopTrace(Trace trace, final OnTraceListener listener) {
        mGathering = false;
        mHandler.post(() -> listener.onStopTraceCallback(0, "成功"));
    }
}
