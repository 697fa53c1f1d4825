/*
 * Runs three login flows (automatic login from the cached user, password login and SMS-code
 * login), and after a successful response stores the user, requests the global config, reconciles
 * cached company and user ids, and opens the home screen. Each public entry stores the
 * LoginResultListener, calls onLoginStart on the caller's thread and posts a request through
 * HttpUtils. The responses end in loginFinish or in the matching branch inside afterLogin, which
 * parse the returned JSON into a User on an IO thread. saveUser and checkCidAndUid report errors
 * to the listener themselves and rethrow IllegalStateException, which the callers catch to stop
 * before navigating. Failure and finish callbacks run on the main thread.
 */
package com.calnoren.saas.commons.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.memedai.okhttp.OkGo;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sum.library.utils.TaskExecutor;
import com.umeng.analytics.MobclickAgent;
import com.calnoren.common.app.bean.LoginUser;
import com.calnoren.common.statistics.zp.ZpEventLogConfig;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.base.AppInitSDK;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.home.AppStoreMainActivity;
import com.calnoren.saas.pojo.GlobalConfig;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.service.ClearCache;
import com.calnoren.saas.ui.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONObject;

public class LoginHelper {
    private static final String TAG = "AppCacheManager.Login";
    /**
     * Set by autoLogin and loginByPwd; loginByCode leaves it unchanged.
     */
    public static long mStartLoginTime = 0;
    private Activity mActivity;
    /**
     * Captcha ticket from loginByPwd, sent as captchaVerifyParam only when non-empty.
     */
    private String mSlideData;
    /**
     * Replaced on every login call, so only the latest caller receives results.
     */
    private LoginResultListener mListener;

    public LoginHelper(Activity activity) {
        mActivity = activity;
        //Clear memory cache data
        AppCacheManager.clearMemoryCache();
    }

    /**
     * Validates the cached user on an IO thread; a cached user without cid or id fails with an
     * empty message and no toast, and no request is sent.
     */
    public void autoLogin(LoginResultListener listener) {
        mListener = listener;
        mStartLoginTime = System.currentTimeMillis();
        if (mListener != null) {
            mListener.onLoginStart();
        }
        TaskExecutor.ioThread(() -> {
            Log.i(TAG, "\u81ea\u52a8\u767b\u5f55->\u5f00\u59cb\u6821\u9a8c\u672c\u5730\u6570\u636e");
            User user = AppCache.getInstance().getUser();
            if (user.getCid() == null || user.getId() == null) {
                Log.e(TAG, "user cid/uid is null");
                loginFailed("");
                return;
            }
            Log.i(TAG, "\u5f00\u59cb\u81ea\u52a8\u767b\u5f55->" + user.getUsername());
            // The cached password field holds whatever saveUser stored, the signed password or the
            // server sign, and is passed on as the token.
            afterLogin(user.getUsername(), user.getPassword());
        });
    }


