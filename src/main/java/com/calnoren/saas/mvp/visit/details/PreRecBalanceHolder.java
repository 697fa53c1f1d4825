/*
 * Renders one account row of the prepaid balance list, showing the account name and its amount.
 * The holder inflates item_pre_receivables and wraps each view in a PreRecBalanceViewHolder. On
 * each bind it passes the BalanceItem to setData.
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
import com.calnoren.saas.mvp.visit.model.PreRecBalanceBean;

public class PreRecBalanceHolder extends RecyclerDataHolder<PreRecBalanceBean.BalanceItem> {
    public PreRecBalanceHolder(PreRecBalanceBean.BalanceItem object) {
        super(object);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View view, int i) {
        return new PreRecBalanceViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(int i, RecyclerView.ViewHolder viewHolder, PreRecBalanceBean.BalanceItem object) {
        PreRecBalanceViewHolder holder = (PreRecBalanceViewHolder) viewHolder;
        holder.setData(i, object);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.item_pre_receivables;
    }

    class PreRecBalanceViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.account_title_tv)
        TextView mTitleTv;

        @BindView(R.id.amount_tv)
        TextView mAmountTv;

        public PreRecBalanceViewHolder(@NonNull final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setData(int position, PreRecBalanceBean.BalanceItem data) {
            mTitleTv.setText(data.getAccountName());
            // The amount goes through Double.valueOf and NumberUtils.formatMin2WithSeparator, the
            // same steps the presenter uses for the header total, so the rows and the total are
            // formatted the same way.
            mAmountTv.setText(NumberUtils.formatMin2WithSeparator(Double.valueOf(data.getAmount())));
        }
    }
}
