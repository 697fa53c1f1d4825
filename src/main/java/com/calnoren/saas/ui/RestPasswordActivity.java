/*
 * Resets a password with a verification code: getvercode posts the username to request a code, and
 * submit checks the form and posts username, code and hashed new password. A successful code
 * request starts a two-minute countdown that keeps the get-code button disabled, and onDestroy
 * cancels it. The fields are filled by ButterKnife.bind in onCreate, so every handler relies on
 * that having run.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

public class RestPasswordActivity extends BaseActivity {

    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.et_username)
    EditText username;
    @BindView(R.id.et_vercode)
    EditText vercode;
    @BindView(R.id.et_new_password)
    EditText newPassword;
    @BindView(R.id.et_conf_password)
    EditText confPpassword;
    @BindView(R.id.b_getvercode)
    Button btnGetCode;

    /**
     * Set only when a code request succeeds; stays null otherwise, which onDestroy checks.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_rest_password));
        setContentView(R.layout.activity_rest_password);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        setNavTitle(R.string.text_rest_password);
        backUp.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.navbar_back_btn)
    public void backUp() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @OnClick(R.id.b_submit)
    public void submit() {
        // The username must be exactly 11 characters; empty input fails the same check.
        if (TextUtils.isEmpty(username.getText()) || username.getText().length() != 11) {
            showToast(R.string.text_real_username);
            return;
        }

        if (TextUtils.isEmpty(vercode.getText())) {
            showToast(R.string.text_input_verycode);
            return;
        }
        if (TextUtils.isEmpty(newPassword.getText())) {
            showToast(R.string.msg_org_newpassword);
            return;
        }
        // Utils.checkPwd runs before the confirm field is looked at, so a password that fails it
        // is reported first.
        if (!Utils.checkPwd(newPassword.getText().toString())) {
            showToast(R.string.mag_pwd_match);
            return;
        }
        if (TextUtils.isEmpty(confPpassword.getText())) {
            showToast(R.string.msg_org_confpassword);
            return;
        }
        // Compared as plain strings, so any difference, including case or spaces, fails.
        if (!confPpassword.getText().toString().equals(newPassword.getText().toString())) {
            showToast(R.string.msg_org_confpassword_not);
            return;
        }

        Map<String, String> params = new TreeMap<>();
        params.put("username", username.getText().toString());
        params.put("vercode", vercode.getText().toString());
        // The confirm text is hashed, which equals the new password after the check above; the
        // plain text is not sent.
        params.put("newpass", Utils.getMD5Pass(confPpassword.getText().toString()));
        // Fixed values; this request uses no cached user.
        params.put("cid", "1"); //公司ID
        params.put("uid", "0"); // 用户ID

        HttpUtils.post(Api.ACTION.RESTPASS, params, new AbstractResult(this) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            // On success the screen closes after the toast; on failure the server's info text is
            // shown and the form stays open.
            @Override
            public void onResponse(ResultRsp r) {
                if (!r.isResult()) {
                    String info = r.getInfo();
                    showToast(info);
                } else {
                    showToast(R.string.msg_success);
                    finish();
                }
            }

            // Only dismisses the dialog opened in onBefore.
            @Override
            public void onAfter() {
                dismissProgressDialog();
            }
        });

    }

    private void disablePasscodeButton() {
        // 120000 ms in all, ticking every 1000 ms; the label shows whole seconds left by integer
        // division, e.g. 65400 ms shows 65. onFinish restores the original label and enables the
        // button again.
        countDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setText(getString(R.string.text_waiting_timer, millisUntilFinished / 1000));
                btnGetCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                btnGetCode.setText(R.string.text_getverycode);
                btnGetCode.setEnabled(true);
            }
        }.start();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from touching btnGetCode after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.b_getvercode)
    public void getvercode() {
        // Only emptiness is checked here, not the 11-character rule that submit applies.
        if (TextUtils.isEmpty(username.getText())) {
            showToast(R.string.text_username);
            return;
        }
        Map<String, String> params = new TreeMap<>();
        params.put("username", username.getText().toString());
        HttpUtils.post(Api.ACTION.GETVERCODE, params, new AbstractResult(this) {

            // No progress dialog is shown for this request, so there is nothing to dismiss.
            @Override
            public void onAfter() {

            }

            @Override
            public void onResponse(ResultRsp r) {
                // The server's info text is shown on both success and failure; only success starts
                // the countdown.
                String info = r.getInfo();
                showToast(info);
                if (r.isResult()) {
                    disablePasscodeButton();
                }
            }

        });
    }
}
