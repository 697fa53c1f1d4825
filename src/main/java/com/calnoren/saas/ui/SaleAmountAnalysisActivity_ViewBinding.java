/*
 * Binds SaleAmountAnalysisActivity's backUp and listView fields by id and sends debounced
 * back-button clicks to back(). unbind clears the target reference first, then both fields and the
 * button's listener, so calling it twice throws IllegalStateException.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class SaleAmountAnalysisActivity_ViewBinding implements Unbinder {
  private SaleAmountAnalysisActivity target;

  private View backUpButtonView;

  @UiThread
  public SaleAmountAnalysisActivity_ViewBinding(SaleAmountAnalysisActivity target) {
    // Searching from the decor view covers the whole window's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SaleAmountAnalysisActivity_ViewBinding(final SaleAmountAnalysisActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent, so the layout must contain both the back button
    // and the list.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'back'");
    target.backUp = view;
    backUpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SaleAmountAnalysisActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;

    backUpButtonView.setOnClickListener(null);
    backUpButtonView = null;
  }
}
