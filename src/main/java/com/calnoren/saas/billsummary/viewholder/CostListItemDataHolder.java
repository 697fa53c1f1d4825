/*
 * Renders one SaleBill as a cost row in a RecyclerView list, showing amount, operator, time and
 * bill number but no consumer name. The outer holder gives the row id and layout, creates the
 * inner BillViewHolder and sends every bind to setData. setData fills the views and stores the
 * bill that the click and long-click handlers later pass to the listener, together with the row's
 * layout position.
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

public class CostListItemDataHolder extends RecyclerDataHolder<SaleBill> {
    private SaleBill mSaleBill;
    private CostItemClickListener mListener;

    public CostListItemDataHolder(SaleBill saleBill) {
        super(saleBill);
        this.mSaleBill = saleBill;
    }


    public CostListItemDataHolder setListener(CostItemClickListener listener) {
        this.mListener = listener;
        return this;
    }

    @Override
    protected int getId() {
        // A missing lid gives id 0, shared by all such bills. Any other lid is narrowed with
        // intValue.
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
        return R.layout.list_item_cost;
    }

    public interface CostItemClickListener extends BillSummaryItemListener {

    }

    private class BillViewHolder extends RecyclerViewHolder {

        /**
         * Holds the bill from the latest setData so that clicks on a recycled view report the bill
         * now on screen. It is null before the first bind.
         */
        private SaleBill mSaleBill;

        TextView mOrderNoTxt;
        ImageView mStateImg;
        TextView mMoneyTxt;
        TextView mSaleManTxt;
        TextView mTimeTxt;


        public BillViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mOrderNoTxt = itemView.findViewById(R.id.xd_order_no_txt);
            mStateImg = itemView.findViewById(R.id.state_img);
            mMoneyTxt = itemView.findViewById(R.id.money_txt);
            mSaleManTxt = itemView.findViewById(R.id.sale_man_txt);
            mTimeTxt = itemView.findViewById(R.id.time_txt);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The listener is checked when the click happens, so a row clicked before
                        // setListener is called does nothing.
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
                    // Returns true even without a listener, so the long press is consumed and no
                    // ordinary click follows it.
                    return true;
                }
            });
        }

        public void setData(SaleBill sale) {
            this.mSaleBill = sale;

            // approveFlag 1 gives the checked icon; 0 or any other value gives the unchecked icon.
            if (sale.getApproveFlag() == 1) {
                mStateImg.setImageResource(R.drawable.icon_bill_state_has_check);
            } else {
                mStateImg.setImageResource(R.drawable.icon_bill_state_no_check);
            }

            // The total amount is formatted by NumberUtils.formatMin2WithSeparator before display.
            mMoneyTxt.setText(NumberUtils.formatMin2WithSeparator(sale.getTotalAmount()));
            mSaleManTxt.setText(sale.getWorkOperName());

            // The work time is parsed with this pattern and formatted back with it, so the
            // displayed text has minute precision. Null or unparsable input is handled by the
            // Utils helpers.
            String time = Utils.parseDate(Utils.parseDateFormat(sale.getWorkTime(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
            mTimeTxt.setText(time);
            mOrderNoTxt.setText(sale.getBillNo());
        }

    }
}
