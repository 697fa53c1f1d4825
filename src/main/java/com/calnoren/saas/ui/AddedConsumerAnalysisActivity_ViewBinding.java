/*
 * Binds the activity's back button and list view by id into its fields, and routes back-button
 * clicks to back() through a debouncing listener. unbind clears those fields and the click
 * listener, so a second unbind throws.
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

public class AddedConsumerAnalysisActivity_ViewBinding implements Unbinder {
  private AddedConsumerAnalysisActivity target;

  private View viewBackBtn;

  @UiThread
  public AddedConsumerAnalysisActivity_ViewBinding(AddedConsumerAnalysisActivity target) {
    // Searches under the window's decor view; a required view that is missing makes the lookup
    // throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddedConsumerAnalysisActivity_ViewBinding(final AddedConsumerAnalysisActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'back'");
    target.backUp = view;
    // Kept so that unbind can detach the click listener.
    viewBackBtn = view;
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
    AddedConsumerAnalysisActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;

    viewBackBtn.setOnClickListener(null);
    viewBackBtn = null;
  }
}
