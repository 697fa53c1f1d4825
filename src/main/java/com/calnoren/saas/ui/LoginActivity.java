/*
 * Runs the password login screen. The user's privacy agreement, read from PrivacyAgreementHelper
 * into isAgreeProtp, gates two things: loading a local slider-check page into a WebView, and
 * doLogin. Script on that page calls back through the JavaScript interface to store mSlideData.
 * doLogin validates its input and passes the username, the hashed password and mSlideData to
 * LoginHelper. Page timing, page errors, slider results and login outcomes are all reported as
 * analytics events under one shared key. A "login_success" bus event from the SMS-code screen
 * closes this screen.
 */
package com.calnoren.saas.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.sum.library.utils.LiveDataEventBus;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.AppInitSDK;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.helper.LoginHelper;
import com.calnoren.saas.commons.helper.PrivacyAgreementHelper;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.config.Constant;
import com.calnoren.saas.mvp.workcheck.WorkCheckActivity;
import com.calnoren.saas.view.DialogTempConfig;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {

  @BindView(R.id.et_username)
  EditText etUsername;
  @BindView(R.id.et_password)
  EditText etPassword;
  @BindView(R.id.login_loginbutton)
  Button loginButton;
  @BindView(R.id.lay_select_proto)
  View lay_select_proto;
  @BindView(R.id.tv_preview_proto)
  View tv_preview_proto;
  @BindView(R.id.iv_state)
  ImageView iv_state;
  @BindView(R.id.iv_pwd_visible)
  ImageView iv_pwd_visible;

  /**
   * Flips on each tap of the eye icon; true means the password is drawn as plain text.
   */
  private boolean mPwdVisible = false;
  /**
   * Mirrors the stored agreement; it must be true before the slider page loads or doLogin
   * proceeds.
   */
  private boolean isAgreeProtp = false;

  private static final String[] GROUP_STORAGE =
      new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
      };

  @Override
  protected boolean needDefaultAnim() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before super.onCreate, so the content view already exists when
    // BaseActivity's onCreate runs.
    setContentView(R.layout.activity_login);
    super.onCreate(savedInstanceState);
    this.setmNameForMobclickAgent(getString(R.string.text_login_activity));
    // Must follow setContentView, because the binding looks views up in the window's decor view;
    // before this call every bound field is null.
    ButterKnife.bind(this);
    setNavTitle(R.string.text_login);
    etUsername.setOnLongClickListener(
        new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            // Long-pressing switches the username field to plain text input so letters can be
            // typed, then shows a toast; returning true consumes the long press.
            etUsername.setInputType(InputType.TYPE_CLASS_TEXT);
            showToast("可以输入字母啦");
            return true;
          }
        });
    iv_pwd_visible.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mPwdVisible = !mPwdVisible;
            if (mPwdVisible) {
              iv_pwd_visible.setImageResource(R.drawable.ic_login_pwd_visible);
              // HideReturnsTransformationMethod shows the characters, while
              // PasswordTransformationMethod masks them.
              etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
              iv_pwd_visible.setImageResource(R.drawable.ic_login_pwd_invisible);
              etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
          }
        });
    String loginPhone = LoginHelper.getLoginPhone();
    // TextUtils.isEmpty covers both null and "", so the field keeps its layout default when no
    // phone is saved.
    if (!TextUtils.isEmpty(loginPhone)) {
      etUsername.setText(loginPhone);
    }
    findViewById(R.id.top_img)
        .setOnLongClickListener(
            view -> {
              // The configuration dialog only opens in developer mode; otherwise the long press is
              // still consumed and does nothing.
              if (Constant.isDeveloperMode()) {
                new DialogTempConfig().showFast(mContext);
              }
              return true;
            });

    findViewById(R.id.code_login)
        .setOnClickListener(
            view -> {
              Intent intent = new Intent(this, LoginByCodeActivity.class);
              // Passes whatever is typed, possibly an empty string, as the "phone" extra for the
              // code-login screen.
              intent.putExtra("phone", etUsername.getText().toString());
              startActivity(intent);
            });
    // observeForever is not tied to this activity's lifecycle, so the key is removed in onDestroy;
    // any value posted under it finishes this screen.
    LiveDataEventBus.with("login_success")
        .observeForever(
            new Observer<String>() {
              @Override
              public void onChanged(String s) {
                Log.e("短信登录成功,关闭账号密码登录页");
                finish();
              }
            });
    initWebView();

    PrivacyAgreementHelper.getInstance()
        .checkProtocolShow(this, false, agreed -> updateProtoState());
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Re-reads the agreement on every resume, so a choice made on another screen takes effect
    // here.
    updateProtoState();
  }

  private void updateProtoState() {
    isAgreeProtp = PrivacyAgreementHelper.getInstance().hasAgreeProtocol();
    updateCheckState();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops the key observed forever in onCreate.
    LiveDataEventBus.removeKey("login_success");
  }

  private WebView web_view;

  @SuppressLint("SetJavaScriptEnabled")
  private void initWebView() {
    // Remote debugging of page content is on only when the app is built debuggable.
    WebView.setWebContentsDebuggingEnabled(
        (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    web_view = findViewById(R.id.web_view);
    final View view_temp = findViewById(R.id.view_temp);
    // Both views stay hidden until the first onPageFinished; if the page never finishes, they
    // never appear.
    view_temp.setVisibility(View.GONE);
    web_view.setVisibility(View.GONE);

    // 隐藏滚动条
    web_view.setHorizontalScrollBarEnabled(false);
    web_view.setVerticalScrollBarEnabled(false);
    web_view.setHorizontalFadingEdgeEnabled(false);
    // 加载完全显示
    web_view.getSettings().setUseWideViewPort(true);
    web_view.getSettings().setLoadWithOverviewMode(true);
    // 启用 DOM 存储
    web_view.getSettings().setDomStorageEnabled(true);
    // 加载JS启用
    web_view.getSettings().setJavaScriptEnabled(true);
    web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    web_view.setWebViewClient(
        new WebViewClient() {
          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Holds the start timestamp; onPageFinished subtracts it to get the load time.
            duration = System.currentTimeMillis();
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every navigation inside this same WebView instead of handing it to another
            // app.
            view.loadUrl(url);
            return true;
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            web_view.setVisibility(View.VISIBLE);
            view_temp.setVisibility(View.VISIBLE);
            // Only the first finished load is reported. For example, start at 1000 ms and finish
            // at 1350 ms sends jsTime "350"; finishes after reloads are not reported.
            if (mHasEventReportTime) return;
            mHasEventReportTime = true;
            long jzTime = System.currentTimeMillis() - duration;
            trackLoginTime(jzTime);
          }

          @Override
          public void onReceivedError(
              WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From M onward the newer overload's super call forwards main-frame errors to this
            // method, so the SDK check keeps a reload from happening twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
              loadErrorDeal(view);
            }
            // Only the first error per activity instance is reported. On M and above, a main-frame
            // error reaches this method first through the newer overload's super call, so it is
            // reported in this format.
            if (mHasEventReport) return;
            mHasEventReport = true;
            Log.e("onReceivedError1 " + errorCode + "," + description);
            trackWebError("web_" + errorCode + "," + description);
          }

          @RequiresApi(api = Build.VERSION_CODES.M)
          @Override
          public void onReceivedError(
              WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures trigger a retry; failed subresources are just reported.
            if (request.isForMainFrame()) {
              loadErrorDeal(view);
            }
            if (mHasEventReport) return;
            mHasEventReport = true;
            Log.e("onReceivedError2 " + error.getErrorCode() + "," + error.getDescription());
            trackWebError(
                "web_" + error.getErrorCode() + "," + error.getDescription() + "_2");
          }
        });
    // Page script can call this activity's @JavascriptInterface methods through the name
    // "slideAppInterface"; no other methods are exposed.
    web_view.addJavascriptInterface(this, "slideAppInterface");
    // If the SDK terms are not yet accepted, the load is left to updateCheckState once the
    // agreement is set.
    if (AppInitSDK.getInstance().hasAccept()) {
      loadUrl();
    }
  }

  private boolean mHasLoadUrl = false;

  private void loadUrl() {
    // mHasLoadUrl makes the asset load once, even though onResume and updateCheckState call this
    // repeatedly.
    if (mHasLoadUrl == false) {
      web_view.loadUrl("file:///android_asset/sliderV2.html");
      mHasLoadUrl = true;
    }
  }

  private long duration = 0;
  private int loadErrorCount = 0;
  private volatile boolean mHasEventReportTime;

  /**
   * The count is checked before it is incremented, so errors 0 through 12 reload the page (13
   * reloads). Error 13 and every later one only shows a toast suggesting SMS login.
   */
  private void loadErrorDeal(WebView view) {
    if (loadErrorCount <= 12) {
      view.reload();
    } else {
      ToastUtils.showLong("尝试一下短信登录吧~");
    }
    loadErrorCount++;
  }

  private volatile boolean mHasEventReport;

  /**
   * Every analytics event from this screen goes under this single key.
   */
  private static final String event_key = "k_login_v2";

  private void trackWebError(String webLoad) {
    // Reports device model plus OS release, the device identifier, and the error text passed in.
    String device_IMIE = MainApplication.getInstance().getDEVICE_IMIE();
    HashMap<String, String> map = new HashMap<>();
    map.put(
        "webError_version", HttpUtils.getDeviceName() + "_" + android.os.Build.VERSION.RELEASE);
    map.put("webError_device", device_IMIE);
    map.put("webError_load", webLoad);
    EventTrackHelper.trackErrorInfo(event_key, null, map);
  }

  private void trackLoginResult(String err) {
    HashMap<String, String> map = new HashMap<>();
    map.put("login_result", err);
    EventTrackHelper.trackErrorInfo(event_key, null, map);
  }

  private void trackLoginTime(long time) {
    HashMap<String, String> map = new HashMap<>();
    map.put("jsTime", time + "");
    EventTrackHelper.trackErrorInfo(event_key, null, map);
  }

  /**
   * Counts failures for this activity instance; it is never reset, not even after a success.
   */
  private int failedCount = 0;

  private void trackLoginFailedRate(String err) {
    HashMap<String, String> map = new HashMap<>();
    failedCount++;
    map.put("result_failed_count", String.valueOf(failedCount));
    map.put("result_failed_info", err);
    map.put("result_failed_net", PhoneUtils.getSimOperatorByMnc() + "," + failedCount);
    String phone = etUsername.getText().toString().trim();
    // From the sixth failure on (failedCount 6 > 5), the error and phone are also sent under the
    // "max" fields.
    if (failedCount > 5) {
      map.put("result_failed_max_info", err);
      map.put("result_failed_max_phone", phone);
    }
    if (!TextUtils.isEmpty(phone)) {
      map.put("login_error_phone", phone);
    }
    EventTrackHelper.trackErrorInfo(event_key, null, map);
  }

  private void trackLoginSuccessRate() {
    HashMap<String, String> map = new HashMap<>();
    // Reports how many failures came before this success, not a success count.
    map.put("result_success_count", String.valueOf(failedCount));
    EventTrackHelper.trackErrorInfo(event_key, null, map);
  }

  /**
   * Written by either JavaScript callback and read by doLogin; stays null if the page never
   * reports.
   */
  private String mSlideData;

  /**
   * Stores the raw value unconditionally, even an empty one, replacing any earlier slide data.
   */
  @JavascriptInterface
  public void getCaptchaVerifyParam(String slideData) {
    Log.i("V2滑动校验:" + slideData);
    this.mSlideData = slideData;
  }

  /**
   * Called from the WebView's own background thread, not the main thread; null or empty input is
   * ignored entirely.
   */
  @JavascriptInterface
  public void setSlideData(String slideData) {
    Log.i("滑动校验:" + slideData);
    if (!TextUtils.isEmpty(slideData)) {
      HashMap<String, String> map = new HashMap<>();
      LoginHelper.Slide slide = new Gson().fromJson(slideData, LoginHelper.Slide.class);
      // A non-empty message means the slider check failed, so the error and device are reported
      // and the data is not kept; otherwise the data becomes mSlideData.
      if (!TextUtils.isEmpty(slide.message)) {
        map.put("JsError", slide.message + "," + slide.code);
        map.put("JsError_version", HttpUtils.getDeviceName() + "_" + Build.VERSION.RELEASE);
      } else {
        map.put("JsError", "滑块验证成功");
        this.mSlideData = slideData;
      }
      EventTrackHelper.trackErrorInfo(event_key, null, map);
    }
  }

  @OnClick(R.id.tv_preview_proto)
  public void previewProtp() {
    // Shows the service terms page inside WorkCheckActivity, with a localized title.
    WorkCheckActivity.openUrl(
        this,
        "https://vendor-site.example/servieritems.html",
        getString(R.string.text_service_items));
  }

  @OnClick(R.id.tv_preview_private)
  public void previewPrivateProtp() {
    WorkCheckActivity.openUrl(
        this,
        "https://vendor-site.example/secrecy_base.html",
        getString(R.string.text_private_items));
  }

  @OnClick(R.id.lay_select_proto)
  public void updateSelectState() {
    // Toggles the agreement and saves it through the helper, so onResume and later screens see the
    // same value.
    if (isAgreeProtp) {
      isAgreeProtp = false;
    } else {
      isAgreeProtp = true;
    }
    PrivacyAgreementHelper.getInstance().setAgreeProtocol(isAgreeProtp);
    updateCheckState();
  }

  private void updateCheckState() {
    if (isAgreeProtp) {
      iv_state.setBackgroundResource(R.drawable.checkbox_greenhook_pressed);
    } else {
      iv_state.setBackgroundResource(R.drawable.checkbox_greenhook_normal);
    }
    // Agreeing triggers the one-time slider load; unchecking does not unload a page that is
    // already shown.
    if (isAgreeProtp) {
      loadUrl();
    }
  }

  @OnClick(R.id.login_loginbutton)
  public void loginbutton() {
    doLogin();
  }

  @OnClick(R.id.restPassword)
  public void restPassword() {
    goActivity(RestPasswordActivity.class);
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
  }

  @OnClick(R.id.use_now)
  public void useNow() {
    goActivity(UseNowActivity.class);
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    // Finishes this screen after starting the next one, unlike restPassword, which leaves it on
    // the back stack.
    finish();
  }

  private void doLogin() {
    // Checks run in order: agreement, network, username, password. The first one that fails shows
    // its toast and stops the login.
    if (!isAgreeProtp) {
      showToast(R.string.text_protocol_tips);
      return;
    }
    if (!Utils.checkNetWork(this)) {
      showToast(R.string.msg_net_iserr3);
      return;
    }
    String username = etUsername.getText().toString();
    String password = etPassword.getText().toString();
    if (StringUtils.isEmpty(username)) {
      showToast(R.string.msg_username_noempty);
      etUsername.requestFocus();
      return;
    }
    if (StringUtils.isEmpty(password)) {
      showToast(R.string.msg_password_noempty);
      etPassword.requestFocus();
      return;
    }

    // Only the MD5 digest of the password is sent; mSlideData may still be null here.
    String md5Pass = Utils.getMD5Pass(password);
    new LoginHelper(this)
        .loginByPwd(
            username,
            md5Pass,
            mSlideData,
            new LoginHelper.LoginResultListener() {

              @Override
              public void onLoginStart() {
                // 隐藏键盘
                KeyboardUtils.hideSoftInput(mContext);
                showProgressDialog();
              }

              @Override
              public void onLoginFailed(String errorMsg) {
                // Records whether slider data was present; for example, an error "timeout" with
                // data present becomes "net_timeout,true".
                boolean hasV2 = !TextUtils.isEmpty(mSlideData);
                dismissProgressDialog();
                String errString = "net_" + errorMsg + "," + hasV2;
                trackLoginResult(errString);
                trackLoginFailedRate(errString);
              }

              @Override
              public void onLoginFinish() {
                dismissProgressDialog();
                // onLoginFinish is treated as the success path for analytics.
                trackLoginResult("登录成功");
                trackLoginSuccessRate();
              }
            });
  }
}
