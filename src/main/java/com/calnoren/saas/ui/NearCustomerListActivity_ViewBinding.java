/*
 * Binds the near-customer list screen's views and click handlers onto a NearCustomerListActivity,
 * and later releases them. The constructor looks up each view by id in the given root. It writes
 * the typed views into the activity's fields and attaches debouncing click listeners that call the
 * activity's methods. unbind() must then be called once to clear the fields and listeners.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;
import com.calnoren.saas.view.SwipyListView;

public class NearCustomerListActivity_ViewBinding implements Unbinder {
  private NearCustomerListActivity target;

  /**
   * Each clicked view is kept here so that unbind() can detach its listener; the navbar back,
   * other and add-customer buttons have no field on the activity.
   */
  private View refreshGpsView;

  private View navbarBackBtnView;

  private View btnOtherView;

  private View btnAddcustomerView;

  @UiThread
  public NearCustomerListActivity_ViewBinding(NearCustomerListActivity target) {
    // Uses the window's decor view as the lookup root, so the ids are searched across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NearCustomerListActivity_ViewBinding(final NearCustomerListActivity target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", SwipyListView.class);
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
    // The refresh_gps view is both the refreshBtn field and the source of refreshGps clicks, so it
    // is looked up once and then cast to ImageButton.
    view = Utils.findRequiredView(source, R.id.refresh_gps, "field 'refreshBtn' and method 'refreshGps'");
    target.refreshBtn = Utils.castView(view, R.id.refresh_gps, "field 'refreshBtn'", ImageButton.class);
    refreshGpsView = view;
    // Debouncing makes a burst of quick taps trigger refreshGps only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshGps();
      }
    });
    target.bottomLayout = Utils.findRequiredView(source, R.id.rl_bottom, "field 'bottomLayout'");
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "method 'goBack'");
    navbarBackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_other, "method 'toOtherCustom'");
    btnOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toOtherCustom();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_addcustomer, "method 'toAddCustomer'");
    btnAddcustomerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toAddCustomer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NearCustomerListActivity target = this.target;
    // A second unbind() fails here instead of touching references that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.swipyrefreshlayout = null;
    target.refreshBtn = null;
    target.bottomLayout = null;

    // Removing each listener breaks the link from the view back to the activity, which the
    // anonymous listener holds through target.
    refreshGpsView.setOnClickListener(null);
    refreshGpsView = null;
    navbarBackBtnView.setOnClickListener(null);
    navbarBackBtnView = null;
    btnOtherView.setOnClickListener(null);
    btnOtherView = null;
    btnAddcustomerView.setOnClickListener(null);
    btnAddcustomerView = null;
  }
}
