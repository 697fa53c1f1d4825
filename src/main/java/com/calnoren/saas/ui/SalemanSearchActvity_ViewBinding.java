/*
 * Binds SalemanSearchActvity's salesman list and search box from a root view and routes clicks on
 * the back layout to onClick; unbind clears them.
 */
package com.calnoren.saas.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;
import com.calnoren.saas.view.ClearEditText;

public class SalemanSearchActvity_ViewBinding implements Unbinder {
  private SalemanSearchActvity target;

  private View layoutBackView;

  @UiThread
  public SalemanSearchActvity_ViewBinding(SalemanSearchActvity target) {
    // The activity's decor view is the search root, so its content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SalemanSearchActvity_ViewBinding(final SalemanSearchActvity target, View source) {
    this.target = target;

    View view;
    target.ry_saleman = Utils.findRequiredViewAsType(source, R.id.ry_saleman, "field 'ry_saleman'", RecyclerView.class);
    target.et_search_key = Utils.findRequiredViewAsType(source, R.id.et_search_key, "field 'et_search_key'", ClearEditText.class);
    // The back layout has no field; only its view is kept, in layoutBackView, so unbind can remove
    // the listener.
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    layoutBackView = view;
    // Each click passes the clicked view on, so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SalemanSearchActvity target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ry_saleman = null;
    target.et_search_key = null;

    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
