/*
 * Looks up the back button, list and refresh layout of a VisitRankingAnalysisActivity under a root
 * view and stores them in the activity's fields. It also routes back-button taps to the activity's
 * back method. The one-argument constructor binds against the window's decor view, so the content
 * view must be set first. unbind clears the fields and the listener, and it throws if called
 * twice.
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

public class VisitRankingAnalysisActivity_ViewBinding implements Unbinder {
  private VisitRankingAnalysisActivity target;

  /**
   * Kept so unbind can detach the back button's listener after the activity's field is cleared.
   */
  private View view2131297295;

  @UiThread
  public VisitRankingAnalysisActivity_ViewBinding(VisitRankingAnalysisActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VisitRankingAnalysisActivity_ViewBinding(
      final VisitRankingAnalysisActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'back'");
    target.backUp = view;
    view2131297295 = view;
    // The debouncing listener keeps a quick double tap from running back twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", SwipyListView.class);
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swip_refreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitRankingAnalysisActivity target = this.target;
    // target is nulled before the fields, so a repeated unbind stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;
    target.swipyrefreshlayout = null;

    view2131297295.setOnClickListener(null);
    view2131297295 = null;
  }
}
