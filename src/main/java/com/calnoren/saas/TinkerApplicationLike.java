/*
 * Holds the real application behaviour behind Tinker's loader. It is built with the Application,
 * creates a MainApplication right away, and forwards lifecycle events to it. On base context
 * attach it installs MultiDex and then Tinker, before onCreate runs. onCreate and onTerminate call
 * super first and then forward. Low-memory, trim-memory and configuration events are forwarded
 * without calling super.
 */
package com.calnoren.saas;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.dx168.patchsdk.TinkerManager;
import com.tencent.tinker.entry.DefaultApplicationLike;

public class TinkerApplicationLike extends DefaultApplicationLike {

    private MainApplication mMainApplication;
    public TinkerApplicationLike(Application application, int tinkerFlags,
                                 boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                                 long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
        // Created in the constructor so it exists before any lifecycle method forwards to it.
        mMainApplication = new MainApplication(application);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    //如果需要使用MultiDex，需要重写这里。
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        //you must install multiDex whatever tinker is installed!
        MultiDex.install(base);
        // Runs after MultiDex.install so that classes in secondary dex files can be loaded.
        TinkerManager.installTinker(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Tinker's own onCreate runs first, then the app's startup logic.
        mMainApplication.onCreate();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // This class is not itself an Application, so registration is delegated to the real one.
        getApplication().registerActivityLifecycleCallbacks(callback);
    }


    @Override
    public void onTerminate(){
        super.onTerminate();
        mMainApplication.onTerminate();
    }

    @Override
    public void onLowMemory() {
        mMainApplication.onLowMemory();
    }


    @Override
    public void onTrimMemory(int level) {
        mMainApplication.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMainApplication.onConfigurationChanged(newConfig);
    }
}
