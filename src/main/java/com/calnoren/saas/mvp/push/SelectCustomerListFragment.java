/*
 * Shows the selected customers as a paged, vertically scrolling list that can be refreshed by
 * pulling at either end. Nearly every selection-change callback resets the page counter to 1 and
 * asks the presenter for page 1 of the customers' extra info. The answer comes back through
 * refreshCustomerOtherInfo, which replaces the adapter data on page 1 and appends it on later
 * pages. The page field is the state shared by both sides, so it must be set before each request
 * goes out. mPresenter and mContext are not declared here and come from the parent class.
 */
package com.calnoren.saas.mvp.push;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baidu.mapapi.model.LatLng;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.mvp.push.model.AreaTreeNode;
import com.calnoren.saas.mvp.push.model.ChooseRouteForPush;
import com.calnoren.saas.mvp.push.model.ConsumerForPush;
import com.calnoren.saas.mvp.push.model.ConsumerListAdapter;
import com.calnoren.saas.mvp.push.model.ConsumerOtherInfo;
import com.calnoren.saas.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class SelectCustomerListFragment extends SelectCustomerFragment implements SwipyRefreshLayout.OnRefreshListener {
    private static final String TAG = "SelectCustomerListFragment";

    @BindView(R.id.consumer_list)
    RecyclerView mRecyclerView;
    ConsumerListAdapter mSetBigConsumerAdapter;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout mSwipyRefreshLayout;

    /**
     * Number of the last page requested, starting at 1; refreshCustomerOtherInfo compares it with
     * 1 to choose between replacing and appending.
     */
    private int page = 1;       //页数

    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_list_fragment, container, false);
        // Binding must happen before the view fields are used below; the Unbinder is kept so
        // onDestroyView can release the views.
        mUnbinder = ButterKnife.bind(this, view);
        LinearLayoutManager lm = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(
                mContext, LinearLayoutManager.VERTICAL, 1, getResources()
                .getColor(R.color.back_color), true));
        mRecyclerView.setLayoutManager(lm);
        //初始化Adapter
        mSetBigConsumerAdapter = new ConsumerListAdapter(mContext);
        mRecyclerView.setAdapter(mSetBigConsumerAdapter);

        //设置刷新的时候圆圈的颜色变化
        mSwipyRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        mSwipyRefreshLayout.setOnRefreshListener(this);
        // Reset so that the first list result after the view is created replaces the list instead
        // of appending to it.
        page = 1;
        //获取门店数据
        mPresenter.getConsumerFormService();
        return view;
    }

    /**
     * Ends the refresh spinner if it is showing; the null check covers callbacks that arrive after
     * unbind has set the field to null.
     */
    public void stopFresh() {
        if (mSwipyRefreshLayout != null && mSwipyRefreshLayout.isRefreshing()) {
            mSwipyRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            // Nulling the reference prevents a second unbind, which the binding class rejects with
            // IllegalStateException.
            mUnbinder = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground reloads the list from page 1, so the result replaces
        // whatever was shown.
        page = 1;
        mPresenter.onGetConsumerListOtherInfo(page);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only reloads when the fragment is shown again; hiding it sends no request.
        if (!hidden) {
            page = 1;
            mPresenter.onGetConsumerListOtherInfo(page);
        }
    }

    /**
     * The passed consumers are not used; the list is always fetched again from page 1. The
     * selection callbacks below follow the same pattern.
     */
    @Override
    public void refreshBigConsumer(List<ConsumerForPush> consumers) {
        page = 1;
        mPresenter.onGetConsumerListOtherInfo(page);
    }

    @Override
    public void refreshAreaConsumer(List<AreaTreeNode> areaList) {
        page = 1;
        mPresenter.onGetConsumerListOtherInfo(page);
    }

    @Override
    public void refreshRouteConsumer(ChooseRouteForPush route) {
        page = 1;
        mPresenter.onGetConsumerListOtherInfo(page);
    }

    @Override
    public void removeSignalConsumer(ConsumerForPush consumer, ArrayList<ConsumerForPush> selectConsumers) {
        page = 1;
        mPresenter.onGetConsumerListOtherInfo(page);
    }

    @Override
    public void addSignalConsumer(ConsumerForPush consumer, ArrayList<ConsumerForPush> selectConsumers) {
        page = 1;
        mPresenter.onGetConsumerListOtherInfo(page);
    }

    @Override
    public void refreshAreaList(AreaTreeNode node) {
        page = 1;
        mPresenter.onGetConsumerListOtherInfo(page);
    }

    @Override
    public void refreshCustomerOtherInfo(List<ConsumerOtherInfo> consumerOtherInfos) {
        stopFresh();
        // Page 1 replaces the data with whatever arrived, even an empty list. Later pages are
        // appended only when they are non-empty. For example, after two bottom pulls page is 3 and
        // its rows go after pages 1 and 2. An empty later page adds nothing, but page keeps its
        // higher value.
        if (page <= 1) {
            mSetBigConsumerAdapter.setData(consumerOtherInfos);
        } else {
            if (consumerOtherInfos != null) {
                if (!consumerOtherInfos.isEmpty()) {
                    // Adds the rows directly to the adapter's current data list; the notify below
                    // redraws them.
                    mSetBigConsumerAdapter.getData().addAll(consumerOtherInfos);
                }
            }
        }
        // A full redraw follows both the replace and the append branch.
        mSetBigConsumerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setPointCenter(List<LatLng> latLngs) {
        // The list view has no map to centre, so this callback only logs.
        Log.i(TAG, "setPointCenter not need");
    }

    @Override
    public void clearAllSelectConsumer() {
        // Clears the list locally without a request; page is reset so the next result replaces
        // rather than appends.
        page = 1;
        stopFresh();
        mSetBigConsumerAdapter.getData().clear();
        mSetBigConsumerAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshRouteConsumer(List<ChooseRouteForPush> routeForPushes) {
        page = 1;
        mPresenter.onGetConsumerListOtherInfo(page);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pulling at the bottom loads the next page: from page 1 it requests page 2, and that
        // result is appended. Pulling at the top resets to page 1, so the result replaces the
        // list.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            page++;
            mPresenter.onGetConsumerListOtherInfo(page);
        } else if (direction == SwipyRefreshLayoutDirection.TOP) {
            page = 1;
            mPresenter.onGetConsumerListOtherInfo(page);
        }
    }
}
