/*
 * Binds a list of string maps, one per bill, to list rows. The layout and the fields for each row
 * are chosen by the first two letters of the map's "billNo". getItemViewType turns that prefix
 * into one of six type constants, and getViewTypeCount reports six so that recycled rows are
 * grouped by type. getView uses the type twice: first to pick the layout resource, then to pick
 * which map keys go into which views. Amount strings pass through transfAmount. Each row has a
 * revoke view, which is shown only when canRevoke was set at construction; its clicks go to the
 * listener given to setListener.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IHodlerHelper;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TodaySummaryHandHistoryDetailAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The constructor takes a raw List and stores it as given, so each element is expected to be a
	 * TreeMap from string keys to string values.
	 */
	private List<TreeMap<String, String>> mDatas;
	/**
	 * This may stay null; revoke clicks are dropped until setListener is called.
	 */
	private OnItemRevokeListener listener;
	private boolean canRevoke;

	public TodaySummaryHandHistoryDetailAdapter(Context mContext, List mDatas, boolean canRevoke) {
		this.mContext = mContext;
		this.mDatas = mDatas;
		this.canRevoke = canRevoke;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must not be null, because size is called on it
		// directly.
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * These are view type ids 0 to 5, matching the count of 6 from getViewTypeCount; Android needs
	 * every type to be below that count.
	 */
	public static final int XS = 0;
	public static final int TH = 1;
	public static final int SK = 2;
	public static final int YS = 3;// 下单预收
	public static final int DH = 4;// 订货提货
	public static final int FY = 5;// 费用付款

	@Override
	public int getItemViewType(int position) {
		Map<String, String> item = mDatas.get(position);
		// billNo must be present and at least two characters long, because substring(0, 2) needs
		// both. For example, "SK0012" gives "SK", which maps to SK = 2.
		String tag = item.get("billNo");
		tag = tag.substring(0, 2);
		if (tag.equals("XS")) {
			return XS;
		} else if (tag.equals("TH")) {
			return TH;
		} else if (tag.equals("SK")) {
			return SK;
		} else if (tag.equals("YS")) {
			return YS;
		} else if (tag.equals("DH")) {
			return DH;
		} else if (tag.equals("FY")) {
			return FY;
		}

		// Any unknown prefix falls back to 0, so such a row is drawn with the XS layout and the XS
		// fields.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TreeMap<String, String> item = mDatas.get(position);
		// A null entry gets no binding, and the recycled view is returned unchanged.
		if (item == null) {
			return convertView;
		}

		int viewType = getItemViewType(position);
		// This default is kept only if no case matches; getItemViewType only returns 0 to 5, and
		// every one of those is a case below.
		int resId = R.layout.item_todaysummary_detail;

		switch (viewType) {

		case XS:
		case TH:
			resId = R.layout.item_todaysummary_detail;
			break;
		case SK:

			resId = R.layout.list_todaysummary_collectdebts_item;
			break;

		case YS:
			resId = R.layout.list_todaysummary_pay_advance_item;
			break;
		case DH:
			resId = R.layout.list_todaysummary_orderpay_item;
			break;
		case FY:
			resId = R.layout.list_todaysummary_costpay_item;
			break;

		}
		// The helper gets the recycled view, the parent, the chosen layout and the position;
		// getConvertView at the end returns the row that is shown.
		IHodlerHelper viewHolder = IHodlerHelper.getInstance(mContext, convertView, parent, resId, position);
		// Both branches look up tv_repeal, so every one of the five layouts must contain a view
		// with that id.
		if (canRevoke) {
			viewHolder.getView(R.id.tv_repeal).setVisibility(View.VISIBLE);
			// The listener is read when the click happens, so a listener set after binding still
			// gets clicks. The position and map are the ones captured at this bind.
			viewHolder.getView(R.id.tv_repeal).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemRevoke(position, item);
					}
				}
			});
		} else {
			viewHolder.getView(R.id.tv_repeal).setVisibility(View.GONE);
		}
		switch (viewType) {

		case XS:
			viewHolder.setText(R.id.tv_name, item.get("name"));
			viewHolder.setText(R.id.tv_billNo, item.get("billNo"));
			viewHolder.setText(R.id.tv_nowPaidAmount, transfAmount(item.get("nowPaidAmount")));
			viewHolder.setText(R.id.tv_deal_time, item.get("workTime"));
			viewHolder.setText(R.id.tv_amount_1,
					getStringValue(R.string.label_saleTotalAmount_Flag) + transfAmount(item.get("saleTotalAmount")));
			viewHolder.setText(R.id.tv_amount_2,
					getStringValue(R.string.label_rejectedTotalAmount_Flag2) + transfAmount(item.get("rejectedTotalAmount")));
			viewHolder.setText(R.id.tv_amount_3,
					getStringValue(R.string.label_paid_advanced_mark_Flag) + transfAmount(item.get("prepayAmount")));
			viewHolder.setText(R.id.tv_amount_4,
					getStringValue(R.string.text_qiank_mark_Flag) + transfAmount(item.get("nowleftAmount")));
			viewHolder.setText(R.id.tv_amount_5, getStringValue(R.string.label_preOrderAmount2_Flag)+transfAmount(item.get("preOrderAmount")));
			// XS shows tv_amount_4 and tv_amount_5 while TH hides them; each branch sets the
			// visibility itself, so the row is right whatever state a reused view was left in.
			viewHolder.getView(R.id.tv_amount_4).setVisibility(View.VISIBLE);
			viewHolder.getView(R.id.tv_amount_5).setVisibility(View.VISIBLE);
			break;
		case TH:
			viewHolder.setText(R.id.tv_name, item.get("name"));
			viewHolder.setText(R.id.tv_billNo, item.get("billNo"));
			viewHolder.setText(R.id.tv_nowPaidAmount, transfAmount(item.get("nowPaidAmount")));
			viewHolder.setText(R.id.tv_deal_time, item.get("workTime"));
			// For TH the labels move up one slot: the rejected total goes in tv_amount_1, and
			// there is no sale total.
			viewHolder.setText(R.id.tv_amount_1,
					getStringValue(R.string.label_rejectedTotalAmount_Flag) + transfAmount(item.get("rejectedTotalAmount")));
			viewHolder.setText(R.id.tv_amount_2,
					getStringValue(R.string.label_paid_advanced_mark_Flag) + transfAmount(item.get("prepayAmount")));
			viewHolder.setText(R.id.tv_amount_3,
					getStringValue(R.string.text_qiank_mark_Flag) + transfAmount(item.get("nowleftAmount")));
			viewHolder.getView(R.id.tv_amount_4).setVisibility(View.GONE);
			viewHolder.getView(R.id.tv_amount_5).setVisibility(View.GONE);
			break;
		case SK:

			viewHolder.setText(R.id.tvConsumerName, item.get("name"));
			viewHolder.setText(R.id.tvOrderNo, item.get("billNo"));
			viewHolder.setText(R.id.tvTime, item.get("workTime"));
			viewHolder.setText(R.id.tvAmount, transfAmount(item.get("nowPaidAmount")));// 实收金额
			viewHolder.setText(R.id.tv_debt_orign_total_amount, transfAmount(item.get("paidDebtTotalAmount")));// 欠款总额
			viewHolder.setText(R.id.tv_prepayAmount, transfAmount(item.get("paidDebtPrepayAmount")));// 预收抵欠
			break;
		case YS:

			viewHolder.setText(R.id.tvConsumerName, item.get("name"));
			viewHolder.setText(R.id.tvOrderNo, item.get("billNo"));
			viewHolder.setText(R.id.tvTime, item.get("workTime"));
			viewHolder.setText(R.id.tvAmount, transfAmount(item.get("paidAmount")));// 实收
			viewHolder.setText(R.id.tv_pay_advance_total_amount, transfAmount(item.get("prepayAmount")));// 预收总额
			viewHolder.setText(R.id.tv_pay_advance_debt_Amount, transfAmount(item.get("prepayLeftAmount")));// 预收余额
			break;
		case DH:

			viewHolder.setText(R.id.tvConsumerName, item.get("name"));
			viewHolder.setText(R.id.tvOrderNo, item.get("billNo"));
			viewHolder.setText(R.id.tvTime, item.get("workTime"));
			viewHolder.setText(R.id.tv_afterDiscountAmount, transfAmount(item.get("afterDiscountAmount")));// 订货金额
			viewHolder.setText(R.id.tv_prepayAmount, transfAmount(item.get("prepayAmount")));// 预收抵单
			viewHolder.setText(R.id.tv_preOrderAmount, transfAmount(item.get("preOrderAmount")));// 预下单金额抵欠
			viewHolder.setText(R.id.tv_orderDebtAmount, transfAmount(item.get("nowleftAmount")));// 应收欠款
			// abortFlag is compared as a string, so only "2.0" and "1.0" match; a value such as
			// "2" hides the label.
			String abortFlag = item.get("abortFlag");
			TextView tvAbortFlag = (TextView) viewHolder.getView(R.id.tvAbortFlag);
			if (!TextUtils.isEmpty(abortFlag)) {
				tvAbortFlag.setVisibility(View.VISIBLE);
				if ("2.0".equals(abortFlag)) {
					tvAbortFlag.setText("[终止单]");
				} else if ("1.0".equals(abortFlag)) {
					tvAbortFlag.setText("[已终止]");
				} else {
					// Any other non-empty value also hides the label.
					tvAbortFlag.setVisibility(View.GONE);
				}
			} else {
				tvAbortFlag.setVisibility(View.GONE);
			}

			break;
		case FY:

			// The cost-payment layout has no name field, so only the bill number, time and amounts
			// are set.
			viewHolder.setText(R.id.tvOrderNo, item.get("billNo"));
			viewHolder.setText(R.id.tvTime, item.get("workTime"));
			viewHolder.setText(R.id.tvAmount, transfAmount(item.get("payAmount")));
			viewHolder.setText(R.id.tv_cost_pay_total_amount, transfAmount(item.get("totalAmount")));
			viewHolder.setText(R.id.tv_cost_pay_debt_Amount, transfAmount(item.get("leftAmount")));
			break;

		}

		// INVISIBLE keeps the space of the selection area; every layout used here must contain
		// layout_select_item.
		viewHolder.getView(R.id.layout_select_item).setVisibility(View.INVISIBLE);
		return viewHolder.getConvertView();
	}

	protected String getStringValue(int local_id) {
		return mContext.getString(local_id);
	}

	/**
	 * A null or empty amount shows as "0.00"; any other value is parsed to a double and then
	 * passed through NumberUtils.formatMin2WithSeparator.
	 */
	private String transfAmount(String str) {
		if (StringUtils.isNotEmpty(str)) {
			return NumberUtils.formatMin2WithSeparator(NumberUtils.parseDouble(str));
		}
		return "0.00";
	}

	/**
	 * Receives the row position and the map bound to that row when its revoke view is clicked.
	 */
	public interface OnItemRevokeListener {
		void onItemRevoke(int pos, TreeMap<String, String> item);
	}

	public void setListener(OnItemRevokeListener listener) {
		this.listener = listener;
	}

}
