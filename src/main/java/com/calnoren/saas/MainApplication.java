/*
 * Runs app-wide startup work on behalf of the Tinker application wrapper, which constructs it and
 * forwards lifecycle calls to it. The constructor records a start time. onCreate sets up storage,
 * logging, the utility library, the network environment and the SDK manager, and only after user
 * consent sets up crash reporting and hot patching. The static context and instance are assigned
 * inside onCreate, so getContext and getInstance return null before it runs. The device id is
 * computed lazily and is cached only once consent has been given.
 */
package com.calnoren.saas;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.sum.library.storage.AppFileStorage;
import com.sum.library.storage.StorageConfig;
import com.umeng.analytics.MobclickAgent;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.utils.CommonUtil;
import com.calnoren.saas.base.AppInitDelay;
import com.calnoren.saas.base.AppInitSDK;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.config.NetWorkConfig;

/**
 * Base主程序入口
 *
 */
public class MainApplication {

    private static final String TAG = "MainApplication";

    /**
     * Elapsed-realtime milliseconds at construction, used in the closing log to time the span from
     * construction through onCreate.
     */
    private long mAppStart;
    private String DEVICE_IMIE = null;

    private static MainApplication instance;
    private static Context context;
    private Application mApplication;

    public MainApplication(Application application) {
        this.mApplication = application;
        mAppStart = SystemClock.elapsedRealtime();
    }

    public void onCreate() {
        long start = SystemClock.elapsedRealtime();
        // True on API 23 and below, which selects the app data directory for internal storage.
        boolean useAppDataDir = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
        AppFileStorage.init(new StorageConfig.Builder(mApplication)
            //设置内部存储目录
            .setAppDataDir(useAppDataDir)
            .build());

        Log.init();

        Utils.init(mApplication);
        AppCommonManager.AppRecoveryState = 1;
        context = mApplication.getApplicationContext();
        // The static accessors return null until this point.
        instance = this;

        NetWorkConfig.initNetWorkType();
        // Reads the environment only after initNetWorkType has run on the previous line.
        AppCommonManager.isPrdEnv = NetWorkConfig.isPrd();

        AppInitSDK.getInstance().autoInit();

        // Crash reporting and hot patching start only when the SDK manager reports that the user
        // has accepted.
        if (AppInitSDK.getInstance().hasAccept()) {
            AppInitDelay.initBugly();
            AppInitDelay.initCrashInfo();
            //初始化热修复
            AppInitDelay.initTinker();
        }

        // Logs two durations: if construction was at 1000 ms, onCreate began at 1200 and ends at
        // 1500, it prints new:500 and create:300.
        Log.e(TAG, "Application end, new:" + (SystemClock.elapsedRealtime() - mAppStart) + ",create:" + (SystemClock.elapsedRealtime() - start));
    }

    /**
     * An empty result is not cached, so a call made after consent is given computes and keeps the
     * real id.
     */
    public String getDEVICE_IMIE() {
        if (!TextUtils.isEmpty(DEVICE_IMIE)) {
            return DEVICE_IMIE;
        }
        if (!AppInitSDK.getInstance().hasAccept()) {
            return "";
        }
        DEVICE_IMIE = CommonUtil.getAppUniqueUUID();
        return DEVICE_IMIE;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the same context as getContext.
     */
    public static Context getApplicationContext() {
        return context;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public void onTerminate() {
        Log.i(TAG, "Application onTerminate");
        // Tells the analytics SDK that the process is ending.
        MobclickAgent.onKillProcess(mApplication.getApplicationContext());
    }

    public void onLowMemory() {
        Log.i(TAG, "Application onLowMemory");
    }


    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onTrimMemory(int level) {
    }
}
