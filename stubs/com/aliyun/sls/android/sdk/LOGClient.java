// Stand-in for the old Aliyun SLS Android SDK com.aliyun.sls.android.sdk.LOGClient (not served).
package com.aliyun.sls.android.sdk;

import android.content.Context;

import com.aliyun.sls.android.sdk.core.auth.StsTokenCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * There is no log service here: a posted log group is kept in memory as sent (its json goes to SLSLog) and the
 * callback reports success on the client's worker thread; asyncInsertToDB keeps the group in the cache until
 * uploadCacheLog sends it.
 */
public class LOGClient {

    private final String mEndPoint;
    private final StsTokenCredentialProvider mCredentialProvider;
    private final ClientConfiguration mConfiguration;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final List<PostLogRequest> mSent = new ArrayList<>();
    private final List<PostLogRequest> mCache = new ArrayList<>();

    public LOGClient(Context context, String endPoint, StsTokenCredentialProvider credentialProvider, ClientConfiguration conf) {
        mEndPoint = endPoint;
        mCredentialProvider = credentialProvider;
        mConfiguration = conf;
    }

    private void send(PostLogRequest request) {
        synchronized (mSent) {
            mSent.add(request);
        }
        SLSLog.logD("post " + mEndPoint + "/" + request.mProject + "/" + request.mLogStoreName + ": "
                + request.mLogGroup.LogGroupToJsonString());
    }

    public void asyncPostLog(final PostLogRequest request, final CompletedCallback<PostLogRequest, PostLogResult> completedCallback) {
        mExecutor.execute(() -> {
            send(request);
            if (completedCallback != null) {
                completedCallback.onSuccess(request, new PostLogResult());
            }
        });
    }

    public void asyncInsertToDB(final PostLogRequest request, final CompletedCallback<PostLogRequest, PostLogResult> completedCallback) {
        mExecutor.execute(() -> {
            synchronized (mCache) {
                mCache.add(request);
            }
            if (completedCallback != null) {
                completedCallback.onSuccess(request, new PostLogResult());
            }
        });
    }

    /** Sends the cached log groups. */
    public void uploadCacheLog() {
        mExecutor.execute(() -> {
            List<PostLogRequest> cached;
            synchronized (mCache) {
                cached = new ArrayList<>(mCache);
                mCache.clear();
            }
            for (PostLogRequest request : cached) {
                send(request);
            }
        });
    }
}
