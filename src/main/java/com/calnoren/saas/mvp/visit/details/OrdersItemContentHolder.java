/*
 * Renders one stock line of an unfinished order below its order's title row. The holder inflates
 * item_order_detail_content and creates an OrderDetailContentViewHolder for the view. On each bind
 * it copies the StockBean's goods name, display quantities and formatted price into the row.
 */
package com.calnoren.saas.mvp.visit.details;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.visit.model.UnFinishedOrderInfos;

/**
 * 订单内容
 */
public class OrdersItemContentHolder extends RecyclerDataHolder<UnFinishedOrderInfos.StockBean> {
    public OrdersItemContentHolder(UnFinishedOrderInfos.StockBean object) {
        super(object);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View view, int i) {
        return new OrderDetailContentViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(int i, RecyclerView.ViewHolder viewHolder, UnFinishedOrderInfos.StockBean object) {
        OrderDetailContentViewHolder holder = (OrderDetailContentViewHolder) viewHolder;
        holder.setData(i, object);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.item_order_detail_content;
    }

    class OrderDetailContentViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.goods_name_tv)
        TextView mGoodsNameTv;

        @BindView(R.id.left_count_tv)
        TextView mLeftCountTv;

        @BindView(R.id.valid_count_tv)
        TextView mValidCountTv;

        @BindView(R.id.price_of_bag_tv)
        TextView mPriceTv;

        public OrderDetailContentViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setData(int position, UnFinishedOrderInfos.StockBean data) {
            // The quantities are shown as the bean's display strings, unchanged; only the price is
            // formatted here.
            mGoodsNameTv.setText(data.getGoodsName());
            mLeftCountTv.setText(data.getDisplayLeftQuantity());
            mValidCountTv.setText(data.getDisplayAvailableQuantity());
            // The price is converted with Double.valueOf and then formatted by
            // NumberUtils.formatMin2WithSeparator.
            mPriceTv.setText(NumberUtils.formatMin2WithSeparator(Double.valueOf(data.getPrice())));
        }
    }
}
