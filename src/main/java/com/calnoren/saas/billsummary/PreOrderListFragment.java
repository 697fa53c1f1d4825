/*
 * Lists the bill summary's bills that open in PreOrderBillActivity, extending
 * BaseBillSummaryFragment. Each BillList the base class delivers sets the footer total, through
 * updateBottomAmount, refresh or load-more. Its SaleBills are also turned into
 * PreOrderListItemDataHolder rows, which replace the list on refresh and extend it on load-more.
 * Row clicks come back through onBillItemClick and start the detail screen for result.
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
import com.calnoren.saas.billsummary.viewholder.PreOrderListItemDataHolder;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.PreOrderBillActivity;

import java.util.ArrayList;
import java.util.List;

public class PreOrderListFragment extends BaseBillSummaryFragment implements
        PreOrderListItemDataHolder.PreOrderItemClickListener {

    @BindView(R.id.footTotalAmount)
    TextView mFootTotalTxt;

    /**
     * The Bundle arguments keep pageType and pageIndex across fragment re-creation.
     */
    public static PreOrderListFragment newInstance(int pageType, int pageIndex) {
        PreOrderListFragment fragment = new PreOrderListFragment();
        Bundle args = new Bundle();
        args.putInt("pageType", pageType);
        args.putInt("pageIndex", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initParams(View contentView) {
        super.initParams(contentView);
    }

    @Override
    public String getPageTabName(Context context) {
        return context.getString(R.string.menu_preorder_title);
    }

    @Override
    public void updateBottomAmount(CommonService.BillList billList) {
        // Lets the base class refresh the footer apart from the rows. Its own step runs before the
        // total is written.
        super.updateBottomAmount(billList);
        updateTotalAmount(billList.getTotalAmount());
    }

    @Override
    protected void onLoadMoreData(CommonService.BillList billList) {
        super.onLoadMoreData(billList);

        // Footer first, then rows. The total shown is whatever this page reported, not a sum over
        // the loaded pages.
        updateTotalAmount(billList.getTotalAmount());
        List<RecyclerDataHolder> dataHolders = transformDataToDataHolder(billList.getSaleBillList());
        mAdapter.addDataHolder(dataHolders);
    }

    @Override
    protected void onRefreshNewData(CommonService.BillList billList) {
        super.onRefreshNewData(billList);

        updateTotalAmount(billList.getTotalAmount());

        List<RecyclerDataHolder> dataHolders = transformDataToDataHolder(billList.getSaleBillList());
        // setDataHolders swaps the whole list, so only the refreshed page remains.
        mAdapter.setDataHolders(dataHolders);
    }

    private void updateTotalAmount(Double total) {
        // Treats a missing total as 0.0, so the footer shows a formatted zero instead of failing.
        if (total == null) {
            total = 0.0;
        }
        mFootTotalTxt.setText(getString(R.string.money_str, NumberUtils.formatMin2WithSeparator(total)));
    }

    private List<RecyclerDataHolder> transformDataToDataHolder(List<SaleBill> salesBills) {
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        // Null and empty both skip the loop and return an empty list.
        if (salesBills != null && !salesBills.isEmpty()) {
            for (SaleBill salesBill : salesBills) {
                dataHolders.add(new PreOrderListItemDataHolder(salesBill).setListener(this));
            }
        }
        return dataHolders;
    }

    @Override
    public void onBillItemClick(int index, SaleBill salesBill) {
        // Saves the clicked position, then opens PreOrderBillActivity with the lid and PRE_ORDER's
        // value under request code 0.
        mCurrentSaleBillIndex = index;
        Intent intent = new Intent(mContext, PreOrderBillActivity.class);
        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        intent.putExtra("lid", salesBill.getLid());
        intent.putExtra("billType", Constants.BillType.PRE_ORDER.getValue());
        startActivityForResult(intent, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sale_order_list;
    }
}