    /**
     * Silent login with the saved account; on success the user information is saved
     *
     * @param phone
     */
    private void afterLogin(String phone, String token) {
        // No parameter map is passed; on success the same phone and token are saved again through
        // saveUser.
        HttpUtils.post(Api.ACTION.AFTER_LOGIN, new MainCallBack() {
            @Override
            public void onResponseBack(ResultRsp mResultRsp) {
                // Failure order: listener first, then toast and tracking with the phone, then the
                // error code is checked for a forced update.
                if (!mResultRsp.isResult()) {
                    Log.i(TAG, "login error->" + mResultRsp.toString());
                    loginFailed(mResultRsp.getInfo());
                    //Tips!
                    ToastUtils.showLong(mResultRsp.getInfo());
                    trackAfterLogin(mResultRsp.getInfo(), phone);
                    String errCode = mResultRsp.getErrCode();
                    if (StringUtils.isEmpty(errCode)) {
                        return;
                    }
                    // Forced update required
                    if (errCode.equals("100003")) {
                        CheckUpdateHelper.forceUpload(mActivity);
                    }
                } else {
                    // A successful response without data only shows a toast and logs; the listener
                    // receives neither onLoginFailed nor onLoginFinish.
                    if (mResultRsp.getRetData() == null) {
                        ToastUtils.showLong("\u767b\u5f55\u5f02\u5e38,\u8bf7\u7a0d\u540e\u91cd\u8bd5!");
                        Log.e(TAG, "\u767b\u5f55\u63a5\u53e3\u8fd4\u56de\u4f53\u5f02\u5e38:" + mResultRsp.toString());
                    } else {
                        TaskExecutor.ioMThread(() -> {
                            trackAfterLogin("\u767b\u5f55\u6210\u529f", null);
                            MobclickAgent.onProfileSignIn(phone);
                            JSONObject retData = (JSONObject) mResultRsp.getRetData();
                            Gson gson = new Gson();
                            User user = gson.fromJson(retData.toString(), User.class);
                            // saveUser must run first because checkCidAndUid reads the user back
                            // from AppCache. refreshGlobalConfig is only requested, not awaited.
                            // The IllegalStateException return skips navigation; the failing
                            // method has already told the listener.
                            try {
                                saveUser(user, phone, token);
                                refreshGlobalConfig();
                                checkCidAndUid();
                            } catch (IllegalStateException e) {
                                return;
                            }
                            //Initialize trajectory log
                            ZpEventLogConfig.init(mActivity);
                            startMainActivity();
                        });
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Only onFailure reports to the listener; onError is left empty in all three
                // request callbacks.
                Log.i(TAG, "\u9759\u9ed8\u8bf7\u6c42\u5f02\u5e38->" + Utils.getMessageByException(e));
                ToastUtils.showLong(Utils.getMessageByException(e));
                loginFailed(Utils.getMessageByException(e));
            }

        });
    }

    /**
     * Track the result of the silent login
     *
     * @param info The status of login
     */
    private void trackAfterLogin(String info, String phone) {
        // Device and phone fields are added only when a phone is given; the success call passes
        // null, so it records login_info alone.
        HashMap params = new HashMap<>();
        if (!TextUtils.isEmpty(phone)) {
            String deviceImei = MainApplication.getInstance().getDEVICE_IMIE();
            params.put("error_version", HttpUtils.getDeviceName() + "_" + Build.VERSION.RELEASE);
            params.put("error_device", deviceImei);
            params.put("error_phone", phone);
        }
        params.put("login_info", info);
        EventTrackHelper.trackErrorInfo("k_after_login_info", null, params);
    }

    /**
     * Manual login layer
     *
     * @param phone
     * @param singedPwd
     */
    public void loginByPwd(String phone, String singedPwd, String ticket, LoginResultListener listener) {
        mStartLoginTime = System.currentTimeMillis();
        mSlideData = ticket;
        mListener = listener;
        if (mListener != null) {
            mListener.onLoginStart();
        }
        Log.i(TAG, "\u624b\u52a8\u767b\u5f55->" + phone);
        // The request is built and posted from an IO thread.
        TaskExecutor.ioThread(() -> loginStart(phone, singedPwd));
    }

    /**
     * Starting point of login
     */
    private void loginStart(String phone, String singedPwd) {
        // TreeMap keeps the parameters in key order.
        Map<String, String> params = new TreeMap<>();
        params.put("username", phone);
        params.put("password", singedPwd);
        params.put("deviceNo", MainApplication.getInstance().getDEVICE_IMIE());
        //追加验证信息
        if (!TextUtils.isEmpty(mSlideData)) {
            params.put("captchaVerifyParam", mSlideData);
        }
        HttpUtils.post(Api.ACTION.LOGIN, params, new MainCallBack() {
            @Override
            public void onResponseBack(ResultRsp mResultRsp) {
                // The signed password is passed as the token, so it is what saveUser stores and
                // autoLogin later replays.
                loginFinish(mResultRsp, phone, singedPwd);
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onFailure(Call call, Exception e) {
                Log.i(TAG, "\u767b\u5f55\u5f02\u5e38->" + Utils.getMessageByException(e));
                ToastUtils.showLong(Utils.getMessageByException(e));
                loginFailed(Utils.getMessageByException(e));
            }

        });
    }

    /**
     * Unlike loginByPwd, this posts from the caller's thread and does not touch mStartLoginTime or
     * the captcha ticket.
     */
    public void loginByCode(String phone, String verCode, LoginResultListener listener) {
        mListener = listener;
        if (mListener != null) {
            mListener.onLoginStart();
        }
        Log.i(TAG, "\u77ed\u4fe1\u767b\u5f55->" + phone);
        Map<String, String> params = new TreeMap<>();
        params.put("username", phone);
        params.put("verCode", verCode);
        HttpUtils.post(Api.ACTION.loginByVerCode, params, new MainCallBack() {
            @Override
            public void onResponseBack(ResultRsp mResultRsp) {
                // A null token makes loginFinish store the server-issued sign instead.
                loginFinish(mResultRsp, phone, null);
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onFailure(Call call, Exception e) {
                Log.i(TAG, "\u77ed\u4fe1\u767b\u5f55\u5f02\u5e38->" + Utils.getMessageByException(e));
                ToastUtils.showLong(Utils.getMessageByException(e));
                loginFailed(Utils.getMessageByException(e));
            }

        });
    }

    /**
     * Shared result handling for password and SMS logins; it matches afterLogin's branch except
     * that nothing is tracked.
     */
    private void loginFinish(ResultRsp mResultRsp, String phone, String token) {
        if (!mResultRsp.isResult()) {
            Log.i(TAG, "login error->" + mResultRsp.toString());
            loginFailed(mResultRsp.getInfo());
            //Tips!
            ToastUtils.showLong(mResultRsp.getInfo());
            String errCode = mResultRsp.getErrCode();
            if (StringUtils.isEmpty(errCode)) {
                return;
            }
            // Forced update required
            if (errCode.equals("100003")) {
                CheckUpdateHelper.forceUpload(mActivity);
            }
        } else {
            if (mResultRsp.getRetData() == null) {
                ToastUtils.showLong("\u767b\u5f55\u5f02\u5e38,\u8bf7\u7a0d\u540e\u91cd\u8bd5!");
                Log.e(TAG, "\u767b\u5f55\u63a5\u53e3\u8fd4\u56de\u4f53\u5f02\u5e38:" + mResultRsp.toString());
            } else {
                TaskExecutor.ioMThread(() -> {
                    MobclickAgent.onProfileSignIn(phone);
                    JSONObject retData = (JSONObject) mResultRsp.getRetData();
                    Gson gson = new Gson();
                    User user = gson.fromJson(retData.toString(), User.class);
                    try {
                        // Picks the value saved as the password: for SMS login the token is null,
                        // so user.sign from the response is kept; for password login the signed
                        // password is kept.
                        if (TextUtils.isEmpty(token)) {
                            saveUser(user, phone, user.sign);
                        } else {
                            saveUser(user, phone, token);
                        }
                        refreshGlobalConfig();
                        checkCidAndUid();
                    } catch (IllegalStateException e) {
                        return;
                    }
                    //Initialize trajectory log
                    ZpEventLogConfig.init(mActivity);
                    startMainActivity();
                });
            }
        }
    }

    /**
     * Obtain global configuration parameters
     */
    private void refreshGlobalConfig() {
        // Fire-and-forget: a success replaces the cached GlobalConfig; a failed result is only
        // logged and a malformed body is swallowed, so login continues either way.
        HttpUtils.post(Api.ACTION.systemGlobalConfig, new MainCallBack() {
            @Override
            public void onResponseBack(ResultRsp mResultRsp) {
                if (mResultRsp.isResult()) {
                    try {
                        String retData = mResultRsp.getRetData().toString();
                        GlobalConfig globalConfig = new Gson().fromJson(retData, GlobalConfig.class);
                        AppCacheManager.getInstance().setGlobalConfig(globalConfig);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "config error:" + mResultRsp.getInfo());
                }
            }


            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onFailure(Call call, Exception e) {

            }

        });
    }


    /**
     * Navigation happens only when a listener is set. App-store accounts go to the store home and
     * others to MainActivity, and the login activity is finished in both cases.
     */
    private void startMainActivity() {
        //Successful, navigate to the homepage
        if (mListener != null) {
            TaskExecutor.mainThread(() -> {
                mListener.onLoginFinish();
                if (mActivity != null) {
                    if (AppCache.getInstance().isAppStoreAccount()) {
                        goAppStoreMain();
                    } else {
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        mActivity.finish();
                    }
                    Log.i(TAG, "login success");
                }
            });
        }

    }

    //Navigate to application store
    private void goAppStoreMain() {
        Intent intent = new Intent(mActivity, AppStoreMainActivity.class);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        mActivity.finish();
    }

    /**
     * Log in to call the function of failure
     */
    private void loginFailed(String errMsg) {
        // Posted to the main thread; without a listener the failure is dropped.
        if (mListener != null) {
            TaskExecutor.mainThread(() -> mListener.onLoginFailed(errMsg));
        }
    }

    /**
     * Save the logged-in user
     */
    private void saveUser(User user, String phone, String singedPwd) {
        // Copies the phone and secret into the user, restores a stored device id (-1 means none),
        // mirrors the credentials into a LoginUser and saves both. Any exception is reported to
        // the listener and rethrown as IllegalStateException so the caller aborts.
        try {
            user.setUsername(phone);
            user.setPassword(singedPwd);
            long currDeviceId = SharedPreferenceUtil.getLong(MainApplication.getContext(), "curr_device_id", -1);
            if (currDeviceId != -1) {
                user.setDeviceId(currDeviceId);
            }
            Log.i(TAG, "save user:" + user.getRealname() + "," + phone + ", cid:" + user.getCid() + ",uid:" + user.getId());
            LoginUser loginUser = new LoginUser();
            loginUser.setLocalLoginName(phone);
            loginUser.setLocalLoginPwd(singedPwd);
            loginUser.setCid(user.getCid());
            loginUser.setUid(user.getId());
            loginUser.setSafetoken(user.getSafeToken());
            loginUser.setAccessToken(user.getAccessToken());
            loginUser.setGlobalToken(user.getGlobalToken());
            AppCacheManager.getInstance().saveUser(user, loginUser);
            // Added after the user is saved; OkGo sends common headers on every later request.
            OkGo.getInstance().addCommonHeader("Authorization", HttpUtils.getAccessToken());
            OkGo.getInstance().addCommonHeader("deviceNo", MainApplication.getInstance().getDEVICE_IMIE());
            AppInitSDK.getInstance().acceptInitSDK();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "login error ", e);
            loginFailed(Utils.getMessageByException(e));
            throw new IllegalStateException(e);
        }
    }

    /**
     * Determine whether users change companies and switch accounts to clear cache
     */
    private void checkCidAndUid() {
        // Compares the cid and uid from the previous login, kept in preferences, with the new
        // user. Example: stored cid 5, new cid 7 clears all cached data; stored cid 5, new cid 5
        // with uid 3 to 4 clears the per-account cache; the same uid clears nothing. A stored cid
        // of -1 means no earlier login, so both ids are just written.
        try {
            // After login is successful, UID and CID values must be obtained
            User user = AppCache.getInstance().getUser();
            // The UID and CID obtained locally
            long curr_user_uid = SharedPreferenceUtil.getLong(mActivity, "curr_user_uid", -1L);
            long curr_user_cid = SharedPreferenceUtil.getLong(mActivity, "curr_user_cid", -1L);
            ClearCache mClearCache = new ClearCache(mActivity);
            if (-1L == curr_user_cid) {
                // first login
                SharedPreferenceUtil.putLongByCommit(mActivity, "curr_user_cid", user.getCid());
                SharedPreferenceUtil.putLongByCommit(mActivity, "curr_user_uid", user.getId());
                Log.e(TAG, "clear cache -> no cache user");
            } else {
                // CID cannot be empty
                if (user.getCid() != null) {
                    if (curr_user_cid != user.getCid()) {
                        // clear all caches when companies change
                        mClearCache.clearCacheWhenChangeCid();
                        SharedPreferenceUtil.putLongByCommit(mActivity, "curr_user_cid", user.getCid());
                        Log.e(TAG, "clear cache -> all data!! cache cid:" + curr_user_cid);
                    } else {
                        // same CID
                        if (user.getId() != null && curr_user_uid == user.getId()) {
                            Log.e(TAG, "clear cache -> same user");
                        } else {
                            // Switch accounts and clear the cache by account
                            mClearCache.clearCacheWhenChangeUid();
                            Log.e(TAG, "clear cache -> uid change!! cache uid:" + curr_user_uid);
                        }
                    }
                    // The uid is rewritten whenever the cid is present, also after a company
                    // change.
                    SharedPreferenceUtil.putLongByCommit(mActivity, "curr_user_uid", user.getId());
                }
            }
            //Process avatar
            ImageUploadHelper.saveLocalAvatarImage(user.getHeadUrl());
            //Save phone save locally after login
            SharedPreferenceUtil.putStringByCommit(mActivity, "login_user_name", user.getUsername());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "login check error ", e);
            loginFailed(Utils.getMessageByException(e));
            // Rethrown so the caller's catch stops before ZpEventLogConfig.init and navigation.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Saving updated device_id
     *
     * @param deviceId
     */
    public static void addDeviceId(Long deviceId) {
        // Only positive ids are kept; the preference is what saveUser reads on the next login, and
        // the cached user is updated at once.
        if (deviceId != null && deviceId > 0) {
            SharedPreferenceUtil.putLong(MainApplication.getContext(), "curr_device_id", deviceId);
            AppCache.getInstance().getUser().setDeviceId(deviceId);
        }
    }


    /**
     * Get the last login account
     *
     * @return
     */
    public static String getLoginPhone() {
        // Null when no login has stored a name yet; checkCidAndUid writes this key after each
        // successful login.
        return SharedPreferenceUtil.getString(MainApplication.getContext(), "login_user_name", null);
    }

    public interface LoginResultListener {
        void onLoginStart();

        void onLoginFailed(String msg);

        void onLoginFinish();
    }

    // Login parameters
    public static class Slide {
        public String code;
        public String message;
        public String token;
        public String sessionId;
        public String sig;
    }

}
