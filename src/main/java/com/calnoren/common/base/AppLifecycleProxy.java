/*
 * Logs lifecycle events of a host object and reacts when onCreate receives a saved-state bundle,
 * which here marks a screen being restored by the system. A host creates one proxy per instance,
 * passing itself, and forwards its lifecycle calls. On a restored create the proxy sets the shared
 * AppCommonManager.AppRecoveryState to 3, writes a disk log entry and, if openRecovery is set,
 * relaunches the whole app. Failures in that step are reported to Bugly instead of propagating.
 */
package com.calnoren.common.base;

import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.utils.BuglyPostException;

/**
 * 属于APP 的生命周期代理。
 */

public class AppLifecycleProxy {

    //是否支持恢复机制。
    public static boolean supportRecovery = true;


    /**
     * 是否开启app重启恢复。如果开启，在系统 恢复时，立刻手动启动APP
     */
    public boolean openRecovery = false;
    /**
     * Only gates the Log.e output; the recovery handling in onCreate runs either way.
     */
    public boolean isDebug = false;

    private final String TAG = "AppLifeCycleProxy";
    private String mName;

    private final Object mTarget;

    public AppLifecycleProxy(Object target) {
        mTarget = target;
    }

    /**
     * Computes the name once and caches it; a null target caches an empty string, so it is not
     * recomputed on later calls.
     */
    private String getTargetName() {
        if (mName == null) {
            if (mTarget != null) {
                mName = mTarget.getClass().getSimpleName();
            } else {
                mName = "";
            }

        }
        return mName;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (isDebug) {
            Log.e(TAG, "ON_CREATE," + getTargetName() + ",data=" + savedInstanceState);
        }

        if (savedInstanceState != null) {
            // Set before the supportRecovery check, so the shared state records a restore even
            // when recovery handling is switched off.
            AppCommonManager.AppRecoveryState = 3;
            if (supportRecovery) {
                try {
                    AppCommonManager.writeToDisk(TAG, "系统恢复界面:" +
                            getTargetName() + ",不重启App");
                    // Per instance and false by default, so a relaunch happens only if the host
                    // sets it before calling onCreate.
                    if (openRecovery) {
                        AppCommonManager.writeToDisk(TAG, "系统恢复:--启用恢复");
                        //表示是由于系统资源不足回收APK,重启APK
                        AppUtils.relaunchApp(true);
                    }

                } catch (Exception e) {
                    CrashReport.postCatchedException(new BuglyPostException("系统恢复", e));
                }
            }
        }
    }


    public void onDestroy() {
        if (isDebug) {
            Log.e(TAG, "ON_DESTROY," + getTargetName());
        }
    }

    public void onPause() {
        if (isDebug) {
            Log.e(TAG, "ON_PAUSE," + getTargetName());
        }
    }

    public void onResume() {
        if (isDebug) {
            Log.e(TAG, "ON_RESUME," + getTargetName());
        }
    }
}
