/*
 * Shows the list of return bills on the bill summary screen and keeps a footer TextView showing
 * the list's total amount. The base class asks the presenter for pages and then calls
 * onRefreshNewData or onLoadMoreData. On each call this class turns the page's SaleBill entries
 * into BackOrderListItemDataHolder rows and either replaces or appends the adapter contents.
 * Tapping a row records its position in the shared mCurrentSaleBillIndex and opens
 * BackBillActivity for that bill.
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
import com.calnoren.saas.billsummary.viewholder.BackOrderListItemDataHolder;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.mvp.billBack.BackBillActivity;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.service.CommonService;

import java.util.ArrayList;
import java.util.List;

public class BackOrderListFragment extends BaseBillSummaryFragment implements BackOrderListItemDataHolder.BackOrderItemClickListener {

    @BindView(R.id.footTotalAmount)
    TextView mFootTotalTxt;

    /**
     * Puts pageType and pageIndex in the arguments Bundle under the keys that
     * BaseBillSummaryFragment.setPresenter reads back. The values reach the fragment's fields only
     * once setPresenter runs.
     */
    public static BackOrderListFragment newInstance(int pageType, int pageIndex) {
        BackOrderListFragment backOrderListFragment = new BackOrderListFragment();

        Bundle args = new Bundle();
        args.putInt("pageType", pageType);
        args.putInt("pageIndex", pageIndex);
        backOrderListFragment.setArguments(args);

        return backOrderListFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_back_order_list;
    }

    @Override
    protected void initParams(View root) {
        super.initParams(root);
    }

    @Override
    public String getPageTabName(Context context) {
        return context.getString(R.string.menu_backorder_title);
    }

    @Override
    public void updateBottomAmount(CommonService.BillList billList) {
        super.updateBottomAmount(billList);

        // Updates the footer total here as well as in the two page-load callbacks.
        updateTotalAmount(billList.getTotalAmount());
    }

    @Override
    protected void onLoadMoreData(CommonService.BillList billList) {
        super.onLoadMoreData(billList);

        // Each loaded page carries the list total, so the footer text is overwritten on every page
        // rather than summed across pages.
        updateTotalAmount(billList.getTotalAmount());

        //加载更多数据
        List<SaleBill> saleBillList = billList.getSaleBillList();
        List<RecyclerDataHolder> mDataHolders = transformDataToDataHolder(saleBillList);
        // Appends the new page after the existing rows, while onRefreshNewData replaces them.
        mAdapter.addDataHolder(mDataHolders);
    }

    @Override
    protected void onRefreshNewData(CommonService.BillList billList) {
        super.onRefreshNewData(billList);

        updateTotalAmount(billList.getTotalAmount());

        //刷新数据
        List<SaleBill> saleBillList = billList.getSaleBillList();
        List<RecyclerDataHolder> mDataHolders = transformDataToDataHolder(saleBillList);
        mAdapter.setDataHolders(mDataHolders);
    }

    private void updateTotalAmount(Double totalAmount) {
        // A null total is displayed as 0.
        if (totalAmount == null) {
            totalAmount = 0d;
        }
        mFootTotalTxt.setText(getString(R.string.money_str, NumberUtils.formatMin2WithSeparator(totalAmount)));
    }

    private List<RecyclerDataHolder> transformDataToDataHolder(List<SaleBill> saleBillList) {
        List<RecyclerDataHolder> mDataHolders = new ArrayList<>();
        // A null or empty list gives an empty holder list, so a refresh that returns no bills
        // clears the adapter.
        if (null != saleBillList && !saleBillList.isEmpty()) {
            for (SaleBill saleBill : saleBillList) {
                BackOrderListItemDataHolder orderDataHolder = new BackOrderListItemDataHolder(saleBill);
                // Routes this row's taps to onBillItemClick.
                orderDataHolder.setListener(this);
                mDataHolders.add(orderDataHolder);
            }
        }
        return mDataHolders;
    }

    @Override
    public void onBillItemClick(int position, SaleBill saleBill) {
        // The base class reads this index when it later re-fetches or removes the clicked bill.
        mCurrentSaleBillIndex = position;
        Intent intent = new Intent(mContext, BackBillActivity.class);
        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        intent.putExtra("lid", saleBill.getLid());
        intent.putExtra("billType", Constants.BillType.BACK_BILL.getValue());
        // Opens the return-bill screen for this bill's lid, flagged as coming from the bill
        // summary, with request code 0.
        startActivityForResult(intent, 0);
    }
}
