/*
 * Connects AddGoodsActivity's layout to its fields: it looks up the goods recycler view and submit
 * view, stores them in the activity, and sends clicks on the submit and back buttons to onClick
 * through debounced listeners. unbind reverses all of this and may run only once.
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

public class AddGoodsActivity_ViewBinding implements Unbinder {
  private AddGoodsActivity target;

  /**
   * The submit view is kept so unbind can detach its listener.
   */
  private View view7f090083;

  private View view7f09040f;

  @UiThread
  public AddGoodsActivity_ViewBinding(AddGoodsActivity target) {
    // Binds against the activity's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddGoodsActivity_ViewBinding(final AddGoodsActivity target, View source) {
    this.target = target;

    View view;
    target.mGoodsRecyclerView = Utils.findRequiredViewAsType(source, R.id.lv_add_goods, "field 'mGoodsRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.b_submit, "field 'b_submit' and method 'onClick'");
    target.b_submit = Utils.castView(view, R.id.b_submit, "field 'b_submit'", TextView.class);
    view7f090083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "method 'onClick'");
    view7f09040f = view;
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
    AddGoodsActivity target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGoodsRecyclerView = null;
    target.b_submit = null;

    view7f090083.setOnClickListener(null);
    view7f090083 = null;
    view7f09040f.setOnClickListener(null);
    view7f09040f = null;
  }
}
