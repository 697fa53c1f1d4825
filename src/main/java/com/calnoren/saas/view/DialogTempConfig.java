/*
 * A debug dialog that shows the cached user, screen size and density, the current Api, H5 and Msg
 * addresses and the patch version, toggles JSON logging, installs or removes a Tinker patch, and
 * switches the network environment. initParams binds the shared views ed_url, ed_h5_url and
 * ll_input, which urlInput and save later read. It also checks the radio button saved under
 * "env_type". Picking another option calls NetWorkConfig.changeNetWorkType, clears the cache and
 * relaunches the app. Picking the input option instead shows URL fields, and save() stores them
 * and switches to "test_input" once the user confirms.
 */
package com.calnoren.saas.view;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dx168.patchsdk.TinkerManager;
import com.sum.library.app.BaseDialogFragment;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.helper.CheckUpdateHelper;
import com.calnoren.saas.config.Constant;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.service.ClearCache;

/**
 * App调试菜单
 */
public class DialogTempConfig extends BaseDialogFragment {

    @SuppressLint("SetTextI18n")
    @Override
    protected void initParams(View root) {


        // A tap anywhere on the root closes the dialog. The state-loss variant does not throw if
        // the host has already saved its state.
        root.setOnClickListener(v -> dismissAllowingStateLoss());
        ed_url = root.findViewById(R.id.ed_url);
        ll_input = root.findViewById(R.id.ll_input);
        ed_h5_url = root.findViewById(R.id.ed_h5_url);
        root.findViewById(R.id.btn_save).setOnClickListener(v -> save());

        root.findViewById(R.id.tv_test).setOnClickListener((v) -> {
            TinkerManager.installDebugPatch();
            ToastUtils.showShort("手动加载测试补丁中,请稍后");

        });

        root.findViewById(R.id.tv_remove).setOnClickListener((v) -> {
            TinkerManager.clearTinkerPatch();
            ToastUtils.showShort("移除安装补丁中,请稍后");

        });

        root.findViewById(R.id.tv_apk).setOnClickListener((v) -> {
           test();
        });
        // The environment group starts hidden, and tv_change_env toggles it between GONE and
        // VISIBLE.
        RadioGroup rbGroup = root.findViewById(R.id.rb_group);
        rbGroup.setVisibility(View.GONE);

        root.findViewById(R.id.tv_change_env).setOnClickListener((v) -> {
            if (rbGroup.getVisibility() == View.VISIBLE) {
                rbGroup.setVisibility(View.GONE);
            } else {
                rbGroup.setVisibility(View.VISIBLE);
            }
        });

        TextView tv_info = root.findViewById(R.id.tv_info);
        // The user is used without a null check, so this dialog needs a cached user.
        User user = AppCache.getInstance().getUser();
        String info1 = "账号:" + user.getUsername() + ", 姓名:" + user.getRealname() + ", cid:" + user.getCid() + ", uid:" + user.getId();
        String info2 = "屏幕:" + ScreenUtils.getAppScreenWidth() + "x" + ScreenUtils.getAppScreenHeight() + ", dpi:" + ScreenUtils.getScreenDensityDpi();
        String info3 = "Api:" + NetWorkConfig.getBaseUrl() + "\nH5:" + NetWorkConfig.getH5Url() + "\nMsg:" + NetWorkConfig.getMsgUrl();
        String info4 = "补丁版本:" + TinkerManager.getTinkerPatchVersion(getContext());
        tv_info.setText(info1 + "\n" + info2 + "\n" + info3 + "\n" + info4);

        CheckBox cb_log = root.findViewById(R.id.cb_log);
        cb_log.setChecked(Constant.OpenJsonLog);
        cb_log.setOnCheckedChangeListener((v, b) -> Constant.OpenJsonLog = b);

        // A missing or empty preference leaves no button checked. A non-empty value that matches
        // none of the ifs keeps rb_test. For example, "prd" checks rb_prd, and "test_input" also
        // reveals the URL fields.
        String env = SPUtils.getInstance().getString("env_type");
        if (!TextUtils.isEmpty(env)) {
            int check = R.id.rb_test;
            if (env.equals("test_212")) {
                check = R.id.rb_212;
            }
            if (env.equals("test_206")) {
                check = R.id.rb_206;
            }
            if (env.equals("prd")) {
                check = R.id.rb_prd;
            }
            if (env.equals("test_110")) {
                check = R.id.rb_110;
            }
            if (env.equals("test_200")) {
                check = R.id.rb_200;
            }
            if (env.equals("test_input")) {
                check = R.id.rb_input;
                urlInput(true);
            }

            // The button is checked before the listener below is attached, so restoring the saved
            // choice does not switch the environment or restart the app.
            rbGroup.check(check);
        }


        rbGroup.setOnCheckedChangeListener((group, id) -> {
            if (id == R.id.rb_input) {
                urlInput(true);
            } else {
                urlInput(false);
                // Any option other than the input one switches the environment and restarts at
                // once. The input option waits for save().
                dealCheckEnv(id);
            }
        });

    }

