/*
 * Shows a plain string as a section title in the list. It uses the base RecyclerViewHolder and
 * looks up the title TextView each time it binds.
 */
package com.calnoren.saas.mvp.home.fragment.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.saas.R;

public class RightButtonTitleDataHolder extends RecyclerDataHolder<String> {

    public RightButtonTitleDataHolder(String title) {
        super(title);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new RecyclerViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, String title) {
        // The view is found on every bind because no custom holder caches it.
        TextView tv_title = holder.itemView.findViewById(R.id.tv_title_name);
        tv_title.setText(title);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.home_all_right_vh_title;
    }
}
