// Stand-in for Tencent XG push com.tencent.android.tpush.XGPushRegisterResult (not served).
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final long mAccessId;
    private final String mAccount;
    private final String mToken;

    XGPushRegisterResult(long accessId, String account, String token) {
        mAccessId = accessId;
        mAccount = account;
        mToken = token;
    }

    public long getAccessId() {
        return mAccessId;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [accessId=" + mAccessId + ", account=" + mAccount + ", token=" + mToken + "]";
    }
}
