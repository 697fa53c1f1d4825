/*
 * Lists the bill summary's bills that open in MoveBillActivity, built on BaseBillSummaryFragment.
 * The base class hands each page of results to onRefreshNewData, which replaces the rows and sets
 * the footer total, or to onLoadMoreData, which appends rows and leaves the footer as it was. Each
 * SaleBill becomes a MoveOrderListItemDataHolder that reports clicks back here through
 * onBillItemClick.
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
import com.calnoren.saas.billsummary.viewholder.MoveOrderListItemDataHolder;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.MoveBillActivity;

import java.util.ArrayList;
import java.util.List;

public class MoveOrderListFragment extends BaseBillSummaryFragment implements
        MoveOrderListItemDataHolder.MoveOrderItemClickListener {

    @BindView(R.id.footTotalAmount)
    TextView mFootTotalTxt;

    /**
     * Puts pageType and pageIndex into the argument Bundle rather than fields, so they survive the
     * system re-creating the fragment.
     */
    public static MoveOrderListFragment newInstance(int pageType, int pageIndex) {
        MoveOrderListFragment fragment = new MoveOrderListFragment();
        Bundle args = new Bundle();
        args.putInt("pageType", pageType);
        args.putInt("pageIndex", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageTabName(Context context) {
        return context.getString(R.string.text_diaobo);
    }

    @Override
    protected void initParams(View contentView) {
        super.initParams(contentView);
    }

    @Override
    protected void onLoadMoreData(CommonService.BillList billList) {
        super.onLoadMoreData(billList);
        List<RecyclerDataHolder> dataHolders = transformDataToDataHolder(billList.getSaleBillList());
        // Appends to the rows already shown; this path never touches the footer total, so it keeps
        // the value from the last refresh.
        mAdapter.addDataHolder(dataHolders);
    }

    @Override
    protected void onRefreshNewData(CommonService.BillList billList) {
        super.onRefreshNewData(billList);
        // The footer is set only here in this class, from the total that came with the refreshed
        // page.
        updateTotalAmount(billList.getTotalAmount());
        List<RecyclerDataHolder> dataHolders = transformDataToDataHolder(billList.getSaleBillList());
        // Replaces every row, so a refresh drops all pages loaded before it.
        mAdapter.setDataHolders(dataHolders);
    }

    private void updateTotalAmount(Double total) {
        // A null total is shown as 0.0 instead of failing. The value goes through
        // NumberUtils.formatMin2WithSeparator and the result fills the money_str resource.
        if (total == null) {
            total = 0.0;
        }
        mFootTotalTxt.setText(getString(R.string.money_str, NumberUtils.formatMin2WithSeparator(total)));
    }

    private List<RecyclerDataHolder> transformDataToDataHolder(List<SaleBill> salesBills) {
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        // Null or empty input gives an empty list, so a refresh with no bills clears the list
        // instead of throwing.
        if (salesBills != null && !salesBills.isEmpty()) {
            for (SaleBill salesBill : salesBills) {
                dataHolders.add(new MoveOrderListItemDataHolder(salesBill).setListener(this));
            }
        }
        return dataHolders;
    }

    @Override
    public void onBillItemClick(int index, SaleBill salesBill) {
        // The clicked position is stored in the inherited field before the launch. The bill's lid
        // and MOVE's value go along as extras, with request code 0.
        mCurrentSaleBillIndex = index;
        Intent intent = new Intent(mContext, MoveBillActivity.class);
        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        intent.putExtra("lid", salesBill.getLid());
        intent.putExtra("billType", Constants.BillType.MOVE.getValue());
        startActivityForResult(intent, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_move_order_list;
    }
}
