/*
 * Screen delegate for paged lists that hands list, empty-view, pull-to-refresh and paging work to
 * a lazily created UiListViewProxy, passing itself both as the UI to reload and as the view
 * lookup. After each init call it copies the proxy's public views into its own protected fields so
 * subclasses can use them directly. Reloads run from the proxy to refreshData to loadData, so
 * subclasses implement loadData, read getPageIndex and getPageSize, and report each result through
 * checkPageData.
 */
package com.calnoren.common.base.delegate;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerAdapter;
import com.sum.library.view.widget.PubEmptyView;
import com.calnoren.common.base.RefreshType;
import com.calnoren.common.base.view.IUiFindViewById;
import com.calnoren.common.base.view.IUiListView;
import com.calnoren.common.base.view.UiListViewProxy;

import java.util.List;

public abstract class BaseUiListDelegate extends BaseUiDelegate implements IUiListView, IUiFindViewById {

    private UiListViewProxy mUiListProxy;
    protected RecyclerAdapter mAdapter;
    protected PubEmptyView mEmptyView;
    protected RecyclerView mRecyclerView;

    private IUiListView getProxy() {
        // Created on first use, so the proxy exists whichever method a subclass calls first.
        if (mUiListProxy == null) mUiListProxy = new UiListViewProxy(this, this);
        return mUiListProxy;
    }

    @Override
    public void initRefreshRecyclerView() {
        getProxy().initRefreshRecyclerView();
        // Reading mUiListProxy directly works because getProxy() on the line above has just
        // created it; these fields stay null until the matching init method runs.
        mRecyclerView = mUiListProxy.mRecyclerView;
        mAdapter = mUiListProxy.mAdapter;
    }

    @Override
    public void initEmptyView(int imageRes, String hittext) {
        getProxy().initEmptyView(imageRes, hittext);
        mEmptyView = mUiListProxy.mEmptyView;
    }

    @Override
    public void initSwipeRefreshLayout(RefreshType type) {
        getProxy().initSwipeRefreshLayout(type);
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
    public void checkPageData(final List<?> data) {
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
    public void onRefreshTop(boolean isShowRefreshWidget) {
        getProxy().onRefreshTop(isShowRefreshWidget);
    }

    @Override
    public void refreshData() {
        // Proxy reloads after a page reset or page advance end here and go to the subclass's
        // loadData.
        this.loadData();
    }
}
