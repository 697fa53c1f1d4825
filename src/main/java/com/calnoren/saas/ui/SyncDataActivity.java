/*
 * Shows how many locally stored sale bills exist for four bill types and lets the user start a
 * sync after confirming. onCreate binds the views, opens the database, fills the four labels from
 * saleBillDao counts and builds the confirmation dialog once. Tapping the sync row checks the
 * network first and then shows the dialog. The dialog's confirm button shows a progress dialog and
 * constructs SyncDataProcess. The database is closed in onDestroy.
 */
package com.calnoren.saas.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.internal.Finder;
import butterknife.OnClick;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants.BillType;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.DaoMaster;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.service.SyncDataProcess;

/**
 * 同步单据数据界面
 */
public class SyncDataActivity extends BaseActivity {
	@BindView(R.id.navbar_back_btn)    View backUp;   //返回按钮
	@BindView(R.id.tv_text1)    TextView text1;
	@BindView(R.id.tv_text2)    TextView text2;
	@BindView(R.id.tv_text3)    TextView text3;
	@BindView(R.id.tv_text4)    TextView text4;
	
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase db;
	private SaleBillDao saleBillDao;
	private AlertDialog.Builder builderSycn;
	private AlertDialog dialogSycn;
	
	/**
	 * Holds the sum of the four bill counts computed in initData.
	 */
	int count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_syncdata);
		super.onCreate(savedInstanceState);
		// Binding must come before initView and initData, which write to backUp and the four
		// labels.
		new SyncDataActivity$$ViewBinder<SyncDataActivity>().bind(Finder.ACTIVITY, this, this);
		initView();
		// initDao has to run before initData, which reads its counts through saleBillDao.
		initDao();
		initData();
		initDialog();
	}
	
	private void initDao(){
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "calnoren-saas-db", null);
		db = helper.getWritableDatabase();  
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		saleBillDao = daoSession.getSaleBillDao();
	}
	
	private void initData(){
		// Each label shows the count returned for one bill type value. For example, counts of 2,
		// 0, 1 and 3 give those four labels and set count to 6.
		int orderCount = saleBillDao.getCountAndState(BillType.ORDER.getValue());
		int normalCount = saleBillDao.getCountAndState(BillType.NORMAL.getValue());
		int paidCount = saleBillDao.getCountAndState(BillType.PAID.getValue());
		int rejectedCount = saleBillDao.getCountAndState(BillType.REJECTED.getValue());
		count = orderCount + normalCount + paidCount + rejectedCount;
		text1.setText(getString(R.string.msg_message_num,String.valueOf(orderCount)));
		text2.setText(getString(R.string.msg_message_num,String.valueOf(normalCount)));
		text3.setText(getString(R.string.msg_message_num,String.valueOf(paidCount)));
		text4.setText(getString(R.string.msg_message_num,String.valueOf(rejectedCount)));
	}
	
	private void initDialog(){
		// The dialog is built once here and reused on every tap of the sync row.
		builderSycn = new AlertDialog.Builder(this);
		builderSycn.setMessage(R.string.msg_mess_sync_data);
		
		// The cancel handler is empty; the button still closes the dialog, as AlertDialog buttons
		// do.
		builderSycn.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		
		builderSycn.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog and its fetching message appear before SyncDataProcess is
				// constructed with this activity.
				showProgressDialog();
				loadingDialog.setLoading(getString(R.string.msg_getdata));
				new SyncDataProcess(SyncDataActivity.this);
				AppCache.getInstance().getUser();
			}
		});
		dialogSycn = builderSycn.create();
	}
	
	private void initView(){
		setNavTitle(R.string.text_sycn_data);
		backUp.setVisibility(View.VISIBLE);
	}
	
	@OnClick(R.id.ll_sync_data)
	public void syncData(){
		// Without a network the user gets a toast and the dialog is never shown.
		if (!Utils.checkNetWork(this)){
			showToast(R.string.msg_net_iserr);
			return;
		}
		dialogSycn.show();
		// The button colors are set after show() because AlertDialog.getButton returns null until
		// the dialog has been created.
		dialogSycn.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(SyncDataActivity.this, R.color.titleback));
		dialogSycn.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(SyncDataActivity.this, R.color.titleback));
	}
	
	@OnClick(R.id.navbar_back_btn)
	public void backUp(){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The system back key plays the same closing animation as the on-screen back button.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		// The database is closed before the base class teardown runs.
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
}
