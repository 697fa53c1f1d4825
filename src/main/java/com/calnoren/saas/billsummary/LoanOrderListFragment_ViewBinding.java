/*
 * Binds LoanOrderListFragment's two footer TextViews from a root view and nulls both on unbind. A
 * second unbind finds the target already cleared and throws IllegalStateException.
 */
package com.calnoren.saas.billsummary;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class LoanOrderListFragment_ViewBinding implements Unbinder {
  private LoanOrderListFragment target;

  @UiThread
  public LoanOrderListFragment_ViewBinding(LoanOrderListFragment target, View source) {
    this.target = target;

    // Each lookup throws when its id is absent or is not a TextView, so a layout without these
    // views fails at bind time.
    target.mFootTotalTxt = Utils.findRequiredViewAsType(source, R.id.footTotalAmount, "field 'mFootTotalTxt'", TextView.class);
    target.mFootNoBackTxt = Utils.findRequiredViewAsType(source, R.id.noBackAmount, "field 'mFootNoBackTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoanOrderListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated call is caught by the null check
    // above.
    this.target = null;

    target.mFootTotalTxt = null;
    target.mFootNoBackTxt = null;
  }
}
