/*
 * Wires the b_add_goods view to BackBillActivity.addGoods through a DebouncingOnClickListener, on
 * top of the parent binding class; unbind undoes this.
 */
package com.calnoren.saas.mvp.billBack;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.billLoan.BaseChangeBillActivity_ViewBinding;

public class BackBillActivity_ViewBinding extends BaseChangeBillActivity_ViewBinding {
  private BackBillActivity target;

  private View view2131296384;

  @UiThread
  public BackBillActivity_ViewBinding(BackBillActivity target) {
    // The window's decor view is the root in which the bound views are looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BackBillActivity_ViewBinding(final BackBillActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.b_add_goods, "method 'addGoods'");
    view2131296384 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addGoods();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because the first one nulls target; the listener is detached before
    // the parent unbinds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296384.setOnClickListener(null);
    view2131296384 = null;

    super.unbind();
  }
}
