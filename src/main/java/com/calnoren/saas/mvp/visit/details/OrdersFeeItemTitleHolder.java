/*
 * Renders the title row of one unfinished order, showing its order-number line and an optional
 * remark, and opens the order's bill screen when tapped. The data holder inflates
 * item_order_and_fee_detail_title and creates one OrderItemTitleViewHolder per view. On each bind
 * it passes the position and the OrderDetailItemTitle to setData.
 */
package com.calnoren.saas.mvp.visit.details;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.mvp.visit.model.OrderDetailItemTitle;

/**
 * 未完成订单的标题信息
 */
public class OrdersFeeItemTitleHolder extends RecyclerDataHolder<OrderDetailItemTitle> {

    public OrdersFeeItemTitleHolder(OrderDetailItemTitle object) {
        super(object);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View view, int i) {
        return new OrderItemTitleViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder viewHolder, OrderDetailItemTitle object) {
        OrderItemTitleViewHolder holder = (OrderItemTitleViewHolder) viewHolder;
        holder.setData(position, object);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.item_order_and_fee_detail_title;
    }

    class OrderItemTitleViewHolder extends RecyclerViewHolder {
        @BindView(R.id.order_no_tv)
        TextView mOrderNoTv;

        @BindView(R.id.remark_tv)
        TextView mRemarkTv;

        private OrderDetailItemTitle mData;

        /**
         * The click listener is attached once per view holder and reads mData at click time, so it
         * uses whichever item was bound last. Before the first bind mData is null and a tap does
         * nothing.
         */
        OrderItemTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // 跳转目标
            itemView.setOnClickListener(v -> {
                if (mData != null && mData.getTargetClass() != null) {
                    // The target screen receives the BillSummary intent type, the bill ID as
                    // "lid", the bill type, and isSummary set to true.
                    Intent intent = new Intent(mContext, mData.getTargetClass());
                    intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                    intent.putExtra("lid", mData.getBillId());
                    intent.putExtra("billType", mData.getBillType());
                    intent.putExtra("isSummary", true);
                    mContext.startActivity(intent);
                }
            });
        }

        public void setData(int position, OrderDetailItemTitle data) {
            mData = data;
            // 设置top间距
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Only the row at position 0 has no top gap; every other title row gets margin_7_dp
            // above it. The margin is set explicitly in both branches because a recycled view
            // keeps the margin from its previous item.
            if (position == 0) {
                layoutParams.topMargin = 0;
            } else {
                layoutParams.topMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_7_dp);
            }
            // 设置标题信息
            mOrderNoTv.setText(data.getOrderNoInfo());
            // The remark view is hidden when StringUtils.isEmpty reports the remark empty and
            // shown again otherwise, so a recycled holder does not keep the previous item's
            // visibility.
            if (StringUtils.isEmpty(data.getRemark())) {
                mRemarkTv.setVisibility(View.GONE);
            } else {
                mRemarkTv.setVisibility(View.VISIBLE);
                mRemarkTv.setText(data.getRemark());
            }
        }
    }
}
