/*
 * Connects a SetBigConsumerAdapter row holder's fields to the views in its row: name, address and
 * last sale amount texts, three day-count blocks, a delete text and the outer row layout. The
 * constructor looks up each by id and type and fails on the first missing one. unbind clears every
 * field and the stored target, and a second unbind throws because the target is already null.
 */
package com.calnoren.saas.mvp.push.model;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class SetBigConsumerAdapter$SelectBigConsumerHolder_ViewBinding implements Unbinder {
    private SetBigConsumerAdapter.SelectBigConsumerHolder target;

    @UiThread
    public SetBigConsumerAdapter$SelectBigConsumerHolder_ViewBinding(SetBigConsumerAdapter.SelectBigConsumerHolder target,
        View source) {
        this.target = target;

        target.mConsumerTxt = Utils.findRequiredViewAsType(source, R.id.consumer_title_txt, "field 'mConsumerTxt'", TextView.class);
        target.mConsumerAddressTxt = Utils.findRequiredViewAsType(source, R.id.consumer_address_txt, "field 'mConsumerAddressTxt'", TextView.class);
        target.mLastSaleAmount = Utils.findRequiredViewAsType(source, R.id.last_sale_amount, "field 'mLastSaleAmount'", TextView.class);
        // The adapter fills these three blocks by looking up day_txt and detail_txt inside each
        // one.
        target.firstLayout = Utils.findRequiredViewAsType(source, R.id.first_item, "field 'firstLayout'", LinearLayout.class);
        target.secondLayout = Utils.findRequiredViewAsType(source, R.id.second_item, "field 'secondLayout'", LinearLayout.class);
        target.thirdLayout = Utils.findRequiredViewAsType(source, R.id.third_item, "field 'thirdLayout'", LinearLayout.class);
        target.mDeleteItem = Utils.findRequiredViewAsType(source, R.id.delete_item, "field 'mDeleteItem'", TextView.class);
        // This outer layout is the one whose background the adapter alternates by row.
        target.itemLayout = Utils.findRequiredViewAsType(source, R.id.item_layout, "field 'itemLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SetBigConsumerAdapter.SelectBigConsumerHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mConsumerTxt = null;
        target.mConsumerAddressTxt = null;
        target.mLastSaleAmount = null;
        target.firstLayout = null;
        target.secondLayout = null;
        target.thirdLayout = null;
        target.mDeleteItem = null;
        target.itemLayout = null;
    }
}
