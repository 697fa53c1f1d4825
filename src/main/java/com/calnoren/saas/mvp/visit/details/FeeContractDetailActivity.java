/*
 * Paged list of one customer's fee contract records, driven by FeeContractDetailPresenter.
 * initParams sets up a refreshable list with a page size of 10, passes the customer id from the
 * intent to the presenter and then loads the first page. loadData asks the presenter for the
 * current page index and size. The presenter replies through refreshFeeInfo with the list rows and
 * through notifyTotalCountChange with the total record count.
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
 * 费用合同详情
 */
public class FeeContractDetailActivity extends BaseAppListActivity<FeeContractDetailPresenter> implements BaseAppView {

    @BindView(R.id.sum_order_count_tv)
    TextView totalCountTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_orders_and_fee_detail;
    }

    @Override
    protected String getPageName() {
        return "费用合同详情";
    }

    @Override
    protected Class<FeeContractDetailPresenter> getPresenterClass() {
        return FeeContractDetailPresenter.class;
    }


    @Override
    protected void initParams() {
        initTitle(getString(R.string.title_page_fee_detail));
        initRefreshRecyclerView();
        initSwipeRefreshLayout(RefreshType.BOTH);
        initEmptyView(0, getString(R.string.tip_fee_detail_empty));
        setPageSize(10);

        // A missing "consumerId" extra gives -1, and the presenter sends that value to the server
        // unchanged.
        long consumerId = getIntent().getLongExtra("consumerId", -1);
        // This must run before loadData, because each request reads the id stored here.
        mPresenter.initCustomerId(consumerId);
        loadData();
    }

    @Override
    public void loadData() {
        mPresenter.requestFeeDetailInfos(getPageIndex(), getPageSize());
    }

    /**
     * The first page replaces the adapter contents and later pages are appended. An empty or null
     * first page clears the list, while an empty later page leaves it unchanged. checkPageData
     * always receives the raw list first, even when it is null.
     */
    public void refreshFeeInfo(List<RecyclerDataHolder> feeItemInfos) {
        checkPageData(feeItemInfos);
        if (feeItemInfos != null && feeItemInfos.size() > 0) {
            if (isFirstPage()) {
                mAdapter.setDataHolders(feeItemInfos);
            } else {
                mAdapter.addDataHolder(feeItemInfos);
            }
        } else {
            if (isFirstPage()) {
                mAdapter.setDataHolders(null);
            }
        }
    }

    public void notifyTotalCountChange(int totalCount) {
        // The total count is formatted into the shared sum placeholder string.
        totalCountTv.setText(getString(R.string.place_holder_for_sum, totalCount));
    }
}
