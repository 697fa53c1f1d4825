// Stand-in for Baidu Trace SDK com.baidu.trace.model.PushMessage (not served): a push from the trace service (none come here).
package com.baidu.trace.model;

public class PushMessage {

    private Object mFenceAlarmPushInfo;

    /** Fence alarm of a fence push, null for other pushes. */
    public Object getFenceAlarmPushInfo() {
        return mFenceAlarmPushInfo;
    }
}
