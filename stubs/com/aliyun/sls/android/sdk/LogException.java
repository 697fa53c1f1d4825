// Stand-in for the old Aliyun SLS Android SDK com.aliyun.sls.android.sdk.LogException (not served).
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {

    private final String mErrorCode;
    /** HTTP status of the failed request. */
    public int responseCode;

    public LogException(String errorCode, String message, int responseCode) {
        super(message);
        mErrorCode = errorCode;
        this.responseCode = responseCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
