/*
 * Hosts an H5 page in a WebView in one of two modes. Type 0 builds an attendance page from the
 * configured H5 base URL plus a path chosen by the right id; any other type loads the URL passed
 * to the static openUrl helpers. Before loading, a JSON blob of user and device fields, plus right
 * flags in attendance mode, is written as a cookie for the load URL. The page calls back through
 * the object registered as "android" to read the cached location, open the camera and close or
 * dial. Upload results go back to the page by running window.responseImageLocalPath through
 * javascript: URLs. Error callbacks set loadError, which onPageFinished reads to show either the
 * web view or the error panel.
 */
package com.calnoren.saas.mvp.workcheck;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.sum.library.utils.TaskExecutor;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.widget.SmoothProgressBar;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.camera.AppCameraManager;
import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.visit.model.WaterMark;
import com.calnoren.saas.pojo.PhoneBean;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightManger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type extra picks the mode. When the extra is absent it reads as 0, which is the attendance
 * page; any other value loads the url extra as given.
 */
public class WorkCheckActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "WorkCheckActivity";

    /**
     * 打开h5页面，标题会动态获取
     * @param context
     * @param url
     */
    public static void openUrl(Context context, String url) {
        // An empty title leaves mTitle empty, so onReceivedTitle falls back to the page's own
        // title.
        openUrl(context, url, "");
    }

    /**
     * 打开h5页面，标题使用指定的，静态的
     *
     * @param context
     * @param url
     * @param title
     */
    public static void openUrl(Context context, String url, String title) {
        // A null or empty url opens nothing.
        if(TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WorkCheckActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Type 1 sends onCreate down the plain URL branch; only intents without this extra take
        // the attendance branch.
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

    /**
     * Works like the three-argument form, but also carries staticName, which onCreate prefers over
     * the title for setmNameForMobclickAgent.
     */
    public static void openUrl(Context context, String url, String title, String staticName) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WorkCheckActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", 1);
        intent.putExtra("staticName", staticName);
        context.startActivity(intent);
    }

    @BindView(R.id.pb)
    SmoothProgressBar pb;
    @BindView(R.id.webview)
    WebView webView;
    private String mUrl;
    private String mTitle;
    private int mType;
    /**
     * Both stay 0.0 until the first location callback arrives; getLocation treats exactly 0.0 for
     * both as having no fix yet.
     */
    private double lat = 0.0, lng = 0.0;
    private String loactionAddress = "";
    /**
     * Holds the last photo taken. Both upload methods read it and delete the file after a
     * successful upload.
     */
    private File uploadFile = null;
    /**
     * Set by the error callbacks and by an error-like page title, read in onPageFinished, and
     * cleared only by the reload button.
     */
    private boolean loadError = false;
    /**
     * Raw JSON from the data extra; getHeadParams parses it into Info to build the retData cookie
     * field.
     */
    private String attendanceInfo = null;
    @BindView(R.id.error_ll)
    LinearLayout error_ll;
    @BindView(R.id.reload_bt)
    View reload_bt;
    /**
     * In attendance mode onCreate overwrites this from the rightId extra, so that extra must be
     * present there: appendAttendanceUrl switches on it, and switching on a null enum throws.
     */
    private AllRights.RightId rightId = AllRights.RightId.ATTENDANCE_CHECK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 0);
        if (mType == 0) {
            attendanceInfo = intent.getStringExtra("data");
            rightId = (AllRights.RightId) intent.getSerializableExtra("rightId");
            setmNameForMobclickAgent(intent.getStringExtra("title"));
            // Starts the location refresh off the main thread, so a fix may already be cached by
            // the time the page calls getLocation.
            TaskExecutor.ioMThread(()->startRefreshLocation());
        } else {
            mUrl = intent.getStringExtra("url");
            mTitle = intent.getStringExtra("title");
            String staticName=intent.getStringExtra("staticName");
            if(TextUtils.isEmpty(staticName)){
                setmNameForMobclickAgent(mTitle);
            }else{
                setmNameForMobclickAgent(staticName);
            }
        }
        // initView must run after the extras are read, because getLoadUrl and getHeadParams depend
        // on mType, rightId, mUrl and attendanceInfo.
        initView();
        Log.i(TAG,"load url->" + mUrl + ",title:" + mTitle + ",type:" + mType);
        initAppCameraManager();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources on Lollipop and
            // later.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Images start blocked and are unblocked by WebChromeClientDefault once progress reaches
        // 100, so text renders before images arrive.
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClientDefault());
        // Registers CommonJs under the name android, so page script calls
        // window.android.getLocation() and the other annotated methods.
        webView.addJavascriptInterface(new CommonJs(), "android");
        webView.setWebViewClient(getWebViewClient());
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Remote WebView debugging is on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // The cookie is set before loadUrl so that the first request already carries it. Both
        // calls use the same getLoadUrl result.
        syncCookie(this, getLoadUrl(), getHeadParams());
        startLoadUrl(getLoadUrl());
        // Both views route to onClick, which switches on the view id.
        backUp.setOnClickListener(this);
        reload_bt.setOnClickListener(this);
    }

    private void startLoadUrl(String url){
        // onDestroy nulls webView, so upload callbacks that arrive later do nothing here.
        // javascript: callbacks to the page also go through this method.
        if(webView!=null&&!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
        }
    }

    private String getLoadUrl() {
        if (mType == 0) {
            // Example: with rightId ATTENDANCE_MY, the load URL is the H5 base URL followed by
            // myAttendance.
            return appendAttendanceUrl(NetWorkConfig.getH5Url());
        }
        return mUrl;
    }

    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                com.calnoren.saas.commons.Log.e("onPageStarted->"+url);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("onPageFinished->"+url);
                // Only a load that raised no error shows the web view; otherwise the error panel
                // with the reload button is shown.
                if(!loadError){
                    webView.setVisibility(View.VISIBLE);
                }else{
                    error_ll.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On M and later the request-based overload below decides, using isForMainFrame,
                // so this legacy callback marks errors only on older versions.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    return;
                }
                loadError=true;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures count, so a failed image or script does not bring up
                // the error panel.
                if (request.isForMainFrame()) {
                    loadError=true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        };
    }

    /**
     * 同步webview  cookie
     *
     * @param context
     * @param url
     * @param info
     */
    protected void syncCookie(Context context, String url, String info) {
        // Session cookies are removed before the new value is set. The info string, a JSON object,
        // becomes the cookie text for url.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, info);
        CookieSyncManager.getInstance().sync();
    }

    private String appendAttendanceUrl(String url) {
        // ATTENDANCE_CHECK and any value not listed keep the base URL unchanged; the other three
        // append a page path.
        switch (rightId) {
            case ATTENDANCE_CHECK:
                break;
            case ATTENDANCE_MY:
                url += "myAttendance";
                break;
            case ATTENDANCE_STAT:
                url += "attendanceStatistics";
                break;
            case ATTENDANCE_LEAVE:
                url += "applyForLeave";
                break;
        }
        return url;
    }

    private String getHeadParams() {
        // Values have mixed types because Gson serializes the whole map into the single cookie
        // string.
        Map<String, Object> map = new HashMap<>();
        final User user = AppCache.getInstance().getUser();
        // Without a logged-in user, the user fields are omitted. In type 1 the result is then just
        // {}.
        if (user != null) {
            map.put("cid", user.getCid());
            map.put("uid", user.getId());
            map.put("userName", String.valueOf(user.getRealname()));
            map.put("accounttype", String.valueOf(user.getAccounttype()));
            map.put("platType", "android");
            map.put("safetoken", user.getSafeToken());
            map.put("authorization", user.getAccessToken());
            map.put("appVersion", 400);
            map.put("apiVersion", 55);
            map.put("deviceNo", MainApplication.getInstance().getDEVICE_IMIE());
        }
        Gson gson = new Gson();
        if (mType == 0) {
            if (!TextUtils.isEmpty(attendanceInfo)) {
                // The round trip through Info keeps only workTimeBegin and workTimeEnd from the
                // data extra and drops any other keys. retData is stored as a JSON string, so it
                // ends up nested and escaped in the outer JSON.
                Info info = gson.fromJson(attendanceInfo, Info.class);
                map.put("retData", gson.toJson(info));
            } else {
                map.put("retData", "{}");
            }
            try {
                // Each right flag is false when that right is not loaded. An exception is caught,
                // so the cookie is still built; any flag not yet put is simply left out.
                map.put("myAttendanceRight", RightManger.getInstance().loadRightById(-1012L)==null?false:RightManger
                        .getInstance(this).loadRightById(-1012L).getUsed());
                map.put("attendanceSettingRight", RightManger.getInstance(this).loadRightById(251L)==null?false:RightManger
                        .getInstance(this).loadRightById(251L).getButtonsUsed(473L));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return gson.toJson(map);
    }


    @Override
    public void onBackPressed() {
        // Back steps through web history first and closes the screen only when there is no page to
        // return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void uploadImg() {
        // Normally reached from the camera callback, which sets uploadFile first; a null file only
        // shows the toast and sends nothing to the page.
        if (uploadFile == null) {
            ToastUtils.showLong("请添加图片");
            return;
        }
        showLoading();
        // The timestamp and the cached address form the imageData JSON string sent along with the
        // file.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date(System.currentTimeMillis());
        Map<String, String> imageInfo = new HashMap<>();
        imageInfo.put("date", format.format(date));
        imageInfo.put("address", loactionAddress);
        Map<String, String> params = new HashMap<>();
        params.put("imageData", new Gson().toJson(imageInfo));
        HttpUtils.uploadFile(Api.ACTION.UPLOADSINGELIMAGE, uploadFile, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                printOpLog("考勤图片上传失败");
                // Each outcome, error or response, calls responseImageLocalPath, with imageData
                // null on failure, so the page gets an answer either way.
                startLoadUrl("javascript:window.responseImageLocalPath({imageData:null});");
                dismissLoading();
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (rsp == null) {
                    startLoadUrl("javascript:window.responseImageLocalPath({imageData:null});");
                } else {
                    if (rsp == null) {
                        startLoadUrl("javascript:window.responseImageLocalPath({imageData:null});");
                    } else if (rsp.isResult()) {
                        printOpLog("考勤图片上传成功");
                        FileUtils.delete(uploadFile);
                        // On success, retData is serialized by Gson and passed as the imageData
                        // object literal.
                        startLoadUrl("javascript:window.responseImageLocalPath({imageData:" + new Gson().toJson(rsp.getRetData()) + "});");
                    } else {
                        printOpLog("考勤图片上传失败");
                        startLoadUrl("javascript:window.responseImageLocalPath({imageData:null});");
                    }
                }
                dismissLoading();
            }
        }, params);
    }


    private void uploadImgForLeave() {
        if (uploadFile == null) {
            ToastUtils.showLong("请添加图片");
            return;
        }
        showLoading();
        WaterMark waterMark = new WaterMark("head");
        waterMark.setLocalPath(uploadFile.getAbsolutePath());
        // The key is the file name up to its first dot. The name must contain a dot, or indexOf
        // returns -1 and substring throws.
        waterMark.setKey(uploadFile.getName().substring(0, uploadFile.getName().indexOf(".")));
        waterMark.setGroupName(uploadFile.getName());
        waterMark.setDate("" + System.currentTimeMillis());
        waterMark.setAddress(loactionAddress);
        List<WaterMark> markList = new ArrayList<>();
        markList.add(waterMark);

        Map<String, String> params = new HashMap<>();
        // The pack string is built from markList before the loop below empties it.
        params.put("imageData", WaterMark.getWaterMarkListPack("leave", markList));
        HashMap<String, File> files = new HashMap<String, File>();
        // Moves each mark into files, keyed by its group name (the file name), and removes it from
        // markList. With the single mark added above, files ends up with one entry.
        Iterator<WaterMark> markIterator = markList.iterator();
        while (markIterator.hasNext()) {
            WaterMark item = markIterator.next();
            if (item == null) {
                continue;
            }
            files.put(item.getGroupName(), new File(item.getLocalPath()));
            markIterator.remove();
        }

        HttpUtils.uploadFiles(Api.ACTION.UPLOADFILESIMAGE, files, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                printOpLog("请假图片上传失败");
                startLoadUrl("javascript:window.responseImageLocalPath({pictureThumbnailPath:null,picturePath:null,imgId:null});");
                dismissLoading();
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (rsp.isResult()) {
                    printOpLog("请假图片上传成功结果：");
                    FileUtils.delete(uploadFile);
                    try {
                        // retData must be a JSON object whose values each hold
                        // downloadThumbnailUrl, downloadUrl and imgId. The page receives one
                        // callback per key, so a response with two entries triggers
                        // responseImageLocalPath twice.
                        JSONObject imgJsonObject = new JSONObject(rsp.getRetData().toString());
                        Iterator<String> it = imgJsonObject.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            JSONObject imgResultJson = imgJsonObject.getJSONObject(key);
                            String pictureThumbnailPath = imgResultJson.getString("downloadThumbnailUrl");
                            String picturePath = imgResultJson.getString("downloadUrl");
                            String imgId = imgResultJson.getString("imgId");
                            // The three values are placed inside single quotes in a JavaScript
                            // object literal.
                            startLoadUrl("javascript:window.responseImageLocalPath({pictureThumbnailPath:'" + pictureThumbnailPath + "',picturePath:'" + picturePath + "',imgId:'" + imgId + "'});");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        startLoadUrl("javascript:window.responseImageLocalPath({pictureThumbnailPath:null,picturePath:null,imgId:null});");
                    }
                } else {
                    printOpLog("请假图片上传失败");
                    startLoadUrl("javascript:window.responseImageLocalPath({pictureThumbnailPath:null,picturePath:null,imgId:null});");
                }
                dismissLoading();
            }
        }, params);
    }

    /**
     * Gson maps these fields by name to keys of the same name in the data extra.
     */
    public static class Info {
        public String workTimeBegin;
        public String workTimeEnd;
    }

    private class WebChromeClientDefault extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb.setShowProgress(newProgress);
            // At 100 the bar hides and network images are unblocked, undoing the block set in
            // initView.
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
                webView.getSettings().setBlockNetworkImage(false);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the alert in an app dialog. Returning true stops WebView from showing its own,
            // and confirm, called on click, lets the page script continue.
            DialogHelper.showDialog(mContext, message, new DialogChooseView.ClickListener() {
                @Override
                public void onClick(DialogChooseView dialogChooseView) {
                    if (result != null) {
                        result.confirm();
                    }
                }
            });
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title passed in the intent always wins; the page title is used only when mTitle is
            // empty, as in attendance mode.
            if(!TextUtils.isEmpty(mTitle)){
                titleTv.setText(mTitle);
            }else{
                // Titles equal to empty, or starting with http, are shown as blank.
                if (!TextUtils.isEmpty(title) && (title.equals("empty") || title.startsWith("http"))) {
                    titleTv.setText("");
                } else {
                    titleTv.setText(title);
                    // Only the page title 考勤请假 shows the right button, labelled 审批记录. It is wired
                    // to onClick, which loads the applyForLeaveManager page.
                    switch (title){
                        case "考勤请假":
                            rightBtn.setVisibility(View.VISIBLE);
                            setRightBtnText("审批记录");
                            rightBtn.setBackground(getResources().getDrawable(R.drawable.pub_blue_title_button_corner));
                            rightBtn.setOnClickListener(WorkCheckActivity.this::onClick);
                            break;
                        default:
                            rightBtn.setVisibility(View.GONE);

                    }
                }
                // A title containing error, in any case, or 找不到 counts as a failed load. In
                // attendance mode the title is then replaced with the fixed name for rightId. If
                // the title arrives before onPageFinished, the error panel is shown.
                if (!TextUtils.isEmpty(title) && (title.toLowerCase().contains("error") || title.contains("找不到"))) {
                    if (mType == 0) {
                        switch (rightId) {
                            case ATTENDANCE_CHECK:
                                titleTv.setText("考勤打卡");
                                break;
                            case ATTENDANCE_MY:
                                titleTv.setText("我的考勤");
                                break;
                            case ATTENDANCE_STAT:
                                titleTv.setText("考勤统计");
                                break;
                            case ATTENDANCE_LEAVE:
                                titleTv.setText("考勤请假");
                                break;
                            default:
                                break;
                        }
                    }
                    loadError = true;
                }
            }
        }
    }

    private class CommonJs {

        @JavascriptInterface
        @SuppressLint("MissingPermission")
        public String getLocation() {
            JSONObject jsonObject = new JSONObject();
            try {
                LocationManager locationManager = (LocationManager) getSystemService(getApplicationContext().LOCATION_SERVICE);
                boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!gpsProviderEnabled && !networkProviderEnabled) {
                    jsonObject.accumulate("state", 1);
                } else {
                    if (lat == 0.0 && lng == 0.0) {
                        jsonObject.accumulate("state", 2);
                        startRefreshLocation();
                    } else {
                        jsonObject.accumulate("state", 0);
                        jsonObject.accumulate("lat", lat);
                        jsonObject.accumulate("lng", lng);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void openCamera() {
            // The loading dialog shows right after the camera starts. onFailed dismisses it, or
            // the upload callbacks do once the photo is sent.
            mAppCamera.startCamera(new AppCameraManager.CameraCallback() {
                @Override
                public void onTakeFinish(int what, String filePath, String type) {
                    // Replaces any earlier uploadFile, then uploads it as an attendance image.
                    uploadFile = new File(filePath);
                    uploadImg();
                }

                @Override
                public void onFailed(int what, String error) {
                    dismissLoading();
                }
            });
            showLoading();
        }

        @JavascriptInterface
        public void openCameraForLeave() {
            mAppCamera.startCamera(new AppCameraManager.CameraCallback() {
                @Override
                public void onTakeFinish(int what, String filePath, String type) {
                    uploadFile = new File(filePath);
                    // Uses uploadFiles, and answers the page with pictureThumbnailPath,
                    // picturePath and imgId instead of imageData.
                    uploadImgForLeave();
                }

                @Override
                public void onFailed(int what, String error) {
                    dismissLoading();
                }
            });
            showLoading();
        }

        @JavascriptInterface
        public void goBack() {
            // Closes the screen without consulting web history.
            WorkCheckActivity.this.finish();
        }

        @JavascriptInterface
        public void callTel(String json) {
            // Reads the phone field through PhoneBean. ACTION_DIAL only opens the dialer with the
            // number filled in, and this screen then finishes.
            PhoneBean phoneBean = new Gson().fromJson(json, PhoneBean.class);
            Intent intent_tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneBean.getPhone()));
            startActivity(intent_tel);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // History, form data and cache, including disk files, are cleared before destroy.
            // Nulling webView afterwards makes startLoadUrl skip late callbacks.
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
            webView.destroy();
        }
        webView = null;
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_check;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.navbar_back_btn:
                //返回操作
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.navbar_right_btn:
                //跳转审批记录
                startLoadUrl("javascript:window.isFirstInto=true;");
                // Loads the approval records page from the bare H5 base URL, without
                // appendAttendanceUrl, so the path is the same in either mode.
                startLoadUrl(NetWorkConfig.getH5Url() + "applyForLeaveManager");
                break;
            case R.id.reload_bt:
                //刷新重新加载网页
                loadError=false;
                // Clearing loadError first lets the new load's onPageFinished decide again. The
                // bar is shown again because WebChromeClientDefault hid it at 100.
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(1);
                error_ll.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                startLoadUrl(getLoadUrl());
                break;
        }
    }

    private void startRefreshLocation() {
        // The callback stores coordinates and the address. refreshGeoAddress may later overwrite
        // the address with the one it returns.
        LocationHelper.getInstance().refreshLocationASync(bdLocation -> {
            lat = bdLocation.getLatitude();
            lng = bdLocation.getLongitude();
            loactionAddress = bdLocation.getAddrStr();
            LocationHelper.getInstance().refreshGeoAddress(loactionAddress -> WorkCheckActivity.this.loactionAddress = loactionAddress);
        });
    }

    private void showLoading() {
        // Uses runOnUiThread because the JavaScript bridge and network callbacks call these
        // methods from other threads.
        runOnUiThread(() -> showProgressDialog("请稍后", false));
    }

    private void dismissLoading() {
        runOnUiThread(() -> dismissProgressDialog());
    }
}
