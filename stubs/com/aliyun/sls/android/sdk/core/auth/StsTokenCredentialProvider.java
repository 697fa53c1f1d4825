// Stand-in for the old Aliyun SLS Android SDK com.aliyun.sls.android.sdk.core.auth.StsTokenCredentialProvider (not served): the STS credentials.
package com.aliyun.sls.android.sdk.core.auth;

public class StsTokenCredentialProvider {

    private final String mAccessKeyId;
    private final String mAccessKeySecret;
    private final String mSecurityToken;

    public StsTokenCredentialProvider(String accessKeyId, String accessKeySecret, String securityToken) {
        mAccessKeyId = accessKeyId;
        mAccessKeySecret = accessKeySecret;
        mSecurityToken = securityToken;
    }
}
