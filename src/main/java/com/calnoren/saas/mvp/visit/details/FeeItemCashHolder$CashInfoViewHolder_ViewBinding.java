/*
 * Attaches the month and remaining-amount TextViews to a FeeItemCashHolder.CashInfoViewHolder,
 * looking them up by id in its item view, and clears both in unbind. Each lookup fails if its view
 * is absent or is not a TextView, so the cash row layout must contain both ids.
 */
package com.calnoren.saas.mvp.visit.details;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class FeeItemCashHolder$CashInfoViewHolder_ViewBinding implements Unbinder {
    private FeeItemCashHolder.CashInfoViewHolder target;

    @UiThread
    public FeeItemCashHolder$CashInfoViewHolder_ViewBinding(FeeItemCashHolder.CashInfoViewHolder target, View source) {
        this.target = target;

        target.mMonthTv = Utils.findRequiredViewAsType(source, R.id.month_tv, "field 'mMonthTv'", TextView.class);
        target.mAmountLeftTv = Utils.findRequiredViewAsType(source, R.id.left_amount_tv, "field 'mAmountLeftTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FeeItemCashHolder.CashInfoViewHolder target = this.target;
        // A repeated unbind throws instead of clearing the fields again, because target is already
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMonthTv = null;
        target.mAmountLeftTv = null;
    }
}
