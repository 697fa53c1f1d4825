/*
 * Process-wide singleton whose constructor sets up the cache, HTTP helpers, OkGo and the common
 * library's log hooks, none of which depends on privacy consent. The remaining SDKs start through
 * initSDK, reached either by acceptInitSDK, which stores consent in SPUtils, or by autoInit when
 * consent was stored earlier. mHasInit limits that start to once per instance. The work is posted
 * to the main thread, where delayInit runs AppInitDelay only in the main process or the
 * ":position" process.
 */
package com.calnoren.saas.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import cn.memedai.cache.CacheConfiguration;
import cn.memedai.cache.CacheManager;
import cn.memedai.okhttp.OkGo;

import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.okhttp.CookieInterceptor;
import com.calnoren.saas.commons.okhttp.HttpUtils;

/**
 * 加载SDK
 */
public class AppInitSDK {

    private static final String TAG = "AppInitSDK";

    /**
     * Holds the application context from Utils.getApp, not an activity.
     */
    @SuppressLint("StaticFieldLeak") // 持有的是全局的上下文，警告可以忽略
    private static AppInitSDK instance;

    /**
     * 获取单例模式
     */
    public static AppInitSDK getInstance() {
        // The first call builds the instance and so runs allInit; later calls return the same
        // object.
        if (instance == null) {
            synchronized (AppInitSDK.class) {
                if (instance == null) {
                    instance = new AppInitSDK();
                }
            }
        }
        return instance;
    }

    private final Context mApplication;

    /**
     * Set as soon as a start is requested, so hasAccept reports whether the SDKs were started in
     * this process, not whether consent is stored.
     */
    private volatile boolean mHasInit = false;

    private AppInitSDK() {
        // Utils.getApp must already be available when getInstance is first called.
        this.mApplication = Utils.getApp();
        allInit();
    }

    /**
     * 初始化一些不牵涉隐私协议的SDK
     */
    private void allInit() {
        // 初始化本地缓存
        initCache();
        // 定义网络请求框架的 前缀 和 解析DATA时使用的 gson
        HttpUtils.initHttp();
        // 初始化网络请求框架OkGo
        initOkgo();
        //配置SDK内部的log
        AppCommonManager.initLog((text) -> {
            // Log lines from the common library go to this app's Log.i.
            Log.i(text);
        });
        //配置SDK内部的EventLog
        AppCommonManager.initEventLog(new EventLogUtils.EvenLogImpl());
    }

    /**
     * 用户接受隐私协议，则初始化SDK
     */
    public void acceptInitSDK() {
        // Consent is persisted so that autoInit on later launches starts the SDKs without asking
        // again.
        SPUtils.getInstance().put("accept_protocol", true);
        initSDK();
    }

    public boolean hasAccept() {
        return mHasInit;
    }

    public void autoInit() {
        // A missing key counts as not accepted.
        if (SPUtils.getInstance().getBoolean("accept_protocol", false)) {
            initSDK();
        } else {
            Log.e(TAG, "App 隐私协议未接受,SDK未初始化");
        }
    }

    private void initSDK() {
        // 初始化一些需要主线程初始化的SDK，比如：bugly,tinker,百度地图
        if (mHasInit) {
            Log.e(TAG, "App Delay SDK 已初始化，忽略操作");
            return;
        }
        // Set before posting, so a repeat call made before delayInit runs is still ignored.
        mHasInit = true;
        // delayInit runs on the main thread.
        TaskExecutor.mainThread(new Runnable() {
            @Override
            public void run() {
                delayInit();
            }
        });
    }

    private void delayInit() {
        String currentProcessName = ProcessUtils.getCurrentProcessName();
        // 进入主进程
        boolean isMainProcess = currentProcessName.equals(mApplication.getPackageName());
        Log.e(TAG, "App Delay SDK 开始初始化:" + currentProcessName);
        // Example: in com.calnoren.saas:position, isMainProcess is false, so AppInitDelay sets up
        // only Tinker and Baidu; any other process skips all of it.
        if ("com.calnoren.saas:position".equals(currentProcessName) || isMainProcess) {
            // 清掉3天之前的日志
            Log.deletebeforeThreeDays();
            new AppInitDelay().init(mApplication, isMainProcess);
        }

    }

    private void initCache() {
        // Disk entries never expire (Integer.MAX_VALUE); memory entries last 3,600,000 ms with at
        // most 50 kept; disk holds up to 200 files and 104,857,600 bytes.
        CacheConfiguration configuration = new CacheConfiguration.Builder(mApplication)
                // 磁盘缓存时间不限
                .maxDiskTime(Integer.MAX_VALUE)
                // 内存缓存保留1小时
                .maxMemoryTime(60 * 60 * 1000)
                .maxMemoryCount(50)
                // 最大保存200个文件
                .diskCacheFileCount(200)
                // 文件缓存最大100MB
                .diskCacheSize(100 * 1024 * 1024)
                .build();
        // Must run before AppCacheManager uses CacheManager to load or save the user.
        CacheManager.getInstance().init(configuration);
    }

    private void initOkgo() {
        OkGo.init(mApplication);

        //以下设置的所有参数是全局参数,同样的参数可以在请求的时候再设置一遍,那么对于该请求来讲,请求中的参数会覆盖全局参数
        //超时时间
        OkGo.getInstance().setConnectTimeout(30000L);
        // Connect timeout is 30 s, read and write 60 s each; a retry count of 0 means failed
        // requests are not retried.
        OkGo.getInstance().setReadTimeOut(60000L);
        OkGo.getInstance().setWriteTimeOut(60000L);
        //全局统一重试次数
        OkGo.getInstance().setRetryCount(0);
        OkGo.getInstance().addInterceptor(new CookieInterceptor());

        //全局公共头
        OkGo.getInstance().addCommonHeader("platform", "Android");
        // These headers are fixed values read when initOkgo runs, including the access token
        // passed as Authorization.
        OkGo.getInstance().addCommonHeader("apiVersion", String.valueOf(55));
        OkGo.getInstance().addCommonHeader("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
        OkGo.getInstance().addCommonHeader("deviceName", HttpUtils.getDeviceName());
        OkGo.getInstance().addCommonHeader("appVersion", HttpUtils.getAppVersion());
        OkGo.getInstance().addCommonHeader("Authorization", HttpUtils.getAccessToken());
    }
}
