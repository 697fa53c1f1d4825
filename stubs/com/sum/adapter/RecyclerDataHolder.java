// Stand-in for the com.sum.adapter list classes (not served by any registry): only the members this app calls.
package com.sum.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 一个列表条目：持有数据，给出布局，创建并绑定 ViewHolder。RecyclerAdapter 按条目逐个调用。
 */
public abstract class RecyclerDataHolder<T> {

    private T mData;
    protected RecyclerCallBack<T> mCallback;
    private RecyclerAdapter mAdapter;

    public RecyclerDataHolder(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    public RecyclerDataHolder<T> setRecyclerCallback(RecyclerCallBack<T> callback) {
        mCallback = callback;
        return this;
    }

    /**
     * 当前显示本条目的适配器，绑定前为 null。
     */
    public RecyclerAdapter getRecyclerAdapter() {
        return mAdapter;
    }

    void setRecyclerAdapter(RecyclerAdapter adapter) {
        mAdapter = adapter;
    }

    protected int getId() {
        return System.identityHashCode(this);
    }

    /**
     * 同一布局下区分不同的视图类型。
     */
    protected int getType() {
        return 0;
    }

    protected abstract int getItemViewLayoutId();

    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new RecyclerViewHolder(itemView);
    }

    protected abstract void onBindViewHolder(int position, RecyclerView.ViewHolder holder, T data);
}
