/*
 * Launch screen that decides between the login screen and automatic login when its parameters are
 * initialised. Without a network connection it logs, shows a toast and opens LoginActivity. With a
 * connection it calls LoginHelper.autoLogin, and only the failure callback acts, falling back to
 * the login screen; the start and finish callbacks do nothing.
 */
package com.calnoren.saas.ui;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.base.BaseAppActivity;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.helper.LoginHelper;

/***
 * 开机画面
 * 
 */
public class StartupActivity extends BaseAppActivity {

	/** 参数初始化 */
	@Override
	protected void initParams() {
		startup();
	}

	// 注意调用地方是否需要finish
	private void goLogin() {
		startActivity(LoginActivity.class);
		// Finishing removes this screen from the back stack, so Back from the login screen does
		// not return to it.
		finish();
	}

	private void startup() {
		boolean isConnNet = Utils.checkNetWork(this);// 检查网络
		if (!isConnNet) {
			printOpLog("网络异常,重新登录");
			ToastUtils.showLong(R.string.msg_net_iserr3);
			goLogin();
		} else {
			// 自动登录
			new LoginHelper(this).autoLogin(new LoginHelper.LoginResultListener() {
				@Override
				public void onLoginStart() {
				}

				@Override
				public void onLoginFailed(String errorMsg) {
					goLogin();
				}

				@Override
				public void onLoginFinish() {
				}
			});
		}
	}

	@Override
	protected boolean needDefaultAnim() {
		// Tells the base class not to apply its default transition animation.
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_startup;
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	protected Class getPresenterClass() {
		return null;
	}

}
