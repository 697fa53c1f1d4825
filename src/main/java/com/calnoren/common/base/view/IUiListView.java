/*
 * Contract for a paged, pull-to-refresh list screen, implemented both by the list delegate and by
 * the proxy it forwards to. Page numbering starts at 1, and each loaded page is reported back
 * through checkPageData.
 */
package com.calnoren.common.base.view;

import androidx.annotation.DrawableRes;

import com.calnoren.common.base.RefreshType;

import java.util.List;

public interface IUiListView {

    /***
     * 初始化列表
     */
    void initRefreshRecyclerView();

    /**
     * 初始化空视图
     */
    void initEmptyView(@DrawableRes int imgRes, String hitText);

    /**
     * 初始化swipe
     */
    void initSwipeRefreshLayout(RefreshType refreshType);

    int getPageIndex();

    int getPageSize();

    void setPageSize(int pageSize);

    boolean isFirstPage();

    void checkPageData(final List<?> data);

    /**
     * 刷新
     */
    void refreshData();

    void hideRefreshWidget();

    void onRefreshTop();

    void onRefreshTop(boolean isShowRefreshWidget);
}
