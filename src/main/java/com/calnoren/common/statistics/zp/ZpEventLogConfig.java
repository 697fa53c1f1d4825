/*
 * Static entry point for the SLS event log. It starts the session, builds the client from a cached
 * or default config, and fetches credentials from the server. Fetched configs are cached with
 * ACache under log_init_config until they expire, and are applied at once through initClient. init
 * must run first, since refreshConfig caches through the context that init stores.
 */
package com.calnoren.common.statistics.zp;

import android.content.Context;

import cn.memedai.okhttp.callback.IHttpListener;

import com.google.gson.Gson;
import com.sum.library.utils.ACache;
import com.calnoren.common.app.AppCommonManager;

import java.util.Map;

import org.json.JSONObject;

public class ZpEventLogConfig {


    private static Context mContext;

    /**
     * When no cached config exists, a fetch is requested and initClient still receives null, so a
     * client is built from the defaults now. A successful fetch later rebuilds the client through
     * refreshConfig.
     */
    public static void init(Context appContext) {
        mContext = appContext.getApplicationContext();
        AliyunLogManager.getInstance().startSession();
        ACache cache = ACache.get(appContext);
        AliyunConfig config = (AliyunConfig) cache.getAsObject("log_init_config");
        if (config == null) {
            refreshLogConfig();
        }
        AliyunLogManager.getInstance().initClient(config);
    }


    public static void addPubSession(Map<String, String> params) {
        if (params != null) {
            AliyunLogManager.getInstance().addSession(params);
        }
    }

    public static void trackALiClick(String pageName, Map<String, Object> params) {
        AliyunLogManager.getInstance().onClickEvent(pageName, params);
    }

    /**
     * Uploads the SDK's held logs, then clears the client and the session, so later events are
     * ignored until init runs again.
     */
    public static void stopSession() {
        AliyunLogManager.getInstance().flush();
        AliyunLogManager.getInstance().close();
    }

    public static void flushCache() {
        AliyunLogManager.getInstance().flushCache();
    }

    private static void refreshConfig(AliyunConfig config) {
        if (config == null) {
            return;
        }
        // Remaining lifetime of the cache entry, in seconds. An expireTime one hour ahead gives
        // 3,600,000 ms, which is stored as 3600. Anything at or below 1000 ms becomes -1.
        int configTime = (int) (config.getExpireTime() - System.currentTimeMillis());
        if (configTime > 1000) {
            configTime = configTime / 1000;
        } else {
            configTime = -1;
        }
        ACache.get(mContext).put("log_init_config", config, configTime);
        AliyunLogManager.getInstance().initClient(config);
    }

    static void refreshLogConfig() {
        AppCommonManager.getHttpRequest().post("getEventLogConfig", null, new IHttpListener<String>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {

            }

            @Override
            public void onResponseSuccess(String response) {
                try {
                    // The config is read from retData. A missing key or bad JSON throws and is
                    // only printed, which leaves the current client unchanged.
                    JSONObject object = new JSONObject(response);
                    JSONObject data = (JSONObject) object.get("retData");
                    if (data != null) {
                        Gson gson = new Gson();
                        AliyunConfig config = gson.fromJson(data.toString(), AliyunConfig.class);
                        refreshConfig(config);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(String feedType, String response) {

            }

            @Override
            public void onCacheSuccess(String response, String localCacheTime) {

            }

            @Override
            public void onNetworkError(String error) {

            }

            @Override
            public void onNetworkUnavailable() {

            }
        });
    }
}
