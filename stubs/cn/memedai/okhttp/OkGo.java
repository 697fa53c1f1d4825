// Stand-in for the cn.memedai OkGo-style HTTP library (not served by any registry): only the members this app calls.
package cn.memedai.okhttp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import cn.memedai.okhttp.cookie.CookieJarImpl;
import cn.memedai.okhttp.cookie.store.CookieStore;
import cn.memedai.okhttp.cookie.store.MemoryCookieStore;
import cn.memedai.okhttp.request.PostRequest;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * 全局的请求入口：保存 OkHttpClient 的设置、公共请求头、Cookie 与重试次数。
 * 设置改变后，下一次 getOkHttpClient() 按新设置重建客户端。回调经主线程 Handler 分发。
 */
public class OkGo {

    private static OkGo sInstance;
    private static Context sContext;

    private final OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
    private OkHttpClient mClient;
    private CookieJarImpl mCookieJar;
    private final Map<String, String> mCommonHeaders = new LinkedHashMap<>();
    private int mRetryCount = 3;

    private OkGo() {
        mBuilder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        setCookieStore(new MemoryCookieStore());
    }

    /** 必须先调用，用于判断网络是否可用 */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized OkGo getInstance() {
        if (sInstance == null) {
            sInstance = new OkGo();
        }
        return sInstance;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** 取消 tag 相同的所有未完成请求，被取消的请求不再回调 */
    public static void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        OkHttpClient client = getInstance().getOkHttpClient();
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (mClient == null) {
            mClient = mBuilder.build();
        }
        return mClient;
    }

    public CookieJarImpl getCookieJar() {
        return mCookieJar;
    }

    public synchronized OkGo setCookieStore(CookieStore store) {
        mCookieJar = new CookieJarImpl(store);
        mBuilder.cookieJar(mCookieJar);
        mClient = null;
        return this;
    }

    public synchronized OkGo addInterceptor(Interceptor interceptor) {
        mBuilder.addInterceptor(interceptor);
        mClient = null;
        return this;
    }

    /** 同名的公共头以后加的为准 */
    public synchronized OkGo addCommonHeader(String key, String value) {
        mCommonHeaders.put(key, value);
        return this;
    }

    public synchronized OkGo setConnectTimeout(long millis) {
        mBuilder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        mClient = null;
        return this;
    }

    public synchronized OkGo setReadTimeOut(long millis) {
        mBuilder.readTimeout(millis, TimeUnit.MILLISECONDS);
        mClient = null;
        return this;
    }

    public synchronized OkGo setWriteTimeOut(long millis) {
        mBuilder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        mClient = null;
        return this;
    }

    /** 网络异常时的重试次数，0 为不重试 */
    public OkGo setRetryCount(int retryCount) {
        mRetryCount = retryCount;
        return this;
    }

    /** 不指定证书：信任所有 HTTPS 证书 */
    public synchronized OkGo setCertificates() {
        try {
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            mBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
            mClient = null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public synchronized Map<String, String> getCommonHeaders() {
        return new LinkedHashMap<>(mCommonHeaders);
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    /** 在主线程上执行：已在主线程时立即执行，否则投递 */
    public void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** 未 init 时视为可用 */
    public boolean isNetworkAvailable() {
        if (sContext == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
