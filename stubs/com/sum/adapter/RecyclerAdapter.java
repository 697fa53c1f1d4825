// Stand-in for the com.sum.adapter list classes (not served by any registry): only the members this app calls.
package com.sum.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 由 RecyclerDataHolder 组成的列表适配器。视图类型按 (条目类, 布局, getType) 区分，
 * 每种类型由首次遇到的条目负责创建 ViewHolder。
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<RecyclerDataHolder> mHolders = new ArrayList<>();
    private final Map<String, Integer> mTypeKeys = new HashMap<>();
    private final List<RecyclerDataHolder> mTypeHolders = new ArrayList<>();

    public RecyclerAdapter() {
    }

    public RecyclerAdapter(List<? extends RecyclerDataHolder> holders) {
        if (holders != null) {
            mHolders.addAll(holders);
        }
    }

    /**
     * 替换全部条目并刷新；null 视为空列表。
     */
    public void setDataHolders(List<? extends RecyclerDataHolder> holders) {
        mHolders.clear();
        if (holders != null) {
            mHolders.addAll(holders);
        }
        notifyDataSetChanged();
    }

    public List<RecyclerDataHolder> getDataHolders() {
        return mHolders;
    }

    public void addDataHolder(RecyclerDataHolder holder) {
        mHolders.add(holder);
        notifyItemInserted(mHolders.size() - 1);
    }

    /**
     * 追加到末尾；null 或空列表不做处理。
     */
    public void addDataHolder(List<? extends RecyclerDataHolder> holders) {
        if (holders == null || holders.isEmpty()) {
            return;
        }
        int start = mHolders.size();
        mHolders.addAll(holders);
        notifyItemRangeInserted(start, holders.size());
    }

    public void removeDataHolder(int position) {
        if (position < 0 || position >= mHolders.size()) {
            return;
        }
        mHolders.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mHolders.size() - position);
    }

    @Override
    public int getItemCount() {
        return mHolders.size();
    }

    @Override
    public long getItemId(int position) {
        return mHolders.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        RecyclerDataHolder holder = mHolders.get(position);
        String key = holder.getClass().getName() + ":" + holder.getItemViewLayoutId() + ":" + holder.getType();
        Integer type = mTypeKeys.get(key);
        if (type == null) {
            type = mTypeHolders.size();
            mTypeKeys.put(key, type);
            mTypeHolders.add(holder);
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerDataHolder holder = mTypeHolders.get(viewType);
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(holder.getItemViewLayoutId(), parent, false);
        return holder.onCreateViewHolder(itemView, holder.getType());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        RecyclerDataHolder holder = mHolders.get(position);
        holder.setRecyclerAdapter(this);
        holder.onBindViewHolder(position, vh, holder.getData());
    }
}
