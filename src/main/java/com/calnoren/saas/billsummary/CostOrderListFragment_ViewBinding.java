/*
 * Binds CostOrderListFragment's footer TextView from a given root view and nulls it on unbind.
 * unbind works only once: a second call finds no target and throws IllegalStateException.
 */
package com.calnoren.saas.billsummary;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class CostOrderListFragment_ViewBinding implements Unbinder {
  private CostOrderListFragment target;

  @UiThread
  public CostOrderListFragment_ViewBinding(CostOrderListFragment target, View source) {
    this.target = target;

    // Throws at bind time when footTotalAmount is absent or is not a TextView, rather than leaving
    // the field null.
    target.mFootTotalTxt = Utils.findRequiredViewAsType(source, R.id.footTotalAmount, "field 'mFootTotalTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CostOrderListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFootTotalTxt = null;
  }
}
