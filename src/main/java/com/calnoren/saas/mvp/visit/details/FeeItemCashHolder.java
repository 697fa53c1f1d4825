/*
 * List row for a cash item of a fee contract. FeeContractDetailPresenter creates it for items with
 * a negative goods id. The holder supplies the cash row layout and wraps the inflated view in a
 * CashInfoViewHolder, whose fields are bound when it is built. On bind it passes the item to
 * setData, which shows the display month and the remaining amount inside the amount-unit string
 * resource.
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
import com.calnoren.saas.mvp.visit.model.FeeContractDetailInfo;

/**
 * 费用合同详情 现金费用 有时间
 */
public class FeeItemCashHolder extends RecyclerDataHolder<FeeContractDetailInfo.FeeConItemInfo> {

    public FeeItemCashHolder(FeeContractDetailInfo.FeeConItemInfo feeConItemInfo) {
        super(feeConItemInfo);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new CashInfoViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, FeeContractDetailInfo.FeeConItemInfo feeConItemInfo) {
        // The cast depends on the holder having been created by onCreateViewHolder above.
        CashInfoViewHolder viewHolder = (CashInfoViewHolder) holder;
        viewHolder.setData(position, feeConItemInfo);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.item_fee_detail_cash_info;
    }

    class CashInfoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.month_tv)
        TextView mMonthTv;
        @BindView(R.id.left_amount_tv)
        TextView mAmountLeftTv;

        public CashInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The position parameter is not used; both labels are filled only from the item.
         */
        public void setData(int position, FeeContractDetailInfo.FeeConItemInfo feeConItemInfo) {
            mMonthTv.setText(feeConItemInfo.getDisplayMonth());
            // The remaining amount goes through Double.valueOf and is then formatted with
            // thousands separators before it is placed in the amount-unit string.
            mAmountLeftTv.setText(itemView.getContext()
                    .getString(R.string.place_holder_for_amount_unit, NumberUtils.formatMin2WithSeparator(Double.valueOf(feeConItemInfo.getLeftAmount()))));
        }
    }
}
