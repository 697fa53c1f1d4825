// Stand-in for iFlytek MSC com.iflytek.cloud.RecognizerResult (vendor jar, not served): one result in the format asked (json).
package com.iflytek.cloud;

public class RecognizerResult {

    private final String mResultString;

    public RecognizerResult(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
