/*
 * Connects the activity's annotated view fields to views found under a root view, and wires the
 * ll_amount view's click to onFooterClick through a debouncing listener. unbind reverses this by
 * nulling the fields and removing the listener, and it can run only once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;

public class HotSaleGoodsActivity_ViewBinding implements Unbinder {
  private HotSaleGoodsActivity target;

  private View view2131297042;

  @UiThread
  public HotSaleGoodsActivity_ViewBinding(HotSaleGoodsActivity target) {
    // The activity form uses the window's decor view as the root, so the layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HotSaleGoodsActivity_ViewBinding(final HotSaleGoodsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup requires the view to exist with the given type. The quoted text names the field
    // in the error raised when it does not.
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swip_refreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvSaleRejectLayout = Utils.findRequiredViewAsType(source, R.id.sale_reject_layout, "field 'tvSaleRejectLayout'", LinearLayout.class);
    target.saleNumTxt = Utils.findRequiredViewAsType(source, R.id.sale_num_id, "field 'saleNumTxt'", TextView.class);
    target.rejectNumTxt = Utils.findRequiredViewAsType(source, R.id.reject_num_id, "field 'rejectNumTxt'", TextView.class);
    target.saleAmountTxt = Utils.findRequiredViewAsType(source, R.id.sale_amount_id, "field 'saleAmountTxt'", TextView.class);
    target.rejectAmountTxt = Utils.findRequiredViewAsType(source, R.id.reject_amount__id, "field 'rejectAmountTxt'", TextView.class);
    target.saleRejectPercentTxt = Utils.findRequiredViewAsType(source, R.id.sale_reject_num_id, "field 'saleRejectPercentTxt'", TextView.class);
    target.allArrowImg = Utils.findRequiredViewAsType(source, R.id.iv_all_arrow, "field 'allArrowImg'", ImageView.class);
    target.ll_market_watch = Utils.findRequiredView(source, R.id.ll_market_watch, "field 'll_market_watch'");
    view = Utils.findRequiredView(source, R.id.ll_amount, "method 'onFooterClick'");
    // Kept so that unbind can remove the click listener.
    view2131297042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFooterClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HotSaleGoodsActivity target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipyrefreshlayout = null;
    target.tvAmount = null;
    target.tvSaleRejectLayout = null;
    target.saleNumTxt = null;
    target.rejectNumTxt = null;
    target.saleAmountTxt = null;
    target.rejectAmountTxt = null;
    target.saleRejectPercentTxt = null;
    target.allArrowImg = null;
    target.ll_market_watch = null;

    // Removes the listener so the view no longer calls back into the activity.
    view2131297042.setOnClickListener(null);
    view2131297042 = null;
  }
}
