// Stand-in for the com.sum.adapter list classes (not served by any registry): only the members this app calls.
package com.sum.adapter;

/**
 * 列表条目的回调：type 与 position 的含义由发出的 DataHolder 决定。
 */
public interface RecyclerCallBack<T> {
    void onItemClick(int type, int position, T data);
}
