/*
 * Looks up the views of a VisitCustomerActiveAnalysisActivity under a root view, stores them in
 * the activity's fields, and sends back-button taps to its back method. unbind later clears those
 * fields and detaches the listener. The one-argument constructor uses the window's decor view as
 * the root, so the activity's content view must already be set. A missing id throws at bind time.
 * A second unbind throws because the target has already been cleared.
 */
package com.calnoren.saas.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;
import com.calnoren.saas.view.SwipyListView;

public class VisitCustomerActiveAnalysisActivity_ViewBinding implements Unbinder {
  private VisitCustomerActiveAnalysisActivity target;

  /**
   * Kept so unbind can remove the click listener after the activity's field has been nulled.
   */
  private View view2131297295;

  @UiThread
  public VisitCustomerActiveAnalysisActivity_ViewBinding(
      VisitCustomerActiveAnalysisActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VisitCustomerActiveAnalysisActivity_ViewBinding(
      final VisitCustomerActiveAnalysisActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'back'");
    target.backUp = view;
    view2131297295 = view;
    // The debouncing listener keeps a quick double tap from calling back twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", SwipyListView.class);
    target.navbar_right_more = Utils.findRequiredView(source, R.id.navbar_right_more, "field 'navbar_right_more'");
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swip_refreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitCustomerActiveAnalysisActivity target = this.target;
    // Clearing target first makes any later unbind call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;
    target.navbar_right_more = null;
    target.swipyrefreshlayout = null;

    view2131297295.setOnClickListener(null);
    view2131297295 = null;
  }
}
