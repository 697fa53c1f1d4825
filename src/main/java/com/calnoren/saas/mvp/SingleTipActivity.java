/*
 * Shows session error handling from anywhere in the app. The static launchers start this activity
 * from the application context with a style extra of 1, 2 or 3. dealIntent logs the case, shows a
 * long toast, logs out through MainActivity and finishes. onNewIntent runs the same handling for
 * an instance that is already running, and the back key is ignored.
 */
package com.calnoren.saas.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.ui.MainActivity;

public class SingleTipActivity extends FragmentActivity {

    private TextView choice_container_title;
    private TextView choice_container_content;
    private TextView choice_container_negative;
    private TextView choice_container_positive;

    /**
     * 用户信息错误
     */
    public static void openByUserError() {
        Intent intent = new Intent(Utils.getApp(), SingleTipActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("style", 1);
        Utils.getApp().startActivity(intent);
    }

    /**
     * token失效
     */
    public static void openBySafeTokenError() {
        Intent intent = new Intent(Utils.getApp(), SingleTipActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("style", 2);
        Utils.getApp().startActivity(intent);
    }

    /**
     * accessToken失效
     */
    public static void accessTokeError() {
        Intent intent = new Intent(Utils.getApp(), SingleTipActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("style", 3);
        Utils.getApp().startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_single_dialog_choice);
        choice_container_title = findViewById(R.id.choice_container_title);
        choice_container_content = findViewById(R.id.choice_container_content);
        choice_container_negative = findViewById(R.id.choice_container_negative);
        choice_container_positive = findViewById(R.id.choice_container_positive);
        dealIntent(getIntent());
    }

    private void dealIntent( Intent _intent) {
        // A missing extra reads as 0 and only finishes, with no logout. Values above 3 match no
        // branch and also just finish.
        final int style = _intent.getIntExtra("style", 0);
        if ( 0 == style ) {
            this.finish();
            return;
        }
        else if ( 1 == style ) {
            com.calnoren.saas.commons.Log.e("用户信息异常,需要重新登录");
            // Style 1 logs out before showing its toast, while styles 2 and 3 show the toast
            // first.
            logout();
            ToastUtils.showLong("登录信息异常,请重新登录");
        }
        else if ( 2 == style ) {
            com.calnoren.saas.commons.Log.e("token 失效,重新登录");
            ToastUtils.showLong("身份信息失效，请重新登录");
            logout();
        }
        else if ( 3 == style ) {
            com.calnoren.saas.commons.Log.e("accessToken 失效,重新登录");
            ToastUtils.showLong("登录失效,请重新登录");
            logout();
        }
        finish();
    }

    /**
     * 重新登录
     */
    private void logout() {
        com.calnoren.saas.commons.Log.e("自动退出登录");
        MainActivity.logout(this);
    }

    /**
     * 退出进程
     */
    private void exitProcess() {
        com.calnoren.saas.commons.Log.e("手动退出进程");
        AppUtils.exitApp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeat launches that reach an existing instance are handled here the same way as in
        // onCreate.
        dealIntent(intent);
    }

    /**
     * Empty on purpose, so the back key cannot close the screen. It closes only through finish in
     * dealIntent.
     */
    @Override
    public void onBackPressed() {
    }
}
