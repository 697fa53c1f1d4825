/*
 * Supplies a fixed tip row for a RecyclerView list. It holds no data and wraps the inflated
 * bill_vh_goods_history_tip layout in a plain RecyclerViewHolder, so the row shows only what that
 * layout contains.
 */
package com.calnoren.saas.mvp.bill.goodsalehistory.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.saas.R;

public class GoodHistoryTipViewHolder extends RecyclerDataHolder {

    public GoodHistoryTipViewHolder() {
        super(null);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new RecyclerViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, Object data) {

    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.bill_vh_goods_history_tip;
    }
}
