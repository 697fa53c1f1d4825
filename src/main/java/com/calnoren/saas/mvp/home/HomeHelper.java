/*
 * Start-up and resume tasks for the home activity that hosts it. The constructor registers the
 * user's company and user ids as common fields for event tracking and log sessions. onCreate
 * records the login time and runs one-time upgrade work keyed on a stored version code. It then
 * logs diagnostics and registers for push on an IO thread. onResume checks GPS, looks for an app
 * update and logs traffic figures, and a successful push registration sends the token to the
 * server before PushCommandManager registers it and pulls pending commands.
 */
package com.calnoren.saas.mvp.home;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.memedai.cache.CacheManager;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.sum.library.utils.TaskExecutor;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.calnoren.common.statistics.AppEventConfig;
import com.calnoren.common.statistics.AppEventManager;
import com.calnoren.common.statistics.zp.ZpEventLogConfig;
import com.calnoren.common.utils.GpsUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.event.EventArmValue;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.helper.CheckUpdateHelper;
import com.calnoren.saas.commons.helper.LoginHelper;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.MsgAbstractResult;
import com.calnoren.saas.config.Constant;
import com.calnoren.saas.mvp.message.action.PushCommandManager;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.ui.base.DataDowngrade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

public class HomeHelper {

    private static final String TAG = "HomeHelper";

    private Context context;

    private CheckUpdateHelper mUpdateHelper;

    public HomeHelper(Activity hostingActivity) {
        context = hostingActivity;
        mUpdateHelper = new CheckUpdateHelper(hostingActivity);

        User user = AppCache.getInstance().getUser();
        Map<String, String> map = new HashMap<>();
        // Common event fields: for cid 12 and user id 34, cid is "12" and cid_uid is "12_34".
        map.put("cid", "" + user.getCid());
        map.put("cid_uid", "" + user.getCid() + "_" + user.getId());

        AppEventConfig.Builder builder = new AppEventConfig.Builder().addPubEvent(map);
        AppEventManager.initConfig(builder.build());
        initLogConfig();
    }

