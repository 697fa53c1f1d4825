/*
 * Binds ProfitAnalysisInMonthActivity's annotated view fields to views found in a given root view,
 * and routes clicks on the back button to the activity's back method. unbind clears those fields
 * and removes the click listener.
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

public class ProfitAnalysisInMonthActivity_ViewBinding implements Unbinder {
  private ProfitAnalysisInMonthActivity target;

  private View backUpView;

  @UiThread
  public ProfitAnalysisInMonthActivity_ViewBinding(ProfitAnalysisInMonthActivity target) {
    // With no root given, views are looked up from the activity window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfitAnalysisInMonthActivity_ViewBinding(final ProfitAnalysisInMonthActivity target,
      View source) {
    this.target = target;

    View view;
    // The description string is used in the error raised when the view is missing from the layout.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'back'");
    target.backUp = view;
    backUpView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession before calling
    // back().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", SwipyListView.class);
    target.tvProfitAmount = Utils.findRequiredViewAsType(source, R.id.tv_profit_amount, "field 'tvProfitAmount'", TextView.class);
    target.tvProfitQuantity = Utils.findRequiredViewAsType(source, R.id.tv_profit_quantity, "field 'tvProfitQuantity'", TextView.class);
    target.tvSumAmount = Utils.findRequiredViewAsType(source, R.id.tv_sum_amount, "field 'tvSumAmount'", TextView.class);
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swip_refreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfitAnalysisInMonthActivity target = this.target;
    // A second unbind call fails, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;
    target.tvProfitAmount = null;
    target.tvProfitQuantity = null;
    target.tvSumAmount = null;
    target.swipyrefreshlayout = null;

    // The back button's listener holds the activity, so it is removed along with the fields.
    backUpView.setOnClickListener(null);
    backUpView = null;
  }
}
