/*
 * Binds the back button, the no-data text and the list view of SelectAgreementActivity from a root
 * view, and routes back-button clicks to backup(). unbind clears these references. The
 * one-argument constructor uses the window's decor view as the root.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class SelectAgreementActivity_ViewBinding implements Unbinder {
  private SelectAgreementActivity target;

  private View backUpView;

  @UiThread
  public SelectAgreementActivity_ViewBinding(SelectAgreementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectAgreementActivity_ViewBinding(final SelectAgreementActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing. The description text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backup'");
    target.backUp = view;
    backUpView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls backup() only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backup();
      }
    });
    target.mNoDataText = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'mNoDataText'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectAgreementActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.mNoDataText = null;
    target.listView = null;

    // Removing the listener stops the view from holding a reference to the activity through the
    // click handler.
    backUpView.setOnClickListener(null);
    backUpView = null;
  }
}
