/*
 * Base for the app's screens: it wires lifecycle recovery, an optional layout with ButterKnife
 * binding, the title bar, a loading dialog, toasts, page statistics, slide animations, location
 * permission and a camera helper. The dialog, saved state and lifecycle proxy exist only once
 * onCreate has run, while setContentView looks up the title bar views again whenever it is called.
 * Subclasses opt into features by overriding hooks such as getLayoutId, needRecoveryPage and
 * needDefaultAnim or by calling initAppCameraManager, after which the camera helper receives saved
 * state and activity results through the overrides at the end.
 */
package com.calnoren.saas.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.base.AppLifecycleProxy;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.camera.AppCameraManager;
import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.view.LoadingDialog;

import java.util.HashMap;

import butterknife.ButterKnife;

/**
 * 界面基类: 标题栏(返回, 标题, 右侧按钮, 更多), 加载框, 提示, 统计页面名称, 拍照
 * 子类可先setContentView再调用super.onCreate, 也可通过getLayoutId给出布局
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Default request code when requestLocation is called without one.
     */
    private static final int REQUEST_LOCATION = 0x2001;

    /**
     * Simple name of the concrete subclass, since getClass runs on the actual instance.
     */
    protected final String TAG = getClass().getSimpleName();
    protected BaseActivity mContext = this;
    protected View backUp;
    protected TextView titleTv;
    protected TextView rightBtn;
    protected ImageButton rightMore;
    protected LoadingDialog loadingDialog;
    protected AppCameraManager mAppCamera;

    /**
     * 统计用的页面名称
     */
    private String mNameForMobclickAgent;
    private Bundle mSavedState;
    private AppLifecycleProxy mLife;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so initAppCameraManager, called later by a subclass, can restore camera state; it
        // is null on a fresh start.
        mSavedState = savedInstanceState;
        mLife = new AppLifecycleProxy(this);
        // The hook is read here once per creation, so an override of needRecoveryPage cannot
        // depend on fields a subclass sets after calling super.onCreate.
        mLife.openRecovery = needRecoveryPage();
        mLife.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // 0 means the subclass sets its own layout, either before calling super.onCreate or after
        // it.
        if (layoutId != 0) {
            setContentView(layoutId);
            // Binding follows setContentView because ButterKnife looks up views in the inflated
            // layout.
            ButterKnife.bind(this);
        }
        // Created after the layout, so showProgressDialog calls made before this point find it
        // null and do nothing.
        loadingDialog = new LoadingDialog(this);
        printOpLog("onCreate,state:" + AppCommonManager.AppRecoveryState);
    }

    /**
     * 被系统回收后恢复本界面时, 是否重启App
     */
    protected boolean needRecoveryPage() {
        return false;
    }

    /**
     * 界面跳转时是否需要动画
     */
    protected boolean needDefaultAnim() {
        return true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Activity.startActivity ends up in one of these overloads, so plain starts such as
        // goActivity also get the slide-in animation.
        if (needDefaultAnim()) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        if (needDefaultAnim()) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish, which is when overridePendingTransition replaces the
        // exit animation.
        if (needDefaultAnim()) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * 布局id, 为0时由子类自己设置布局
     */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Called from both overloads, so screens that set their layout themselves, by resource or
        // by view, still get the title bar wired.
        initNavBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initNavBar();
    }

    /**
     * 标题栏: 布局中没有时各控件为null
     */
    private void initNavBar() {
        titleTv = findViewById(R.id.navbar_title_text);
        rightBtn = findViewById(R.id.navbar_right_btn);
        rightMore = findViewById(R.id.navbar_right_more);
        backUp = findViewById(R.id.navbar_back_btn);
        // The back button calls finishThis, so a subclass can override that to intercept the title
        // bar back press.
        if (backUp != null) {
            backUp.setOnClickListener(v -> finishThis());
        }
    }

    public void setNavTitle(CharSequence title) {
        // Ignored on screens whose layout has no title view, or before any layout is set.
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    public void setNavTitle(int resId) {
        setNavTitle(getString(resId));
    }

    /**
     * 标题栏右侧"更多"按钮的图标
     */
    public void setRightMore(int drawableId) {
        if (rightMore != null) {
            rightMore.setBackgroundResource(drawableId);
        }
    }

    /**
     * 标题栏右侧按钮的文字
     */
    public void setRightBtnText(String text) {
        if (rightBtn != null) {
            rightBtn.setText(text);
        }
    }

    /**
     * 收起软键盘
     */
    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(this);
    }

    public String getNavTitle() {
        return titleTv == null ? "" : titleTv.getText().toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported only once a name is set; setting it after onResume
        // leaves that visit's start unreported while the following onPause still reports its end.
        if (mNameForMobclickAgent != null) {
            MobclickAgent.onPageStart(mNameForMobclickAgent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNameForMobclickAgent != null) {
            MobclickAgent.onPageEnd(mNameForMobclickAgent);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left attached to a
        // destroyed activity.
        dismissProgressDialog();
        super.onDestroy();
        printOpLog("onDestroy,state:" + AppCommonManager.AppRecoveryState);
        // mLife is null if this onCreate never reached its assignment.
        if (mLife != null) {
            mLife.onDestroy();
        }
    }

    /**
     * 设置统计用的页面名称
     */
    public void setmNameForMobclickAgent(String name) {
        // Takes effect at the next onResume.
        this.mNameForMobclickAgent = name;
    }

    /**
     * 计数事件
     */
    public void UMonEventValue(String eventId, int value) {
        // Sent with an empty attribute map, so only the event id and the number are recorded.
        MobclickAgent.onEventValue(this, eventId, new HashMap<>(), value);
    }

    /**
     * 打印操作LOG
     */
    public void printOpLog(String msg) {
        // Logged under the full class name of the subclass, unlike TAG, which uses the simple
        // name.
        AppCommonManager.writeToDisk(getClass().getName(), msg);
    }

    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    public void showToast(int resId) {
        ToastUtils.showShort(resId);
    }

    /**
     * @param isLong 是否长时间显示
     */
    public void showToast(String msg, boolean isLong) {
        if (isLong) {
            ToastUtils.showLong(msg);
        } else {
            ToastUtils.showShort(msg);
        }
    }

    public void showToast(int resId, boolean isLong) {
        showToast(getString(resId), isLong);
    }

    public void showProgressDialog() {
        // Skipped while finishing, before onCreate has created the dialog, or when already
        // showing, so repeated calls show it once.
        if (!isFinishing() && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showProgressDialog(String msg) {
        if (loadingDialog != null) {
            // setLoading runs before the show check, even when the dialog is already showing.
            loadingDialog.setLoading(msg);
        }
        showProgressDialog();
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        if (loadingDialog != null) {
            // Cancelable is set on the shared dialog and stays in effect for later calls that do
            // not pass it.
            loadingDialog.setCancelable(cancelable);
        }
        showProgressDialog(msg);
    }

    public void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 关闭界面
     */
    public void finishThis() {
        finish();
    }

    /**
     * 打开界面
     */
    public void goActivity(Class<?> cla) {
        startActivity(new Intent(this, cla));
    }

    /**
     * 申请定位权限, 已有权限时刷新当前位置
     */
    public void requestLocation() {
        requestLocation(REQUEST_LOCATION);
    }

    public void requestLocation(int requestCode) {
        // Only the fine location grant is checked; when it is missing both fine and coarse are
        // requested, and the answer arrives in onRequestPermissionsResult with requestCode, which
        // this class does not override.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
        } else {
            // With the grant already held, the location is refreshed at once through the
            // LocationHelper singleton.
            LocationHelper.getInstance().refreshLocationAsync();
        }
    }

    /**
     * 拍照管理, 恢复重建前的拍照文件
     */
    protected void initAppCameraManager() {
        // Must be called after onCreate, because it restores from the state bundle kept there;
        // until it runs, the save and result hooks below skip the camera.
        mAppCamera = new AppCameraManager(this);
        mAppCamera.setNeedCompress(true);
        mAppCamera.onRestoreInstanceState(mSavedState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAppCamera != null) {
            // Only screens that created the camera helper save its state.
            mAppCamera.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every activity result, whatever its request code, is passed to the camera helper once it
        // exists.
        super.onActivityResult(requestCode, resultCode, data);
        if (mAppCamera != null) {
            mAppCamera.onActivityResult(requestCode, resultCode, data);
        }
    }
}
