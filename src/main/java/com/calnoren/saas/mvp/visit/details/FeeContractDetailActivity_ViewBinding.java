/*
 * Attaches the total-count TextView of FeeContractDetailActivity by its id and releases it in
 * unbind. The one-argument constructor searches the activity's whole decor view. The lookup fails
 * if the view is missing or is not a TextView.
 */
package com.calnoren.saas.mvp.visit.details;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class FeeContractDetailActivity_ViewBinding implements Unbinder {
    private FeeContractDetailActivity target;

    @UiThread
    public FeeContractDetailActivity_ViewBinding(FeeContractDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FeeContractDetailActivity_ViewBinding(FeeContractDetailActivity target, View source) {
        this.target = target;

        target.totalCountTv = Utils.findRequiredViewAsType(source, R.id.sum_order_count_tv, "field 'totalCountTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FeeContractDetailActivity target = this.target;
        // unbind works only once; a second call throws because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.totalCountTv = null;
    }
}
