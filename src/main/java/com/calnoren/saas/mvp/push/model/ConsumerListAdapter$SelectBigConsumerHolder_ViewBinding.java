/*
 * Binds the eight views of one consumer list row into a SelectBigConsumerHolder and clears them
 * again, using ButterKnife's Unbinder contract. The constructor looks up each view in the inflated
 * row by resource id and casts it to the field's type. unbind drops the holder reference before
 * nulling every field, so the row can be released and a second unbind is rejected.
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

public class ConsumerListAdapter$SelectBigConsumerHolder_ViewBinding implements Unbinder {
  private ConsumerListAdapter.SelectBigConsumerHolder target;

  @UiThread
  public ConsumerListAdapter$SelectBigConsumerHolder_ViewBinding(
      ConsumerListAdapter.SelectBigConsumerHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent from source or the view has another type;
    // the quoted string names the field in that error.
    target.mConsumerTxt = Utils.findRequiredViewAsType(source, R.id.consumer_title_txt, "field 'mConsumerTxt'", TextView.class);
    target.mConsumerAddressTxt = Utils.findRequiredViewAsType(source, R.id.consumer_address_txt, "field 'mConsumerAddressTxt'", TextView.class);
    target.mLastSaleAmount = Utils.findRequiredViewAsType(source, R.id.last_sale_amount, "field 'mLastSaleAmount'", TextView.class);
    target.firstLayout = Utils.findRequiredViewAsType(source, R.id.first_item, "field 'firstLayout'", LinearLayout.class);
    target.secondLayout = Utils.findRequiredViewAsType(source, R.id.second_item, "field 'secondLayout'", LinearLayout.class);
    target.thirdLayout = Utils.findRequiredViewAsType(source, R.id.third_item, "field 'thirdLayout'", LinearLayout.class);
    target.itemLayout = Utils.findRequiredViewAsType(source, R.id.item_layout, "field 'itemLayout'", LinearLayout.class);
    target.lastWhite = Utils.findRequiredViewAsType(source, R.id.last_white, "field 'lastWhite'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConsumerListAdapter.SelectBigConsumerHolder target = this.target;
    // A null target means unbind already ran once, so a repeat call throws instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes any later unbind hit the check above.
    this.target = null;

    target.mConsumerTxt = null;
    target.mConsumerAddressTxt = null;
    target.mLastSaleAmount = null;
    target.firstLayout = null;
    target.secondLayout = null;
    target.thirdLayout = null;
    target.itemLayout = null;
    target.lastWhite = null;
  }
}
