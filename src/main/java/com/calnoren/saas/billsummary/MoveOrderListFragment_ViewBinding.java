/*
 * Connects MoveOrderListFragment.mFootTotalTxt to the footTotalAmount view and clears it again.
 * The constructor fails if that id is missing or is not a TextView.
 */
package com.calnoren.saas.billsummary;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class MoveOrderListFragment_ViewBinding implements Unbinder {
  private MoveOrderListFragment target;

  @UiThread
  public MoveOrderListFragment_ViewBinding(MoveOrderListFragment target, View source) {
    this.target = target;

    target.mFootTotalTxt = Utils.findRequiredViewAsType(source, R.id.footTotalAmount, "field 'mFootTotalTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoveOrderListFragment target = this.target;
    // The target is nulled on the first call, so a second unbind throws instead of running
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFootTotalTxt = null;
  }
}
