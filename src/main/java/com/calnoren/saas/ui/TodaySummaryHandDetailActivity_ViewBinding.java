/*
 * Binds the detail screen's views from a root view into the activity's fields and sends clicks on
 * five of them to the activity's single onClick through debouncing listeners. Construction must
 * come after the layout is set, because every lookup is required and fails when an id is absent.
 * The clickable views are also kept here so that unbind can detach their listeners; unbind then
 * clears the activity fields and the held target, and may run only once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class TodaySummaryHandDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; it stays set until unbind, where null marks the bindings as
   * cleared.
   */
  private TodaySummaryHandDetailActivity target;

  /**
   * Click sources are held apart from the activity fields, because three of them (the more button,
   * the back button and the salesman picker) have no field on the activity, and unbind still has
   * to reach them.
   */
  private View layoutSelectAllView;

  private View btnSubmitView;

  private View navbarRightMoreView;

  private View navbarBackBtnView;

  private View llSeleSalesmanView;

  @UiThread
  public TodaySummaryHandDetailActivity_ViewBinding(TodaySummaryHandDetailActivity target) {
    // Searches the window's decor view, so this constructor is valid only once the content view
    // containing these ids is in place.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TodaySummaryHandDetailActivity_ViewBinding(final TodaySummaryHandDetailActivity target,
      View source) {
    this.target = target;

    View view;
    target.layout_btm_submit = Utils.findRequiredView(source, R.id.layout_btm_submit, "field 'layout_btm_submit'");
    // One lookup serves both the field and the click listener, so layout_select_all and its click
    // source are the same view.
    view = Utils.findRequiredView(source, R.id.layout_select_all, "field 'layout_select_all' and method 'onClick'");
    target.layout_select_all = view;
    layoutSelectAllView = view;
    // Debouncing drops a second tap that arrives before clicks are re-enabled, so a quick double
    // tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layout_top_consumer = Utils.findRequiredView(source, R.id.layout_top_consumer, "field 'layout_top_consumer'");
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'onClick'");
    // castView checks the view's type for the TextView field, while the untyped reference is kept
    // for listener removal.
    target.btn_submit = Utils.castView(view, R.id.btn_submit, "field 'btn_submit'", TextView.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_customer = Utils.findRequiredViewAsType(source, R.id.tv_customer, "field 'tv_customer'", TextView.class);
    target.tv_all_delivery_amount = Utils.findRequiredViewAsType(source, R.id.tv_all_delivery_amount, "field 'tv_all_delivery_amount'", TextView.class);
    target.iv_select_all = Utils.findRequiredViewAsType(source, R.id.iv_select_all, "field 'iv_select_all'", ImageView.class);
    // This view only carries a click handler; the activity tells it apart by id in onClick.
    view = Utils.findRequiredView(source, R.id.navbar_right_more, "method 'onClick'");
    navbarRightMoreView = view;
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
    view = Utils.findRequiredView(source, R.id.ll_sele_saleman, "method 'onClick'");
    llSeleSalesmanView = view;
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
    TodaySummaryHandDetailActivity target = this.target;
    // Reading target first and then nulling it makes a second unbind throw instead of clearing
    // already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_btm_submit = null;
    target.layout_select_all = null;
    target.layout_top_consumer = null;
    target.listView = null;
    target.btn_submit = null;
    target.tv_customer = null;
    target.tv_all_delivery_amount = null;
    target.iv_select_all = null;

    // Removing the listeners drops their anonymous classes, which hold the activity, from views
    // that may outlive it.
    layoutSelectAllView.setOnClickListener(null);
    layoutSelectAllView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    navbarRightMoreView.setOnClickListener(null);
    navbarRightMoreView = null;
    navbarBackBtnView.setOnClickListener(null);
    navbarBackBtnView = null;
    llSeleSalesmanView.setOnClickListener(null);
    llSeleSalesmanView = null;
  }
}
