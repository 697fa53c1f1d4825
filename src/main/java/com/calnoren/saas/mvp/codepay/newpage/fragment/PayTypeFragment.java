/*
 * Shows a single-choice list of payment methods supplied by the caller and reports the one the
 * user picks. The caller must call bindData before initParams runs, because initParams builds one
 * row holder per PayTypeData from that list. Tapping a row calls checkItem, which ignores disabled
 * rows, leaves only the tapped item checked in the shared list, refreshes the rows, notifies the
 * ChooseListener and then backs out of the page.
 */
package com.calnoren.saas.mvp.codepay.newpage.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.common.base.BaseAppListFragment;
import com.calnoren.saas.R;

import java.util.ArrayList;
import java.util.List;

public class PayTypeFragment extends BaseAppListFragment {

    private ChooseListener mListener;
    private List<PayTypeData> mShowData;

    /**
     * The list is kept by reference, so checkItem later changes isChecked on the caller's own
     * PayTypeData objects.
     */
    public void bindData(List<PayTypeData> data, ChooseListener listener) {
        this.mShowData = data;
        this.mListener = listener;
    }

    @Override
    protected void initParams(View view) {

        initTitle("选择支付方式");
        initRefreshRecyclerView();
        // Without bound data the title and an empty list are still set up, and no rows are added.
        if (mShowData == null) return;
        List<RecyclerDataHolder> holders = new ArrayList<>();
        for (PayTypeData item : mShowData) {
            holders.add(new DataHolder(item));
        }
        mAdapter.setDataHolders(holders);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void checkItem(PayTypeData item) {
        // A disabled row changes no selection, notifies no listener and leaves the page open.
        if (item.notEnable) return;
        // Every flag is cleared before the tapped one is set, so with three items and the second
        // tapped, only the second ends up checked.
        for (PayTypeData data : mShowData) {
            data.isChecked = false;
        }
        item.isChecked = true;
        // The whole list is refreshed because any row's checkbox may have changed.
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onChooseClick(item);
        }
        // The listener has already been told of the choice before the page closes.
        close();
    }

    @Override
    protected String getPageName() {
        return null;
    }

    private void close() {
        // Returns quietly when the fragment is no longer attached to an activity.
        if (null == getActivity()) return;
        getActivity().onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_code_pay_wqf_type;
    }

    private class DataHolder extends RecyclerDataHolder<PayTypeData> {

        private DataHolder(PayTypeData data) {
            super(data);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
            return new RecyclerViewHolder(itemView);
        }

        @Override
        protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, PayTypeData data) {
            ((CheckBox) holder.itemView.findViewById(R.id.checkbox)).setChecked(data.isChecked);
            TextView tvTip = holder.itemView.findViewById(R.id.tv_name_tip);
            TextView tvName = holder.itemView.findViewById(R.id.tv_name);
            tvName.setText(data.showName);
            Context context = tvName.getContext();

            // Disabled rows show their tip and a light name colour, and enabled rows hide the tip,
            // but both get the click listener below and checkItem does the filtering.
            if (data.notEnable) {
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(data.showNameTip);

                tvName.setTextColor(ContextCompat.getColor(context, R.color.text_color_light));

            } else {

                tvTip.setVisibility(View.GONE);
                tvName.setTextColor(ContextCompat.getColor(context, R.color.text_color_dark));
            }
            // The lambda captures this row's item, so rebinding a recycled view swaps in the new
            // item.
            holder.itemView.setOnClickListener(v -> checkItem(data));
        }

        @Override
        protected int getItemViewLayoutId() {
            return R.layout.pub_bottom_sheet_vh_single_choose_right;
        }
    }

    public interface ChooseListener {
        void onChooseClick(PayTypeData item);
    }

    /**
     * Plain row data whose isChecked flag is rewritten by checkItem on each valid tap.
     */
    public static class PayTypeData {
        public String showName;
        public String showNameTip;
        public boolean notEnable;//不可选，ui显示不同
        public boolean isChecked;//是否选中
        public String billNum;
        public int payId;
    }

}
