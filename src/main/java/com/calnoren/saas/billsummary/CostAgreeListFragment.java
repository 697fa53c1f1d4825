/*
 * Shows cost-agreement bills as one list page of the bill summary screens, turning each page of
 * SaleBill objects into CostAgreeListItemDataHolder rows. Refresh results replace the adapter rows
 * and load-more results are appended, in both cases after BaseBillSummaryFragment has handled the
 * BillList first. Each row holds this fragment as its click listener, so a tap comes back to
 * onBillItemClick, which records the row index and opens CostAgreementActivity in summary mode for
 * that bill's lid.
 */
package com.calnoren.saas.billsummary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.saas.R;
import com.calnoren.saas.billsummary.viewholder.CostAgreeListItemDataHolder;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.CostAgreementActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 费用协议列表
 **/

public class CostAgreeListFragment extends BaseBillSummaryFragment
        implements CostAgreeListItemDataHolder.CostAgreeItemClickListener {

    /**
     * Factory that puts the two ints into the fragment's arguments bundle, under the keys pageType
     * and pageIndex; Android keeps that bundle when it recreates the fragment.
     */
    public static CostAgreeListFragment newInstance(int filterIndex, int pageType) {
        CostAgreeListFragment pageFragment = new CostAgreeListFragment();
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
        return context.getString(R.string.cost_agreement_bill);
    }

    @Override
    protected void onLoadMoreData(CommonService.BillList mBillList) {
        super.onLoadMoreData(mBillList);
        List<RecyclerDataHolder> dataHolderList = transformDataToDataHolder(mBillList.getSaleBillList());
        mAdapter.addDataHolder(dataHolderList);
    }

    @Override
    protected void onRefreshNewData(CommonService.BillList mBillList) {
        super.onRefreshNewData(mBillList);
        List<RecyclerDataHolder> dataHolderList = transformDataToDataHolder(mBillList.getSaleBillList());
        mAdapter.setDataHolders(dataHolderList);
    }

    /**
     * Returns a new list that is empty when the bills are null or empty, so the adapter calls
     * above never get null; every holder is wired back to this fragment for clicks.
     */
    private List<RecyclerDataHolder> transformDataToDataHolder(List<SaleBill> saleBillList) {
        List<RecyclerDataHolder> dataHolderList = new ArrayList<>();
        if (saleBillList != null && !saleBillList.isEmpty()) {
            for (SaleBill saleBill : saleBillList) {
                CostAgreeListItemDataHolder dataHolder = new CostAgreeListItemDataHolder(saleBill);
                dataHolder.setListener(this);
                dataHolderList.add(dataHolder);
            }
        }
        return dataHolderList;
    }

    @Override
    public void onBillItemClick(int position, SaleBill saleBill) {
        // Stores the tapped row in the index field shared with BaseBillSummaryFragment, then
        // starts the agreement screen for a result with request code 0, passing isSummary true,
        // the bill lid and BillType.PAID.
        mCurrentSaleBillIndex = position;

        Intent billSummaryIntent = new Intent(mContext,CostAgreementActivity.class);
        billSummaryIntent.putExtra("isSummary",true);
        billSummaryIntent.putExtra("lid", saleBill.getLid());
        billSummaryIntent.putExtra("billType", Constants.BillType.PAID);
        startActivityForResult(billSummaryIntent, 0);
    }

}
