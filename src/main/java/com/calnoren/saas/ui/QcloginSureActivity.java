/*
 * Confirms a QR-code login on the server for the current user: opening the screen posts step 1 and
 * tapping the login button posts step 2, both to the URL passed in the intent extra "msg". doLogin
 * builds a sorted parameter map from the cached user, signs it with getSign using the user's
 * token, and posts it as a form. The callback shows a progress dialog while the request runs and
 * closes the screen only after a step-2 request that did not end in onError. A user must already
 * be cached in AppCache before this screen opens, since doLogin reads its id, cid and token
 * without a null check.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.HMACSHA1;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

public class QcloginSureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Step value sent from initView, so this request goes out when the screen opens.
     */
    private final static int STET_1=1;  //点击打开也的时候传1
    /**
     * Step value sent when the login button is tapped; only this step can finish the activity when
     * the request completes.
     */
    private final static int STET_2=2;  //点击登陆的时候传2

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.msg_qclogin_sure));
        setContentView(R.layout.activity_qclogin_sure);
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        setNavTitle(R.string.msg_qclogin_sure);
        View backBtn = this.findViewById(R.id.navbar_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        // The first request goes out as soon as the view is set up, before any tap.
        doLogin(STET_1);
    }

    @Override
    public void onClick(View v) {
        // The navbar back button is the only view given this listener, so any click here means go
        // back.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @OnClick(R.id.login_loginbutton)
    public void login(){
        doLogin(STET_2);
    }

    /*
     * 验证
     *
     * @param params 参数
     *
     * @param tocken 密钥
     */
    private String getSign(Map<String, String>params,String tocken){
        // Joins each key and value with no separators, in the map's iteration order. With the
        // TreeMap from doLogin that is sorted key order: cid=2, step=1, timer=900, uid=5 gives
        // "cid2step1timer900uid5", which is then passed to HMACSHA1 with the token as the key.
        StringBuilder sb=new StringBuilder();
        for(Map.Entry<String, String> entry:params.entrySet()){
            sb.append(entry.getKey()+entry.getValue());
        }
        String signStr=sb.toString();
        return HMACSHA1.hmacSHA1EncryptStr(signStr, tocken);
    }

    /**
     * 二维码登陆确认
     */
    private void doLogin(int step) {
        // The target URL is read from the intent extra "msg" on every call, so both steps post to
        // the same address.
        String url = getIntent().getStringExtra("msg");
        // A TreeMap keeps the keys sorted, so getSign sees them in the same order whatever order
        // they were put in.
        Map<String, String> params = new TreeMap<>();
        params.put("uid", String.valueOf(AppCache.getInstance().getUser().getId()));
        params.put("cid", String.valueOf(AppCache.getInstance().getUser().getCid()));
        // Current time in milliseconds, so each request is signed over a different string.
        params.put("timer", String.valueOf(new Date().getTime()));
        params.put("step", String.valueOf(step));
        // The sign is computed before it is added, so it never covers itself; if it comes back
        // empty the request is sent without a sign field.
        String sign=getSign(params,AppCache.getInstance().getUser().getToken());
        if(!TextUtils.isEmpty(sign)){
            params.put("sign", sign);
        }
        PostFormBuilder formBuilder = OkHttpUtils.post().url(url);
        formBuilder.params(params).build().execute(new StringCallback() {
            // Set only by onError, so onAfter can tell a network failure from a request that got a
            // reply.
            private boolean failed;

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showProgressDialog();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgressDialog();
                // Only a step-2 request closes the screen, and only if onError did not run; a
                // reply whose result flag is false still finishes the screen after its toast.
                if(STET_2==step && !failed){
                    finish();
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                failed = true;
                showToast(R.string.msg_request_iserr);
            }

            @Override
            public void onResponse(String response, int id) {
                // A reply that is not a success shows the server's info text; a success shows
                // nothing here.
                ResultRsp r = Utils.parseRon(response);
                if (!r.isResult()) {
                    showToast(r.getInfo());
                }
            }
        });
    }
}
