/*
 * Turns a list of SaleBill records into rows for an Android list via BaseAdapter. getView routes
 * each row by intentType, and in summary mode also by billType. Both are fixed at construction.
 * The chosen renderer inflates its layout when no recycled view is passed, then fills bill number,
 * operator, date, amount and a state label. In the default view-bill mode the layout, amount and
 * type label follow each bill's own type, and getItemViewType keeps paid and move bills in their
 * own recycling pool. The viewHolder field is shared state: doGetViewForViewBill refills it, then
 * the state setters write through it.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants.BillState;
import com.calnoren.saas.commons.Constants.BillType;
import com.calnoren.saas.commons.Constants.IntentType;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.CommonService;

import java.util.List;

public class ViewSaleBillAdaptor extends BaseAdapter {
	private Context context;
	private List<SaleBill> dataList;
	/**
	 * Both settings start at Integer.MIN_VALUE when the two-argument constructor is used, and
	 * getView then compares intentType against BillSummary, BillDeliver and VIEW_HISTORY; with no
	 * match the view-bill renderer is used.
	 */
	private int intentType = Integer.MIN_VALUE;
	private int billType = Integer.MIN_VALUE;

	/**
	 * Holds the views of the row most recently built by doGetViewForViewBill. setBillState and
	 * setBillStateInPayAdvance read its sub field, so they only see the right row when called just
	 * after that method fills it.
	 */
	ViewHolder viewHolder;

	public ViewSaleBillAdaptor(Context context, List<SaleBill> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	/**
	 * billType is read only by the summary and history renderers; the deliver renderer ignores it,
	 * and the view-bill renderer shadows it with each bill's own type.
	 */
	public ViewSaleBillAdaptor(Context context, List<SaleBill> dataList, int intentType, int billType) {
		this.context = context;
		this.dataList = dataList;
		this.intentType = intentType;
		this.billType = billType;
	}

	public List<SaleBill> getDataList() {
		return dataList;
	}

	/**
	 * Only the list reference is replaced; notifyDataSetChanged is not called here, so the host
	 * triggers the redraw.
	 */
	public void setDataList(List<SaleBill> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested and getItem is not reached with a
		// null list during layout.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public SaleBill getItem(int position) {
		// Returns null only for a null list; a position outside the list is passed straight to
		// List.get.
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Pool 0 serves every non-view-bill mode and the discount layout; pool 1 serves paid and
		// move bills in view-bill mode.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// In summary, deliver and history modes one adapter uses a single layout, so every row is
		// type 0. In view-bill mode the type mirrors the layout choice in doGetViewForViewBill.
		// For example, a PAID bill returns 1 and is drawn with list_viewsalebill_item, while a
		// NORMAL bill returns 0 and uses the discount layout. A view recycled from the same pool
		// therefore carries the ids its renderer expects.
		if (intentType == IntentType.BillSummary.getValue() || intentType == IntentType.BillDeliver.getValue()
				|| intentType == IntentType.VIEW_HISTORY.getValue()) {
			return 0;
		}
		int type = getItem(position).getType();
		return (BillType.PAID.getValue() == type || BillType.MOVE.getValue() == type) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the summary mode looks at billType, splitting inventory bills onto their own
		// layout.
		if (intentType == IntentType.BillSummary.getValue()) {
			if (billType == BillType.INVENTORY.getValue()) {
				return doGetViewForInventoryBillSummary(position, convertView, parent);
			} else {
				return doGetViewForBillSummary(position, convertView, parent);
			}
		} else if (intentType == IntentType.BillDeliver.getValue()) {
			return doGetViewForBillDeliver(position, convertView, parent);
		} else if (intentType == IntentType.VIEW_HISTORY.getValue()) {
			return doGetViewForBillHistory(position, convertView, parent);
		} else {
			return doGetViewForViewBill(position, convertView, parent);
		}
	}

	/**
	 * Writes through the shared viewHolder, so it must follow the holder refill in
	 * doGetViewForViewBill. A red flag of 1 wins over state. Otherwise SUBMIT shows green and
	 * DRAFT shows dark text. Any other state value, AUDIT included, shows the orange text_unaudio
	 * label.
	 */
	private void setBillStateInPayAdvance(SaleBill saleBill) {
		if (saleBill.getRedFlag() == 1) {
			viewHolder.sub.setText(R.string.text_red);
			viewHolder.sub.setTextColor(ContextCompat.getColor(context, R.color.red));
		} else {
			if (saleBill.getState() == BillState.SUBMIT.getValue()) {
				viewHolder.sub.setText(R.string.text_submited);
				viewHolder.sub.setTextColor(ContextCompat.getColor(context, R.color.green));
			} else if (saleBill.getState() == BillState.DRAFT.getValue()) {
				viewHolder.sub.setText(R.string.text_draft);
				viewHolder.sub.setTextColor(ContextCompat.getColor(context, R.color.color_1D1E23));
			} else {
				viewHolder.sub.setText(R.string.text_unaudio);
				viewHolder.sub.setTextColor(ContextCompat.getColor(context, R.color.color_FF8C01));
			}
		}
	}
	/**
	 * The red flag wins over state. A null state, or one other than DRAFT, AUDIT and SUBMIT,
	 * clears the text of sub.
	 */
	private void setBillState(SaleBill saleBill) {
		if(saleBill.getRedFlag()==1){
			viewHolder.sub.setText(R.string.text_red);
			viewHolder.sub.setTextColor(ContextCompat.getColor(context, R.color.red));
		}else{
			// Each comparison unboxes state, so the null test has to come first in every branch.
			if(saleBill.getState()!=null && saleBill.getState()==BillState.DRAFT.getValue()){
				viewHolder.sub.setText(R.string.text_draft);
				viewHolder.sub.setTextColor(ContextCompat.getColor(context, R.color.color_1D1E23));
			}else if (saleBill.getState()!=null && saleBill.getState()==BillState.AUDIT.getValue()) {
				viewHolder.sub.setText(R.string.text_unsubmit);
				viewHolder.sub.setTextColor(ContextCompat.getColor(context, R.color.color_FF8C01));
			}else if (saleBill.getState()!=null && saleBill.getState()==BillState.SUBMIT.getValue()) {
				viewHolder.sub.setText(R.string.text_submited);
				viewHolder.sub.setTextColor(ContextCompat.getColor(context, R.color.green));
			}else{
				viewHolder.sub.setText("");
			}
		}

	}

	/**
	 * State 2 is checked before state 1, and both outrank approval. approveFlag decides only when
	 * state is null or another value. For example, state 1 with approveFlag 1 still shows
	 * msg_abort in red.
	 */
	private void setBillSummaryStateInCostAgreement(SaleBill saleBill, TextView stateText) {
		// The ternary yields false for a null state, so equals is never called on null.
		if (saleBill.getState()==null ? false : saleBill.getState().equals(2)) {
			stateText.setText(R.string.msg_reject);
			stateText.setTextColor(ContextCompat.getColor(context, R.color.red));
		} else if (saleBill.getState()==null ? false : saleBill.getState().equals(1)) {
			stateText.setText(R.string.msg_abort);
			stateText.setTextColor(ContextCompat.getColor(context, R.color.red));
		} else {
			if (saleBill.getApproveFlag() == 1) {
				stateText.setText(R.string.text_approve_yes);
				stateText.setTextColor(ContextCompat.getColor(context, R.color.green));
			} else {
				stateText.setText(R.string.text_approve_no);
				stateText.setTextColor(ContextCompat.getColor(context, R.color.color_FF8C01));
			}
		}
	}

	/**
	 * Fills the shared summary layout. Common fields are set first. The first billType block then
	 * sets the price-change and return flags, and the second block replaces the amount and toggles
	 * columns per bill type.
	 */
	private View doGetViewForBillSummary(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_billsummary_item, parent, false);
		}
		SaleBill saleBill = getItem(position);
		TextView billNo = (TextView) convertView.findViewById(R.id.tv_billNo);
		billNo.setText(saleBill.getBillNo());
		TextView workOperName = (TextView) convertView.findViewById(R.id.tv_workOperName);
        workOperName.setText(saleBill.getWorkOperName());
		TextView consumerName = (TextView) convertView.findViewById(R.id.tv_consumerName);
		consumerName.setText(saleBill.getConsumerName());

		TextView workTime = (TextView) convertView.findViewById(R.id.tv_workTime);
		TextView isSubmited = (TextView) convertView.findViewById(R.id.tv_state);
		View billTag = convertView.findViewById(R.id.ll_billTag);
		// The stored time is read as yyyy-MM-dd HH:mm and shown as month, day, hour and minute
		// without the year.
		workTime.setText(Utils.parseDate(Utils.parseDateFormat(saleBill.getWorkTime(), "yyyy-MM-dd HH:mm"),
				"MM-dd HH:mm"));
		TextView totalAmount = (TextView) convertView.findViewById(R.id.tv_totalAmount);
		// The gross total is only the default; the type branches below overwrite it for sale-type,
		// cost, pay-advance and purchase bills.
		totalAmount.setText(Utils.formatMoney(saleBill.getTotalAmount()));
		// Consumer and amount start visible so that the per-type branch below has the final say.
		consumerName.setVisibility(View.VISIBLE);
		totalAmount.setVisibility(View.VISIBLE);
		TextView changePriceFlag = (TextView) convertView.findViewById(R.id.tv_changePrice);
		TextView hasRejectFlag = (TextView) convertView.findViewById(R.id.tv_includeBack);
		LinearLayout amount_layout = (LinearLayout) convertView.findViewById(R.id.amount_layout);
		// Only sale, order and their two return kinds show the price-change and return flags. Both
		// views are null-checked because findViewById may not find them in the layout.
		if (billType == BillType.NORMAL.getValue() || billType == BillType.ORDER.getValue() || billType == BillType.REJECTED
				.getValue() || billType == BillType.REJECTED_ORDER.getValue()) {
			if (changePriceFlag != null) {
				if (saleBill.getPriceChangeFlag()) {
					changePriceFlag.setVisibility(View.VISIBLE);
				} else {
					changePriceFlag.setVisibility(View.GONE);
				}
			}
			if (null != hasRejectFlag) {
				if (saleBill.getHasReject()) {
					hasRejectFlag.setVisibility(View.VISIBLE);
				} else {
					hasRejectFlag.setVisibility(View.GONE);
				}
			}
			// The tag shows only for order summaries whose billFrom parses to 5. An empty billFrom
			// skips Utils.parseInt altogether.
			if (billType == BillType.ORDER.getValue() && !TextUtils.isEmpty(saleBill.getBillFrom()) && Utils.parseInt(saleBill.getBillFrom()) == 5) {
				billTag.setVisibility(View.VISIBLE);
			} else {
				billTag.setVisibility(View.GONE);
			}
		} else {
			if (changePriceFlag != null) {
				changePriceFlag.setVisibility(View.GONE);
			}
			if (null != hasRejectFlag) {
				hasRejectFlag.setVisibility(View.GONE);
			}
		}

		if (billType == BillType.NORMAL.getValue() || billType == BillType.REJECTED.getValue() || billType == BillType
				.ORDER.getValue() || billType == BillType.REJECTED_ORDER.getValue() || billType == BillType
				.PRE_ORDER.getValue()) {
			// Sale-type bills show the amount after discount in place of the gross total set
			// above.
			totalAmount.setText(Utils.formatMoney(saleBill.getAfterDiscountAmount()));
		} else if (billType == BillType.PAID.getValue()) {
			// Paid bills hide the whole amount area, not only the text.
			amount_layout.setVisibility(View.GONE);
			totalAmount.setVisibility(View.GONE);
		} else if (billType == BillType.COST.getValue()) {
			consumerName.setVisibility(View.GONE);
			isSubmited.setVisibility(View.VISIBLE);
			if (saleBill.getApproveFlag() == 0) {
				isSubmited.setText(R.string.text_approve_no);
				isSubmited.setTextColor(ContextCompat.getColor(context, R.color.light_red));
			} else {
				isSubmited.setText(R.string.text_approve_yes);
				isSubmited.setTextColor(ContextCompat.getColor(context, R.color.green));
			}
			// Cost bills show the pay amount through String.valueOf, so formatMoney is not applied
			// here.
			totalAmount.setText(String.valueOf(saleBill.getPayAmount()));
		} else if (billType == BillType.COST_AGREE.getValue()) {
			isSubmited.setVisibility(View.VISIBLE);
			consumerName.setVisibility(View.VISIBLE);
			totalAmount.setVisibility(View.GONE);
			setBillSummaryStateInCostAgreement(saleBill, isSubmited);
		} else if (billType == BillType.MOVE.getValue()) {
			consumerName.setVisibility(View.GONE);
			totalAmount.setVisibility(View.GONE);
			isSubmited.setVisibility(View.VISIBLE);
			// For move bills the price-change view is reused as a warehouse status label. Its text
			// comes from CommonService.getMoveMpState, given isInWarehouseCloud and mpState.
			if (saleBill.isWarehouseCloud()) {
				changePriceFlag.setVisibility(View.VISIBLE);
				boolean inWarehouseCloud = saleBill.isInWarehouseCloud();
				Integer mpState = saleBill.getMpState();
				String showMpState = CommonService.getMoveMpState(inWarehouseCloud, mpState);
				changePriceFlag.setText(showMpState);
			} else {
				changePriceFlag.setVisibility(View.GONE);
			}
			if (saleBill.getApproveFlag() == 0) {
				isSubmited.setText(R.string.text_approve_no);
				isSubmited.setTextColor(ContextCompat.getColor(context, R.color.light_red));
			} else {
				isSubmited.setText(R.string.text_approve_yes);
				isSubmited.setTextColor(ContextCompat.getColor(context, R.color.green));
			}
		} else if (billType == BillType.PAY_ADVANCE.getValue()) {
			totalAmount.setVisibility(View.VISIBLE);
			// Pay-advance summaries show the prepay amount.
			totalAmount.setText(Utils.formatMoney(saleBill.getPrepayAmount()));
		}else if (billType == BillType.PURCHASE_ORDER.getValue()) {
			// Purchase orders reuse the consumer column for the supplier name. The amount is total
			// minus discount, for example 100.00 and 15.50 pass 84.5 to formatMoney.
			consumerName.setText(saleBill.getSupplierName());
			totalAmount.setVisibility(View.VISIBLE);
			totalAmount.setText(Utils.formatMoney(saleBill.getTotalAmount() - saleBill.getDiscountAmount()));
			//看价预览权限
			if (!RightManger.hasPurchaseBillPricePreview()) {
				// The mask is applied after the amount is set, so without the preview right only
				// -- is shown.
				totalAmount.setText("--");
			}
			if (saleBill.isWarehouseCloud()) {
				changePriceFlag.setVisibility(View.VISIBLE);
				// The price-change view again doubles as a status label, here filled from
				// getPurchaseMpState.
				String showState = CommonService.getPurchaseMpState(saleBill.getMpState());
				changePriceFlag.setText(showState);
			} else {
				changePriceFlag.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Inventory summaries use their own layout with a warehouse column. The black state label
	 * shows inventoring when approveFlag is 0, and complete_inventory for any other value.
	 */
	private View doGetViewForInventoryBillSummary(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_inventory_billsummary_item, parent, false);
		}
		SaleBill saleBill = getItem(position);
		TextView tv_billNo = (TextView) convertView.findViewById(R.id.tv_billNo);
		tv_billNo.setText(saleBill.getBillNo());
		TextView tv_workOperName = (TextView) convertView.findViewById(R.id.tv_workOperName);
        tv_workOperName.setText(saleBill.getWorkOperName());
		TextView tv_WareHouseName = (TextView) convertView.findViewById(R.id.tv_WareHouseName);
		tv_WareHouseName.setText(saleBill.getWarehouseName());
		TextView tv_workTime = (TextView) convertView.findViewById(R.id.tv_workTime);
		TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
		tv_workTime.setText(Utils.parseDate(Utils.parseDateFormat(saleBill.getWorkTime(), "yyyy-MM-dd HH:mm"), "MM-dd HH:mm"));
		tv_state.setVisibility(View.VISIBLE);
		if (saleBill.getApproveFlag() == 0) {
			tv_state.setText(R.string.inventoring);
			tv_state.setTextColor(ContextCompat.getColor(context, R.color.black));
		} else {
			tv_state.setText(R.string.complete_inventory);
			tv_state.setTextColor(ContextCompat.getColor(context, R.color.black));
		}
		return convertView;
	}

	/**
	 * History rows reuse the summary layout but start with consumer and operator hidden; only the
	 * cost-agreement branch shows the consumer again. Unlike the summary, only sale and order
	 * bills show the flags, not their returns.
	 */
	private View doGetViewForBillHistory(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_billsummary_item, parent, false);
		}
		SaleBill saleBill = getItem(position);
		TextView billNo = (TextView) convertView.findViewById(R.id.tv_billNo);
		billNo.setText(saleBill.getBillNo());
		TextView workOperName = (TextView) convertView.findViewById(R.id.tv_workOperName);
		workOperName.setText(saleBill.getWorkOperName());
		TextView consumerName = (TextView) convertView.findViewById(R.id.tv_consumerName);
		consumerName.setText(saleBill.getConsumerName());

		TextView workTime = (TextView) convertView.findViewById(R.id.tv_workTime);
		TextView isSubmited = (TextView) convertView.findViewById(R.id.tv_state);
		workTime.setText(Utils.parseDate(Utils.parseDateFormat(saleBill.getWorkTime(), "yyyy-MM-dd HH:mm"), "MM-dd HH:mm"));
		LinearLayout amount_layout = (LinearLayout) convertView.findViewById(R.id.amount_layout);

		TextView totalAmount = (TextView) convertView.findViewById(R.id.tv_totalAmount);
		// The gross total is a default that the type branches below overwrite or hide.
		totalAmount.setText(Utils.formatMoney(saleBill.getTotalAmount()));
		consumerName.setVisibility(View.VISIBLE);
		consumerName.setVisibility(View.GONE);
		workOperName.setVisibility(View.GONE);
		totalAmount.setVisibility(View.VISIBLE);
		TextView changePriceFlag = (TextView) convertView.findViewById(R.id.tv_changePrice);
		TextView hasRejectFlag = (TextView) convertView.findViewById(R.id.tv_includeBack);
		if (billType == BillType.NORMAL.getValue() || billType == BillType.ORDER.getValue()) {
			if (null != changePriceFlag) {
				if (saleBill.getPriceChangeFlag()) {
					changePriceFlag.setVisibility(View.VISIBLE);
				} else {
					changePriceFlag.setVisibility(View.GONE);
				}
			}
			if (null != hasRejectFlag) {
				if (saleBill.getHasReject()) {
					hasRejectFlag.setVisibility(View.VISIBLE);
				} else {
					hasRejectFlag.setVisibility(View.GONE);
				}
			}
		} else {
			if (null != changePriceFlag) {
				changePriceFlag.setVisibility(View.GONE);
			}
			if (null != hasRejectFlag) {
				hasRejectFlag.setVisibility(View.GONE);
			}
		}
		if (billType == BillType.NORMAL.getValue() || billType == BillType.REJECTED.getValue() || billType == BillType
				.ORDER.getValue() || billType == BillType.REJECTED_ORDER.getValue() || billType == BillType
				.PRE_ORDER.getValue()) {
			totalAmount.setText(Utils.formatMoney(saleBill.getAfterDiscountAmount()));
		} else if (billType == BillType.PAID.getValue()) {
			totalAmount.setVisibility(View.GONE);
			amount_layout.setVisibility(View.GONE);
		} else if (billType == BillType.COST.getValue()) {
			consumerName.setVisibility(View.GONE);
			// Zero width with weight 2 lets the LinearLayout parent size the amount by weight.
			// These params replace the layout's own and stay on the view when it is recycled.
			totalAmount.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
			isSubmited.setVisibility(View.VISIBLE);
			if (saleBill.getApproveFlag() == 0) {
				isSubmited.setText(R.string.text_approve_no);
				isSubmited.setTextColor(ContextCompat.getColor(context, R.color.light_red));
			} else {
				isSubmited.setText(R.string.text_approve_yes);
				isSubmited.setTextColor(ContextCompat.getColor(context, R.color.green));
			}
			totalAmount.setText(String.valueOf(saleBill.getPayAmount()));
		} else if (billType == BillType.COST_AGREE.getValue()) {
			isSubmited.setVisibility(View.VISIBLE);
			consumerName.setVisibility(View.VISIBLE);
			totalAmount.setVisibility(View.GONE);
			setBillSummaryStateInCostAgreement(saleBill, isSubmited);
		} else if (billType == BillType.MOVE.getValue()) {
			consumerName.setVisibility(View.GONE);
			totalAmount.setVisibility(View.GONE);
			isSubmited.setVisibility(View.VISIBLE);
			if (saleBill.getApproveFlag() == 0) {
				isSubmited.setText(R.string.text_approve_no);
				isSubmited.setTextColor(ContextCompat.getColor(context, R.color.light_red));
			} else {
				isSubmited.setText(R.string.text_approve_yes);
				isSubmited.setTextColor(ContextCompat.getColor(context, R.color.green));
			}
		} else if (billType == BillType.PAY_ADVANCE.getValue()) {
			totalAmount.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
			totalAmount.setVisibility(View.VISIBLE);
			// History pay-advance rows show the paid amount, where the summary shows the prepay
			// amount.
			totalAmount.setText(Utils.formatMoney(saleBill.getPaidAmount()));
		}else if (billType == BillType.PURCHASE_ORDER.getValue()) {
			consumerName.setText(saleBill.getSupplierName());
			totalAmount.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
			totalAmount.setVisibility(View.VISIBLE);
			// Purchase orders in history show afterDiscountAmount with the supplier in the
			// consumer column.
			totalAmount.setText(Utils.formatMoney(saleBill.getAfterDiscountAmount()));
		}
		return convertView;
	}

	/**
	 * Delivery rows show number, operator, consumer, a time and the gross total with no discount
	 * applied.
	 */
	private View doGetViewForBillDeliver(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_billdeliver_item, parent, false);
		}
		SaleBill saleBill = getItem(position);
		TextView billNo = (TextView) convertView.findViewById(R.id.tv_billNo);
		billNo.setText(saleBill.getBillNo());
		TextView workOperName = (TextView) convertView.findViewById(R.id.tv_workOperName);
        workOperName.setText(saleBill.getWorkOperName());
		TextView consumerName = (TextView) convertView.findViewById(R.id.tv_consumerName);
		consumerName.setText(saleBill.getConsumerName());

		TextView workTime = (TextView) convertView.findViewById(R.id.tv_workTime);
		// signState 0 shows the work time; any other value shows the sign time, in the same
		// shortened format.
		if (saleBill.getSignState() == 0) {
			workTime.setText(Utils.parseDate(Utils.parseDateFormat(saleBill.getWorkTime(), "yyyy-MM-dd HH:mm"),
					"MM-dd HH:mm"));
		} else {
			workTime.setText(Utils.parseDate(Utils.parseDateFormat(saleBill.getSignTime(), "yyyy-MM-dd HH:mm"),
					"MM-dd HH:mm"));
		}

		TextView totalAmount = (TextView) convertView.findViewById(R.id.tv_totalAmount);
		totalAmount.setText(Utils.formatMoney(saleBill.getTotalAmount()));

		return convertView;
	}

	/**
	 * Builds rows for the default mode. The layout, amount, type label and state label all follow
	 * the bill's own type, not the adapter's billType.
	 */
	private View doGetViewForViewBill(int position, View convertView, ViewGroup parent) {
		final SaleBill saleBill = getItem(position);
		// This local shadows the billType field for the rest of the method.
		int billType = saleBill.getType();

		if (convertView == null) {
			// Must stay in step with getItemViewType: paid and move bills get the plain layout and
			// every other type the discount layout.
			if (BillType.PAID.getValue() == billType || BillType.MOVE.getValue() == billType) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_viewsalebill_item, parent, false);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_viewsalebill_include_discount_item,
						parent, false);
			}
		}

		// A new holder is built on every call and not kept as a view tag, so the lookups run each
		// time. It must be assigned before the state setters at the end read it.
		viewHolder = new ViewHolder();
		viewHolder.no = (TextView) convertView.findViewById(R.id.tv_no);
		viewHolder.cusName = (TextView) convertView.findViewById(R.id.cus_name);
		viewHolder.workOperName = (TextView) convertView.findViewById(R.id.tv_workOperName);
		viewHolder.opttime = (TextView) convertView.findViewById(R.id.tv_opttime);
		viewHolder.sub = (TextView) convertView.findViewById(R.id.tv_sub);
		// A null amount clears the amount view, as for paid bills. An empty type clears the type
		// label.
		Double amount = null;
		String type = "";
        final View view_amount = convertView.findViewById(R.id.tv_deal_amount);
        final View view_tv_type = convertView.findViewById(R.id.tv_type);
		TextView changePriceFlag = (TextView) convertView.findViewById(R.id.tv_changePrice);
		TextView hasRejectFlag = (TextView) convertView.findViewById(R.id.tv_includeBack);
		// Only sale and order bills show the price-change and return flags; every other type hides
		// both views where they exist.
		if (billType == BillType.NORMAL.getValue() || billType == BillType.ORDER.getValue()) {
			if (null != changePriceFlag) {
				if (saleBill.getPriceChangeFlag()) {
					changePriceFlag.setVisibility(View.VISIBLE);
				} else {
					changePriceFlag.setVisibility(View.GONE);
				}
			}
			if (null != hasRejectFlag) {
				if (saleBill.getHasReject()) {
					hasRejectFlag.setVisibility(View.VISIBLE);
				} else {
					hasRejectFlag.setVisibility(View.GONE);
				}
			}
		} else {
			if (null != changePriceFlag) {
				changePriceFlag.setVisibility(View.GONE);
			}
			if (null != hasRejectFlag) {
				hasRejectFlag.setVisibility(View.GONE);
			}
		}
		if(saleBill.getType() == BillType.PURCHASE_ORDER.getValue()){
			 // Purchase orders shift the customer column 10dp right and give it weight 2.5. The
			 // new params stay on the view if it is recycled.
			 viewHolder.cusName.setPadding(Utils.dip2px(context, 10), 0, 0, 0);
			 viewHolder.cusName.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2.5f));
		}
		viewHolder.no.setText(String.valueOf(saleBill.getBillNo()));
		// Sale, return, order, pre-order and return-order bills show the total minus the current
		// discount. For example, a total of 200 and a nowDiscountAmount of 20 give 180, which
		// Utils.toFixed formats below. Pre-order and return-order bills leave the type label
		// empty.
		if (saleBill.getType() == BillType.NORMAL.getValue()) {
			type = context.getString(R.string.text_sale_bills);
			amount = saleBill.getTotalAmount() - saleBill.getNowDiscountAmount();
		} else if (saleBill.getType() == BillType.REJECTED.getValue()) {
			type = context.getString(R.string.text_back_bills);
			amount = saleBill.getTotalAmount() - saleBill.getNowDiscountAmount();
		} else if (saleBill.getType() == BillType.ORDER.getValue()) {
			type = context.getString(R.string.text_sale_dbills);
			amount = saleBill.getTotalAmount() - saleBill.getNowDiscountAmount();
		} else if (saleBill.getType() == BillType.PAID.getValue()) {
			type = context.getString(R.string.text_shouku);
		} else if (saleBill.getType() == BillType.PRE_ORDER.getValue() || saleBill.getType() == BillType.REJECTED_ORDER.getValue()) {
			amount = saleBill.getTotalAmount() - saleBill.getNowDiscountAmount();
		} else if (saleBill.getType() == BillType.COST.getValue()) {
			amount = saleBill.getTotalAmount();
			type = context.getString(R.string.text_cost_pay);
		} else if (saleBill.getType() == BillType.PAY_ADVANCE.getValue()) {
			// Pay-advance and purchase rows force sub visible; other types keep whatever
			// visibility the view already had.
			viewHolder.sub.setVisibility(View.VISIBLE);
			amount = saleBill.getTotalAmount();
			type = context.getString(R.string.label_paid_advanced_order);
		}else if (saleBill.getType() == BillType.PURCHASE_ORDER.getValue()) {
			viewHolder.sub.setVisibility(View.VISIBLE);
			amount = saleBill.getAfterDiscountAmount();
			type = context.getString(R.string.label_purchase_order);
		}
		// The type view is null-checked before the cast, as the layout may not contain it.
		if (view_tv_type!=null) {
			viewHolder.type = (TextView) view_tv_type;
			viewHolder.type.setText(type);
		}
		// For purchase orders the formatted amount is written first and then overwritten by the
		// mask, so the order of these two steps matters.
		if (null != view_amount  && null != amount) {
			viewHolder.amount = (TextView) view_amount;
            String amounts = Utils.toFixed(amount);
			viewHolder.amount.setText(amounts);
			//看价预览权限
			if(saleBill.getType() == BillType.PURCHASE_ORDER.getValue()){
				if (!RightManger.hasPurchaseBillPricePreview()) {
					viewHolder.amount.setText("--");
				}
			}
		} else if (null != view_amount) {
			((TextView) view_amount).setText("");
		}

		viewHolder.cusName.setText(saleBill.getConsumerName());

		if (saleBill.getType() == BillType.COST_AGREE.getValue()) {
			// Cost-agreement bills show workTime as stored. Other types are read with seconds and
			// shown without the year.
			viewHolder.opttime.setText(saleBill.getWorkTime());
		} else {
			String date = Utils.parseDate(Utils.parseDateFormat(saleBill.getWorkTime(), "yyyy-MM-dd HH:mm:ss"),
					"MM-dd HH:mm:ss");
			viewHolder.opttime.setText(date);
		}

		// pay-advance bills have their own state labels
		if(saleBill.getType() == BillType.PAY_ADVANCE.getValue()){
			setBillStateInPayAdvance(saleBill);
		} else {
			setBillState(saleBill);
		}

		return convertView;
	}

	@SuppressWarnings("unused")
	private class ViewHolder {
		TextView no;
		TextView cusName;
		TextView workOperName;
		TextView opttime;
        TextView type;
		TextView sub;
		TextView amount;
	}

}
