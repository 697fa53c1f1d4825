/*
 * Connects BackOrderListFragment's mFootTotalTxt to the footTotalAmount view under the given root
 * and fails with a descriptive error if that view is absent or is not a TextView. On unbind it
 * clears the field.
 */
package com.calnoren.saas.billsummary;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class BackOrderListFragment_ViewBinding implements Unbinder {
  private BackOrderListFragment target;

  @UiThread
  public BackOrderListFragment_ViewBinding(BackOrderListFragment target, View source) {
    this.target = target;

    target.mFootTotalTxt = Utils.findRequiredViewAsType(source, R.id.footTotalAmount, "field 'mFootTotalTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BackOrderListFragment target = this.target;
    // A second unbind throws, because target is nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFootTotalTxt = null;
  }
}
