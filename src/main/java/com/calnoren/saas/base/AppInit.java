/*
 * Performs process-wide startup configuration. A static block gives every SmartRefreshLayout the
 * same defaults, header and footer. init configures, on the calling thread, the patch version,
 * HTTP client, cache, shared logging hooks and the map SDK. When async is true, init also sets up
 * screen adaptation and passes the remaining setup to initByThread through TaskExecutor. The
 * static bugHeadMap is shared by two methods: initCrashInfo fills it from the cached user, and the
 * crash callback registered in initBugly returns it as extra crash data.
 */
package com.calnoren.saas.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cn.memedai.cache.CacheConfiguration;
import cn.memedai.cache.CacheManager;
import cn.memedai.okhttp.OkGo;
import cn.memedai.okhttp.cookie.store.MemoryCookieStore;

import com.baidu.mapapi.CoordType;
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
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.bgservice.LocationManager;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.AppInfo;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.image.ImageCheckUtils;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.config.Constant;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.mvp.message.action.PushCommandManager;
import com.calnoren.saas.pojo.User;

import java.util.LinkedHashMap;
import java.util.Map;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;

/**
 * Description: App初始化
 */

public class AppInit {

    /**
     * Set by init and read by initByThread, initAppInfo, initUMeng and initCache, so init must run
     * before any of them.
     */
    private Context mContext;
    /**
     * Insertion-ordered, so crash data lists its fields in the order initCrashInfo puts them. It
     * is static so the static initCrashInfo can update the same map the crash callback returns.
     */
    private static LinkedHashMap<String, String> bugHeadMap = new LinkedHashMap<>();

