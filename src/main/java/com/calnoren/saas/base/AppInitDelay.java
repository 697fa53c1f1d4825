/*
 * Sets SmartRefreshLayout defaults in a static block and starts third-party SDKs in order for one
 * process. init sets up Tinker and the Baidu map SDK in any process it is called for. In the main
 * process it also configures AutoSize and hands the rest to an IO thread, where initByThread
 * registers the foreground/background listener, stores version info in AppCache and starts the
 * crash handler, location, OpenCV, UMeng, Bugly and Tinker disk logging. initCrashInfo fills the
 * static bugHeadMap that Bugly's crash callback returns, so user fields appear in reports only
 * after it has been called.
 */
package com.calnoren.saas.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.dx168.patchsdk.TinkerManager;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sum.library.utils.TaskExecutor;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.statistics.AppEventManager;
import com.calnoren.common.widget.BallPulseFooter2;
import com.calnoren.saas.R;
import com.calnoren.saas.bgservice.LocationManager;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.AppInfo;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.image.ImageCheckUtils;
import com.calnoren.saas.config.Constant;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.mvp.message.action.PushCommandManager;
import com.calnoren.saas.pojo.User;

import java.util.LinkedHashMap;
import java.util.Map;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;

public class AppInitDelay {

    static {
        /**
         * SmartRefreshLayout 刷新框架默认配置
         */
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> {
            // Applied to every new layout: refresh and load-more both start disabled, so a layout
            // that wants either has to enable it itself.
            layout.setEnableLoadMore(false);
            layout.setEnableRefresh(false);
            layout.setEnableOverScrollBounce(true);
            layout.setEnableLoadMoreWhenContentNotFull(false);
            layout.setEnableScrollContentWhenRefreshed(true);
            layout.setEnableFooterTranslationContent(true);
            layout.setEnableAutoLoadMore(true);
            layout.setEnableFooterFollowWhenNoMoreData(false);
        });
        /**
         * SmartRefreshLayout 默认刷新头
         */
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            // The header overlays the content instead of pushing it down while pulling.
            layout.setEnableHeaderTranslationContent(false);
            MaterialHeader header = new MaterialHeader(context);
            header.setColorSchemeResources(R.color.pub_refresh_color);
            return header;
        });
        /**
         * SmartRefreshLayout 默认加载更多底部
         */
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            layout.setFooterHeight(52);
            // The subclass BallPulseFooter2 is created and used through the BallPulseFooter type.
            BallPulseFooter footer = new BallPulseFooter2(context);
            footer.setAnimatingColor(ContextCompat.getColor(context, R.color.light_gray));
            return footer;
        });
    }

    /**
     * Set by init and read later on the IO thread by initAppInfo and initUMeng, so init has to run
     * first.
     */
    private Context mContext;

    /**
     * Tinker runs first; a Baidu SDK failure is caught and printed so it cannot stop the
     * main-process branch. Privacy consent is set before initialize.
     */
    public void init(Context context, boolean isMainProcess) {
        mContext = context;
        // 初始化热更新
        initTinker();

        // 初始化百度SDK
        try {
            SDKInitializer.setAgreePrivacy(context, true);
            SDKInitializer.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 主进程再初始化其它的SDK
        if (isMainProcess) {
            // Adapts by pt subunits against a 375 x 667 design size, with dp and sp adaptation
            // off.
            AutoSizeConfig.getInstance()
                    .setLog(false)
                    .getUnitsManager()
                    .setSupportDP(false)
                    .setSupportSP(false)
                    .setSupportSubunits(Subunits.PT)
                    .setDesignSize(375, 667);
            // The remaining SDKs start on an IO thread, so init returns without waiting for them.
            TaskExecutor.ioMThread(this::initByThread);
        }
    }

    /**
     * Stores the current patch version in Constant.TinkerVersion; initBugly later reads it for the
     * channel and initCrashInfo for the crash header.
     */
    public static void initTinker() {
        Application applicationLikeImpl = Utils.getApp();
        Constant.TinkerVersion = TinkerManager.getTinkerPatchVersion(applicationLikeImpl);
        String url = NetWorkConfig.getTinkerUrl();
        TinkerManager.init(applicationLikeImpl,
                "YOUR_TINKER_APP_ID",
                "YOUR_TINKER_APP_SECRET",
                url,
                false);
    }

    private void initByThread() {
        // The listener is registered and app info stored in AppCache before the crash handler,
        // location and the other SDKs start.
        registerAppStatus();
        initAppInfo();
        // 初始化崩溃日志收集
        CrashHandler.getInstance().init();

        // 定位APP启动
        LocationManager.createAppStart();

        // opencv初始化
        ImageCheckUtils.initOpenCV();

        // 友盟统计
        initUMeng();
        // Bugly SDK
        initBugly();
        // 热更新日志
        TinkerManager.addTinkerDiskLog(Log::writeLogToDisk);
        Log.i("AppInitSDK", "App Delay SDK 初始化结束");
    }


    private void registerAppStatus() {
        // Foreground passes state 2 to LocationManager and pulls user commands; background uploads
        // event logs, passes state 3 and flushes AppEventManager.
        AppUtils.registerAppStatusChangedListener(new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {

                LocationManager.updateAppSate(2);
                // App启动或回到前台，主动拉取一次
                PushCommandManager.pullUserCommand();
                Log.i("App:进入前台");
            }

            @Override
            public void onBackground(Activity activity) {
                EventLogUtils.uploadAllEventLog();
                LocationManager.updateAppSate(3);
                AppEventManager.flushCache();
                Log.i("App:进入后台");
            }
        });
    }

    /**
     * If the package lookup throws, the exception is printed and AppCache gets no AppInfo.
     */
    private void initAppInfo() {
        PackageManager manager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(mContext.getPackageName(), 0);
            AppInfo appInfo = new AppInfo();
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;

            String currentVersion = versionName;
            // The int versionCode is widened to long for AppInfo; the minimum version code is set
            // to 0.
            long currentVersionCode = versionCode;
            appInfo.setVersionLocalname(currentVersion);
            appInfo.setVersionLocalcode(currentVersionCode);
            appInfo.setMiniVersionLocalcode(0L);
            AppCache.getInstance().setAppInfo(appInfo);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    private void initUMeng() {
        // The channel develop_400 matches the one Bugly uses; UMeng is told not to capture
        // uncaught exceptions.
        UMConfigure.init(mContext, "YOUR_UMENG_APP_KEY", "develop_400", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setCatchUncaughtExceptions(false);
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
    }

    /**
     * 初始化腾讯bugly
     */
    public static void initBugly() {
        // Channel example: TinkerVersion "3" gives develop_400.3, while null or empty gives
        // develop_400.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(Utils.getApp());
        if (TextUtils.isEmpty(Constant.TinkerVersion)) {
            strategy.setAppChannel("develop_400");
        } else {
            strategy.setAppChannel("develop_400" + "." + Constant.TinkerVersion);
        }
        strategy.setAppVersion("4.0.0_20251021");
        strategy.setAppPackageName("com.calnoren.saas");

        // 设置bugly的回调
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int i, String eventType, String s1, String s2) {
                // On each crash the current recovery state is added to the shared map, so Bugly
                // gets it along with whatever initCrashInfo stored.
                bugHeadMap.put("app_state", AppCommonManager.AppRecoveryState + "");
                return bugHeadMap;
            }
        });
        // 关闭anr检测
        strategy.setEnableRecordAnrMainStack(false);
        // ANR main-stack recording and trace capture are off, and all-thread stack collection is
        // disabled below.
        strategy.setEnableCatchAnrTrace(false);
        CrashReport.setAllThreadStackEnable(Utils.getApp(), false, false);
        // 生产环境与测试环境使用不同的 Bugly APP ID
        if (NetWorkConfig.isPrd()) {
            CrashReport.initCrashReport(Utils.getApp(), "YOUR_BUGLY_APP_ID_PRD", false, strategy);
        } else {
            CrashReport.initCrashReport(Utils.getApp(), "YOUR_BUGLY_APP_ID_TEST", false, strategy);
        }
    }

    /**
     * Static and insertion-ordered; written by initCrashInfo and by the crash callback, read by
     * Bugly.
     */
    private static final LinkedHashMap<String, String> bugHeadMap = new LinkedHashMap<>();

    /**
     * Each value gets a "-" prefix, so id 42 becomes "-42" and a null id becomes "-null"; calling
     * again overwrites the same keys with the current user.
     */
    public static void initCrashInfo() {
        User user = AppCache.getInstance().getUser();
        // The username serves both as Bugly's user id and as user_phone below.
        CrashReport.setUserId(user.getUsername());

        bugHeadMap.put("user_uid", "-" + user.getId());
        bugHeadMap.put("user_cid", "-" + user.getCid());
        bugHeadMap.put("user_name", "-" + user.getRealname());
        bugHeadMap.put("user_phone", "-" + user.getUsername());
        bugHeadMap.put("tinker_version", "-" + Constant.TinkerVersion);
    }

}
