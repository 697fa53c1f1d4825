/*
 * Fills the unsold-goods analysis activity's view fields from its layout and sends taps on the
 * back button to the activity's back method. The one-argument constructor searches the window's
 * decor view, and the two-argument one searches any given root. Each lookup throws if the id is
 * missing or the view has the wrong type. unbind clears the same fields and the back button's
 * listener, and it may run only once per binding.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;
import com.calnoren.saas.view.SwipyListView;

public class UnsoldGoodsAnalysisActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null here also marks the binding as already released.
   */
  private UnsoldGoodsAnalysisActivity target;

  /**
   * Kept apart from target.backUp so unbind can still remove the listener after it has nulled the
   * activity's field.
   */
  private View backUpView;

  @UiThread
  public UnsoldGoodsAnalysisActivity_ViewBinding(UnsoldGoodsAnalysisActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnsoldGoodsAnalysisActivity_ViewBinding(final UnsoldGoodsAnalysisActivity target,
                                                 View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'back'");
    target.backUp = view;
    backUpView = view;
    // ButterKnife's debouncing listener drops further clicks until the main thread re-enables it,
    // so a quick double tap calls back() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", SwipyListView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvSaleRejectAmount = Utils.findRequiredViewAsType(source, R.id.tv_sale_reject_amount, "field 'tvSaleRejectAmount'", TextView.class);
    target.tvRadio = Utils.findRequiredViewAsType(source, R.id.tv_ratio, "field 'tvRadio'", TextView.class);
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swip_refreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnsoldGoodsAnalysisActivity target = this.target;
    // A second unbind call throws instead of failing later on null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;
    target.tvAmount = null;
    target.tvSaleRejectAmount = null;
    target.tvRadio = null;
    target.swipyrefreshlayout = null;

    // Removing the listener drops the anonymous class, and with it its reference to the activity.
    backUpView.setOnClickListener(null);
    backUpView = null;
  }
}
