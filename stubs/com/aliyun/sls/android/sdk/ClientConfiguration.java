// Stand-in for the old Aliyun SLS Android SDK com.aliyun.sls.android.sdk.ClientConfiguration (not served): the client settings.
package com.aliyun.sls.android.sdk;

/**
 * These settings are only stored here and nothing reads them, unlike the SLS SDK, whose LOGClient
 * applies the timeouts and the retry count.
 */
public class ClientConfiguration {

    public enum NetworkPolicy {
        WWAN_OR_WIFI
    }

    private int mConnectionTimeout = 15 * 1000;
    private int mSocketTimeout = 15 * 1000;
    private int mMaxConcurrentRequest = 5;
    private int mMaxErrorRetry = 2;
    private boolean mCachable;
    private NetworkPolicy mConnectType = NetworkPolicy.WWAN_OR_WIFI;
    private int mMergeMaxCacheNum = 1000;
    private long mCacheLogScanTime = 30 * 1000L;

    public void setConnectionTimeout(int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        mSocketTimeout = socketTimeout;
    }

    public void setMaxConcurrentRequest(int maxConcurrentRequest) {
        mMaxConcurrentRequest = maxConcurrentRequest;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        mMaxErrorRetry = maxErrorRetry;
    }

    public void setCachable(boolean cachable) {
        mCachable = cachable;
    }

    public void setConnectType(NetworkPolicy connectType) {
        mConnectType = connectType;
    }

    public void setMergeMaxCacheNum(int mergeMaxCacheNum) {
        mMergeMaxCacheNum = mergeMaxCacheNum;
    }

    public void setCacheLogScanTime(long cacheLogScanTime) {
        mCacheLogScanTime = cacheLogScanTime;
    }
}
