// Stand-in for Tencent XG push com.tencent.android.tpush.XGPushClickedResult (not served): a notification action.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final long mActionType;
    private final String mCustomContent;

    XGPushClickedResult(long actionType, String customContent) {
        mActionType = actionType;
        mCustomContent = customContent;
    }

    public long getActionType() {
        return mActionType;
    }

    public String getCustomContent() {
        return mCustomContent;
    }
}
