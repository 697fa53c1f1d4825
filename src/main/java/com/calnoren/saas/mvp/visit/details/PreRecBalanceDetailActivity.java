/*
 * Shows a customer's prepaid balance: a total amount above a list of per-account balances, with
 * pull-to-refresh turned off. open starts the screen. initParams sets up the list, passes the IDs
 * from the intent to the presenter and loads once. The presenter then calls back refreshAmount and
 * setPreRecBalanceData with its results.
 */
package com.calnoren.saas.mvp.visit.details;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;

import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.base.BaseAppListActivity;
import com.calnoren.common.base.RefreshType;
import com.calnoren.saas.R;

import java.util.List;

public class PreRecBalanceDetailActivity extends BaseAppListActivity<PreRecBalanceDetailPresenter> {

    @BindView(R.id.sum_amount_tv)
    TextView mSunmAmountTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pre_receivables_balance_detail;
    }

    @Override
    protected String getPageName() {
        return "预收款余额";
    }

    /**
     * Does nothing when consumerId is null or not positive. This method puts no settleConsumerId
     * extra, so a screen opened here reads it as -1 and the presenter falls back to consumerId.
     */
    public static void open(Context context, Long consumerId, String consumerName) {
        if (consumerId != null && consumerId > 0) {
            Intent intent = new Intent(context, PreRecBalanceDetailActivity.class);
            intent.putExtra("consumerId", consumerId);
            intent.putExtra("consumerName", consumerName);
            context.startActivity(intent);
        }
    }

    @Override
    protected Class<PreRecBalanceDetailPresenter> getPresenterClass() {
        return PreRecBalanceDetailPresenter.class;
    }

    @Override
    protected void initParams() {
        initTitle(getString(R.string.title_page_receivables_balance));
        initRefreshRecyclerView();
        initSwipeRefreshLayout(RefreshType.CLOSE);
        initEmptyView(0, getString(R.string.tip_pre_receivalbes__no_data));

        // Missing extras default to -1, which the presenter treats as having no settlement
        // customer.
        mPresenter.initCustomerInfo(getIntent().getLongExtra("consumerId", -1),
                getIntent().getLongExtra("settleConsumerId", -1));
        loadData();
    }

    @Override
    public void loadData() {
        mPresenter.requestPreRecBalanceData();
    }

    public void setPreRecBalanceData(List<RecyclerDataHolder> data) {
        if (mAdapter != null) {
            // checkPageData always receives the result, even when it is null or empty. The
            // adapter's rows are replaced only when the list is non-empty, so an empty result
            // leaves the earlier rows in place.
            checkPageData(data);

            if (data != null && data.size() > 0)
                mAdapter.setDataHolders(data);
        }
    }

    public void refreshAmount(String amount) {
        // The formatted amount is inserted into the place_holder_for_amount_unit string resource.
        mSunmAmountTv.setText(getString(R.string.place_holder_for_amount_unit, amount));
    }

}
