/*
 * Wires the history screen's two tab views and their click handlers to GoodsSaleHistoryActivity.
 * The constructor finds each required view, casts it into the activity's field and sets a click
 * listener that calls the matching tab method. unbind reverses this and may run only once.
 */
package com.calnoren.saas.mvp.bill.goodsalehistory;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class GoodsSaleHistoryActivity_ViewBinding implements Unbinder {
  private GoodsSaleHistoryActivity target;

  /**
   * Kept so unbind can remove the click listener from the sales tab view.
   */
  private View view1070;

  private View view1071;

  @UiThread
  public GoodsSaleHistoryActivity_ViewBinding(GoodsSaleHistoryActivity target) {
    // The window's decor view is used as the root to search for the bound views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoodsSaleHistoryActivity_ViewBinding(final GoodsSaleHistoryActivity target, View source) {
    this.target = target;

    View view;
    // Fails with the given description if the view id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.tv_good_sale_history, "field 'tv_good_sale_history' and method 'saleHistory'");
    target.tv_good_sale_history = Utils.castView(view, R.id.tv_good_sale_history, "field 'tv_good_sale_history'", TextView.class);
    view1070 = view;
    // DebouncingOnClickListener filters rapid repeat clicks before saleHistory is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saleHistory();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_good_sale_order_history, "field 'tv_good_sale_order_history' and method 'saleOrderHistory'");
    target.tv_good_sale_order_history = Utils.castView(view, R.id.tv_good_sale_order_history, "field 'tv_good_sale_order_history'", TextView.class);
    view1071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saleOrderHistory();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GoodsSaleHistoryActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_good_sale_history = null;
    target.tv_good_sale_order_history = null;

    // Listeners are removed so the views no longer hold the anonymous listeners that reference the
    // activity.
    view1070.setOnClickListener(null);
    view1070 = null;
    view1071.setOnClickListener(null);
    view1071 = null;
  }
}
