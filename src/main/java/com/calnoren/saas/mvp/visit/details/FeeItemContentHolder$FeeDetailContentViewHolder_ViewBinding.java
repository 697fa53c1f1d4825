/*
 * Attaches the goods-name, month, left-count and valid-count TextViews to a
 * FeeItemContentHolder.FeeDetailContentViewHolder, looking each up by id in its item view, and
 * clears all four in unbind. Each lookup fails when its view is absent or is not a TextView, so
 * the content row layout must contain all four ids.
 */
package com.calnoren.saas.mvp.visit.details;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class FeeItemContentHolder$FeeDetailContentViewHolder_ViewBinding implements Unbinder {
    private FeeItemContentHolder.FeeDetailContentViewHolder target;

    @UiThread
    public FeeItemContentHolder$FeeDetailContentViewHolder_ViewBinding(FeeItemContentHolder.FeeDetailContentViewHolder target,
            View source) {
        this.target = target;

        target.mGoodsNameTv = Utils.findRequiredViewAsType(source, R.id.goods_name_tv, "field 'mGoodsNameTv'", TextView.class);
        target.mMonthTv = Utils.findRequiredViewAsType(source, R.id.month_tv, "field 'mMonthTv'", TextView.class);
        target.mLeftCountTv = Utils.findRequiredViewAsType(source, R.id.left_count_tv, "field 'mLeftCountTv'", TextView.class);
        target.mValidCountTv = Utils.findRequiredViewAsType(source, R.id.valid_count_tv, "field 'mValidCountTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FeeItemContentHolder.FeeDetailContentViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a second unbind throw instead of silently
        // running again.
        this.target = null;

        target.mGoodsNameTv = null;
        target.mMonthTv = null;
        target.mLeftCountTv = null;
        target.mValidCountTv = null;
    }
}
