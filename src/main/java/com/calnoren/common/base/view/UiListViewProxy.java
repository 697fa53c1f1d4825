/*
 * Keeps a list screen's paging state and wires up a RecyclerView, an empty view and a
 * SmartRefreshLayout found through the supplied view lookup. A pull-down or onRefreshTop resets to
 * page 1 and calls the UI's refreshData; load-more advances the page unless the known total has
 * been reached. The UI then loads that page and passes the result to checkPageData, which detects
 * a short last page, stops the refresh animations and toggles the empty view for the first page.
 * The init methods look views up by id, so they must run after the layout is in place.
 */
package com.calnoren.common.base.view;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sum.adapter.RecyclerAdapter;
import com.sum.library.view.widget.PubEmptyView;
import com.calnoren.common.R;
import com.calnoren.common.base.RefreshType;

import java.util.List;

public class UiListViewProxy implements IUiListView {

    /**
     * Receives refreshData calls; in BaseUiListDelegate this is the delegate itself.
     */
    private IUiListView mUi;
    private IUiFindViewById mView;

    //页码
    private int mPageIndex = 1;
    //每页数量
    private int mPageSize = 20;
    //总数据量
    private int mTotalSize = -1;

    public RecyclerAdapter mAdapter;

    public RecyclerView mRecyclerView;

    public PubEmptyView mEmptyView;

    /**
     * Null when the layout has no smart_refresh_view; every use checks for that.
     */
    private SmartRefreshLayout mRefresh;

    public UiListViewProxy(IUiListView ui, IUiFindViewById view) {
        this.mUi = ui;
        this.mView = view;
    }

    @Override
    public void initRefreshRecyclerView() {
        mAdapter = new RecyclerAdapter();
        // Unlike the empty view, a missing recycler_view throws a NullPointerException on the next
        // line, since the result is used without a null check.
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * 初始化空视图
     */
    @Override
    public void initEmptyView(@DrawableRes int imgRes, String hitText) {
        mEmptyView = (PubEmptyView) findViewById(R.id.pub_empty_view);
        if (mEmptyView != null) {
            mEmptyView.setEmptyImageRes(imgRes);
            mEmptyView.setEmptyText(hitText);
        }
    }

    @Override
    public void initSwipeRefreshLayout(RefreshType refreshType) {
        mRefresh = findViewById(R.id.smart_refresh_view);
        // Without the layout no listener is attached, so pull gestures never load data and only
        // onRefreshTop can.
        if (mRefresh == null) return;

        if (refreshType == RefreshType.TOP) {
            mRefresh.setEnableRefresh(true);
            mRefresh.setEnableLoadMore(false);
        } else if (refreshType == RefreshType.BOTTOM) {
            mRefresh.setEnableRefresh(false);
            mRefresh.setEnableLoadMore(true);
        } else if (refreshType == RefreshType.BOTH) {
            mRefresh.setEnableRefresh(true);
            mRefresh.setEnableLoadMore(true);
        } else {
            // Any other RefreshType value, including null, disables both gestures.
            mRefresh.setEnableRefresh(false);
            mRefresh.setEnableLoadMore(false);
        }

        mRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshBottom();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshTop();
            }
        });
    }

    @Override
    public int getPageIndex() {
        return mPageIndex;
    }

    @Override
    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    @Override
    public int getPageSize() {
        return mPageSize;
    }

    @Override
    public boolean isFirstPage() {
        return mPageIndex == 1;
    }


    @Override
    public void checkPageData(final List<?> data) {
        // A short page sets the no-more-data footer first, then hideRefreshWidget ends whichever
        // animation is running.
        dealReturnData(data);
        hideRefreshWidget();
        if (mEmptyView == null) return;
        // The empty view is only changed on page 1, so an empty later page leaves the existing
        // list showing.
        if (isFirstPage()) {
            if (data == null || data.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refreshData() {
        mUi.refreshData();
    }

    @Override
    public void hideRefreshWidget() {
        if (mRefresh != null) {
            // Only one animation is finished per call; if the layout reports refreshing, a running
            // load-more is left open.
            if (mRefresh.isRefreshing()) {
                mRefresh.finishRefresh();
            } else if (mRefresh.isLoading()) {
                mRefresh.finishLoadMore();
            }
        }
    }

    @Override
    public void onRefreshTop() {
        onRefreshTop(true);
    }

    @Override
    public void onRefreshTop(boolean isShowRefreshWidget) {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
        // When autoRefresh returns true the layout animates and then fires onRefresh, which calls
        // refreshTop, so nothing more is done here; 200 is the delay passed to autoRefresh.
        if (isShowRefreshWidget && mRefresh != null && mRefresh.autoRefresh(200)) {
        } else {
            // Without the animation (or when the layout cannot auto refresh), the no-more-data
            // footer is cleared by hand so load-more works again after the reset.
            if (null != mRefresh) mRefresh.resetNoMoreData();
            refreshTop();
        }
    }

    /**
     * 处理分页数量
     */
    private void dealReturnData(List<?> data) {
        // A page shorter than mPageSize on page 2 or later marks the end: with size 20 and 5 items
        // on page 3, mTotalSize becomes 60, so the next load-more stops without a request. A short
        // first page is never treated as the end.
        if (data != null && data.size() < mPageSize && !isFirstPage()) {
            ToastUtils.showShort(R.string.pub_no_more_data);
            mTotalSize = mPageIndex * mPageSize;
            if (null != mRefresh) mRefresh.finishLoadMoreWithNoMoreData();
        }
    }

    /***
     * 刷新底部
     */
    private void refreshBottom() {
        int num = mPageIndex * mPageSize;
        // mTotalSize of -1 means the total is still unknown, so paging goes on until a short page
        // is seen.
        if ((num >= mTotalSize) && mTotalSize != -1) {
            ToastUtils.showShort(R.string.pub_no_more_data);
            if (null != mRefresh) mRefresh.finishLoadMoreWithNoMoreData();
        } else {
            // Advanced before refreshData, so loadData reads the new page number.
            mPageIndex++;
            this.refreshData();
        }
    }

    /***
     * 刷新顶部
     */
    private void refreshTop() {
        // Also clears the known total, so a list that reached its end can page again.
        mPageIndex = 1;
        mTotalSize = -1;
        this.refreshData();
    }

    private <T extends View> T findViewById(int id) {
        return mView.findViewById(id);
    }
}