    static {
        //设置全局的刷新初始化器
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> {
            // Every layout starts with both refresh and load-more switched off, so each screen
            // must enable the gestures it needs.
            layout.setEnableLoadMore(false);
            layout.setEnableRefresh(false);
            layout.setEnableOverScrollBounce(true);
            layout.setEnableLoadMoreWhenContentNotFull(false);
            layout.setEnableScrollContentWhenRefreshed(true);
            layout.setEnableFooterTranslationContent(true);
            layout.setEnableAutoLoadMore(true);
            layout.setEnableFooterFollowWhenNoMoreData(false);
        });
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            //禁用头部滚动策略
            layout.setEnableHeaderTranslationContent(false);
            // Each layout that has no header of its own gets a new MaterialHeader tinted with the
            // shared refresh color.
            MaterialHeader headView = new MaterialHeader(context);
            headView.setColorSchemeResources(R.color.pub_refresh_color);
            return headView;
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            // Sets the footer height to 52 on the layout before the footer is built. The footer is
            // a BallPulseFooter2 typed as its BallPulseFooter parent.
            layout.setFooterHeight(52);
            BallPulseFooter ballPulseFooter = new BallPulseFooter2(context);
            ballPulseFooter.setAnimatingColor(ContextCompat.getColor(context, R.color.light_gray));
            return ballPulseFooter;
        });
    }

    public void init(Context context, final boolean async) {

        mContext = context;
        // Read first so that initBugly and initCrashInfo can later append the patch version to the
        // crash channel and crash data.
        Constant.TinkerVersion = TinkerManager.getTinkerPatchVersion(mContext);
        HttpUtils.initHttp();

        initCache();

        initOkgo(context, async);

        // Shared-module logging is routed to this app's Log.i, and its event logging to
        // EventLogUtils.
        AppCommonManager.initLog(Log::i);
        AppCommonManager.initEventLog(new EventLogUtils.EvenLogImpl());

        //地图SDK
        SDKInitializer.initialize(context);
        // Coordinates passed to and from the map SDK use the BD09LL system.
        SDKInitializer.setCoordType(CoordType.BD09LL);

        // With async false, only the synchronous setup above runs: screen adaptation and
        // everything in initByThread are skipped.
        if (async) {
            // DP and SP scaling are off, so only PT subunits scale, against a 375 by 667 design
            // size.
            AutoSizeConfig.getInstance()
                    .setLog(false)//自动适配屏幕建议禁用Log
                    .getUnitsManager()
                    .setSupportDP(false)//自动适配屏幕建议关闭DP支持
                    .setSupportSP(false)//自动适配屏幕建议关闭SP支持
                    .setSupportSubunits(Subunits.PT)//使用PT作为副单位
                    //设置UI设计稿尺寸
                    .setDesignSize(375, 667);

            // Everything in initByThread runs through TaskExecutor.ioMThread instead of inline in
            // init.
            TaskExecutor.ioMThread(this::initByThread);
        }

    }


    /**
     * The app-status listener is registered first, and version info is stored in AppCache before
     * crash handling and crash reporting start.
     */
    private void initByThread() {

        registerAppStatus();

        initAppInfo();
        //崩溃处理
        CrashHandler.getInstance().init();

        // 地理位置管理器启动
        LocationManager.createAppStart();

        ImageCheckUtils.initOpenCV();

        //U_MENG统计
        initUMeng();
        //Bugly异常处理
        initBugly();

        //热修复日志写入磁盘
        TinkerManager.addTinkerDiskLog(Log::writeLogToDisk);
    }

    /**
     * The foreground handler also pulls pending user commands. The background handler uploads
     * event logs and flushes cached events before logging the switch.
     */
    private void registerAppStatus() {
        // The foreground state is reported as 2 and the background state as 3.
        AppUtils.registerAppStatusChangedListener(new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                LocationManager.updateAppSate(2);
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
     * 初始化应用程序版本
     */
    private void initAppInfo() {
        int versionCode;
        String versionName;
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Flags 0 ask only for basic package info, which is enough for versionName and
            // versionCode.
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            AppInfo appInfo = new AppInfo();
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            appInfo.setVersionLocalname(versionName);
            // The int versionCode is widened to long for AppInfo, and the minimum version code is
            // always recorded as 0.
            appInfo.setVersionLocalcode((long) versionCode);
            appInfo.setMiniVersionLocalcode(0L);
            AppCache.getInstance().setAppInfo(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, only the stack trace is printed and AppCache keeps
            // whatever AppInfo it already held.
            e.printStackTrace();
        }
    }

    /**
     * 友盟初始化
     */
    private void initUMeng() {
        // Registers analytics for phone devices, using the same channel string that initBugly
        // uses.
        UMConfigure.init(mContext, "YOUR_UMENG_APPKEY", "develop_365", UMConfigure.DEVICE_TYPE_PHONE, null);
        // Analytics also collects uncaught exceptions, alongside CrashHandler and the crash
        // reporter.
        MobclickAgent.setCatchUncaughtExceptions(true);
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
    }

    /**
     * 初始化Bugly
     */
    private void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(Utils.getApp());
        // TextUtils.isEmpty covers both null and empty. A patch version "5" gives the channel
        // "develop_365.5", and no patch version gives plain "develop_365".
        if (TextUtils.isEmpty(Constant.TinkerVersion)) {
            strategy.setAppChannel("develop_365");
        } else {
            strategy.setAppChannel("develop_365" + "." + Constant.TinkerVersion);
        }
        strategy.setAppVersion("3.6.5_Prd20210329");
        strategy.setAppPackageName("com.calnoren.saas");
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(
                    int crashType,
                    String errorType,
                    String errorMessage,
                    String errorStack) {
                // Returns the shared map itself, so a crash carries whatever user fields
                // initCrashInfo last stored. The map stays empty until initCrashInfo has run.
                return bugHeadMap;
            }
        });
        // 初始化BUGLY
        if (NetWorkConfig.isPrd()) {
            CrashReport.initCrashReport(Utils.getApp(), "YOUR_BUGLY_APP_ID", false, strategy);
        } else {
            CrashReport.initCrashReport(Utils.getApp(), "YOUR_BUGLY_TEST_APP_ID", false, strategy);
        }
    }

    /**
     * 更新User参数,当User更新时调用
     */
    public static void initCrashInfo() {
        // Reads the current cached user on each call, so calling it again after a user change
        // overwrites all five entries.
        User user = AppCache.getInstance().getUser();
        CrashReport.setUserId(user.getUsername());
        // Each value is prefixed with "-" by string concatenation. A user id 42 becomes "-42", and
        // a null patch version becomes "-null".
        bugHeadMap.put("user_uid", "-" + user.getId());
        bugHeadMap.put("user_cid", "-" + user.getCid());
        bugHeadMap.put("user_name", "-" + user.getRealname());
        bugHeadMap.put("user_phone", "-" + user.getUsername());
        bugHeadMap.put("tinker_version", "-" + Constant.TinkerVersion);
    }

    /**
     * 缓存初始化
     */
    private void initCache() {
        // 60*60*1000 is 3,600,000, one hour if read as milliseconds. 100*1024*1024 is 104,857,600,
        // 100 MiB if read as bytes. Memory holds at most 50 entries and disk at most 200 files,
        // and disk age is capped only by Integer.MAX_VALUE.
        CacheConfiguration cacheConfig = new CacheConfiguration.Builder(mContext)
                .maxDiskTime(Integer.MAX_VALUE)
                .maxMemoryTime(60 * 60 * 1000)
                .maxMemoryCount(50)
                .diskCacheFileCount(200)
                .diskCacheSize(100 * 1024 * 1024)
                .build();

        CacheManager.getInstance().init(cacheConfig);
    }

    private void initOkgo(Context context, boolean async) {

        OkGo.init(context);                                         //必须调用初始化

        OkGo.getInstance().setConnectTimeout(30 * 1000);            //全局的连接超时时间
        OkGo.getInstance().setReadTimeOut(60 * 1000);               //全局的读取超时时间
        OkGo.getInstance().setWriteTimeOut(60 * 1000);              //全局的写入超时时间
        // With a retry count of 0, a failed request is reported at once instead of being repeated.
        OkGo.getInstance().setRetryCount(0);                        //全局的连接重试次数
        OkGo.getInstance().setCookieStore(new MemoryCookieStore()); //cookie使用内存缓存（app退出后，cookie消失）

        // 公共头设置
        OkGo.getInstance().addCommonHeader("platform", "Android");
        // Every request carries the fixed API version 50 and the device's SDK_INT as the system
        // version.
        OkGo.getInstance().addCommonHeader("apiVersion", String.valueOf(50));
        OkGo.getInstance().addCommonHeader("systemVersion", String.valueOf(Build.VERSION.SDK_INT));//系统版本号
        OkGo.getInstance().addCommonHeader("deviceName", HttpUtils.getDeviceName());//设备名称
        // The device number comes from MainApplication, which must already exist when init runs.
        OkGo.getInstance().addCommonHeader("deviceNo", MainApplication.getInstance().getDEVICE_IMIE());//设备号
        OkGo.getInstance().addCommonHeader("appVersion", HttpUtils.getAppVersion());//客户端版本

        // The access token is read once here and stored as a fixed header value.
        OkGo.getInstance().addCommonHeader("Authorization", HttpUtils.getAccessToken());

        // 设置HTTPS证书
        OkGo.getInstance().setCertificates();
    }

}
