/*
 * Paged list of a customer's goods orders, driven by GoodOrdersDetailPresenter; it uses the same
 * layout as the fee contract page. initParams sets up a refreshable list with a page size of 10
 * and passes both the consumer id and the settlement consumer id from the intent to the presenter
 * before loading the first page. The presenter replies through refreshOrders with the rows and
 * through notifyOrdersCountChange with the order count.
 */
package com.calnoren.saas.mvp.visit.details;

import android.widget.TextView;

import butterknife.BindView;

import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.base.BaseAppListActivity;
import com.calnoren.common.base.BaseAppView;
import com.calnoren.common.base.RefreshType;
import com.calnoren.saas.R;

import java.util.List;

/**
 * 订货单详情
 */
public class GoodOrdersDetailActivity extends BaseAppListActivity<GoodOrdersDetailPresenter> implements BaseAppView {
    @BindView(R.id.sum_order_count_tv)
    TextView mOrdersCountTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_orders_and_fee_detail;
    }

    @Override
    protected String getPageName() {
        return "订货单详情";
    }

    @Override
    protected Class<GoodOrdersDetailPresenter> getPresenterClass() {
        return GoodOrdersDetailPresenter.class;
    }


    @Override
    protected void initParams() {
        initTitle(getString(R.string.title_page_order_detail));
        initRefreshRecyclerView();
        initSwipeRefreshLayout(RefreshType.BOTH);
        initEmptyView(0, getString(R.string.tip_order_detail_empty));
        setPageSize(10);


        // If either extra is missing, it falls back to -1.
        long consumerId = getIntent().getLongExtra("consumerId", -1);
        long settleConsumerId = getIntent().getLongExtra("settleConsumerId", -1);
        // Both ids must be stored before loadData, because each request reads them from the
        // presenter.
        mPresenter.initConsumerInfo(consumerId, settleConsumerId);
        loadData();
    }

    @Override
    public void loadData() {
        mPresenter.requestGoodOrders(getPageIndex(), getPageSize());
    }

    /**
     * The first page replaces the rows and later pages are appended. An empty or null first page
     * clears the list; an empty later page changes nothing. checkPageData receives the raw list
     * first.
     */
    public void refreshOrders(List<RecyclerDataHolder> orders) {
        checkPageData(orders);
        if (orders != null && orders.size() > 0) {
            if (isFirstPage()) {
                mAdapter.setDataHolders(orders);
            } else {
                mAdapter.addDataHolder(orders);
            }
        } else {
            if (isFirstPage()) {
                mAdapter.setDataHolders(null);
            }
        }
    }

    public void notifyOrdersCountChange(int orderCount) {
        // The order count is formatted into the shared sum placeholder string.
        mOrdersCountTv.setText(getString(R.string.place_holder_for_sum, orderCount));
    }
}
