/*
 * Binds a VisitResultViewHolder's two TextViews by looking up their ids in the row view, and
 * clears them again on unbind. findRequiredViewAsType throws if a view is missing or has the wrong
 * type. unbind nulls the target first, so a second call throws.
 */
package com.calnoren.saas.mvp.visit.model;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class VisitGoodsAdapter$VisitResultViewHolder_ViewBinding implements Unbinder {
    private VisitGoodsAdapter.VisitResultViewHolder target;

    @UiThread
    public VisitGoodsAdapter$VisitResultViewHolder_ViewBinding(VisitGoodsAdapter.VisitResultViewHolder target, View source) {
        this.target = target;

        target.mGoodsNameText = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'mGoodsNameText'", TextView.class);
        target.mDeleteText = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'mDeleteText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VisitGoodsAdapter.VisitResultViewHolder target = this.target;
        // The target doubles as the bound flag: null means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGoodsNameText = null;
        target.mDeleteText = null;
    }
}
