// Stand-in for Tencent XG push com.tencent.android.tpush.XGPushTextMessage (not served): a pass-through message.
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String mCustomContent;

    XGPushTextMessage(String customContent) {
        mCustomContent = customContent;
    }

    public String getCustomContent() {
        return mCustomContent;
    }
}
