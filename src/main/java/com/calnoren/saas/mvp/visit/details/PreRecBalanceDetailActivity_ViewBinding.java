/*
 * Looks up the total-amount TextView of the prepaid balance screen and clears it on unbind.
 */
package com.calnoren.saas.mvp.visit.details;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class PreRecBalanceDetailActivity_ViewBinding implements Unbinder {
    private PreRecBalanceDetailActivity target;

    @UiThread
    public PreRecBalanceDetailActivity_ViewBinding(PreRecBalanceDetailActivity target) {
        // When no view is given, the window's decor view is the root searched for sum_amount_tv.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PreRecBalanceDetailActivity_ViewBinding(PreRecBalanceDetailActivity target, View source) {
        this.target = target;

        target.mSunmAmountTv = Utils.findRequiredViewAsType(source, R.id.sum_amount_tv, "field 'mSunmAmountTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PreRecBalanceDetailActivity target = this.target;
        // A second unbind throws because target is nulled on the first call, before the field is
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSunmAmountTv = null;
    }
}
