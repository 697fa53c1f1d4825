/*
 * Binds the activity's view fields to views found under a source view, which defaults to the
 * window's decor view. It also hooks the back button to the activity's back method. unbind
 * reverses this by clearing the fields and the listener.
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

public class SupplierBrandSaleChartActivity_ViewBinding implements Unbinder {
  private SupplierBrandSaleChartActivity target;

  private View backBtnView;

  @UiThread
  public SupplierBrandSaleChartActivity_ViewBinding(SupplierBrandSaleChartActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SupplierBrandSaleChartActivity_ViewBinding(final SupplierBrandSaleChartActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the view; the text names the field and method
    // for the error message.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'back'");
    target.backUp = view;
    // The back view is kept so unbind can remove its listener.
    backBtnView = view;
    // The debouncing listener drops repeated clicks that come too soon after one another, so
    // back() is not run twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.tvSaleRejectAmount = Utils.findRequiredViewAsType(source, R.id.tv_sale_reject_amount, "field 'tvSaleRejectAmount'", TextView.class);
    target.tvRatio = Utils.findRequiredViewAsType(source, R.id.tv_ratio, "field 'tvRatio'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SupplierBrandSaleChartActivity target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;
    target.tvSaleRejectAmount = null;
    target.tvRatio = null;
    target.tvAmount = null;

    backBtnView.setOnClickListener(null);
    backBtnView = null;
  }
}
