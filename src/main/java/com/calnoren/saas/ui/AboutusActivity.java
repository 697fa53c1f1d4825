/*
 * Shows the about screen: the installed version, an optional patch version, links to terms,
 * privacy and help, a dial action, and hidden maintenance rows revealed by tapping the logo. On
 * creation it binds views, fills them and quietly asks the server for the latest version.
 * parseRusult stores the reply in appInfo with the local version codes copied in, and getRes
 * compares the two to decide whether an update exists. fromStep tells the request callbacks who
 * started the check, and an UpdateManager kept in a field lets the permission result start a
 * download chosen earlier in the update dialog.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dx168.patchsdk.TinkerManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sum.library.utils.LiveDataEventBus;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.AppInfo;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.image.ImageCheckUtils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.config.Constant;
import com.calnoren.saas.mvp.workcheck.WorkCheckActivity;
import com.calnoren.saas.service.ClearCache;
import com.calnoren.saas.service.UpdateManager;

import java.util.Arrays;
import java.util.Date;

import okhttp3.Request;

public class AboutusActivity extends BaseActivity {
    private final static String TAG = "AboutusActivity";

    @BindView(R.id.navbar_back_btn) View backUp;
    @BindView(R.id.tv_new_version) TextView tvNewVersion;
    @BindView(R.id.iv_new) ImageView ivNew;
    @BindView(R.id.ll_clear_cache) View clearChche;
    @BindView(R.id.ll_clear_cache_line) View clearChcheLine;
    @BindView(R.id.ll_syncdata_line) View ll_syncdata_line;
    @BindView(R.id.ll_uploadexcepdata) View ll_uploadexcepdata;
    @BindView(R.id.ll_close_opencv) View ll_close_opencv;
    @BindView(R.id.sw_open_cv) Switch sw_open_cv;
    @BindView(R.id.ll_patch_version) LinearLayout mPatchVersionLayout;
    @BindView(R.id.tv_patch_version) TextView mPatchVersionTxt;
    @BindView(R.id.ll_patch_update) View ll_patch_update;
    Intent intent;
    /**
     * Read by the getNewApp callbacks: 0 for the start-up check, set to 1 when the update dialog
     * opens and to 2 before a user-triggered re-check, and it keeps its last value afterwards.
     */
    private int fromStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(this.getString(R.string.text_about_us));
        // The layout is set before ButterKnife.bind so the bound views exist, and binding comes
        // before initView because initView reads those fields.
        setContentView(R.layout.activity_aboutus);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initView();
        getNewApp();

        //补丁更新
        LiveDataEventBus.with("patch_update", Boolean.class, true).observe(this, visible -> {
            // The patch row's visibility and click handler follow each value posted on the
            // patch_update channel; confirming its dialog exits the app, whose text asks for a
            // restart for the update to take effect.
            if (visible) {
                ll_patch_update.setVisibility(View.VISIBLE);
                ll_patch_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showDialog(mContext, "发现更新,重启立即生效", "立即重启", v1 -> AppUtils.exitApp());
                    }
                });
            } else {
                ll_patch_update.setVisibility(View.GONE);
                ll_patch_update.setOnClickListener(null);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        setNavTitle(R.string.text_about_us);
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        curVersionName = AppCache.getInstance().getAppInfo().getVersionLocalname();
        tvNewVersion.setText(curVersionName);
        // Stays hidden until a patch_update event with true arrives.
        ll_patch_update.setVisibility(View.GONE);

        Log.d("AboutusActivity TinkerVersion="+Constant.TinkerVersion);
        // The patch row appears only with a non-empty patch version and shows it appended to the
        // app version, e.g. 2.1 and 7 give 2.1.7; tapping it removes the debug patch file.
        if(!TextUtils.isEmpty(Constant.TinkerVersion)){
            mPatchVersionLayout.setVisibility(View.VISIBLE);
            mPatchVersionTxt.setText(curVersionName+"."+ Constant.TinkerVersion);
            mPatchVersionLayout.setOnClickListener(v -> TinkerManager.removeDebugPatchFile());
        }

        // The switch is set before its listener is attached, so the initial state does not trigger
        // the toast or the state change.
        sw_open_cv.setChecked(ImageCheckUtils.mNeedCheckImage);
        sw_open_cv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ToastUtils.showShort("图片检测打开");
                } else {
                    ToastUtils.showShort("图片检测关闭");
                    EventLogUtils.addNormalEventValue("图片检测_关闭功能");
                }
                // Applied on every toggle; only switching off also records an event.
                ImageCheckUtils.changeImageCheckState(isChecked);
            }
        });
    }

    /**
     * Delegates the wipe to ClearCache; reached only after the confirmation in clearCacheClick.
     */
    private void clearCache(){
        ClearCache clearCache = new ClearCache(this);
        clearCache.clearAllCache();
    }
    /**
     * Start time of the current logo-tap window and the taps counted within it, used only by
     * compLogo.
     */
    private long  oldTime=0;
    private int count=0;
    /**
     * 检查最新版本
     */
    public void getNewApp() {
        // With no network there is no request and no feedback, which is why getNewVersion checks
        // the network itself first and shows its own toast.
        if (!Utils.checkNetWork(this))
            return;
        HttpUtils.post(Api.ACTION.UPDATEAPP, null, new AbstractResult(this) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // Progress is shown only for a user-triggered check, so the silent start-up check
                // does not block the screen.
                if (fromStep == 2)
                    showProgressDialog();
            }

            @Override
            public void onAfter() {
                if (fromStep == 2) {
                    dismissProgressDialog();
                }
            }

            @Override
            public void onResponse(String json) {
                // After parsing, a user-triggered check that finds nothing newer says so; the
                // start-up check stays silent.
                parseRusult(json);
                if (fromStep == 2 && !getRes())
                    showToast(R.string.soft_update_no);
            }
        }, true);
    }

    /**
     * Last parsed server version info with local codes copied in; null until a reply parses, and
     * read by getRes and the update dialog.
     */
    AppInfo appInfo = null;

    private void parseRusult(String json) {
        Gson gson = new Gson();
        JsonParser jsonParser = new JsonParser();
        JsonObject retObj = jsonParser.parse(json).getAsJsonObject();
        JsonObject retDatas = null;
        try {
            // getAsJsonObject throws if retData is not an object, and the method then returns,
            // leaving appInfo as it was.
            retDatas = retObj.getAsJsonObject("retData");
        } catch (Exception e) {
            return;
        }
        try {
            appInfo = gson.fromJson(retDatas, new TypeToken<AppInfo>() {
            }.getType());
        } catch (Exception e) {
            // A failed conversion is only logged; appInfo keeps its previous value and is checked
            // for null below.
            Log.e(TAG, "error = " + e.getMessage());
        }

        if (appInfo == null)
            return;
        // 将小版本设置为本地的小版本
        appInfo.setMiniVersionLocalcode(AppCache.getInstance().getAppInfo().getMiniVersionLocalcode());
        // The major local code is copied too, so getRes compares server and local codes held in
        // the one object.
        appInfo.setVersionLocalcode(AppCache.getInstance().getAppInfo().getVersionLocalcode());
        if (getRes()) {
            // The mini code is appended only when positive, e.g. name 2.1 with mini code 5 shows
            // 2.1.5, and mini code 0 shows 2.1.
            String versionname = appInfo.getVersionname()
                            + ((appInfo.getMiniVersionCode() != null && appInfo.getMiniVersionCode() > 0) ? "." + appInfo.getMiniVersionCode() : "");
            tvNewVersion.setText(versionname);
            ivNew.setVisibility(View.VISIBLE);
        } else
            ivNew.setVisibility(View.GONE);
    }

    private String curVersionName;

    /**
     * 判断线上版本
     */
    private boolean getRes() {
        // The major server code decides first and the mini code breaks a tie: local 3/1 against
        // server 3/2 gives true, against server 2/9 false, and against 3/1 false; any missing code
        // also gives false.
        if (appInfo == null)
            return false;
        Long localVersion = appInfo.getVersionLocalcode();// 本地大版本
        Long miniVersion = appInfo.getMiniVersionLocalcode();// 本地小版本
        Long clientVersion = appInfo.getVersioncode(); // 服务器大版本
        Long miniClientVersion =appInfo.getMiniVersionCode();// 服务器小版本
        if(miniClientVersion==null||clientVersion==null||localVersion==null||miniVersion==null){
           return  false;
        }
        if (clientVersion < localVersion) {
            return false;
        } else if (clientVersion > localVersion) {
            return true;
        }
        // 大版本号相等，判断小版本号
        if (miniClientVersion>miniVersion) {
            return true;
        }
        return false;
    }

    @OnClick(R.id.navbar_back_btn)
    public void backUp() {
        finish();
        // The slide animation must be set right after finish to apply to this closing transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @OnClick(R.id.lv_comp_logo)
    public void compLogo() {
        // The first tap, or a tap after the window has expired, starts a new 3000 ms window. When
        // count passes 4, the fifth tap reveals the hidden rows, and both count and time reset.
        if (count == 0 || System.currentTimeMillis()-oldTime>=3000){
            oldTime=System.currentTimeMillis();
            count=0;
        }
        count++;
        if (System.currentTimeMillis()-oldTime<3000){
            if (count>4) {
                clearChche.setVisibility(View.VISIBLE);
                clearChcheLine.setVisibility(View.VISIBLE);
                ll_syncdata_line.setVisibility(View.VISIBLE);
                ll_uploadexcepdata.setVisibility(View.VISIBLE);
                ll_close_opencv.setVisibility(View.VISIBLE);
                showToast("开启App隐藏功能",true);
                // Resetting both lets the sequence run again; the revealed rows stay visible.
                count=0;
                oldTime=0;
            }
        }
    }
    /**
     * 点击“检查新版本”按钮
     */
    @OnClick(R.id.ll_new_version)
    public void getNewVersion() {
        // 判断线上版本
        if (getRes()) {
            // Marks that the user reached the update dialog, so later request callbacks no longer
            // show progress or the no-update toast.
            fromStep = 1;

            AlertDialog.Builder builder = new AlertDialog.Builder(AboutusActivity.this);
            builder.setTitle(R.string.text_app_update);
            builder.setMessage(R.string.msg_app_update);
            // 立即更新
            builder.setPositiveButton(R.string.text_update_now,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The APK name is everything after the last slash, e.g. a path ending /app.apk
                    // gives app.apk; a path without a slash is used whole.
                    int position = appInfo.getPath().lastIndexOf("/");
                    String apkname = appInfo.getPath().substring(position + 1);
                    String apkurl = appInfo.getPath();
                    // Kept in a field so onRequestPermissionsResult can start the download once
                    // permission is granted.
                    manager = new UpdateManager(AboutusActivity.this, apkname, apkurl,null,null);
                    //立即开始更新
                    manager.showDownloadDialog();
                    dialog.dismiss();
                }
            });
            // 稍后更新
            builder.setNegativeButton(R.string.text_update_later,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

        } else {
            // Checked here, since getNewApp returns silently without a network.
            if (!Utils.checkNetWork(this)) {
                showToast(R.string.msg_net_iserr);
                return;
            }
            // Set before the request so its callbacks show progress and, if nothing newer is
            // found, the no-update toast.
            fromStep = 2;
            getNewApp();
        }
    }

    UpdateManager manager = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 starts the pending download when the first permission is granted; a
        // denial shows the no-permission dialog, and a null manager means nothing to download.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (manager != null) {
                        manager.downloadApkThread();
                    }
                } else {
                    DialogUtils.showNoPermissionDialog(AboutusActivity.this, permissions, grantResults);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 服务条款
     */
    @OnClick(R.id.ll_service_items)
    public void getServiceItems() {
       WorkCheckActivity.openUrl(this,"https://vendor.example/servieritems.html",getString(R.string.text_service_items));
    }

    /**
     * 隐私政策
     */
    @OnClick(R.id.ll_private_items)
    public void getPrivateItems() {
        WorkCheckActivity.openUrl(this,"https://vendor.example/secrecy_base.html",getString(R.string.text_private_items));
    }

    /**
     * 拨打销售电话
     */
    @OnClick(R.id.ll_sale_phone)
    public void callSalePhone() {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + "400-000-0000"));
        startActivity(intent);
    }

    @OnClick(R.id.ll_help)
    public void heip(){
        WorkCheckActivity.openUrl(this,Constant.URL.help);
    }
    @OnClick(R.id.ll_clear_cache)
    public void clearCacheClick() {
        // Shows the notice items from the string array and acts only on confirmation.
        DialogUtils.showNoticeDialog(this, Arrays.asList(getResources().getStringArray(R.array.clear_data_notice)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearCache();
                printOpLog("清理数据确定 "+ TimeUtils.date2String(new Date()));
                // Logging out follows the wipe and the log entry, so the user must sign in again.
                MainActivity.logout(mContext);
            }
        });
    }

    @OnClick(R.id.ll_uploadexcepdata)
    public void uploadExcepClick() {
        DialogHelper.showDialog(this, "为了更快的处理您的问题，我们会将您的操作记录上传示例平台，是否继续？", "上传", new DialogChooseView.ClickListener() {
            @Override
            public void onClick(DialogChooseView dialogChooseView) {
                showToast(R.string.thank_for_upload);
                // The log line records the time plus the current user's cid and uid before the
                // upload starts.
                printOpLog("手动上传日志 "+ TimeUtils.date2String(new Date()) + ","
                        + "cid:" + AppCache.getInstance().getUser().getCid() + ","
                        + "uid:" + AppCache.getInstance().getUser().getId());
                Log.uploadFileToServer(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the same slide-out animation as the navigation back button.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
