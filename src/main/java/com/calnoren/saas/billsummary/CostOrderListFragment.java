/*
 * Lists cost bills and keeps a footer label showing the total amount from the latest BillList.
 * Each BillList handed to updateBottomAmount, onRefreshNewData or onLoadMoreData goes to the base
 * class first, then the footer is rewritten from its totalAmount. The last two also rebuild the
 * rows as CostListItemDataHolder objects, replacing them on refresh and appending them on
 * load-more. A tapped row calls back into onBillItemClick, which opens CostPaySummaryActivity in
 * bill-summary mode for that bill's lid.
 */
package com.calnoren.saas.billsummary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.billsummary.viewholder.CostListItemDataHolder;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.CostPaySummaryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 费用单列表
 **/

public class CostOrderListFragment extends BaseBillSummaryFragment
        implements CostListItemDataHolder.CostItemClickListener {

    /**
     * Footer total label, set by CostOrderListFragment_ViewBinding from the footTotalAmount view
     * and set back to null when that binding is unbound.
     */
    @BindView(R.id.footTotalAmount)
    TextView mFootTotalTxt;

    public static CostOrderListFragment newInstance(int filterIndex, int pageType) {
        CostOrderListFragment pageFragment = new CostOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageType", filterIndex);
        bundle.putInt("pageIndex", pageType);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    protected void initParams(View rootView) {
        super.initParams(rootView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sale_order_list;
    }

    @Override
    public String getPageTabName(Context context) {
        return context.getString(R.string.label_expendmoney);
    }

    @Override
    public void updateBottomAmount(CommonService.BillList mBillList) {
        super.updateBottomAmount(mBillList);
        updateTotalAmount(mBillList.getTotalAmount());
    }

    @Override
    protected void onLoadMoreData(CommonService.BillList mBillList) {
        super.onLoadMoreData(mBillList);
        // Load-more overwrites the footer with this page's total rather than adding it to the
        // shown value, so the footer always reflects the most recent BillList.
        updateTotalAmount(mBillList.getTotalAmount());
        List<RecyclerDataHolder> dataHolderList = transformDataToDataHolder(mBillList.getSaleBillList());
        mAdapter.addDataHolder(dataHolderList);
    }

    @Override
    protected void onRefreshNewData(CommonService.BillList mBillList) {
        super.onRefreshNewData(mBillList);
        updateTotalAmount(mBillList.getTotalAmount());
        List<RecyclerDataHolder> dataHolderList = transformDataToDataHolder(mBillList.getSaleBillList());
        mAdapter.setDataHolders(dataHolderList);
    }

    /**
     * Fills the money_str template with the formatted total; a null total becomes 0d before
     * formatting, so a BillList without a total still shows a formatted zero.
     */
    private void updateTotalAmount(Double total) {
        total = total == null ? 0d : total;
        mFootTotalTxt.setText(getString(R.string.money_str, NumberUtils.formatMin2WithSeparator(total)));
    }

    /**
     * Null or empty bill lists yield an empty holder list; each holder gets this fragment as its
     * click listener.
     */
    private List<RecyclerDataHolder> transformDataToDataHolder(List<SaleBill> saleBillList) {
        List<RecyclerDataHolder> dataHolderList = new ArrayList<>();
        if (saleBillList != null && !saleBillList.isEmpty()) {
            for (SaleBill saleBill : saleBillList) {
                CostListItemDataHolder dataHolder = new CostListItemDataHolder(saleBill);
                dataHolder.setListener(this);
                dataHolderList.add(dataHolder);
            }
        }
        return dataHolderList;
    }

    @Override
    public void onBillItemClick(int position, SaleBill saleBill) {
        // Records the tapped position in the shared index field, then opens CostPaySummaryActivity
        // for a result with the bill lid, BillType.COST and the BillSummary intent type value.
        mCurrentSaleBillIndex = position;

        Intent billSummaryIntent = new Intent(mContext,CostPaySummaryActivity.class);
        billSummaryIntent.putExtra("lid", saleBill.getLid());
        billSummaryIntent.putExtra("billType", Constants.BillType.COST);
        billSummaryIntent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        startActivityForResult(billSummaryIntent, 0);
    }
}
