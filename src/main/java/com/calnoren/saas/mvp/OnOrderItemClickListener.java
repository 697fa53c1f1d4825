/*
 * Callbacks for a tap on an order list row and for a tap on a related order number inside it.
 */
package com.calnoren.saas.mvp;

import android.view.View;

/**
 * 单据列表条目点击回调
 */
public interface OnOrderItemClickListener {

    void onOrderItemClick(View view, int position);

    void onAboutOrderNoClick(View view, String id, String orderType);
}
