/*
 * Wires AddBackGoodsActivity to its layout with ButterKnife. The constructor looks up the goods
 * RecyclerView, the submit TextView and the navigation back button, and routes both buttons'
 * clicks to target.onClick. unbind() reverses all of it and may run only once per binding.
 */
package com.calnoren.saas.mvp.addgoods.backGoods;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class AddBackGoodsActivity_ViewBinding implements Unbinder {
  private AddBackGoodsActivity target;

  private View bSubmitView;
  private View navbarBackBtnView;

  @UiThread
  public AddBackGoodsActivity_ViewBinding(AddBackGoodsActivity target) {
    // With no explicit source view, the lookups run against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddBackGoodsActivity_ViewBinding(final AddBackGoodsActivity target, View source) {
    this.target = target;

    View view;
    target.mGoodsRecyclerView = Utils.findRequiredViewAsType(source, R.id.lv_add_goods, "field 'mGoodsRecyclerView'", RecyclerView.class);
    // If a required view is missing from the layout, the lookup throws, so these IDs must exist in
    // the layout the activity uses.
    view = Utils.findRequiredView(source, R.id.b_submit, "field 'b_submit' and method 'onClick'");
    target.b_submit = Utils.castView(view, R.id.b_submit, "field 'b_submit'", TextView.class);
    bSubmitView = view;
    // The debouncing listener drops rapid repeat taps before it calls onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back button gets a click handler but no field on the activity; its view is kept here so
    // unbind can detach the listener.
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
    AddBackGoodsActivity target = this.target;
    // A second unbind() throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGoodsRecyclerView = null;
    target.b_submit = null;

    // Removing the listeners stops the views from keeping the activity reachable through onClick.
    bSubmitView.setOnClickListener(null);
    bSubmitView = null;
    navbarBackBtnView.setOnClickListener(null);
    navbarBackBtnView = null;
  }
}
