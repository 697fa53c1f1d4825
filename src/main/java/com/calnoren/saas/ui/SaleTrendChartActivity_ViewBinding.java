/*
 * Connects SaleTrendChartActivity's back button, list, two total text views and refresh layout to
 * views found under a root view, and sends back-button clicks to back(); unbind clears the fields
 * and the listener.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;
import com.calnoren.saas.view.SwipyListView;

public class SaleTrendChartActivity_ViewBinding implements Unbinder {
  private SaleTrendChartActivity target;

  private View backUpView;

  @UiThread
  public SaleTrendChartActivity_ViewBinding(SaleTrendChartActivity target) {
    // With only the activity given, views are searched from its window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SaleTrendChartActivity_ViewBinding(final SaleTrendChartActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the view is missing, naming the field and method in the message.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'back'");
    target.backUp = view;
    backUpView = view;
    // The debouncing listener drops a click that follows another too quickly, so back() runs once
    // for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", SwipyListView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvSaleRejectAmount = Utils.findRequiredViewAsType(source, R.id.tv_sale_reject_amount, "field 'tvSaleRejectAmount'", TextView.class);
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swip_refreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SaleTrendChartActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;
    target.tvAmount = null;
    target.tvSaleRejectAmount = null;
    target.swipyrefreshlayout = null;

    // The listener is removed so the button no longer calls into the activity.
    backUpView.setOnClickListener(null);
    backUpView = null;
  }
}
