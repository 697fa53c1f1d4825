/*
 * Binds WarningAlertDetailActivity's back button and list view by id and sends debounced
 * back-button clicks to backup(); unbind clears both fields and the listener.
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

public class WarningAlertDetailActivity_ViewBinding implements Unbinder {
  private WarningAlertDetailActivity target;

  private View backUpView;

  @UiThread
  public WarningAlertDetailActivity_ViewBinding(WarningAlertDetailActivity target) {
    // Looks views up in the window's decor view, so it works only after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WarningAlertDetailActivity_ViewBinding(final WarningAlertDetailActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backup'");
    target.backUp = view;
    backUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backup();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WarningAlertDetailActivity target = this.target;
    // Bindings can be cleared once; a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;

    backUpView.setOnClickListener(null);
    backUpView = null;
  }
}
