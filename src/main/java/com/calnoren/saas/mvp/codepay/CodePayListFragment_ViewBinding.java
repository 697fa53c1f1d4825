/*
 * Connects CodePayListFragment's two annotated TextViews and its two click methods to views in the
 * inflated layout, and undoes all of this on unbind. Each required lookup throws if its id is
 * missing. Clicks pass through a debouncing listener before reaching selectCus or selectEmp.
 */
package com.calnoren.saas.mvp.codepay;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class CodePayListFragment_ViewBinding implements Unbinder {
  private CodePayListFragment target;

  /**
   * Held so that unbind can detach the click listener from the customer row; the next field does
   * the same for the salesman row.
   */
  private View view7f090132;

  private View view7f090168;

  @UiThread
  public CodePayListFragment_ViewBinding(final CodePayListFragment target, View source) {
    this.target = target;

    View view;
    target.customerTv = Utils.findRequiredViewAsType(source, R.id.customer_tv, "field 'customerTv'", TextView.class);
    target.emnameTv = Utils.findRequiredViewAsType(source, R.id.emp_tv, "field 'emnameTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.customer_ll, "method 'selectCus'");
    view7f090132 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectCus();
      }
    });
    view = Utils.findRequiredView(source, R.id.emp_ll, "method 'selectEmp'");
    view7f090168 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectEmp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CodePayListFragment target = this.target;
    // unbind may run only once; a second call finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customerTv = null;
    target.emnameTv = null;

    // Clearing the listeners drops the anonymous listeners' references to the fragment.
    view7f090132.setOnClickListener(null);
    view7f090132 = null;
    view7f090168.setOnClickListener(null);
    view7f090168 = null;
  }
}
