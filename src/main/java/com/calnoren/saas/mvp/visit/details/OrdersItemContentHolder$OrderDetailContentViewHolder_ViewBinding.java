/*
 * Looks up the four TextViews of a stock row view holder (goods name, left quantity, available
 * quantity and price) and releases them on unbind.
 */
package com.calnoren.saas.mvp.visit.details;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class OrdersItemContentHolder$OrderDetailContentViewHolder_ViewBinding implements Unbinder {
    private OrdersItemContentHolder.OrderDetailContentViewHolder target;

    @UiThread
    public OrdersItemContentHolder$OrderDetailContentViewHolder_ViewBinding(OrdersItemContentHolder.OrderDetailContentViewHolder target, View source) {
        this.target = target;

        // Each lookup requires the id to exist in the row layout as a TextView. The field name
        // passed in each message identifies which binding failed.
        target.mGoodsNameTv = Utils.findRequiredViewAsType(source, R.id.goods_name_tv, "field 'mGoodsNameTv'", TextView.class);
        target.mLeftCountTv = Utils.findRequiredViewAsType(source, R.id.left_count_tv, "field 'mLeftCountTv'", TextView.class);
        target.mValidCountTv = Utils.findRequiredViewAsType(source, R.id.valid_count_tv, "field 'mValidCountTv'", TextView.class);
        target.mPriceTv = Utils.findRequiredViewAsType(source, R.id.price_of_bag_tv, "field 'mPriceTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrdersItemContentHolder.OrderDetailContentViewHolder target = this.target;
        // The target reference is cleared before the fields, so a repeated unbind is detected and
        // throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGoodsNameTv = null;
        target.mLeftCountTv = null;
        target.mValidCountTv = null;
        target.mPriceTv = null;
    }
}
