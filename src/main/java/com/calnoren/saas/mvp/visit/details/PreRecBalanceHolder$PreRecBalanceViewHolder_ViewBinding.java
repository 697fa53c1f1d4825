/*
 * Looks up the account-name and amount TextViews of a prepaid balance row view holder and clears
 * them on unbind.
 */
package com.calnoren.saas.mvp.visit.details;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class PreRecBalanceHolder$PreRecBalanceViewHolder_ViewBinding implements Unbinder {
    private PreRecBalanceHolder.PreRecBalanceViewHolder target;

    @UiThread
    public PreRecBalanceHolder$PreRecBalanceViewHolder_ViewBinding(PreRecBalanceHolder.PreRecBalanceViewHolder target, View source) {
        this.target = target;

        // Both ids must exist in the row layout as TextViews, or the lookup fails when the holder
        // is created.
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.account_title_tv, "field 'mTitleTv'", TextView.class);
        target.mAmountTv = Utils.findRequiredViewAsType(source, R.id.amount_tv, "field 'mAmountTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PreRecBalanceHolder.PreRecBalanceViewHolder target = this.target;
        // unbind may run only once: target is nulled first, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTv = null;
        target.mAmountTv = null;
    }
}
