/*
 * Abstract base activity that gives every screen common disk logging, page analytics, presenter
 * lookup, view binding, transition animations and loading UI. onCreate builds an AppLifecycleProxy
 * for this activity, stores one upper-cased random page id in eventParams and reports page
 * creation. onResume and onPause then report page start and end with the same map, so one id links
 * all events of an instance. Subclasses supply getPageName and getPresenterClass, and loading
 * calls go to the loading view held by the parent's mUiActive.
 */
package com.calnoren.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.app.BaseActivity;
import com.sum.library.app.common.LoadingView;
import com.sum.library.view.widget.PubTitleView;
import com.calnoren.common.R;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.statistics.AppEventManager;
import com.calnoren.common.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAppActivity<P extends BaseAppPresenter> extends BaseActivity
		implements LoadingView, BaseAppView {

	protected PubTitleView mTitleView;
	protected P mPresenter;
	/**
	 * Created in onCreate and used again only in onDestroy, which null-checks it.
	 */
	private AppLifecycleProxy mLife;
	/**
	 * Per-instance analytics parameters; holds the page id under the key pId.
	 */
	private Map<String,Object> eventParams = new HashMap<>();
	protected abstract String getPageName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLife = new AppLifecycleProxy(this);
		// Runs before the log line below, so on a restore the logged AppRecoveryState already
		// shows the value 3 set by the proxy.
		mLife.onCreate(savedInstanceState);


		// Generated on each onCreate, so an activity recreated by the system reports under a new
		// page id.
		eventParams.put("pId", CommonUtil.getRandomUUID().toUpperCase());
		printOpLog("onCreate,state:" + AppCommonManager.AppRecoveryState);
		AppEventManager.onPageCreate(getPageName(), eventParams);
	}

	@Override protected void onPause() {
		super.onPause();
		printOpLog("onPause,state:" + AppCommonManager.AppRecoveryState);
		AppEventManager.onPageEnd(getPageName(), eventParams);
	}

	@Override protected void onResume() {
		super.onResume();
		printOpLog("onResume,state:" + AppCommonManager.AppRecoveryState);
		AppEventManager.onPageStart(getPageName(), eventParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		printOpLog("onDestroy,state:" + AppCommonManager.AppRecoveryState);
		if (mLife != null) {
			mLife.onDestroy();
		}
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
		// Binding must follow super.setContentView because the views have to be inflated first;
		// only this layout-id overload binds.
		ButterKnife.bind(this);
	}

	@Override
	public P getPresenter() {
		// Each call fetches the presenter from the activity's ViewModel store, which returns the
		// same instance for the same class in this activity, and reattaches this view; a null
		// class yields null with nothing attached.
		Class<P> presenterClass = getPresenterClass();
		if (presenterClass == null) {
			return null;
		}
		mPresenter = ViewModelProviders.of(this).get(presenterClass);
		mPresenter.attachView(this);
		return mPresenter;
	}

	protected abstract Class<P> getPresenterClass();

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Overridden after the super call; subclasses return false from needDefaultAnim to keep
		// the default transition.
		if (needDefaultAnim()) {
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			@Nullable Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		if (needDefaultAnim()) {
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (needDefaultAnim()) {
			// Closing uses the push-right pair, the reverse of the push-left pair used when
			// opening a screen.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * 界面跳转时需否需要动画
	 */
	protected boolean needDefaultAnim() {
		return true;
	}

	@Override
	public void showLoading() {
		// mUiActive comes from the parent BaseActivity; these LoadingView methods only delegate to
		// its loading view.
		mUiActive.loadingView.showLoading();
	}

	@Override
	public void showLoading(String message) {
		mUiActive.loadingView.showLoading(message);
	}

	@Override
	public void showLoading(String message, boolean cancelable) {
		mUiActive.loadingView.showLoading(message, cancelable);
	}

	@Override
	public void showProgressLoading(String message, boolean isCancelable) {
		mUiActive.loadingView.showProgressLoading(message, isCancelable);
	}

	@Override
	public void hideLoading() {
		mUiActive.loadingView.hideLoading();
	}

	/**
	 * These BaseAppView methods map onto the LoadingView methods above, so either interface drives
	 * the same loading view.
	 */
	@Override public void showLoadingView() {
		showLoading();
	}

	@Override public void showLoadingView(String message) {
		showLoading(message);
	}

	@Override public void showLoadingView(String message, boolean cancelable) {
		showLoading(message, cancelable);
	}

	@Override public void finishLoadingView() {
		hideLoading();
	}

	public void showToast(String msg) {
		ToastUtils.showShort(msg);
	}

	public void showToast(int resId) {
		ToastUtils.showShort(resId);
	}

	/**
	 * Builds a white-text TextView with a rounded blue background and a 14dp right margin; dp
	 * values go through SizeUtils.dp2px, and setTextSize(15) uses the default sp unit. The margin
	 * only takes effect when the view is added to a LinearLayout.
	 */
	protected View getTitleButton(String title) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = SizeUtils.dp2px(14);
		TextView textView = new TextView(this);
		textView.setText(title);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(SizeUtils.dp2px(6), SizeUtils.dp2px(7), SizeUtils.dp2px(6),
				SizeUtils.dp2px(7));
		textView.setTextColor(getColorByResId(R.color.white));
		textView.setBackgroundResource(R.drawable.pub_blue_title_button_corner);
		textView.setTextSize(15);
		textView.setLayoutParams(params);
		return textView;
	}

	protected void initTitle(String title) {
		// Works only when the current layout contains pub_title_view, so it must run after
		// setContentView; without that view mTitleView stays null and the title is skipped.
		mTitleView = findViewById(R.id.pub_title_view);
		if (mTitleView != null) {
			mTitleView.setTitle(title);
		}
	}

	/**
	 * 打印操作LOG
	 */
	public void printOpLog(String msg) {
		// Uses the runtime subclass's full class name as the log tag, so entries identify the
		// concrete screen.
		AppCommonManager.writeToDisk(getClass().getName(), msg);
	}

}
