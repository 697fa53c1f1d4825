/*
 * Logs a user in with a phone number and an SMS code. The phone field may be prefilled from the
 * launching intent's "phone" extra. Requesting a code posts the number to the server and, on
 * success, starts a 120-second countdown that locks the request button. Login itself is delegated
 * to LoginHelper, whose callbacks drive the progress dialog and, on finish, broadcast the phone on
 * the "login_success" channel. The countdown is cancelled in onDestroy.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.KeyboardUtils;
import com.sum.library.utils.LiveDataEventBus;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.helper.LoginHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.ResultRsp;

import java.util.Map;
import java.util.TreeMap;

/**
 * 短信验证码登录, 登录成功后通知账号密码登录页关闭
 */
public class LoginByCodeActivity extends BaseActivity {

    private EditText etUsername;
    private EditText etVercode;
    private Button btnGetCode;
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_login_by_code);
        super.onCreate(savedInstanceState);
        setNavTitle("短信登录");
        etUsername = findViewById(R.id.et_username);
        etVercode = findViewById(R.id.et_vercode);
        btnGetCode = findViewById(R.id.b_getvercode);
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            etUsername.setText(phone);
        }
        btnGetCode.setOnClickListener(v -> getVercode());
        findViewById(R.id.login_loginbutton).setOnClickListener(v -> doLogin());
    }

    private void getVercode() {
        if (TextUtils.isEmpty(etUsername.getText())) {
            showToast(R.string.text_username);
            return;
        }
        Map<String, String> params = new TreeMap<>();
        params.put("username", etUsername.getText().toString());
        HttpUtils.post(Api.ACTION.GETVERCODE, params, new AbstractResult(this) {
            @Override
            public void onResponse(ResultRsp r) {
                // The server's message is shown for both outcomes, but only a successful result
                // starts the countdown, so a failed request leaves the button usable.
                showToast(r.getInfo());
                if (r.isResult()) {
                    startTimer();
                }
            }
        });
    }

    private void startTimer() {
        // Ticks every second for 120 seconds; with 119400 ms left the button shows 119, because
        // the integer division drops the fraction.
        mTimer = new CountDownTimer(120 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setText(getString(R.string.text_waiting_timer, millisUntilFinished / 1000));
                // The button is disabled on each tick and re-enabled only in onFinish, which
                // blocks new code requests while the countdown runs.
                btnGetCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                btnGetCode.setText(R.string.text_getverycode);
                btnGetCode.setEnabled(true);
            }
        };
        mTimer.start();
    }

    private void doLogin() {
        // Connectivity is checked before the fields, so with no network the user sees the network
        // message even when the fields are empty.
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr3);
            return;
        }
        String phone = etUsername.getText().toString();
        String verCode = etVercode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.text_username);
            return;
        }
        if (TextUtils.isEmpty(verCode)) {
            showToast(R.string.text_input_verycode);
            return;
        }
        new LoginHelper(this).loginByCode(phone, verCode, new LoginHelper.LoginResultListener() {
            @Override
            public void onLoginStart() {
                KeyboardUtils.hideSoftInput(mContext);
                showProgressDialog();
            }

            @Override
            public void onLoginFailed(String errorMsg) {
                dismissProgressDialog();
            }

            @Override
            public void onLoginFinish() {
                dismissProgressDialog();
                // 进入首页与关闭本页由LoginHelper完成
                LiveDataEventBus.with("login_success").postValue(phone);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the button after the activity is gone;
        // mTimer is still null if no code request ever succeeded.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
