/*
 * Batches page and click events and ships them to an SLS log store through LOGClient. Events
 * collect in an in-memory list until 15 are buffered or flushCache forces them out. Each batch is
 * wrapped with the session map into one JSON log, which is either posted at once or stored through
 * asyncInsertToDB. The client exists only after initClient, and the session only after
 * startSession; while either is missing, events are ignored or batches are dropped. A 401 upload
 * response triggers a config refresh, which rebuilds the client with new credentials.
 */
package com.calnoren.common.statistics.zp;

import android.os.Build;
import android.text.TextUtils;

import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.SLSLog;
import com.aliyun.sls.android.sdk.core.auth.StsTokenCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class AliyunLogManager {

    /**
     * Null until initClient runs and again after close, and every public sending path checks it
     * first.
     */
    private LOGClient mLogClient;
    private String project = "saas-event-log";
    private String logStore = "event-log";
    private String endPoint = "cn-hangzhou.log.aliyuncs.com";
    /**
     * Security token from the last applied config. When it is empty, saveEvent stores batches
     * through asyncInsertToDB instead of posting them.
     */
    private String mToken = null;
    private HashMap<String, String> mSession;
    private static AliyunLogManager instance;
    /**
     * Pending events not yet sent; the list is cleared each time a batch is built.
     */
    private final List<LogEvent> events = new ArrayList<>(15);

    /**
     * Results are only logged. A 401 response asks ZpEventLogConfig to fetch fresh credentials,
     * which ends in initClient replacing the client.
     */
    private CompletedCallback<PostLogRequest, PostLogResult> callback = new CompletedCallback<PostLogRequest, PostLogResult>() {
        @Override
        public void onSuccess(PostLogRequest postLogRequest, PostLogResult result) {
            writeToDisk("upload success");
        }

        @Override
        public void onFailure(PostLogRequest postLogRequest, LogException e) {
            writeToDisk("upload failed:" + e.getMessage() + "," + e.getErrorCode());
            if (e.responseCode == 401) {
                //Canot access this resource.
                writeToDisk("阿里日志Token失效，自动更新Token");
                ZpEventLogConfig.refreshLogConfig();
            }
        }
    };

    private AliyunLogManager() {

    }

    static AliyunLogManager getInstance() {
        if (instance == null) {
            synchronized (AliyunLogManager.class) {
                if (instance == null) {
                    instance = new AliyunLogManager();
                }
            }
        }
        return instance;
    }


    /**
     * Builds a new session map on each call, with a random session id, start time, device model,
     * brand, SDK level, screen size, IP address and app version. Any keys added earlier through
     * addSession are lost.
     */
    private void initSession() {
        mSession = new HashMap<>();
        //产品编码
        mSession.put("sk", "基础版云管家app");
        mSession.put("sid", CommonUtil.getRandomUUID().toUpperCase());
        mSession.put("sst", "" + System.currentTimeMillis());
        //唯一识别码
        String udid = CommonUtil.getAppUniqueUUID();
        mSession.put("udid", udid);
        //手机型号
        mSession.put("mv", "" + Build.MODEL);
        //手机厂商
        mSession.put("mf", "" + Build.BRAND);
        //操作系统版本和类型
        mSession.put("os", "Android_" + Build.VERSION.SDK_INT);
        //屏幕分辨率
        mSession.put("ds", ScreenUtils.getAppScreenWidth() + "," + ScreenUtils.getAppScreenHeight());
        //ip地址
        mSession.put("ip", NetworkUtils.getIPAddress(true));
        AppUtils.AppInfo info = AppUtils.getAppInfo();
        mSession.put("av", info.getVersionName());
        mSession.put("ab", "" + info.getVersionCode());
    }


    /**
     * Also overwrites project, logStore and mToken, so later batches go to the new project and
     * store, and whether they are posted depends on the new token.
     */
    private void initLogClient(AliyunConfig config) {

        String accessKeyId = config.getAccessKeyId();
        String accessKeySecret = config.getAccessKeySecret();
        String securityToken = config.getSecurityToken();

        String endPoint = config.getEndPoint();
        project = config.getProjectName();
        logStore = config.getLogStoreName();
        mToken = securityToken;

        StsTokenCredentialProvider credentialProvider = new StsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setConnectionTimeout(60 * 1000); // 连接超时
        clientConfiguration.setSocketTimeout(60 * 1000); // Socket超时
        clientConfiguration.setMaxConcurrentRequest(3); // 最大并发请求数
        clientConfiguration.setMaxErrorRetry(0); // 失败后最大重试次数

        //日志阿里云缓存
        clientConfiguration.setCachable(true);
        clientConfiguration.setConnectType(ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI);
        clientConfiguration.setMergeMaxCacheNum(5000);
        clientConfiguration.setCacheLogScanTime(10 * 60 * 1000L);

        SLSLog.enableLog();
        SLSLog.callback = (tag, msg) -> AppCommonManager.writeToDisk(tag, msg);
        mLogClient = new LOGClient(Utils.getApp(), endPoint, credentialProvider, clientConfiguration);
    }


    public void startSession() {
        initSession();
    }


    /**
     * A null config means no fetched settings are available. In that case a config carrying the
     * default endpoint, project and store is built, with its credential fields left at their
     * defaults.
     */
    public void initClient(AliyunConfig config) {

        if (config == null) {
            config = new AliyunConfig();
            config.setEndPoint(endPoint);
            config.setProjectName(project);
            config.setLogStoreName(logStore);
            writeToDisk("首次初始化LogClient:" + CommonUtil.getAppUniqueUUID());
        } else {
            writeToDisk("更新配置,初始化LogClient:" + CommonUtil.getAppUniqueUUID());
        }
        initLogClient(config);
    }

    /**
     * Buffered events stay in the list. While the client or the session is null, any batch built
     * from them is discarded by saveEvent.
     */
    public void close() {
        mLogClient = null;
        mSession = null;
        writeToDisk("关闭日志回话");
    }

    /**
     * Asks the SDK to upload the logs it holds. The in-memory list is untouched; only flushCache
     * moves those events out.
     */
    public void flush() {
        if (mLogClient == null) {
            return;
        }
        writeToDisk("flush all data");
        mLogClient.uploadCacheLog();
    }

    /**
     * Ignored before startSession and after close. Keys added here overwrite session keys of the
     * same name and appear in every later batch.
     */
    public void addSession(Map<String, String> data) {
        if (mSession == null || data == null) {
            return;
        }
        mSession.putAll(data);
    }


    public void onPageEvent(String eventName, Map<String, Object> params) {
        if (mLogClient == null) {
            return;
        }
        LogEvent event = new LogEvent(eventName);
        event.setPageEvent().setEventParams(params);
        sendOneLog(event);
    }

    public void onClickEvent(String eventName, Map<String, Object> params) {
        if (mLogClient == null) {
            return;
        }
        LogEvent event = new LogEvent(eventName);
        event.setClickEvent().setEventParams(params);
        sendOneLog(event);
    }

    /**
     * Passing size 0 sends whatever is buffered, even a single event, while an empty list yields
     * nothing.
     */
    public void flushCache() {
        JSONArray jsonArray = getCacheEvent(null, 0);
        if (jsonArray != null) {
            saveEvent(jsonArray);
        }
    }


    /**
     * Returns null until the list holds at least cacheSize events. For example, with a size of 15
     * the 14th event returns null, and the 15th produces a 15-element array and empties the list.
     */
    private JSONArray getCacheEvent(LogEvent event, int cacheSize) {
        if (event != null) {
            events.add(event);
        }
        if (events.size() <= 0 || events.size() < cacheSize) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (LogEvent event1 : events) {
            JSONObject object = event1.toJSON();
            jsonArray.put(object);
        }
        events.clear();
        return jsonArray;
    }

    private void sendOneLog(LogEvent event) {
        JSONArray jsonArray = getCacheEvent(event, 15);
        if (jsonArray != null) {
            saveEvent(jsonArray);
        }
    }

    /**
     * The events were already removed from the list, so returning here without a client or session
     * drops the batch.
     */
    private void saveEvent(JSONArray jsonArray) {
        try {
            if (mLogClient == null) {
                return;
            }
            if (mSession == null) {
                return;
            }
            // Each batch becomes a single log entry whose json field holds the session object and
            // the events array.
            JSONObject allData = new JSONObject();
            allData.put("session", new JSONObject(mSession));
            allData.put("events", jsonArray);
            final LogGroup logGroup = new LogGroup("", "Android");
            Log log = new Log();
            log.PutContent("json", allData.toString());
            logGroup.PutLog(log);
            PostLogRequest postLogRequest = new PostLogRequest(project, logStore, logGroup);
            // Posts immediately only on Wi-Fi with a non-empty token. Otherwise the request goes
            // through asyncInsertToDB, for a later flush to upload.
            if (NetworkUtils.isWifiConnected() && !TextUtils.isEmpty(mToken)) {
                mLogClient.asyncPostLog(postLogRequest, callback);
            } else {
                mLogClient.asyncInsertToDB(postLogRequest, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeToDisk(String msg) {
        AppCommonManager.writeToDisk("SLS-Android-SDK", msg);
    }

}