    private void appUpdate() {
        new CheckUpdateHelper(getActivity()).checkAppUpdate();
    }

    private void test() {
    }

    /**
     * An empty Api path is rejected with a toast. The H5 field may be empty and is stored as
     * typed. Both values are persisted before the type switch and the relaunch run inside the
     * confirm callback.
     */
    private void save() {
        String url = ed_url.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showLong("Api路径不能为空");
            return;
        }

        DialogHelper.showDialog(mContext, "确定Api为:" + url, v -> {
            SPUtils.getInstance().put("env_input_url", url);
            SPUtils.getInstance().put("env_input_url_h5", ed_h5_url.getText().toString().trim());
            NetWorkConfig.changeNetWorkType("test_input");
            restartApp();
        });
    }

    private EditText ed_url;
    private EditText ed_h5_url;

    /**
     * The fields prefer the values saved by save() and fall back to the URLs currently in
     * NetWorkConfig.
     */
    private void urlInput(boolean isShow) {
        if (isShow) {
            String inputUrl = SPUtils.getInstance().getString("env_input_url");
            if (TextUtils.isEmpty(inputUrl)) {
                inputUrl = NetWorkConfig.getBaseUrl();
            }
            ed_url.setText(inputUrl);

            String url = SPUtils.getInstance().getString("env_input_url_h5");
            if (TextUtils.isEmpty(url)) {
                url = NetWorkConfig.getH5Url();
            }
            ed_h5_url.setText(url);

            ll_input.setVisibility(View.VISIBLE);
        } else {
            ll_input.setVisibility(View.GONE);
        }
    }

    /**
     * An id matched by no case changes no type, but the app still restarts.
     */
    private void dealCheckEnv(int id) {
        switch (id) {
            case R.id.rb_test:
                NetWorkConfig.changeNetWorkType("test");
                break;
            case R.id.rb_prd:
                NetWorkConfig.changeNetWorkType("prd");
                break;
            case R.id.rb_212:
                NetWorkConfig.changeNetWorkType("test_212");
                break;
            case R.id.rb_206:
                NetWorkConfig.changeNetWorkType("test_206");
                break;
            case R.id.rb_110:
                NetWorkConfig.changeNetWorkType("test_110");
                break;
            case R.id.rb_200:
                NetWorkConfig.changeNetWorkType("test_200");
                break;
        }

        restartApp();
    }

    private View ll_input;

    /**
     * The cache is cleared right away on the calling thread. The relaunch is then posted to the
     * main thread 1500 ms later.
     */
    private void restartApp() {
        clearCache();

        TaskExecutor.mainThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.relaunchApp(true);
            }
        }, 1500);
    }

    /**
     * 清除全部缓存
     */
    private void clearCache() {
        ClearCache clear = new ClearCache(mContext);
        clear.clearAllCache();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.pub_temp_config_dialog;
    }
}
