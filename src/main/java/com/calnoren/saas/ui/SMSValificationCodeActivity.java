/*
 * Asks the cached user for an SMS verification code and checks it through LoginService. The
 * get-code button sends a request and starts a 120-second countdown on the button, which stays
 * unclickable until the countdown ends. Submit sends non-empty input for validation, and results
 * come back as handler messages. Message 3 opens the main screen, 4 toasts the given text, and 8
 * reports a send failure and ends the countdown. Back returns to login unless validation has
 * already succeeded.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.StringUtils;
import com.calnoren.saas.service.LoginService;

public class SMSValificationCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvUsername; // 提示当前的用户名
	private EditText etVercode; // 验证码
	private Button bGetvercode; // 获取验证码按钮
	private Button bSubmit; // 提交按钮
	private TextView bBackup; // 返回按钮
	/**
	 * Set true in onResume and false on successful validation, so a back press cannot reopen login
	 * after success.
	 */
	private boolean canBack; // 是否可以反回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sms_valification_code);
		super.onCreate(savedInstanceState);
		// 设置
		setNavTitle(R.string.text_getverycode);
		tvUsername = (TextView) findViewById(R.id.tv_username);
		etVercode = (EditText) findViewById(R.id.et_vercode);
		bGetvercode = (Button) findViewById(R.id.b_getvercode);
		bSubmit = (Button) findViewById(R.id.b_submit);
		// 设置返回
		bBackup = (TextView) findViewById(R.id.navbar_back_btn);
		bBackup.setVisibility(View.VISIBLE);
		bBackup.setOnClickListener(this);
		// 设置事件
		bGetvercode.setOnClickListener(this);
		bSubmit.setOnClickListener(this);
		this.initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		canBack = true;
	}

	private void initData() {
		// 提示当前的用户账号
		tvUsername.setText(AppCache.getInstance().getUser().getUsername());
	}

	public void onClick(View view) {
		switch (view.getId()) {
			// 提交
			case R.id.b_submit:
				this.doValidatePhoneCode();
				break;
			// 获取验证码
			case R.id.b_getvercode:
				this.doSendPhoneCode();
				break;
			// 返回
			case R.id.navbar_back_btn:
				goActivity(LoginActivity.class);
				finishThis();
				break;
		}
	}

	/**
	 * Receives LoginService results on the message codes handled below; other codes are ignored.
	 */
	CommonHandler handler = new CommonHandler(0) {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 3:
						canBack = false;
						dismissProgressDialog();
						goActivity(MainActivity.class);
						finishThis();
						break;
					case 4:
						dismissProgressDialog();
						String toastMsg = String.valueOf(msg.obj);
						showToast(toastMsg);
						break;
					case 8:
						showToast(R.string.msg_get_valificaion_failed);
						// Ends the countdown early: the pending tick still runs once, shows 0 and
						// makes count -1, and the next check then restores the button.
						count = 0;
						break;
					default:
						break;
				}

			} finally {
				// Drops any queued copies of the same message so a result is not handled twice.
				this.removeMessages(msg.what, msg.obj);
			}
		}
	};
	/**
	 * Seconds left in the countdown, shared by the timer and the failure branch of the handler.
	 */
	private int count = 0;

	/**
	 * 发送手机验证码
	 */
	public void doSendPhoneCode() {
		LoginService.getInstance().sendPhoneCode(handler);
		// 禁用获取验证码
		count = 120;
		// Removing the listener is what disables re-sending until the countdown ends.
		bGetvercode.setOnClickListener(null);
		doTimerTask(bGetvercode);
	}

	/**
	 * 验证输入的手机验证码
	 */
	public void doValidatePhoneCode() {
		String phoneCode = etVercode.getText().toString();
		if (StringUtils.isEmpty(phoneCode)) {
			showToast(R.string.msg_sms_input_validate);// 请输入验证码
		} else {
			showProgressDialog();
			LoginService.getInstance().validatePhoneCode(phoneCode,
					handler);
		}
	}

	/**
	 * 定时执行的逻辑
	 */
	private void doTimerTask(final Button btGetvercode) {
		// Each tick waits one second, shows count, then decrements it; starting from 120, the text
		// runs 120 down to 1, and at 0 the button is restored after about 120 seconds.
		if (count > 0) {
			btGetvercode.postDelayed(new Runnable() {
				public void run() {
					// 显示文字
					String tip = getString(R.string.dialog_phone_code_msg, String.valueOf(count));
					btGetvercode.setText(tip);
					count--;
					// 继续倒计时
					doTimerTask(btGetvercode);
				}
			}, 1000);
		} else {
			btGetvercode.setText(R.string.text_getverycode);
			// 重新启用获取验证码
			btGetvercode.setOnClickListener(this);
		}
	}

	/**
	 * Super is not called, so the back key never closes the screen by itself and does nothing
	 * while canBack is false.
	 */
	public void onBackPressed() {
		if (canBack) {
			goActivity(LoginActivity.class);
			finishThis();
		}
	}

}
