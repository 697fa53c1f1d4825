// Stand-in for the old Aliyun SLS Android SDK com.aliyun.sls.android.sdk.result.PostLogResult (not served).
package com.aliyun.sls.android.sdk.result;

public class PostLogResult {
}
