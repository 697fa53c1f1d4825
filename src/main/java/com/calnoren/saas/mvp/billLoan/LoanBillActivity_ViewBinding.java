/*
 * Butter Knife binding for LoanBillActivity: on top of the base class bindings it finds the
 * add-goods button and forwards debounced clicks to addGoods, and unbind removes that listener
 * before handing over to the base unbind.
 */
package com.calnoren.saas.mvp.billLoan;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class LoanBillActivity_ViewBinding extends BaseChangeBillActivity_ViewBinding {
  private LoanBillActivity target;

  private View addGoodsView;

  @UiThread
  public LoanBillActivity_ViewBinding(LoanBillActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoanBillActivity_ViewBinding(final LoanBillActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.b_add_goods, "method 'addGoods'");
    addGoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addGoods();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call fails fast, since target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target = null;

    addGoodsView.setOnClickListener(null);
    addGoodsView = null;

    super.unbind();
  }
}
