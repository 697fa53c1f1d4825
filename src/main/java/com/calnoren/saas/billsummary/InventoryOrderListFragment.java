/*
 * Lists stock-count bills on a plain refresh-and-recycler layout and binds no footer views.
 * Refresh results replace the adapter rows and load-more results are appended, each after
 * BaseBillSummaryFragment has handled the BillList, and every row is an
 * InventoryListItemDataHolder that reports taps back here. On a tap the bill's approve flag picks
 * the screen: InventoryBillActivity or InventoryCompleteSummaryActivity, either started for a
 * result with the bill's lid and the INVENTORY bill type.
 */
package com.calnoren.saas.billsummary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.saas.R;
import com.calnoren.saas.billsummary.viewholder.InventoryListItemDataHolder;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.mvp.inventory.InventoryBillActivity;
import com.calnoren.saas.mvp.inventory.InventoryCompleteSummaryActivity;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.service.CommonService;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点单列表
 */

public class InventoryOrderListFragment extends BaseBillSummaryFragment
        implements InventoryListItemDataHolder.InventoryItemClickListener {

    /**
     * Same factory pattern as the other lists: both ints go into the arguments bundle under
     * pageType and pageIndex.
     */
    public static InventoryOrderListFragment newInstance(int filterIndex, int pageType) {
        InventoryOrderListFragment pageFragment = new InventoryOrderListFragment();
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
        // Uses a different layout from the cost and loan lists, since this fragment has no footer
        // fields to bind.
        return R.layout.pub_refresh_recycler_view;
    }

    @Override
    public String getPageTabName(Context context) {
        return context.getString(R.string.inventory);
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
     * Returns an empty list for null or empty input; each holder routes clicks to this fragment.
     */
    private List<RecyclerDataHolder> transformDataToDataHolder(List<SaleBill> saleBillList) {
        List<RecyclerDataHolder> dataHolderList = new ArrayList<>();
        if (saleBillList != null && !saleBillList.isEmpty()) {
            for (SaleBill saleBill : saleBillList) {
                InventoryListItemDataHolder dataHolder = new InventoryListItemDataHolder(saleBill);
                dataHolder.setListener(this);
                dataHolderList.add(dataHolder);
            }
        }
        return dataHolderList;
    }

    @Override
    public void onBillItemClick(int position, SaleBill saleBill) {
        mCurrentSaleBillIndex = position;

        // Only an approve flag of exactly 0 opens InventoryBillActivity; any other value, not just
        // 1, opens the completed summary.
        Intent billSummaryIntent;

        //0：正常单据；1：已完成的单据
        if (saleBill.getApproveFlag() == 0) {
            billSummaryIntent =
                    InventoryBillActivity.getInventoryFormBillSummaryActivityIntent(mContext,saleBill.getLid());
            // Both branches add the same intentType and lid extras, on top of the lid already
            // given to each factory method.
            billSummaryIntent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
            billSummaryIntent.putExtra("lid", saleBill.getLid());
        } else {
            billSummaryIntent =
                    InventoryCompleteSummaryActivity.getInventoryFormBillSummaryActivityIntent(mContext,saleBill.getLid());
            billSummaryIntent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
            billSummaryIntent.putExtra("lid", saleBill.getLid());
        }
        // billType is added after the branch so it is set whichever screen was chosen.
        billSummaryIntent.putExtra("billType", Constants.BillType.INVENTORY);
        startActivityForResult(billSummaryIntent, 0);
    }

}
