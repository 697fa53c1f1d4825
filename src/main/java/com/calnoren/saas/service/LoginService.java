/*
 * Sends a login verification code to the user's phone and checks the code the user types, each
 * through an asynchronous post. Each callback reports its outcome to a Handler supplied by the
 * caller, as a message whose what field is one of the constants below. sendPhoneCode posts an
 * empty parameter map, and validatePhoneCode posts the entered code under the key "phoneCode".
 * Callers share one lazily created instance.
 */
package com.calnoren.saas.service;

import android.os.Handler;
import android.os.Message;

import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

/**
 * 登录时的手机验证码
 */
public class LoginService {

    /**
     * 验证码验证通过
     */
    public static final int VALIDATE_OK = 3;
    /**
     * 验证码验证失败，obj 为提示
     */
    public static final int VALIDATE_ERROR = 4;
    /**
     * 验证码已发送
     */
    public static final int SEND_CODE_OK = 7;
    /**
     * 验证码发送失败
     */
    public static final int SEND_CODE_ERROR = 8;

    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static LoginService mInstance;

    private LoginService() {
    }

    public static LoginService getInstance() {
        if (mInstance == null) {
            mInstance = new LoginService();
        }
        return mInstance;
    }

    /**
     * 向登录用户的手机发送验证码
     */
    public void sendPhoneCode(final Handler handler) {
        HttpUtils.post(Api.ACTION.SENDPHONECODE, new TreeMap<String, String>(), new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                handler.sendEmptyMessage(SEND_CODE_ERROR);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                // Success needs a non-null response whose result flag is true; a null response or
                // a false flag both give SEND_CODE_ERROR, and no text is attached in either case.
                handler.sendEmptyMessage(rsp != null && rsp.isResult() ? SEND_CODE_OK : SEND_CODE_ERROR);
            }
        });
    }

    /**
     * 验证输入的验证码
     */
    public void validatePhoneCode(String phoneCode, final Handler handler) {
        Map<String, String> params = new TreeMap<>();
        params.put("phoneCode", phoneCode);
        HttpUtils.post(Api.ACTION.VALIDATEPHONECODE, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                Message msg = Message.obtain();
                msg.what = VALIDATE_ERROR;
                // obj is an empty string only when the exception itself is null; otherwise it
                // holds the exception's message.
                msg.obj = e == null ? "" : e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                Message msg = Message.obtain();
                if (rsp != null && rsp.isResult()) {
                    msg.what = VALIDATE_OK;
                } else {
                    msg.what = VALIDATE_ERROR;
                    // On refusal the server's info text becomes the hint, or an empty string for a
                    // null response; on VALIDATE_OK obj is left unset.
                    msg.obj = rsp == null ? "" : rsp.getInfo();
                }
                handler.sendMessage(msg);
            }
        });
    }
}
