/*
 * ButterKnife binding for HotOrderGoodsActivity: it finds the more button and the refresh layout
 * in a source view and assigns them to the activity's fields, and unbind clears them again.
 */
package com.calnoren.saas.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;

public class HotOrderGoodsActivity_ViewBinding implements Unbinder {
    private HotOrderGoodsActivity target;

    @UiThread
    public HotOrderGoodsActivity_ViewBinding(HotOrderGoodsActivity target) {
        // Searches the window's decor view, so the views are found only after the layout has been
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HotOrderGoodsActivity_ViewBinding(HotOrderGoodsActivity target, View source) {
        this.target = target;

        // findRequiredView fails when the id is absent instead of returning null.
        target.navbar_right_more = Utils.findRequiredView(source, R.id.navbar_right_more, "field 'navbar_right_more'");
        target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swip_refreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HotOrderGoodsActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navbar_right_more = null;
        target.swipyrefreshlayout = null;
    }
}
