// Stand-in for iFlytek MSC com.iflytek.cloud.SpeechError (vendor jar, not served).
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int mErrorCode;
    private final String mDescription;

    public SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
        mDescription = description;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getPlainDescription(boolean containErrorCode) {
        return containErrorCode ? mDescription + ".(错误码:" + mErrorCode + ")" : mDescription;
    }
}
