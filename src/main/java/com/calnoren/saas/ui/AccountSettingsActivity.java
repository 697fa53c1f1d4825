/*
 * Shows the signed-in account's phone number and offers three actions: change password, log out
 * and go back. onCreate sets the layout, binds the views with ButterKnife and then fills them, and
 * the click handlers wired by the binding call changePassword, quit and backUp. Logging out goes
 * through a confirmation dialog whose callback unregisters push, signs off analytics, resets
 * cached settings and stops location before handing off to MainActivity.logout.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.android.tpush.XGPushConfig;
import com.umeng.analytics.MobclickAgent;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.bgservice.LocationManager;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.MsgAbstractResult;
import com.calnoren.saas.service.CommonService;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

public class AccountSettingsActivity extends BaseActivity {

    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.curr_account)
    TextView currAccount;
    @BindView(R.id.ll_changepassword)
    View changepassword;
    @BindView(R.id.ll_changepassword_line)
    View changepasswordline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_accout_mag));
        setContentView(R.layout.activity_account_settings);
        super.onCreate(savedInstanceState);
        // Binding must come after setContentView because the binding searches the window's decor
        // view, and initView needs the bound fields to be non-null.
        ButterKnife.bind(this);
        initView();
    }

    private void initView(){
        setNavTitle(R.string.text_accout_mag);
        backUp.setVisibility(View.VISIBLE);
        // Assumes a user is cached in AppCache; the username goes through Utils.getPhone before it
        // is shown.
        String phone = Utils.getPhone(AppCache.getInstance().getUser().getUsername());
        currAccount.setText(phone);
    }

    private void showExitDialog(){
        // The sign-off steps run only when the user confirms. The push logout request is only
        // sent, not awaited, before MainActivity.logout runs.
        DialogHelper.showDialog(this,  "确定退出登录吗?", view -> {
            printOpLog("退出登录确定");
            MobclickAgent.onProfileSignOff();
            onXGLogout();
            CommonService.removeLocal("isignore_update");
            // Resets these cached preferences to fixed values so the next login starts from them
            // rather than the previous account's choices.
            AppCache.setFastMoveBillType("1");
            AppCache.setDisableAutoPrint(true);
            LocationManager.stopService(); //注销账号后要停止定位服务
            MainActivity.logout(mContext);
        });
    }

    @OnClick({R.id.ll_changepassword})
    public void changePassword() {
        String name = AppCache.getInstance().getUser().getUsername();
        // 演示账号不允许修改密码
        if("18000000001".equals(name)) {
            showToast(R.string.mag_cannot_update);
        } else {
            goActivity(ChangePasswordActivity.class);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @OnClick({R.id.ll_qiut_account})
    public void quit() {
        showExitDialog();
    }

    @OnClick({R.id.navbar_back_btn})
    public void backUp() {
        // The transition is overridden right after finish so leaving uses the same right-push
        // animation as the system back button in onBackPressed.
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 帐号被登出的时候，调用此接口，用于标识信鸽推送的目标为无效状态
     */
    private void onXGLogout() {
        // Both callbacks are empty, so a failed or rejected request is silently ignored and logout
        // continues regardless.
        Map<String, Object> paramMap = new TreeMap<>();
        paramMap.put("xingeToken", XGPushConfig.getToken(getApplicationContext()));
        HttpUtils.msgPost("api/account/xinge/logout", paramMap, new MsgAbstractResult(getApplicationContext())  {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {

            }
        });
    }
}
