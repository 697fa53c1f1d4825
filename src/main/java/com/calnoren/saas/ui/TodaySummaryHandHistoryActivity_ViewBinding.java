/*
 * Binds the history screen's three data views (customer label, total amount, list) from a root
 * view into the activity. It also routes clicks on the right navbar button, the salesman picker
 * and the back button to the activity's onClick, with debouncing. The click sources are kept so
 * that unbind can remove their listeners after clearing the activity fields, and unbind may run
 * only once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class TodaySummaryHandHistoryActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; null after unbind, which makes a repeated unbind throw.
   */
  private TodaySummaryHandHistoryActivity target;

  /**
   * None of these three click sources has a field on the activity, so this class is the only
   * holder that can later detach their listeners.
   */
  private View navbarRightBtnView;

  private View llSeleSalesmanView;

  private View navbarBackBtnView;

  @UiThread
  public TodaySummaryHandHistoryActivity_ViewBinding(TodaySummaryHandHistoryActivity target) {
    // Uses the decor view as the search root, so the layout must already be set; every lookup is
    // required and fails when an id is missing.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TodaySummaryHandHistoryActivity_ViewBinding(
      final TodaySummaryHandHistoryActivity target, View source) {
    this.target = target;

    View view;
    target.tv_customer = Utils.findRequiredViewAsType(source, R.id.tv_customer, "field 'tv_customer'", TextView.class);
    target.tv_all_delivery_amount = Utils.findRequiredViewAsType(source, R.id.tv_all_delivery_amount, "field 'tv_all_delivery_amount'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.navbar_right_btn, "method 'onClick'");
    navbarRightBtnView = view;
    // Debouncing makes a rapid double tap open the date menu or the picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sele_saleman, "method 'onClick'");
    llSeleSalesmanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "method 'onClick'");
    navbarBackBtnView = view;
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
    TodaySummaryHandHistoryActivity target = this.target;
    // The check comes before nulling target, so the first unbind clears everything and any later
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_customer = null;
    target.tv_all_delivery_amount = null;
    target.listView = null;

    // Detaching the listeners releases the activity reference that they hold.
    navbarRightBtnView.setOnClickListener(null);
    navbarRightBtnView = null;
    llSeleSalesmanView.setOnClickListener(null);
    llSeleSalesmanView = null;
    navbarBackBtnView.setOnClickListener(null);
    navbarBackBtnView = null;
  }
}
