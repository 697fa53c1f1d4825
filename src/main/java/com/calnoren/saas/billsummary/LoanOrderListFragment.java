/*
 * Lists loan bills with a two-label footer showing the BillList's total amount and its
 * noBackAmount. Each BillList passed to updateBottomAmount, onRefreshNewData or onLoadMoreData
 * goes to the base class first, then both labels are rewritten from it. Refresh and load-more also
 * rebuild the rows as LoanOrderListItemDataHolder objects, replacing or appending them
 * respectively. A tapped row reaches onBillItemClick, which stores its index and opens
 * LoanBillActivity in bill-summary mode for that lid.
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
import com.calnoren.saas.billsummary.viewholder.LoanOrderListItemDataHolder;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.mvp.billLoan.LoanBillActivity;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.service.CommonService;

import java.util.ArrayList;
import java.util.List;

/**
 * 借货单列表
 **/

public class LoanOrderListFragment extends BaseBillSummaryFragment
        implements LoanOrderListItemDataHolder.LoanOrderItemClickListener {

    /**
     * Both footer labels are set by LoanOrderListFragment_ViewBinding from the footTotalAmount and
     * noBackAmount views, and set back to null on unbind.
     */
    @BindView(R.id.footTotalAmount)
    TextView mFootTotalTxt;
    @BindView(R.id.noBackAmount)
    TextView mFootNoBackTxt;

    public static LoanOrderListFragment newInstance(int filterIndex, int pageType) {
        LoanOrderListFragment pageFragment = new LoanOrderListFragment();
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
        return R.layout.fragment_loan_order_list;
    }

    @Override
    public String getPageTabName(Context context) {
        return context.getString(R.string.menu_loanorder_title);
    }

    @Override
    public void updateBottomAmount(CommonService.BillList mBillList) {
        super.updateBottomAmount(mBillList);
        updateTotalAmount(mBillList.getTotalAmount(), mBillList.getNoBackAmount());
    }

    @Override
    protected void onLoadMoreData(CommonService.BillList mBillList) {
        super.onLoadMoreData(mBillList);
        // The footer figures are overwritten with each page's values, not summed across pages.
        updateTotalAmount(mBillList.getTotalAmount(), mBillList.getNoBackAmount());
        List<RecyclerDataHolder> dataHolderList = transformDataToDataHolder(mBillList.getSaleBillList());
        mAdapter.addDataHolder(dataHolderList);
    }

    @Override
    protected void onRefreshNewData(CommonService.BillList mBillList) {
        super.onRefreshNewData(mBillList);
        updateTotalAmount(mBillList.getTotalAmount(), mBillList.getNoBackAmount());
        List<RecyclerDataHolder> dataHolderList = transformDataToDataHolder(mBillList.getSaleBillList());
        mAdapter.setDataHolders(dataHolderList);
    }

    /**
     * Only totalAmount is replaced by 0 when null; noBackAmount goes to the formatter unchanged.
     * For example, a BillList with no total shows the money_str template filled with a formatted
     * zero in the total label.
     */
    private void updateTotalAmount(Double totalAmount, Double noBackAmount) {
        totalAmount = totalAmount == null ? 0d : totalAmount;
        mFootTotalTxt.setText(getString(R.string.money_str, NumberUtils.formatMin2WithSeparator(totalAmount)));
        mFootNoBackTxt.setText(getString(R.string.money_str, NumberUtils.formatMin2WithSeparator(noBackAmount)));
    }

    private List<RecyclerDataHolder> transformDataToDataHolder(List<SaleBill> saleBillList) {
        List<RecyclerDataHolder> dataHolderList = new ArrayList<>();
        if (saleBillList != null && !saleBillList.isEmpty()) {
            for (SaleBill saleBill : saleBillList) {
                LoanOrderListItemDataHolder dataHolder = new LoanOrderListItemDataHolder(saleBill);
                dataHolder.setListener(this);
                dataHolderList.add(dataHolder);
            }
        }
        return dataHolderList;
    }

    @Override
    public void onBillItemClick(int position, SaleBill saleBill) {
        mCurrentSaleBillIndex = position;

        // Unlike the cost lists, billType is sent as the constant's getValue() result, together
        // with the BillSummary intent type and the bill lid.
        Intent billSummaryIntent = new Intent(mContext,LoanBillActivity.class);
        billSummaryIntent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        billSummaryIntent.putExtra("lid", saleBill.getLid());
        billSummaryIntent.putExtra("billType", Constants.BillType.LOAN_BILL.getValue());
        startActivityForResult(billSummaryIntent, 0);
    }

}
