/*
 * Abstract fragment base for paged list screens that hands every list operation to a
 * UiListViewProxy, created on first use with this fragment as both the view finder and the list
 * view. initRefreshRecyclerView and initEmptyView copy the proxy's recycler view, adapter and
 * empty view into protected fields for subclasses. Paging queries read the proxy's state, and
 * refreshData reloads through loadData.
 */
package com.calnoren.common.base;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerAdapter;
import com.sum.library.view.widget.PubEmptyView;
import com.calnoren.common.base.view.IUiFindViewById;
import com.calnoren.common.base.view.IUiListView;
import com.calnoren.common.base.view.UiListViewProxy;

import java.util.List;

public abstract class BaseAppListFragment extends BaseAppFragment
		implements IUiFindViewById, IUiListView {

	/**
	 * Created lazily by getProxy and then kept for the fragment's lifetime.
	 */
	private UiListViewProxy mUiListProxy;

	protected RecyclerAdapter mAdapter;
	protected RecyclerView mRecyclerView;
	protected PubEmptyView mEmptyView;

    private IUiListView getProxy() {
    	if(mUiListProxy == null){
		    mUiListProxy = new UiListViewProxy(this,this);
	    }
    	return mUiListProxy;
    }

	@Override public void initRefreshRecyclerView() {
		getProxy().initRefreshRecyclerView();
		// The field read depends on getProxy() having just created the proxy; these fields remain
		// null before this method is called.
		mRecyclerView = mUiListProxy.mRecyclerView;
		mAdapter = mUiListProxy.mAdapter;
	}

	@Override
	public void initEmptyView(int imgResId, String desc) {
		getProxy().initEmptyView(imgResId,desc);
		// Filled only here, so mEmptyView is null until initEmptyView runs.
		mEmptyView = mUiListProxy.mEmptyView;
	}

    @Override public void initSwipeRefreshLayout(RefreshType type) {
	   getProxy().initSwipeRefreshLayout(type);
	}

	@Override public int getPageIndex() {
		return getProxy().getPageIndex();
	}

	@Override public int getPageSize() {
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
	public void checkPageData(List<?> rows) {
		// The proxy inspects the returned rows, so page bookkeeping follows each loaded page.
		getProxy().checkPageData(rows);
	}

	@Override public void hideRefreshWidget() {
		getProxy().hideRefreshWidget();
	}

	@Override
	public void onRefreshTop() {
		getProxy().onRefreshTop();
	}

	@Override
	public void onRefreshTop(boolean showLoading) {
		getProxy().onRefreshTop(showLoading);
	}

	@Override public void refreshData() {
		// A refresh reuses loadData rather than a separate reload path.
		loadData();
	}

}
