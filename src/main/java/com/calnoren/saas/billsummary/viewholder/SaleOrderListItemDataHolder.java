/*
 * Binds one sale bill into a row of the bill summary list and passes taps on that row to a
 * listener. The RecyclerDataHolder base asks this holder for an id, a layout and a view holder,
 * then calls onBindViewHolder, which hands the bill to BillViewHolder.setData. The page type given
 * to the constructor decides whether the source badge can appear and which linked bill number the
 * row shows. Row taps reach mListener only after setListener has been called; the scan-pay icon
 * opens the code pay screen directly, with or without a listener.
 */
package com.calnoren.saas.billsummary.viewholder;

import android.graphics.Paint;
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
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.codepay.newpage.CodePayNewActivity;
import com.calnoren.saas.pojo.server.SaleBill;

/**
 * 订单数据holder
 *
 */
public class SaleOrderListItemDataHolder extends RecyclerDataHolder<SaleBill> {

    private SaleOrderItemClickListener mListener;
    private SaleBill mSaleBill;
    /**
     * Compared with Constants.BillType values: ORDER and REJECTED_ORDER show the sale bill number
     * in the linked row, and every other page type shows the order bill number.
     */
    private int     mPageType;

    public SaleOrderListItemDataHolder(SaleBill saleBill, int type) {
        super(saleBill);
        mSaleBill = saleBill;
        mPageType = type;
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public SaleOrderListItemDataHolder setListener(SaleOrderItemClickListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    protected int getId() {
        // A null lid maps to 0, so every bill without a lid reports the same id.
        return mSaleBill.getLid() == null ? 0 : mSaleBill.getLid().intValue();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View item, int viewType) {
        return new BillViewHolder(item);
    }

    @Override
    protected void onBindViewHolder(int index, RecyclerView.ViewHolder holder, SaleBill bill) {
        // The cast holds because onCreateViewHolder only ever creates a BillViewHolder.
        BillViewHolder billHolder = (BillViewHolder) holder;
        billHolder.setData(bill);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.list_item_sale_order;
    }

    private class BillViewHolder extends RecyclerViewHolder {
        TextView  mOrderNoTxt;
        TextView  mChangePriceTxt;
        TextView  mContainsReturnTxt;
        ImageView mStateImg;
        TextView  mStoreNameTxt;
        TextView  mMoneyTxt;
        TextView  mSaleManTxt;
        TextView  mTimeTxt;
        TextView  mAboutOrderNoTxt;
        TextView  mFromStoreImg;
        LinearLayout mSaleOrderNoLayout;
        View iv_bill_scan_pay;

        /**
         * This field hides the outer mSaleBill and is replaced on every bind, so the click
         * handlers report the bill the recycled row shows now, not the bill this data holder was
         * built with.
         */
        private SaleBill mSaleBill;

        public BillViewHolder(View view) {
            super(view);
            // ButterKnife binding runs first; every view below is then looked up directly with
            // findViewById.
            ButterKnife.bind(this, view);
            iv_bill_scan_pay = view.findViewById(R.id.iv_bill_scan_pay);
            mOrderNoTxt = (TextView) view.findViewById(R.id.order_no_txt);
            mChangePriceTxt = (TextView) view.findViewById(R.id.change_price_txt);
            mContainsReturnTxt = (TextView) view.findViewById(R.id.contains_return_txt);
            mStateImg = (ImageView) view.findViewById(R.id.state_img);
            mStoreNameTxt = (TextView) view.findViewById(R.id.store_name_txt);
            mMoneyTxt = (TextView) view.findViewById(R.id.money_txt);
            mSaleManTxt = (TextView) view.findViewById(R.id.sale_man_txt);
            mTimeTxt = (TextView) view.findViewById(R.id.time_txt);
            mAboutOrderNoTxt = (TextView) view.findViewById(R.id.about_order_no_txt);
            mFromStoreImg = (TextView) view.findViewById(R.id.tv_bill_from);
            mSaleOrderNoLayout = (LinearLayout) view.findViewById(R.id.line_4_layout);
            // The lambdas read mSaleBill when the tap happens, not when they are registered, and
            // getLayoutPosition gives the row's current position in the list.
            view.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onBillItemClick(getLayoutPosition(), mSaleBill);
                }
            });

            view.setOnLongClickListener(v -> {
                if (null != mListener) {
                    mListener.onBillItemLongClick(getLayoutPosition(), mSaleBill);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            });

            mAboutOrderNoTxt.setOnClickListener(v -> {
                if (null != mListener) {
                    SaleOrderListItemDataHolder.this.mListener.onAboutBillClick(getLayoutPosition(), mSaleBill);
                }
            });

            iv_bill_scan_pay.setOnClickListener(v -> {
                // A tap before the first setData finds mSaleBill null and does nothing.
                if (mSaleBill == null){
                    return;
                }
                // Opens the code pay screen directly, passing the bill and its lid as text,
                // without going through mListener.
                CodePayNewActivity.openByBill(mContext, mSaleBill, mSaleBill.getLid() + "");
            });
        }

        @SuppressWarnings("deprecation")
        private int getPriceColor(SaleBill bill) {
            // Type 1 picks bill_price_change_height, type 2 picks bill_price_change_low, and any
            // other value picks the default bill_price_change colour.
            int type = bill.getPriceChangeType();
            if (type == 1)
                return getColorByResId(R.color.bill_price_change_height);
            else if (type == 2)
                return getColorByResId(R.color.bill_price_change_low);
            else
                return getColorByResId(R.color.bill_price_change);
        }

        public void setData(SaleBill bill) {
            // Each view's visibility is set on both branches because rows are recycled; a view
            // left visible for an earlier bill would otherwise stay on screen.
            mSaleBill = bill;
            if (bill.isShowSxfQrCode()) {
                iv_bill_scan_pay.setVisibility(View.VISIBLE);
            } else {
                iv_bill_scan_pay.setVisibility(View.GONE);
            }
            mChangePriceTxt.setVisibility(bill.getPriceChangeFlag() ? View.VISIBLE : View.GONE);
            if (bill.getPriceChangeFlag()) {
                // The price-change label is only recoloured while it is visible.
                mChangePriceTxt.setTextColor(getPriceColor(bill));
            }
            mContainsReturnTxt.setVisibility(bill.getHasReject() ? View.VISIBLE : View.GONE);
            // An approveFlag of 0 shows the unchecked state icon; any other value shows the
            // checked icon.
            mStateImg.setImageResource(bill.getApproveFlag() == 0
                    ? R.drawable.icon_bill_state_no_check : R.drawable.icon_bill_state_has_check);
            mStoreNameTxt.setText(bill.getConsumerName());
            mMoneyTxt.setText(NumberUtils.formatMin2WithSeparator(bill.getAfterDiscountAmount()));
            mSaleManTxt.setText(bill.getWorkOperName());
            // The badge is hidden first so a recycled row never keeps the previous bill's badge;
            // only ORDER and NORMAL pages can show it again.
            mFromStoreImg.setVisibility(View.GONE);
            if (SaleOrderListItemDataHolder.this.mPageType == Constants.BillType.ORDER.getValue() || SaleOrderListItemDataHolder.this.mPageType == Constants.BillType.NORMAL.getValue()){
                // A billFrom of "5" shows 店 and "6" shows 团; any other value leaves the badge
                // hidden.
                if ("5".equals(bill.getBillFrom())){
                    mFromStoreImg.setVisibility(View.VISIBLE);
                    mFromStoreImg.setText("店");
                }else if ("6".equals(bill.getBillFrom())){
                    mFromStoreImg.setVisibility(View.VISIBLE);
                    mFromStoreImg.setText("团");
                }
            }
            // The work time passes through Utils.parseDateFormat and then Utils.parseDate, both
            // with the pattern "yyyy-MM-dd HH:mm", before it is shown.
            String time = Utils.parseDate(Utils.parseDateFormat(bill.getWorkTime(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
            mTimeTxt.setText(time);
            mOrderNoTxt.setText(bill.getBillNo());
            if (SaleOrderListItemDataHolder.this.mPageType == Constants.BillType.ORDER.getValue() || SaleOrderListItemDataHolder.this.mPageType == Constants.BillType.REJECTED_ORDER.getValue()){//订单
                // An empty linked number hides the whole layout that holds mAboutOrderNoTxt, which
                // also removes its click target.
                if (StringUtils.isEmpty(bill.getSaleBillNo())){
                    mSaleOrderNoLayout.setVisibility(View.GONE);
                }else {
                    mSaleOrderNoLayout.setVisibility(View.VISIBLE);
                    mAboutOrderNoTxt.setText(bill.getSaleBillNo());
                    // setFlags replaces every paint flag with underline alone, so anti-aliasing
                    // has to be switched back on in the next line.
                    mAboutOrderNoTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    mAboutOrderNoTxt.getPaint().setAntiAlias(true);
                }
            }else{
                if (StringUtils.isEmpty(bill.getOrderBillNo())) {
                    mSaleOrderNoLayout.setVisibility(View.GONE);
                } else {
                    mSaleOrderNoLayout.setVisibility(View.VISIBLE);
                    mAboutOrderNoTxt.setText(bill.getOrderBillNo());
                    mAboutOrderNoTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    mAboutOrderNoTxt.getPaint().setAntiAlias(true);
                }
            }
        }
    }

    /**
     * Adds the linked-bill tap to the item and long-press callbacks that BillSummaryItemListener
     * declares.
     */
    public interface SaleOrderItemClickListener extends BillSummaryItemListener {
        void onAboutBillClick(int position, SaleBill bill);
    }

}
