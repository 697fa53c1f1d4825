/*
 * Binds a mixed list of ListItem rows into a RecyclerView, where header rows show a group name and
 * content rows show one Account's name, formatted amount and a selection mark. The header and
 * content layouts go to the base adapter, and each row's ListItem item type decides which of the
 * two bind paths runs. Taps on a content row are passed, with that row's ListItem, to the listener
 * set through setOnItemClickListener.
 */
package com.calnoren.saas.mvp.paymethod.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.AbsBaseRecylerViewAdapter;
import com.calnoren.saas.pojo.server.Account;

import java.util.List;

/**
 * 结算账号列表适配器
 */
public class PayAcountAdapter extends AbsBaseRecylerViewAdapter {


    private OnItemClickListener mOnItemClickListener;

    public PayAcountAdapter(Context context, List datas) {
        super(context, R.layout.pay_account_head_item, R.layout.select_payaccounts_item, datas);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ListItem item);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(IBaseRecylerViewHolder holder, int position) {
        // Out-of-range positions are ignored, so a bind that runs while the list is shrinking
        // draws nothing instead of reading past the end.
        if (holder == null || mDatas == null || position < 0 || position >= mDatas.size()) {
            return;
        }
        initView(holder, position);
    }

    private void initView(IBaseRecylerViewHolder holder, int position) {
        Object object = mDatas.get(position);
        if (object == null || holder == null) {
            return;
        }

        // Every element of mDatas is expected to be a ListItem; rows whose type is neither header
        // nor content are left unbound.
        ListItem listItem = (ListItem) object;
        // 1: 头部, 2: 内容
        if (listItem.getItemType() == HEAD_LAYOUT) {
            initHeadLayout(holder, (ListItem) mDatas.get(position));
        } else if (listItem.getItemType() == CONTENT_LAYOUT) {
            initContentdLayout(holder, (ListItem) mDatas.get(position));
        }
    }

    /**
     * 页面头布局
     */
    private void initHeadLayout(IBaseRecylerViewHolder holder, ListItem item) {
        if (holder == null || item == null) {
            return;
        }
        ((TextView) holder.getView(R.id.account_type_txt)).setText(item.getName());
    }

    /**
     * 页面item布局
     */
    private void initContentdLayout(IBaseRecylerViewHolder holder, final ListItem item) {
        // A content row with no Account is skipped entirely, including its click listener.
        if (holder == null || item == null || item.getAccount() == null) {
            return;
        }

        // The listener is set again on every bind so that a recycled holder reports the item it
        // now shows, not the one it showed before.
        setListener(holder, item);
        ImageView mIlSelect = (ImageView) holder.getView(R.id.im_select);
        if (item.isSelected()) {
            mIlSelect.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so names and amounts stay aligned
            // whether or not a row is selected.
            mIlSelect.setVisibility(View.INVISIBLE);
        }

        Account account = item.getAccount();
        TextView tvLabel = (TextView) holder.getView(R.id.tv_label);
        tvLabel.setText(account.getName());

        TextView tvMoney = (TextView) holder.getView(R.id.tv_money);
        if (account.getAmount() != null) {
            tvMoney.setText(NumberUtils.formatMin2WithSeparator(account.getAmount()));
        } else {
            // A missing amount clears the text; otherwise a recycled holder would keep showing the
            // previous account's amount.
            tvMoney.setText("");
        }
    }

    private void setListener(IBaseRecylerViewHolder holder, final ListItem item) {
        holder.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, item);
            }
        });
    }
}
