/*
 * Binds the order-tracking screen's views into fields of an OrderTrackActivity and sends taps on
 * the driver and driver-helper phone numbers to its dial methods. The constructor finds each view
 * by id under a root view and attaches debounced listeners. A single later unbind() nulls those
 * fields and detaches the listeners.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class OrderTrackActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind() sets it to null, which is how a second unbind() is detected.
   */
  private OrderTrackActivity target;

  private View view7f0906ad;

  private View view7f0906aa;

  @UiThread
  public OrderTrackActivity_ViewBinding(OrderTrackActivity target) {
    // The search root is the window's decor view, so the activity's content view must already be
    // set or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderTrackActivity_ViewBinding(final OrderTrackActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws IllegalStateException naming the field when the id is absent, so a
    // layout missing any id fails here instead of leaving a null field.
    target.mBackBtn = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'mBackBtn'");
    target.tv_order_no = Utils.findRequiredViewAsType(source, R.id.tv_order_no, "field 'tv_order_no'", TextView.class);
    target.tv_order_type = Utils.findRequiredViewAsType(source, R.id.tv_order_type, "field 'tv_order_type'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.lv_order_track = Utils.findRequiredViewAsType(source, R.id.lv_order_track, "field 'lv_order_track'", RecyclerView.class);
    target.mDirverTxt = Utils.findRequiredViewAsType(source, R.id.tv_driver, "field 'mDirverTxt'", TextView.class);
    target.mDriverNameTxt = Utils.findRequiredViewAsType(source, R.id.tv_driver_name, "field 'mDriverNameTxt'", TextView.class);
    // The view is fetched once as a plain View, then cast for the field and also kept in
    // view7f0906ad so unbind() can reach its listener.
    view = Utils.findRequiredView(source, R.id.tv_driver_phone, "field 'mDriverPhoneTxt' and method 'onDialDriver'");
    target.mDriverPhoneTxt = Utils.castView(view, R.id.tv_driver_phone, "field 'mDriverPhoneTxt'", TextView.class);
    view7f0906ad = view;
    // The debouncing listener drops repeat taps that arrive before it re-enables, so a quick
    // double tap calls onDialDriver once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialDriver();
      }
    });
    target.mDriverHelperTxt = Utils.findRequiredViewAsType(source, R.id.tv_driver_helper, "field 'mDriverHelperTxt'", TextView.class);
    target.mDriverHelperNameTxt = Utils.findRequiredViewAsType(source, R.id.tv_driver_helper_name, "field 'mDriverHelperNameTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_driver_helper_phone, "field 'mDriverHelperPhoneTxt' and method 'onDialDriverHelper'");
    target.mDriverHelperPhoneTxt = Utils.castView(view, R.id.tv_driver_helper_phone, "field 'mDriverHelperPhoneTxt'", TextView.class);
    view7f0906aa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialDriverHelper();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderTrackActivity target = this.target;
    // Clearing target before anything else makes a repeat call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackBtn = null;
    target.tv_order_no = null;
    target.tv_order_type = null;
    target.tv_amount = null;
    target.lv_order_track = null;
    target.mDirverTxt = null;
    target.mDriverNameTxt = null;
    target.mDriverPhoneTxt = null;
    target.mDriverHelperTxt = null;
    target.mDriverHelperNameTxt = null;
    target.mDriverHelperPhoneTxt = null;

    // The anonymous listeners capture the activity, so removing them stops these views from
    // holding it after unbinding.
    view7f0906ad.setOnClickListener(null);
    view7f0906ad = null;
    view7f0906aa.setOnClickListener(null);
    view7f0906aa = null;
  }
}
