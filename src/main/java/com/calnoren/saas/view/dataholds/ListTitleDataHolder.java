/*
 * Renders one title row in a list built from data holders. The holder creates a
 * ListTitleViewHolder for the inflated list_title_item layout and hands the bean to bindData.
 * bindData always writes the title and shows the subtitle only when it is non-empty.
 */
package com.calnoren.saas.view.dataholds;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.pojo.ListTitleBean;

public class ListTitleDataHolder extends RecyclerDataHolder<ListTitleBean> {

    public ListTitleDataHolder(ListTitleBean data) {
        super(data);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new ListTitleViewHolder(itemView);
    }

    /**
     * The cast holds because onCreateViewHolder here only ever returns ListTitleViewHolder.
     */
    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder vHolder, ListTitleBean data) {
        ((ListTitleViewHolder) vHolder).bindData(data);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.list_title_item;
    }

    /**
     * An inner, non-static class, so each view holder keeps a reference to its enclosing data
     * holder.
     */
    class ListTitleViewHolder extends RecyclerViewHolder {
        TextView titleView;
        TextView subTitleView;

        public ListTitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title_name);
            subTitleView = itemView.findViewById(R.id.tv_sub_title_name);
        }

        public void bindData(ListTitleBean data) {
            titleView.setText(data.getTitle());
            // Both branches set visibility because reused rows would otherwise keep the previous
            // row's subtitle state.
            if (StringUtils.isNotEmpty(data.getSubTitle())) {
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(data.getSubTitle());
            } else {
                subTitleView.setVisibility(View.GONE);
            }
        }
    }

}
