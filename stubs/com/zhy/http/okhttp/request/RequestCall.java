// Stand-in for the com.zhy okhttputils library (not served by any registry): only the members this app calls.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 一个已构建好的请求：execute() 同步发送并返回响应；execute(callback) 异步发送，
 * 上传进度经 inProgress 回调。
 */
public class RequestCall {

    private final Request mRequest;

    public RequestCall(Request request) {
        mRequest = request;
    }

    public Response execute() throws IOException {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(mRequest).execute();
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final int id = 0;
        // A null callback fails here with a NullPointerException, while okhttputils puts its
        // default callback in its place.
        utils.runOnMain(() -> callback.onBefore(mRequest, id));
        // This stub wraps every request body to count upload progress, string bodies too, while
        // okhttputils reports inProgress only for form and file posts.
        Request request = mRequest.newBuilder()
                .method(mRequest.method(), new CountingBody(mRequest.body(), utils, callback, id))
                .build();
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                utils.runOnMain(() -> {
                    callback.onError(call, e, id);
                    callback.onAfter(id);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        onFailure(call, new IOException("Canceled!"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        onFailure(call, new IOException("request failed , reponse's code is : " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    utils.runOnMain(() -> {
                        callback.onResponse(result, id);
                        callback.onAfter(id);
                    });
                } catch (Exception e) {
                    utils.runOnMain(() -> {
                        callback.onError(call, e, id);
                        callback.onAfter(id);
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    /** 写出请求体时统计已写的字节，回调上传进度。 */
    private static class CountingBody extends RequestBody {
        private final RequestBody mDelegate;
        private final OkHttpUtils mUtils;
        private final Callback<?> mCallback;
        private final int mId;

        CountingBody(RequestBody delegate, OkHttpUtils utils, Callback<?> callback, int id) {
            mDelegate = delegate;
            mUtils = utils;
            mCallback = callback;
            mId = id;
        }

        @Override
        public MediaType contentType() {
            return mDelegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mDelegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long mWritten = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    mWritten += byteCount;
                    final float progress = total > 0 ? mWritten * 1f / total : 0f;
                    mUtils.runOnMain(() -> mCallback.inProgress(progress, total, mId));
                }
            });
            mDelegate.writeTo(counting);
            counting.flush();
        }
    }
}
