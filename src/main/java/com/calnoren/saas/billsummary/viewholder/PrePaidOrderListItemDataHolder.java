/*
 * Renders one prepayment bill as a list row showing customer name, prepaid amount, approval icon,
 * operator, time and bill number. The outer holder supplies the layout, a row id from lid and a
 * BillViewHolder. Each bind calls setData, which fills the views and stores the bill, and the
 * row's tap and long-press handlers pass that bill and the layout position to the optional
 * listener.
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
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.SaleBill;

public class PrePaidOrderListItemDataHolder extends RecyclerDataHolder<SaleBill> {

    /**
     * Read by the inner holder when a tap happens, so setListener can come after the rows are
     * built.
     */
    private PrePaidOrderItemClickListener mListener;
    private SaleBill mSaleBill;

    public PrePaidOrderListItemDataHolder(SaleBill saleBill) {
        super(saleBill);
        mSaleBill = saleBill;
    }

    public PrePaidOrderListItemDataHolder setListener(PrePaidOrderItemClickListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    protected int getId() {
        // A missing lid becomes id 0, which every bill without a lid shares.
        return mSaleBill.getLid() == null ? 0 : mSaleBill.getLid().intValue();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new BillViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, SaleBill data) {
        ((BillViewHolder) holder).setData(data);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.list_item_pre_paid_order;
    }

    private class BillViewHolder extends RecyclerViewHolder {
        /**
         * Replaced on each bind so that taps report the bill the recycled row shows now.
         */
        private SaleBill mSaleBill;

        TextView mOrderNoTxt;
        ImageView mStateImg;
        TextView mStoreNameTxt;
        TextView mMoneyTxt;
        TextView mSaleManTxt;
        TextView mTimeTxt;

        public BillViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mOrderNoTxt = (TextView) itemView.findViewById(R.id.order_no_txt);
            mStateImg = (ImageView) itemView.findViewById(R.id.state_img);
            mStoreNameTxt = (TextView) itemView.findViewById(R.id.store_name_txt);
            mMoneyTxt = (TextView) itemView.findViewById(R.id.money_txt);
            mSaleManTxt = (TextView) itemView.findViewById(R.id.sale_man_txt);
            mTimeTxt = (TextView) itemView.findViewById(R.id.time_txt);
            // Taps are dropped when no listener is set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onBillItemClick(getLayoutPosition(), mSaleBill);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mListener != null) {
                        mListener.onBillItemLongClick(getLayoutPosition(), mSaleBill);
                    }
                    // The long press is consumed even when no listener is set, so the click
                    // handler never runs for that gesture.
                    return true;
                }
            });
        }

        public void setData(SaleBill saleBill) {
            mSaleBill = saleBill;

            // Exactly 1 shows the checked icon; every other flag value shows unchecked.
            mStateImg.setImageResource(saleBill.getApproveFlag() == 1 ? R.drawable.icon_bill_state_has_check : R.drawable.icon_bill_state_no_check);
            mStoreNameTxt.setText(saleBill.getConsumerName());
            // Displays the prepay amount rather than the bill total.
            mMoneyTxt.setText(NumberUtils.formatMin2WithSeparator(saleBill.getPrepayAmount()));
            mSaleManTxt.setText(saleBill.getWorkOperName());
            String date = Utils.parseDate(saleBill.getWorkTime(), "yyyy-MM-dd HH:mm");
            date = Utils.parseDate(date, "yyyy-MM-dd HH:mm");
            mTimeTxt.setText(date);
            mOrderNoTxt.setText(mSaleBill.getBillNo());
        }
    }

    /**
     * Adds nothing to BillSummaryItemListener and only names the listener type for this list.
     */
    public interface PrePaidOrderItemClickListener extends BillSummaryItemListener {
    }
}
