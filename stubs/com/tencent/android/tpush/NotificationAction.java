// Stand-in for Tencent XG push com.tencent.android.tpush.NotificationAction (not served).
package com.tencent.android.tpush;

public enum NotificationAction {
    clicked(0);

    private final int mType;

    NotificationAction(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
