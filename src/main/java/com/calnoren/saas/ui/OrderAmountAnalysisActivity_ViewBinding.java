/*
 * Binds OrderAmountAnalysisActivity's list view, back button and more button, and wires the back
 * button to back() through a debouncing listener. unbind() clears the three fields and that
 * listener, and it may run only once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class OrderAmountAnalysisActivity_ViewBinding implements Unbinder {
  private OrderAmountAnalysisActivity target;

  private View navbarBackBtnView;

  @UiThread
  public OrderAmountAnalysisActivity_ViewBinding(OrderAmountAnalysisActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderAmountAnalysisActivity_ViewBinding(final OrderAmountAnalysisActivity target,
      View source) {
    this.target = target;

    View view;
    // The back view is both the backUp field and the source of back() clicks, so one lookup serves
    // both.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'back'");
    target.backUp = view;
    navbarBackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.navbar_right_more = Utils.findRequiredView(source, R.id.navbar_right_more, "field 'navbar_right_more'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAmountAnalysisActivity target = this.target;
    // A second unbind() fails here instead of dereferencing references that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;
    target.navbar_right_more = null;

    navbarBackBtnView.setOnClickListener(null);
    navbarBackBtnView = null;
  }
}
