/*
 * Binds the back button and the list view of SelectAllItemsActivity from a root view, and routes
 * back-button clicks to backUp(). unbind clears these references. The one-argument constructor
 * uses the window's decor view as the root.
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

public class SelectAllItemsActivity_ViewBinding implements Unbinder {
  private SelectAllItemsActivity target;

  private View backUpView;

  @UiThread
  public SelectAllItemsActivity_ViewBinding(SelectAllItemsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectAllItemsActivity_ViewBinding(final SelectAllItemsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the message names the backUp field and
    // method.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backUp'");
    target.backUp = view;
    backUpView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap finishes the activity
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backUp();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectAllItemsActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;

    // Removing the listener stops the view from holding a reference to the activity through the
    // click handler.
    backUpView.setOnClickListener(null);
    backUpView = null;
  }
}
