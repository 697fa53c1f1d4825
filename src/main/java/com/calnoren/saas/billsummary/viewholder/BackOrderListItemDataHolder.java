/*
 * Renders one SaleBill as a back-order row in a RecyclerView list. The outer holder supplies the
 * row id and layout and creates the inner BillViewHolder. On bind it passes the bill to setData,
 * which fills the views and keeps the bill so the click and long-click callbacks can report it
 * with the row position. The listener field is read only when a click happens, so setListener can
 * be called before or after the view holder is created.
 */
package com.calnoren.saas.billsummary.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.billsummary.BillSummaryItemListener;
import com.calnoren.saas.pojo.server.SaleBill;

public class BackOrderListItemDataHolder extends RecyclerDataHolder<SaleBill> {
	private SaleBill mSaleBill;
	private BackOrderItemClickListener mListener;
	
	public BackOrderListItemDataHolder(SaleBill saleBill) {
		super(saleBill);
		mSaleBill = saleBill;
	}
	
	
	public BackOrderListItemDataHolder setListener(BackOrderItemClickListener listener) {
		this.mListener = listener;
		return this;
	}
	
	@Override
	protected int getId() {
		// A bill with no lid gets id 0, so every such bill shares that id. Otherwise the value is
		// narrowed with intValue.
		return mSaleBill.getLid() == null ? 0 : mSaleBill.getLid().intValue();
	}
	
	@Override
	protected RecyclerView.ViewHolder onCreateViewHolder(View view, int viewType) {
		return new BillViewHolder(view);
	}
	
	@Override
	protected void onBindViewHolder(int position, RecyclerView.ViewHolder viewHolder, SaleBill data) {
		((BillViewHolder) viewHolder).setData(data);
	}
	
	@Override
	protected int getItemViewLayoutId() {
		return R.layout.list_item_back_order;
	}
	
	public interface BackOrderItemClickListener extends BillSummaryItemListener {
	
	}
	
	private class BillViewHolder extends RecyclerViewHolder {
		
		/**
		 * Null until setData runs. The click listeners read it at click time, so they report
		 * whichever bill was bound to this recycled view most recently.
		 */
		private SaleBill mSaleBill;
		
		TextView mOrderNoTxt;
		ImageView mStateImg;
		TextView mStoreNameTxt;
		TextView mMoneyTxt;
		TextView mSaleManTxt;
		TextView mTimeTxt;
		TextView mAboutOrderNoTxt;
		
		public BillViewHolder(final View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			mOrderNoTxt = itemView.findViewById(R.id.xd_order_no_txt);
			mStateImg = itemView.findViewById(R.id.state_img);
			mStoreNameTxt = itemView.findViewById(R.id.store_name_txt);
			mMoneyTxt = itemView.findViewById(R.id.money_txt);
			mSaleManTxt = itemView.findViewById(R.id.sale_man_txt);
			mTimeTxt = itemView.findViewById(R.id.time_txt);
			mAboutOrderNoTxt = itemView.findViewById(R.id.about_order_no_txt);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// getLayoutPosition is read on each click, so the reported position is the
						// row's current place, not where the view sat when it was created.
						mListener.onBillItemClick(getLayoutPosition(), mSaleBill);
					}
				}
			});
			
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (mListener != null) {
						mListener.onBillItemLongClick(getLayoutPosition(), mSaleBill);
					}
					// Returning true marks the long press as handled even when no listener is set,
					// so a long press does not also end as a normal click.
					return true;
				}
			});
		}
		
		public void setData(SaleBill sale) {
			this.mSaleBill = sale;
			
			// Only approveFlag 1 shows the checked icon; 0 or any other value shows the unchecked
			// icon.
			if (sale.getApproveFlag() == 1) {
				mStateImg.setImageResource(R.drawable.icon_bill_state_has_check);
			} else {
				mStateImg.setImageResource(R.drawable.icon_bill_state_no_check);
			}
			
			mStoreNameTxt.setText(sale.getConsumerName());
			mMoneyTxt.setText(NumberUtils.formatMin2WithSeparator(sale.getTotalAmount()));
			mSaleManTxt.setText(sale.getWorkOperName());
			// Work time is shown exactly as received, with no reformatting.
			mTimeTxt.setText(sale.getWorkTime());
			mOrderNoTxt.setText(sale.getBillNo());
			// The related loan bill number goes into a second order-number field.
			mAboutOrderNoTxt.setText(sale.getLoanBillNo());
		}
	}
}
