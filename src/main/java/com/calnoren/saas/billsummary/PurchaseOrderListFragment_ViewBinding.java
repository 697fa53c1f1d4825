/*
 * Connects the footer total TextView in the fragment's view to its mFootTotalTxt field and later
 * clears it, so the fragment keeps no view reference after unbind; unbind works only once.
 */
package com.calnoren.saas.billsummary;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class PurchaseOrderListFragment_ViewBinding implements Unbinder {
    private PurchaseOrderListFragment target;

    @UiThread
    public PurchaseOrderListFragment_ViewBinding(PurchaseOrderListFragment target, View source) {
        this.target = target;

        // Throws, quoting the field name, if the layout has no footTotalAmount view of type
        // TextView.
        target.mFootTotalTxt = Utils.findRequiredViewAsType(source, R.id.footTotalAmount,
                "field 'mFootTotalTxt'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PurchaseOrderListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFootTotalTxt = null;
    }
}
