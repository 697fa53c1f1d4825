/*
 * Lets the user change their password. submit checks the three fields in a fixed order and stops
 * with a toast at the first failing check. It then posts the old and new passwords, each passed
 * through Utils.getMD5Pass, to the CHANGEPASS action. A progress dialog covers the request; a
 * failed result shows the server's info text, while success shows a confirmation and calls
 * MainActivity.logout. Leaving through the back key or the navigation back button plays the same
 * slide animation.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class ChangePasswordActivity extends BaseActivity {

    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.et_org_password)
    EditText orgassword;
    @BindView(R.id.et_new_password)
    EditText newpassword;
    @BindView(R.id.et_conf_password)
    EditText confpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_change_password));
        setContentView(R.layout.activity_change_password);
        super.onCreate(savedInstanceState);
        // Binding has to follow setContentView, since it looks up the views in the layout that was
        // just set.
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        setNavTitle(R.string.text_change_password);
        backUp.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.navbar_back_btn)
    public void backUp() {
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @OnClick(R.id.b_submit)
    public void submit() {
        //校验提交数据的合法性
        if (TextUtils.isEmpty(orgassword.getText())) {
            showToast(R.string.msg_org_password);
            return;
        }
        if (TextUtils.isEmpty(newpassword.getText())) {
            showToast(R.string.msg_org_newpassword);
            return;
        }
        // Utils.checkPwd runs before the confirmation field is looked at, so an empty or
        // mismatched confirmation is reported only once the new password is acceptable.
        if (!Utils.checkPwd(newpassword.getText().toString())) {
            showToast(R.string.mag_pwd_match);
            return;
        }
        if (TextUtils.isEmpty(confpassword.getText())) {
            showToast(R.string.msg_org_confpassword);
            return;
        }
        // Plain string comparison of the two entries; both are already known to be non-empty at
        // this point.
        if (!confpassword.getText().toString().equals(newpassword.getText().toString())) {
            showToast(R.string.msg_org_confpassword_not);
            return;
        }
        //提交至服务器开始修改密码
        Map<String, String> params = new TreeMap<>();
        // The TreeMap keeps the keys sorted, so the parameters are ordered newpass, then oldpass,
        // whatever order they are put in.
        params.put("oldpass", Utils.getMD5Pass(orgassword.getText().toString()));
        params.put("newpass", Utils.getMD5Pass(newpassword.getText().toString()));

        HttpUtils.post(Api.ACTION.CHANGEPASS, params, new AbstractResult(this) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The progress dialog opened here is closed in onAfter.
                showProgressDialog();
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();

            }

            @Override
            public void onResponse(ResultRsp response) {

                // On failure the server's info text is shown as is.
                if (!response.isResult()) {
                    String info = response.getInfo();
                    showToast(info);
                } else {
                    showToast("修改成功");
                    // On success the toast is shown first, then MainActivity.logout is called with
                    // this activity's context.
                    MainActivity.logout(ChangePasswordActivity.this.mContext);
                }
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same right-slide animation as backUp, so both ways out look alike.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
