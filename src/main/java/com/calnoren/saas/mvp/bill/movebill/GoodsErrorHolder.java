/*
 * Shows one good from an error list as a row, putting the good's name and base barcode from a
 * GoodsErrorBean into the move_bill_vh_goods_error_tip layout.
 */
package com.calnoren.saas.mvp.bill.movebill;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.saas.R;

public class GoodsErrorHolder extends RecyclerDataHolder<GoodsErrorBean> {
    public GoodsErrorHolder(GoodsErrorBean data) {
        super(data);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new RecyclerViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, GoodsErrorBean data) {
        // With a null bean, neither text view is written.
        if (data != null) {
            ((TextView) holder.itemView.findViewById(R.id.tv_goods_name)).setText(data.getName());
            ((TextView) holder.itemView.findViewById(R.id.tv_goods_code)).setText(data.getBaseBarcode());
        }
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.move_bill_vh_goods_error_tip;
    }
}
