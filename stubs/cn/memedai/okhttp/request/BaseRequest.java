// Stand-in for the cn.memedai OkGo-style HTTP library (not served by any registry): only the members this app calls.
package cn.memedai.okhttp.request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.memedai.cache.CacheManager;
import cn.memedai.okhttp.OkGo;
import cn.memedai.okhttp.cache.CacheMode;
import cn.memedai.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 请求的公共部分：tag、缓存方式与 key、参数；execute 异步发送并按 StringCallback 的约定回调。
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {

    private static final String CACHE_PREFIX = "okgo_cache_";

    protected final String url;
    protected Object tag;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;
    protected String cacheKey;
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    /** 默认以 url 为缓存 key */
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    /**
     * 添加参数，值为 null 的跳过。isReplace 为 true 时替换同名参数，否则追加为同名的多个值。
     */
    public R params(Map<String, ?> values, boolean isReplace) {
        if (values == null) {
            return self();
        }
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            List<String> list = params.get(entry.getKey());
            if (list == null || isReplace) {
                list = new ArrayList<>();
                params.put(entry.getKey(), list);
            }
            list.add(String.valueOf(entry.getValue()));
        }
        return self();
    }

    protected abstract RequestBody generateRequestBody();

    public void execute(final StringCallback callback) {
        final OkGo okGo = OkGo.getInstance();
        if (!okGo.isNetworkAvailable()) {
            okGo.runOnMain(() -> callback.onNetworkUnavailable(this));
            return;
        }
        okGo.runOnMain(() -> callback.onPreExecute(this));

        final String key = CACHE_PREFIX + (cacheKey != null ? cacheKey : url);
        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            final Object cache = CacheManager.getInstance().load(key);
            if (cache instanceof String) {
                okGo.runOnMain(() -> callback.onCacheSuccess((String) cache, null));
            }
        }

        Request.Builder builder = new Request.Builder().url(url).post(generateRequestBody());
        for (Map.Entry<String, String> header : okGo.getCommonHeaders().entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (tag != null) {
            builder.tag(tag);
        }
        okGo.getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            private int mRetried = 0;

            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                if (mRetried < okGo.getRetryCount()) {
                    mRetried++;
                    call.clone().enqueue(this);
                    return;
                }
                deliverError(okGo, callback, call, null, e, true, key);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (call.isCanceled()) {
                    response.close();
                    return;
                }
                try {
                    if (!response.isSuccessful()) {
                        deliverError(okGo, callback, call, response,
                                new IllegalStateException("服务器响应码:" + response.code()), false, key);
                        return;
                    }
                    final String body = response.body() == null ? null : response.body().string();
                    if (cacheMode != CacheMode.NO_CACHE && body != null) {
                        CacheManager.getInstance().save(key, body);
                    }
                    okGo.runOnMain(() -> {
                        callback.onSuccess(body, call, response);
                        callback.onPostExecute(body, null);
                    });
                } catch (IOException e) {
                    deliverError(okGo, callback, call, response, e, true, key);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(OkGo okGo, StringCallback callback, Call call, Response response,
            Exception e, boolean parseError, String key) {
        final Object cache = cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE
                ? CacheManager.getInstance().load(key) : null;
        okGo.runOnMain(() -> {
            if (parseError) {
                callback.parseError(call, e);
            }
            if (cache instanceof String) {
                callback.onCacheSuccess((String) cache, call);
                callback.onPostExecute((String) cache, null);
            } else {
                callback.onError(call, response, e);
                callback.onPostExecute(null, e);
            }
        });
    }
}
