/*
 * Renders one SaleBill as a loan-order row in a RecyclerView list. The outer holder gives the row
 * id and layout, creates the inner BillViewHolder and routes every bind to setData. setData fills
 * the amount, operator, time and bill number. It also shows or hides three optional parts: the
 * unpaid amount, the price-change mark and the expected return date. The bound bill is stored so
 * the click and long-click handlers can pass it, with the layout position, to the listener.
 */
package com.calnoren.saas.billsummary.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.billsummary.BillSummaryItemListener;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.SaleBill;

public class LoanOrderListItemDataHolder extends RecyclerDataHolder<SaleBill> {
    private SaleBill mSaleBill;
    private LoanOrderItemClickListener mListener;

    public LoanOrderListItemDataHolder(SaleBill saleBill) {
        super(saleBill);
        this.mSaleBill = saleBill;
    }


    public LoanOrderListItemDataHolder setListener(LoanOrderItemClickListener listener) {
        this.mListener = listener;
        return this;
    }

    @Override
    protected int getId() {
        // A null lid yields id 0, shared by all such bills. Any other lid is narrowed with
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
        return R.layout.list_item_loan_order;
    }

    public interface LoanOrderItemClickListener extends BillSummaryItemListener {

    }

    private class BillViewHolder extends RecyclerViewHolder {

        /**
         * Holds the latest bound bill for the click handlers. It is null until setData first runs.
         */
        private SaleBill mSaleBill;

        TextView mOrderNoTxt;
        ImageView mStateImg;
        TextView mStoreNameTxt;
        TextView mMoneyTxt;
        TextView mSaleManTxt;
        TextView mTimeTxt;
        TextView mPriceChangeTxt;
        TextView mNoBackAmountTxt;
        LinearLayout mExpectDateLayout;
        /**
         * The text view is nested in mExpectDateLayout, and only the layout's visibility is
         * toggled.
         */
        TextView mExpectDateTxt;


        public BillViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mOrderNoTxt = itemView.findViewById(R.id.xd_order_no_txt);
            mStateImg = itemView.findViewById(R.id.state_img);
            mStoreNameTxt = itemView.findViewById(R.id.store_name_txt);
            mMoneyTxt = itemView.findViewById(R.id.money_txt);
            mSaleManTxt = itemView.findViewById(R.id.sale_man_txt);
            mTimeTxt = itemView.findViewById(R.id.time_txt);
            mPriceChangeTxt = itemView.findViewById(R.id.change_price_txt);
            mNoBackAmountTxt = itemView.findViewById(R.id.no_back_amount);
            mExpectDateLayout = itemView.findViewById(R.id.expect_date_layout);
            mExpectDateTxt = itemView.findViewById(R.id.expect_time_txt);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The listener is read at click time, so setListener can come after the
                        // view holder is created.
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
                    // Consumes the long press even without a listener, so no ordinary click
                    // follows it.
                    return true;
                }
            });
        }

        public void setData(SaleBill sale) {
            this.mSaleBill = sale;
            if (sale.getApproveFlag() == 1) {
                mStateImg.setImageResource(R.drawable.icon_bill_state_has_check);
            } else {
                mStateImg.setImageResource(R.drawable.icon_bill_state_no_check);
            }

            mStoreNameTxt.setText(sale.getConsumerName());
            mMoneyTxt.setText(NumberUtils.formatMin2WithSeparator(sale.getTotalAmount()));
            // The unpaid amount appears only when approveFlag is 1. Visibility is set in both
            // branches because the view is recycled: a row that last showed an approved bill would
            // otherwise keep the amount visible for an unapproved one.
            if (sale.getApproveFlag() == 1) {
                mNoBackAmountTxt.setVisibility(View.VISIBLE);
                // The left amount is formatted by NumberUtils.formatMin2WithSeparator and prefixed
                // with a fixed label.
                mNoBackAmountTxt.setText("未还金额: " + NumberUtils.formatMin2WithSeparator(sale.getLeftAmount()));
            } else {
                mNoBackAmountTxt.setVisibility(View.GONE);
            }
            mSaleManTxt.setText(sale.getWorkOperName());

            // The work time is parsed and re-formatted with the same pattern, which gives minute
            // precision. Null or unparsable input is handled by the Utils helpers.
            String time = Utils.parseDate(Utils.parseDateFormat(sale.getWorkTime(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
            mTimeTxt.setText(time);
            mOrderNoTxt.setText(sale.getBillNo());

            // The price-change mark is shown when getPriceChangeFlag is true and hidden otherwise.
            // It is set on every bind so that recycled rows do not keep a stale mark.
            mPriceChangeTxt.setVisibility(sale.getPriceChangeFlag() ? View.VISIBLE : View.GONE);

            // An empty expected return time, as judged by StringUtils.isEmpty, hides the whole
            // date layout. Otherwise the raw string is shown without reformatting. Both branches
            // set visibility so that recycled views reset correctly.
            if (StringUtils.isEmpty(sale.getExpectBackTime())) {
                mExpectDateLayout.setVisibility(View.GONE);
            } else {
                mExpectDateLayout.setVisibility(View.VISIBLE);
                mExpectDateTxt.setText(sale.getExpectBackTime());
            }
        }

    }
}
