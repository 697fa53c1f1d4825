/*
 * Base activity for the MVP screens. onCreate sets the layout, binds views, creates and attaches
 * the presenter and runs the init hooks in order, and onDestroy detaches the presenter. The
 * list-view interface is served by a lazily created UiListViewProxy, and the proxy's recycler
 * view, adapter and empty view are copied into this class's fields after the matching init calls.
 * isPrintAvailable checks the Bluetooth service and the saved printer address, and on failure
 * shows a dialog that closes the activity.
 */
package com.calnoren.saas.mvp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.sum.adapter.RecyclerAdapter;
import com.sum.library.view.widget.PubEmptyView;
import com.calnoren.common.base.RefreshType;
import com.calnoren.common.base.view.IUiFindViewById;
import com.calnoren.common.base.view.IUiListView;
import com.calnoren.common.base.view.UiListViewProxy;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.report.BaseReportActivity;

import java.util.List;

public abstract class IMVPBaseActivity<V, P extends IMVPBasePresenter<V>> extends BaseReportActivity
        implements IUiListView, IUiFindViewById {
    protected Context mContext;
    protected P mPresenter;
    protected Gson gson;
	protected RecyclerView mRecyclerView;
	protected PubEmptyView mEmptyView;
	protected RecyclerAdapter mAdapter;
    BluetoothService mService = null;
    private SharedPreferences config = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate and before ButterKnife.bind, which needs
		// the views to already be in place.
		setContentView(getLayoutResourceId());
		super.onCreate(savedInstanceState);
		mContext = this;

		ButterKnife.bind(this);

		mPresenter = createPresenter();
		// Unchecked cast: the subclass must itself implement V, or the presenter gets a view of
		// the wrong type.
		mPresenter.attachView((V)this);
		gson = new Gson();

		initData();
		initView();
		initViewData();
		initListener();
		initRight();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPresenter.detachView();
	}

	/**
	 * 检测是否可以进行打印
     */
	protected boolean isPrintAvailable(){
		// The Bluetooth service and the preferences are created on first use and then reused.
		if (mService == null) {
			mService =new BluetoothService(this, null);
		}
		// An unavailable adapter only fails the check while the activity is not finishing. When it
		// is finishing, the check falls through to the address test.
		if ((!this.isFinishing()) && (!mService.isAvailable())) {
			showBluetoothTip(R.string.msg_bluetooth_is_not_available);
			return false;
		}
		if (config == null) {
			config =this.getSharedPreferences("calnoren_config", 0);
		}
		String address = config.getString("print_bluetooth_address",null);
		// Fails when no printer address is saved (only while not finishing) or whenever auto print
		// is disabled. For example, with a saved address but auto print disabled, the tip is shown
		// and false is returned.
		if((!this.isFinishing() && StringUtils.isEmpty(address)) || AppCache.isDisableAutoPrint()){
			showBluetoothTip(R.string.msg_mess_buleaddress);
			return false;
		}
		return true;
	}

	/**
	 * 显示提示并关闭当前Activity
	 */
	private void showBluetoothTip(int strId){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(strId);
		builder.setCancelable(true);
		// Both the OK button and any other dismissal, such as cancel or back, end up finishing the
		// activity. That is done through this click handler and the dismiss listener below.
		builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				IMVPBaseActivity.this.finish();
			}
		});
		AlertDialog dialog = builder.create();
		// Avoids showing a dialog on an activity that is already finishing.
		if (IMVPBaseActivity.this.isFinishing()) {
			return;
		}
		dialog.show();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
				IMVPBaseActivity.this.finish();
			}
		});
	}

	/**
	 * 创建 Presenter
	 */
	protected abstract P createPresenter();
	protected abstract int getLayoutResourceId();
	protected abstract void initData();
	protected abstract void initView();
	protected abstract void initViewData();
	protected abstract void initListener();
	protected abstract void initRight();
	@Override
	public void refreshData(){

    }

	/** 代理 */
	private UiListViewProxy mUiListProxy;

	/**
	 * The proxy is created on first use and wraps this activity both as the list view and as the
	 * view finder.
	 */
	private IUiListView getProxy() {
		if (mUiListProxy == null) {
			mUiListProxy = new UiListViewProxy(this, this);
		}
		return mUiListProxy;
	}

	@Override
	public void initRefreshRecyclerView() {
		getProxy().initRefreshRecyclerView();
		// The fields are read straight from mUiListProxy, which getProxy has just ensured exists.
		// They stay null until the matching init method is called.
		mRecyclerView = mUiListProxy.mRecyclerView;
		mAdapter = mUiListProxy.mAdapter;
	}

	@Override
	public void initEmptyView(int iconRes, String txt) {
		getProxy().initEmptyView(iconRes, txt);
		// mEmptyView is copied only here, so it is null until initEmptyView has run.
		mEmptyView = mUiListProxy.mEmptyView;
	}

	@Override
	public void initSwipeRefreshLayout(RefreshType RefreshType) {
		getProxy().initSwipeRefreshLayout(RefreshType);
	}

	@Override
	public int getPageIndex() {
		return getProxy().getPageIndex();
	}

	@Override
	public int getPageSize() {
		return getProxy().getPageSize();
	}

	@Override
	public void setPageSize(int pageSize) {
		getProxy().setPageSize(pageSize);
	}

	@Override
	public boolean isFirstPage() {
		return getProxy().isFirstPage();
	}

	@Override
	public void checkPageData(List<?> data) {
		getProxy().checkPageData(data);
	}

	@Override
	public void hideRefreshWidget() {
		getProxy().hideRefreshWidget();
	}

	@Override
	public void onRefreshTop() {
		getProxy().onRefreshTop();
	}

	@Override
	public void onRefreshTop(boolean autoRefresh) {
		getProxy().onRefreshTop(autoRefresh);
	}
}
