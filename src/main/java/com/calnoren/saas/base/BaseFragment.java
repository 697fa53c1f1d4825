/*
 * Base fragment that records page create, start and end tracking events, and manages a loading
 * dialog and toasts. onCreate generates one page id in eventParams, which all three tracking calls
 * reuse. Attaching to an activity stores it in mContext and builds the loading dialog that the
 * show and dismiss helpers check before acting.
 */
package com.calnoren.saas.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.CommonUtil;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment {

    protected Activity mContext;
    // 菜单项
    public static final int MENU_MSG_MARK_READ = 2;
    public static final int MENU_MSG_CANCEL_SUB = 3;
    /**
     * Starts at -1 until either setter runs; it becomes 0 after setVisiable and 1 after sethide.
     */
    private int mIsHidden = -1;
    private LoadingDialog loadingDialog;
    /**
     * Holds the uppercase random pId put here in onCreate. The same map goes to onPageCreate,
     * onPageStart and onPageEnd, which ties one fragment instance's events together.
     */
    private Map<String, Object> eventParams = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventParams.put("pId", CommonUtil.getRandomUUID().toUpperCase());
        EventTrackHelper.onPageCreate(getUMEventPageName(), eventParams);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        // Below M this overload forwards to onAttachToContext; from M onward the Context overload
        // does it instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventTrackHelper.onPageStart(getUMEventPageName(), eventParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventTrackHelper.onPageEnd(getUMEventPageName(), eventParams);
    }

    /**
     * run on the API level after Build.VERSION_CODES.M or lower level than M. {@link #onAttach(Activity)}
     * {@link #onAttach(Context)}
     */
    protected void onAttachToContext(Context context) {
        // Assumes the host context is an Activity; the cast throws if it is not.
        this.mContext = (Activity) context;
        initProgressDialog();
    }

    public void setVisiable() {
        if (mIsHidden != 0) {
            mIsHidden = 0;
        }
    }

    public void sethide() {
        if (1 != mIsHidden) {
            mIsHidden = 1;
        }
    }

    /**
     * 显示toast，内容为message
     */
    public void showToast(String msg) {
        // Toasts are dropped while the fragment has no attached activity.
        if (null == mContext)
            return;
        ToastUtils.showShort(msg);
    }

    /**
     * 显示toast，内容为message
     */
    public void showToast(int res) {
        if (null == mContext)
            return;

        ToastUtils.showShort(res);
    }

	public void initProgressDialog() {
		loadingDialog = new LoadingDialog(mContext);
    }

    public void showProgressDialog() {
		// It is not shown on a finishing activity and not shown twice. Dismiss runs whenever the
		// dialog is showing, even on a finishing activity.
		if (mContext != null && !mContext.isFinishing() && loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
        }
    }

    public void dismissProgressDialog() {
		if (mContext != null && loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
        }
    }

    /**
     * Subclasses override this to name the page in every tracking call.
     */
    public String getUMEventPageName() {
        return "";
    }

}
