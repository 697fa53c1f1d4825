/*
 * Shows one past bill line for a good as a list row, and opens that bill when the row is tapped.
 * The outer holder wraps a HistoryBean, inflates bill_vh_goods_history and passes the bean to the
 * inner ViewHolder. The inner holder's bindData fills the row and stores the bean in mData. The
 * click listener, set once at construction, reads that same mData, so a tap before any bind does
 * nothing. If the user has the view right for the bill type, the tap opens the bill detail screen;
 * otherwise it shows the no-permission tip.
 */
package com.calnoren.saas.mvp.bill.goodsalehistory.holder;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.mvp.bill.goodsalehistory.bean.HistoryBean;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.ui.RejectedOrderBillActivity;
import com.calnoren.saas.ui.SaleBillActivity;

public class GoodHistoryViewHolder extends RecyclerDataHolder<HistoryBean> {
    public GoodHistoryViewHolder(HistoryBean mData) {
        super(mData);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, HistoryBean data) {
        ((ViewHolder) holder).bindData(data);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.bill_vh_goods_history;
    }

    private static class ViewHolder extends RecyclerViewHolder {

        /**
         * Set only by bindData and read by the click listener and jumpDetails, so a tap acts on
         * the last bound bean.
         */
        HistoryBean mData;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mData != null) {
                        RightManger manger = RightManger.getInstance(mContext);
                        //权限验证
                        if (manger.hasViewRight(mData.billType)) {
                            jumpDetails();
                        } else {
                            manger.noPermissionTip();
                        }
                    }
                }
            });
        }
        /**
         * Runs only after the view-right check passes. REJECTED_ORDER bills open
         * RejectedOrderBillActivity and every other bill type opens SaleBillActivity; both get the
         * same extras.
         */
        private void jumpDetails(){
            int billType = mData.billType;
            Intent intent = new Intent();
            intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
            if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
                intent.setClass(mContext, RejectedOrderBillActivity.class);
            } else {
                intent.setClass(mContext, SaleBillActivity.class);
            }
            intent.putExtra("isFromHistory", true);
            intent.putExtra("lid", mData.getBillId());
            intent.putExtra("billType", billType);
            mContext.startActivity(intent);

        }

        public void bindData(HistoryBean data) {
            this.mData = data;
            View tv_goods_tip = findViewById(R.id.tv_goods_tip);
            // The tip line appears only when the bean reports detail attachments. A promotion
            // sequence of 0 shows the cost-type name, and any other value shows the promotion
            // name.
            int detailNum = data.getDetailAttachmentNum();
            if (detailNum == 0) {
                tv_goods_tip.setVisibility(View.GONE);
            } else {
                String content = "";
                if (data.getPromotionSeq() == 0) { //费用

                    content = "费用:" + data.getCostTypeName();

                } else { //促销

                    content = "促销:" + data.getPromotionName();
                }
                tv_goods_tip.setVisibility(View.VISIBLE);
                setTextViewText(R.id.tv_goods_tip, content);
            }

            // Bills flagged by isTHBill get red quantity, price and bill-number text. Other bills
            // use black text with the blue bill-number colour.
            boolean thBill = data.isTHBill();
            int txtColor = R.color.black;
            if (thBill) {
                txtColor = R.color.red;
            }
            setTextViewText(R.id.tv_goods_order, data.getBillNo(), thBill ? R.color.red : R.color.back_bule_color);
            setTextViewText(R.id.tv_goods_order_time, data.getWorkTimeStr());
            String num = NumberUtils.formatNumber(data.getQuantity());
            // For these bills a leading minus is added unless the formatted quantity already has
            // one, so 5 shows as -5 but -5 stays -5.
            if(thBill&& !num.startsWith("-")){
                num = "-"+num;
            }
            setTextViewText(R.id.tv_goods_num, num
                    + data.getCurrUnitName(), txtColor);
            // A null price sets the field to an empty string rather than leaving it as it was.
            if (data.getRealPrice() == null) {
                setTextViewText(R.id.tv_goods_price, "");
            } else {
                setTextViewText(R.id.tv_goods_price, mContext.getString(R.string.money) + NumberUtils.formatMin2WithSeparator(data.getRealPrice()), txtColor);
            }
            setTextViewText(R.id.tv_goods_remark, data.getRemark());
        }
    }
}
