// Stand-in for the old Aliyun SLS Android SDK com.aliyun.sls.android.sdk.SLSLog (not served): the SDK's own log lines, handed to callback when enabled.
package com.aliyun.sls.android.sdk;

public class SLSLog {

    public interface LogCallback {
        void log(String tag, String msg);
    }

    private static final String TAG = "SLS-Android-SDK";

    public static LogCallback callback;
    private static boolean sEnabled;

    public static void enableLog() {
        sEnabled = true;
    }

    static void logD(String msg) {
        if (sEnabled && callback != null) {
            callback.log(TAG, msg);
        }
    }
}
