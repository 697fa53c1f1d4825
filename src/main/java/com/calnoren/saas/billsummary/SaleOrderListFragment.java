/*
 * Lists bill summaries of one bill type, chosen by mPageType: sale orders, sale bills, rejected
 * orders or rejected bills. A refresh replaces the adapter rows and a load-more appends them, and
 * each also updates the footer total. Every SaleBill becomes a SaleOrderListItemDataHolder that
 * reports taps back here. A row tap opens that bill, and the related-bill action opens its linked
 * order or bill after a permission check.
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
import com.calnoren.saas.billsummary.viewholder.SaleOrderListItemDataHolder;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.RejectedOrderBillActivity;
import com.calnoren.saas.ui.SaleBillActivity;

import java.util.ArrayList;
import java.util.List;

public class SaleOrderListFragment extends BaseBillSummaryFragment implements
		SaleOrderListItemDataHolder.SaleOrderItemClickListener {

	/**
	 * Footer TextView for the total amount; it must be bound before any data update reaches
	 * updateTotalAmount.
	 */
	@BindView(R.id.footTotalAmount)
	TextView mFootTotalTxt;

	/**
	 * Stores pageType and pageIndex in the arguments Bundle, which Android restores when it
	 * recreates the fragment, so they are not lost as constructor values would be.
	 */
	public static SaleOrderListFragment newInstance(int pageType, int pageIndex) {
		SaleOrderListFragment fragment = new SaleOrderListFragment();
		Bundle args = new Bundle();
		args.putInt("pageType", pageType);
		args.putInt("pageIndex", pageIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initParams(View view) {
		super.initParams(view);
	}

	/**
	 * Any mPageType outside the four listed bill types falls back to the same title as ORDER.
	 */
	@Override
	public String getPageTabName(Context context) {
		if (mPageType == Constants.BillType.ORDER.getValue()) {
			return context.getString(R.string.array_list_title2);
		} else if (mPageType == Constants.BillType.NORMAL.getValue()) {
			return context.getString(R.string.array_list_title1);
		} else if (mPageType == Constants.BillType.REJECTED_ORDER.getValue()) {
			return context.getString(R.string.lable_rejetedorder_title);
		} else if (mPageType == Constants.BillType.REJECTED.getValue()) {
			return context.getString(R.string.text_back_bills);
		}
		return context.getString(R.string.array_list_title2);
	}

	/**
	 * A null total shows as zero.
	 */
	@Override
	public void updateBottomAmount(CommonService.BillList billList) {
		super.updateBottomAmount(billList);
		updateTotalAmount(billList.getTotalAmount());
	}

	/**
	 * Appends the next page's rows after the current ones; the footer shows this page's reported
	 * total.
	 */
	@Override
	protected void onLoadMoreData(CommonService.BillList billSummaryList) {
		super.onLoadMoreData(billSummaryList);
		updateTotalAmount(billSummaryList.getTotalAmount());

		List<RecyclerDataHolder> result = transformDataToDataHolder(billSummaryList.getSaleBillList());
		mAdapter.addDataHolder(result);
	}

	/**
	 * Replaces every row, so rows from an earlier query vanish; a null or empty bill list leaves
	 * the list empty.
	 */
	@Override
	protected void onRefreshNewData(CommonService.BillList billSummaryList) {
		super.onRefreshNewData(billSummaryList);
		updateTotalAmount(billSummaryList.getTotalAmount());

		List<RecyclerDataHolder> result = transformDataToDataHolder(billSummaryList.getSaleBillList());
		mAdapter.setDataHolders(result);
	}

	/**
	 * A null amount is replaced by 0.0 so the footer still shows a formatted zero amount.
	 */
	private void updateTotalAmount(Double amount) {
		if (amount == null) {
			amount = 0.0;
		}
		mFootTotalTxt.setText(getString(R.string.money_str,
				NumberUtils.formatMin2WithSeparator(amount)));
	}

	/**
	 * Returns a new list, empty for null or empty input, never null. Each holder gets mPageType
	 * and this fragment as listener, so its callbacks arrive at the two click methods below.
	 */
	private List<RecyclerDataHolder> transformDataToDataHolder(List<SaleBill> list) {
		List<RecyclerDataHolder> result = new ArrayList<>();
		if (list == null || list.isEmpty()) {
			return result;
		}

		for (SaleBill item : list) {
			RecyclerDataHolder dataHolder = new SaleOrderListItemDataHolder(item, mPageType)
					.setListener(this);
			result.add(dataHolder);
		}
		return result;
	}

	/**
	 * The index is saved in mCurrentSaleBillIndex before validation, so it changes even for a
	 * refused bill; rejected orders open RejectedOrderBillActivity, the other three types
	 * SaleBillActivity.
	 */
	@Override
	public void onBillItemClick(int index, SaleBill saleBill) {
		mCurrentSaleBillIndex = index;
		// A lid equal to Long.MIN_VALUE gets a toast and no screen opens.
		if ((saleBill.getLid() == Long.MIN_VALUE)) {
			showToast(R.string.msg_validate_billdetail);
			return;
		}

		if (mPageType == Constants.BillType.ORDER.getValue()) {// 销售订单
			startSaleOrderDetail(saleBill);
		} else if (mPageType == Constants.BillType.NORMAL.getValue()) {// 销售单
			startSaleBillDetail(saleBill);
		} else if (mPageType == Constants.BillType.REJECTED_ORDER.getValue()) {// 退货订单
			startRejectOrderDetail(saleBill);
		} else if (mPageType == Constants.BillType.REJECTED.getValue()) {// 退货单
			startRejectBillDetail(saleBill);
		} else {
			Log.e("Unknown pageType=" + mPageType);
		}
	}

	/**
	 * Opens the linked bill: an order leads to its bill through getSaleBillId and a bill to its
	 * order through getOrderBillId, for sale and rejected types alike; mCurrentSaleBillIndex is
	 * left unchanged.
	 */
	@Override
	public void onAboutBillClick(int index, SaleBill saleBill) {
		if ((saleBill.getLid() == Long.MIN_VALUE)) {
			showToast(R.string.msg_validate_billdetail);
			return;
		}

		if (mPageType == Constants.BillType.ORDER.getValue()) {// 销售订单
			fromSaleOrderToSaleBill(saleBill);
		} else if (mPageType == Constants.BillType.NORMAL.getValue()) {// 销售单
			fromSaleBillToSaleOrder(saleBill);
		} else if (mPageType == Constants.BillType.REJECTED_ORDER.getValue()) {// 退货订单
			fromRejectOrderToRejectBill(saleBill);
		} else if (mPageType == Constants.BillType.REJECTED.getValue()) {// 退货单
			fromRejectBillToRejectOrder(saleBill);
		} else {
			Log.e("Unknown pageType=" + mPageType);
		}
	}

	/**
	 * Each launcher sends intentType BillSummary, an id as lid and the matching billType, with
	 * request code 0.
	 */
	private void startSaleOrderDetail(SaleBill saleBill) {
		Intent intent = new Intent(mContext, SaleBillActivity.class);
		intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
		intent.putExtra("lid", saleBill.getLid());
		intent.putExtra("billType", Constants.BillType.ORDER.getValue());
		startActivityForResult(intent, 0);
	}

	private void startSaleBillDetail(SaleBill saleBill) {
		Intent intent = new Intent(mContext, SaleBillActivity.class);
		intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
		intent.putExtra("lid", saleBill.getLid());
		intent.putExtra("billType", Constants.BillType.NORMAL.getValue());
		startActivityForResult(intent, 0);
	}

	/**
	 * Without right BILL_02 only a toast appears. The lid sent is the linked sale bill's id, not
	 * this order's own lid.
	 */
	private void fromSaleOrderToSaleBill(SaleBill saleBill) {
		if (!mParentPresenter.checkUserRight(AllRights.RightId.BILL_02)) {
			showToast(R.string.no_permission_check_sale_bill);
			return;
		}
		Intent intent = new Intent(mContext, SaleBillActivity.class);
		intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
		intent.putExtra("lid", saleBill.getSaleBillId());
		intent.putExtra("billType", Constants.BillType.NORMAL.getValue());
		startActivityForResult(intent, 0);
	}

	/**
	 * Needs right BILL_01; sends the linked order id from getOrderBillId.
	 */
	private void fromSaleBillToSaleOrder(SaleBill saleBill) {
		if (!mParentPresenter.checkUserRight(AllRights.RightId.BILL_01)) {
			showToast(R.string.no_permission_check_sale_order);
			return;
		}
		Intent intent = new Intent(mContext, SaleBillActivity.class);
		intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
		intent.putExtra("lid", saleBill.getOrderBillId());
		intent.putExtra("billType", Constants.BillType.ORDER.getValue());
		startActivityForResult(intent, 0);
	}

	private void startRejectOrderDetail(SaleBill saleBill) {
		Intent intent = new Intent(mContext, RejectedOrderBillActivity.class);
		intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
		intent.putExtra("lid", saleBill.getLid());
		intent.putExtra("billType", Constants.BillType.REJECTED_ORDER.getValue());
		startActivityForResult(intent, 0);
	}

	private void startRejectBillDetail(SaleBill saleBill) {
		Intent intent = new Intent(mContext, SaleBillActivity.class);
		intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
		intent.putExtra("lid", saleBill.getLid());
		intent.putExtra("billType", Constants.BillType.REJECTED.getValue());
		startActivityForResult(intent, 0);
	}

	/**
	 * Needs right BILL_03; the linked rejected bill opens in SaleBillActivity.
	 */
	private void fromRejectOrderToRejectBill(SaleBill saleBill) {
		if (!mParentPresenter.checkUserRight(AllRights.RightId.BILL_03)) {
			showToast(R.string.no_permission_check_reject_bill);
			return;
		}
		Intent intent = new Intent(mContext, SaleBillActivity.class);
		intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
		intent.putExtra("lid", saleBill.getSaleBillId());
		intent.putExtra("billType", Constants.BillType.REJECTED.getValue());
		startActivityForResult(intent, 0);
	}

	/**
	 * Needs right BILL_09; the linked rejected order opens in RejectedOrderBillActivity.
	 */
	private void fromRejectBillToRejectOrder(SaleBill saleBill) {
		if (!mParentPresenter.checkUserRight(AllRights.RightId.BILL_09)) {
			showToast(R.string.no_permission_check_reject_order);
			return;
		}
		Intent intent = new Intent(mContext, RejectedOrderBillActivity.class);
		intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
		intent.putExtra("lid", saleBill.getOrderBillId());
		intent.putExtra("billType", Constants.BillType.REJECTED_ORDER.getValue());
		startActivityForResult(intent, 0);
	}

	/**
	 * This layout must contain the footTotalAmount view that mFootTotalTxt is bound to.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_sale_order_list;
	}
}
