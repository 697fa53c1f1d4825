/*
 * Lets a user ask for a trial account by phone number and verification code, then logs in with the
 * credentials the server returns. getvercode posts the number, shows the server's message and, on
 * success, starts a 120-second countdown that locks the code button. submit checks agreement, an
 * 11-character number and a non-empty code, posts them, and hands the response's "account" string
 * to toLogin, which splits it into name and password for LoginHelper. The agreement flag lives in
 * PrivacyAgreementHelper as well as here. Both back paths finish the screen and open
 * LoginActivity.
 */
package com.calnoren.saas.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.helper.LoginHelper;
import com.calnoren.saas.commons.helper.PrivacyAgreementHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.workcheck.WorkCheckActivity;
import com.calnoren.saas.service.ClearCache;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UseNowActivity extends BaseActivity {

    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.et_username)
    EditText username;
    @BindView(R.id.et_vercode)
    EditText vercode;
    @BindView(R.id.b_getvercode)
    Button btnGetCode;
    @BindView(R.id.lay_select_proto)
    View lay_select_proto;
    @BindView(R.id.tv_preview_proto)
    View tv_preview_proto;
    @BindView(R.id.iv_state)
    ImageView iv_state;
    /**
     * Mirrors PrivacyAgreementHelper. onCreate overwrites the initial true with the helper's value
     * right after setting that value to false.
     */
    private boolean isAgreeProtp = true;

    private static final String TAG = "UseNowActivity";
    private SharedPreferences config;
    private ClearCache clearCache;
    private CountDownTimer timerObj;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_get_exper_user));
        setContentView(R.layout.activity_usenow);
        super.onCreate(savedInstanceState);
        config = getSharedPreferences("calnoren_config",
                Context.MODE_PRIVATE);
        clearCache = new ClearCache(this);
        // Must follow setContentView so the ids resolve, and precede initView and
        // updateProtoState, which use backUp and iv_state.
        ButterKnife.bind(this);
        initView();
        // Resets the shared agreement on every visit, so the check box is drawn from this reset
        // value and the user has to tick it again.
        PrivacyAgreementHelper.getInstance().setAgreeProtocol(false);
        updateProtoState();
    }

    private void updateProtoState() {
        // Reads the flag back from the helper rather than trusting the field, so the icon always
        // matches the shared state.
        isAgreeProtp = PrivacyAgreementHelper.getInstance().hasAgreeProtocol();
        if (isAgreeProtp) {
            iv_state.setBackgroundResource(R.drawable.checkbox_greenhook_pressed);
        } else {
            iv_state.setBackgroundResource(R.drawable.checkbox_greenhook_normal);
        }
    }

    private void initView() {
        setNavTitle(R.string.text_get_exper_user);
        backUp.setVisibility(View.VISIBLE);
        rightMore.setVisibility(View.GONE);
    }

    @OnClick(R.id.navbar_back_btn)
    public void backUp() {
        // finish only marks the activity to close, so reset still runs afterwards and opens
        // LoginActivity with a slide-right animation.
        finish();
        reset();

    }

    /**
     * 预览服务项目协议
     */
    @OnClick(R.id.tv_preview_proto)
    public void previewProtp() {
        WorkCheckActivity.openUrl(this, "https://app-vendor.example/servieritems.html", getString(R.string.text_service_items));
    }

    /**
     * 预览用户隐私协议
     */
    @OnClick(R.id.tv_preview_private)
    public void previewPrivateProtp() {
        WorkCheckActivity.openUrl(this, "https://app-vendor.example/secrecy_base.html", getString(R.string.text_private_items));

    }

    /**
     * 勾选是否同意协议
     */
    @OnClick(R.id.lay_select_proto)
    public void updateSelectState() {
        // Flips the local flag and the icon together, then stores the result in the helper so the
        // shared value follows the tick box.
        if (isAgreeProtp) {
            isAgreeProtp = false;
            iv_state.setBackgroundResource(R.drawable.checkbox_greenhook_normal);
        } else {
            iv_state.setBackgroundResource(R.drawable.checkbox_greenhook_pressed);
            isAgreeProtp = true;
        }
        PrivacyAgreementHelper.getInstance().setAgreeProtocol(isAgreeProtp);
    }

    @OnClick(R.id.b_submit)
    public void submit() {
        if (!isAgreeProtp) {
            showToast(R.string.text_protocol_tips);
            return;
        }

        // Only the length is checked, not the characters: a 10-character entry fails, and any 11
        // characters pass.
        if (TextUtils.isEmpty(username.getText()) || username.getText().length() != 11) {
            showToast(R.string.text_real_username);
            return;
        }
        if (TextUtils.isEmpty(vercode.getText())) {
            showToast(R.string.text_input_verycode);
            return;
        }
        // A TreeMap iterates its keys in sorted order, so the parameters come out as username,
        // then vercode.
        Map<String, String> data = new TreeMap<String, String>();
        data.put("username", username.getText().toString());
        data.put("vercode", vercode.getText().toString());

        HttpUtils.post(Api.ACTION.SAVEEXPERIENCEACCOUT, data, new AbstractResult(this) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The dialog is dismissed in onResponse on both the success and the failure path.
                UseNowActivity.this.showProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp response) {
                UseNowActivity.this.dismissProgressDialog();
                // On failure the server's info text is shown as is.
                if (!response.isResult()) {
                    String msg = response.getInfo();
                    UseNowActivity.this.showToast(msg);
                } else {
                    // On success the payload is expected to be a JSON object with an "account"
                    // string.
                    JSONObject jsonObject = (JSONObject) response.getRetData();
                    try {
                        String retStr = jsonObject.getString("account");

                        UseNowActivity.this.toLogin(retStr);
                    } catch (JSONException e) {
                        // If the key is missing, the error is only logged; the user stays on this
                        // screen with no message.
                        Log.e(TAG, "error = " + e.getMessage());
                    }

                }
            }
        });
    }

    private void toLogin(String data) {
        // Without a network, a toast is shown and no login is tried, even though the account was
        // already created.
        if (!Utils.checkNetWork(UseNowActivity.this)) {
            showToast(R.string.msg_net_iserr3);
            return;
        }
        // The account string must be "name,password". For "demo,123", users[0] is "demo" and
        // users[1] is "123". For "demo,", split drops the trailing empty part, so the length is 1
        // and the method returns without a message.
        String[] users = data.split("\\,");
        if (users == null || users.length != 2) {
            return;

        }
        // Only the name is logged, never the password.
        Log.i(TAG, "体验账号登录:" + users[0]);
        LoginHelper loginHelper = new LoginHelper(UseNowActivity.this);
        // The listener only manages the keyboard and the progress dialog. What happens after a
        // successful login is left to LoginHelper.
        loginHelper.loginByPwd(users[0], users[1], null, new LoginHelper.LoginResultListener() {
            @Override
            public void onLoginStart() {
                KeyboardUtils.hideSoftInput(mContext);
                showProgressDialog();
            }

            @Override
            public void onLoginFinish() {
                dismissProgressDialog();
            }

            @Override
            public void onLoginFailed(final String msg) {
                dismissProgressDialog();
            }
        });
    }

    private void disablePasscodeButton() {
        // 120 * 1000 = 120000 ms with one tick per 1000 ms, so the button counts down seconds from
        // about 120 to 1.
        long timer = 120 * 1000;
        timerObj = new CountDownTimer(timer, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                btnGetCode.setText(getString(R.string.text_waiting_timer, millisUntilFinished / 1000));
                // The button is disabled on every tick and enabled again only in onFinish, so only
                // one code request is possible per countdown.
                btnGetCode.setEnabled(false);

            }

            @Override
            public void onFinish() {
                btnGetCode.setText(R.string.text_getverycode);
                btnGetCode.setEnabled(true);
            }
        };
        timerObj.start();

    }

    @Override
    public void onBackPressed() {
        // System back also returns to the login screen, just like the navbar back button.
        super.onBackPressed();
        reset();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick calls from touching the button after the activity is
        // destroyed.
        if (timerObj != null) {
            timerObj.cancel();
            timerObj = null;
        }
        super.onDestroy();
    }

    private void reset() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        goActivity(LoginActivity.class);
    }

    @OnClick(R.id.b_getvercode)
    public void getvercode() {
        // Requesting a code needs agreement and a non-empty number, but unlike submit it does not
        // check for 11 characters.
        if (!isAgreeProtp) {
            showToast(R.string.text_protocol_tips);
            return;
        }
        if (TextUtils.isEmpty(username.getText())) {
            showToast(R.string.text_username);
            return;
        }
        Map<String, String> data = new TreeMap<String, String>();
        data.put("username", username.getText().toString());

        HttpUtils.post(Api.ACTION.GETEXPERIENCEACCOUT, data, new AbstractResult(this) {

            @Override
            public void onAfter() {

            }

            @Override
            public void onResponse(ResultRsp response) {

                // The server's message is shown whether or not the request succeeded. Only success
                // starts the countdown.
                String msg = response.getInfo();
                UseNowActivity.this.showToast(msg);
                if (response.isResult()) {

                    UseNowActivity.this.disablePasscodeButton();
                }
            }
        });
    }
}