    public void onCreate() {
        DaoSessionUtil.getDaoSession();
        // Login duration is the time since LoginHelper.mStartLoginTime, narrowed to int
        // milliseconds.
        EventTrackHelper.trackDuration("k_time_counting_login", (int) (System.currentTimeMillis() - LoginHelper.mStartLoginTime));

        // 0 means no version has been stored yet, which the code treats as a fresh install.
        int lastVersionCode = SPUtils.getInstance().getInt("last_version_code", 0);
        //安装首次执行
        if (lastVersionCode == 0) {
            printLog("App首次安装");
        }
        // Upgrade work runs once per move to version 400: a stored 390 logs the overwrite install,
        // runs firstInstallTask and stores 400, so the next launch skips the block.
        if (lastVersionCode != 400) {
            if (lastVersionCode != 0) {
                printLog("App覆盖安装 上个版本:" + lastVersionCode + " 新版本:" + 400);
            }

            //首次安装任务  可能涉及到的老版本问题的处理
            firstInstallTask();

            //更新最新版本号
            SPUtils.getInstance().put("last_version_code", 400);
        }

        // Each task has its own try, so a failure in createLog does not stop push registration.
        TaskExecutor.ioMThread(() -> {
            try {
                createLog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                initXG();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void onResume() {
        // count is static, so the logged number grows across HomeHelper instances for the life of
        // the process.
        if (AppCache.getInstance().getCompanyConfig().isOpenLocation() && !GpsUtils.isOpenGsp(context)) {
            printLog("gps not open,check count->" + (++count));
        }
        // Update check errors are caught and logged so they do not break onResume.
        try {
            if (mUpdateHelper != null) {
                mUpdateHelper.checkAppUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("check App", "版本检测", e);
        }

        TrafficStatsHelper.total();
    }

    private void firstInstallTask() {
        //0831版本 兼容处理
        task0831();
    }

    private void task0831() {
        // 兼容代码  将掌上收银 加入 常用菜单内
        List<String> customMenu = DataDowngrade.getCustomMenu();
        // A null custom menu means none was saved and the home screen uses its default menu, so
        // nothing is added; otherwise the code_pay entry is appended once and the menu is saved.
        if (customMenu != null) {
            String code_pay = context.getString(R.string.code_pay);
            if (!customMenu.contains(code_pay)) {
                customMenu.add(code_pay);
            }
            DataDowngrade.saveCustomMenuByString(customMenu);
        }
    }

    private static int count = 0;

    private void createLog() {

        User user = AppCache.getInstance().getUser();
        printLog("==================================================================");
        printLog("User->" + user.getUsername() + "," + user.getRealname() + ", cid:" + user.getCid() + ",uid:" +
                 user.getId());
        // The version name and code are written as literals, matching the 400 used for the upgrade
        // check.
        printLog("Version->name:4.0.0_20251021,code:400, mini:0 ,Tinker:" + Constant.TinkerVersion + "," + MainApplication.getInstance()
                .getDEVICE_IMIE());

        printLog("Device->brand:" + Build.BRAND + ", " + Build.MODEL + ", sdk:" + Build.VERSION.SDK_INT);
        printLog("Gps is Open->" + GpsUtils.isOpenGsp(context));
        printLog("Device Root->" + DeviceUtils.isDeviceRooted());
        EventArmValue eventValue = new EventArmValue();
        EventTrackHelper.trackAdapter("k_device_abi", eventValue);

        // The installed-app list is logged only when the company config turns location on; each
        // entry is written as [label,package,version].
        if (AppCache.getInstance().getCompanyConfig().isOpenLocation()) {
            PackageManager packageManager = context.getPackageManager();

            List<PackageInfo> packageinfos = packageManager.getInstalledPackages(0);

            if (!packageinfos.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < packageinfos.size(); i++) {
                    PackageInfo packageinfo = packageinfos.get(i);
                    CharSequence title = packageManager.getApplicationLabel(packageinfo.applicationInfo);
                    String packname = packageinfo.packageName;
                    String versionName = packageinfo.versionName;
                    sb.append("[").append(title).append(",").append(packname).append(",").append(versionName).append("]");
                }
                printLog("InstallApp->" + sb.toString());
            }
        }
        printLog("==================================================================");


        // Prefers the user cached on disk under cache_user and falls back to the in-memory user
        // for the log line.
        User dUser = (User) CacheManager.getInstance().load("cache_user");
        if (dUser != null) {
            printLog("onCreate disk user: " + dUser.toString());
        } else {
            printLog("onCreate memory user: " + user.toString());
        }
        printLog("onCreate memory company: " + AppCache.getInstance().getCompanyConfig().toString());

    }

    private void printLog(String log) {
        Log.i(TAG, log);
    }

    private void initXG() {
        Application application = Utils.getApp();
        XGPushConfig.setAccessId(application, Long.parseLong("0000000000"));//获取 accessId，并设置
        XGPushConfig.setAccessKey(application, "YOUR_XG_ACCESS_KEY");//获取 accessKey，并设置
        XGPushConfig.enableDebug(application, false);//关闭调试模式
        // On success the returned token is posted to the server through onXGLogin; a failure only
        // logs the error code and message.
        XGPushManager.registerPush(application, new XGIOperateCallback()
        {
            @Override
            public void onSuccess(Object data, int flag) {
                onXGLogin(data.toString());
                printLog("推送功能注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                printLog("推送功能注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });

        //多账号
        User user = AppCache.getInstance().getUser();
        // The account binding name is 1_cid_uid, for example 1_12_34 for cid 12 and user id 34.
        String account = 1 + "_" + user.getCid() + "_" + user.getId();
        XGPushManager.bindAccount(application, account);
    }

    private void onXGLogin(String token) {
        // TreeMap keeps the parameters in key order.
        Map<String, Object> parameters = new TreeMap<>();
        parameters.put("xingeToken", token);
        parameters.put("deviceNo", MainApplication.getInstance().getDEVICE_IMIE());
        HttpUtils.msgPost("api/account/xinge/loginNew", parameters, new MsgAbstractResult(Utils.getApp()) {

            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String jsonResult) {
                // The token is registered and commands are pulled whenever onResponse runs;
                // jsonResult is not read, and failures do nothing.
                PushCommandManager.registerToken(token);
                PushCommandManager.pullUserCommand();
            }
        });
    }

    private void initLogConfig() {
        Map<String, String> map = new HashMap<>();

        User user = AppCache.getInstance().getUser();
        map.put("cid", "" + user.getCid());
        map.put("uid", "" + user.getId());
        map.put("sp", "1");
        // ut gets one label for account type 2 and the other label for every other type.
        map.put("ut", user.getAccounttype() == 2 ? "业务员" : "管理员");
        ZpEventLogConfig.addPubSession(map);
    }
}
