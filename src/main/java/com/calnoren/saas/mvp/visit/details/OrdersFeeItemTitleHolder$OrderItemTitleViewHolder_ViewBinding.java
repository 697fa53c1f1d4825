/*
 * Looks up the order-number and remark TextViews of a title-row view holder in its item view and
 * clears them again on unbind.
 */
package com.calnoren.saas.mvp.visit.details;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class OrdersFeeItemTitleHolder$OrderItemTitleViewHolder_ViewBinding implements Unbinder {
    private OrdersFeeItemTitleHolder.OrderItemTitleViewHolder target;

    @UiThread
    public OrdersFeeItemTitleHolder$OrderItemTitleViewHolder_ViewBinding(OrdersFeeItemTitleHolder.OrderItemTitleViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing or the view is not a TextView, so the
        // row layout must contain both ids as TextViews.
        target.mOrderNoTv = Utils.findRequiredViewAsType(source, R.id.order_no_tv, "field 'mOrderNoTv'", TextView.class);
        target.mRemarkTv = Utils.findRequiredViewAsType(source, R.id.remark_tv, "field 'mRemarkTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrdersFeeItemTitleHolder.OrderItemTitleViewHolder target = this.target;
        // unbind may run only once: target is nulled on the first call, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mOrderNoTv = null;
        target.mRemarkTv = null;
    }
}
