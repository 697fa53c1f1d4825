/*
 * Binds five views from the visit-order screen's layout into the activity's fields and clears them
 * again on unbind. The one-argument constructor searches the window's decor view.
 * findRequiredViewAsType fails if an id is missing or the view has the wrong type. Some field
 * names differ from their ids, for example tv_total_time_btm is bound to R.id.tv_total_time.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class SaleManVisitOrderActivity_ViewBinding implements Unbinder {
  private SaleManVisitOrderActivity target;

  @UiThread
  public SaleManVisitOrderActivity_ViewBinding(SaleManVisitOrderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SaleManVisitOrderActivity_ViewBinding(SaleManVisitOrderActivity target, View source) {
    this.target = target;

    target.lv_visitorder = Utils.findRequiredViewAsType(source, R.id.lv_visitorder, "field 'lv_visitorder'", ListView.class);
    target.tv_total_time_btm = Utils.findRequiredViewAsType(source, R.id.tv_total_time, "field 'tv_total_time_btm'", TextView.class);
    target.tv_amount_btm = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount_btm'", TextView.class);
    target.tv_sale_reject_amount_btm = Utils.findRequiredViewAsType(source, R.id.tv_sale_reject_amount, "field 'tv_sale_reject_amount_btm'", TextView.class);
    target.tv_total_page = Utils.findRequiredViewAsType(source, R.id.total_page, "field 'tv_total_page'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SaleManVisitOrderActivity target = this.target;
    // A second call to unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_visitorder = null;
    target.tv_total_time_btm = null;
    target.tv_amount_btm = null;
    target.tv_sale_reject_amount_btm = null;
    target.tv_total_page = null;
  }
}
