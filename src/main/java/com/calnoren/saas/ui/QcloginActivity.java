/*
 * Shows the layout for this screen, and its click handler does nothing.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.view.View;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;

public class QcloginActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qclogin);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}

}
