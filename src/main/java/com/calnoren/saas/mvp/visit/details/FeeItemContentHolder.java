/*
 * List row for a goods item of a fee contract. FeeContractDetailPresenter uses it when the item's
 * goods id is zero or more. It supplies the content row layout and wraps the inflated view in a
 * FeeDetailContentViewHolder, whose four labels are bound when it is built. On bind it copies the
 * item's goods name, display month, display left quantity and display available quantity into
 * those labels.
 */
package com.calnoren.saas.mvp.visit.details;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.visit.model.FeeContractDetailInfo;

/**
 * 费用合同详情 费用 有时间
 */
public class FeeItemContentHolder extends RecyclerDataHolder<FeeContractDetailInfo.FeeConItemInfo> {

    public FeeItemContentHolder(FeeContractDetailInfo.FeeConItemInfo feeConItemInfo) {
        super(feeConItemInfo);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new FeeDetailContentViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, FeeContractDetailInfo.FeeConItemInfo feeConItemInfo) {
        // The cast depends on the holder having been created by onCreateViewHolder above.
        FeeDetailContentViewHolder viewHolder = (FeeDetailContentViewHolder) holder;
        viewHolder.setData(position, feeConItemInfo);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.item_fee_detail_content;
    }

    class FeeDetailContentViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.goods_name_tv)
        TextView mGoodsNameTv;
        @BindView(R.id.month_tv)
        TextView mMonthTv;
        @BindView(R.id.left_count_tv)
        TextView mLeftCountTv;
        @BindView(R.id.valid_count_tv)
        TextView mValidCountTv;

        public FeeDetailContentViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The position parameter is not used. All text comes from the item's display getters, so
         * the month and quantity formatting is done inside FeeConItemInfo, not here.
         */
        public void setData(int position, FeeContractDetailInfo.FeeConItemInfo feeConItemInfo) {
            mGoodsNameTv.setText(feeConItemInfo.getGoodName());
            mMonthTv.setText(feeConItemInfo.getDisplayMonth());
            mLeftCountTv.setText(feeConItemInfo.getDisplayLeftQuantity());
            mValidCountTv.setText(feeConItemInfo.getDisplayAvaiableQuantity());
        }
    }
}
