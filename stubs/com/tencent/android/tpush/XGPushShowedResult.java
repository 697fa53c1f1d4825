// Stand-in for Tencent XG push com.tencent.android.tpush.XGPushShowedResult (not served): a notification that was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private final String mCustomContent;

    XGPushShowedResult(String customContent) {
        mCustomContent = customContent;
    }

    public String getCustomContent() {
        return mCustomContent;
    }
}
