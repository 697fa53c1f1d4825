/*
 * Connects ReportSettingActivity's navbar back button to both its backUp field and its back
 * method, and fills the listView field. unbind clears both fields and the listener and throws if
 * run twice.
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

public class ReportSettingActivity_ViewBinding implements Unbinder {
  private ReportSettingActivity target;

  private View viewBack;

  @UiThread
  public ReportSettingActivity_ViewBinding(ReportSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportSettingActivity_ViewBinding(final ReportSettingActivity target, View source) {
    this.target = target;

    View view;
    // A single lookup feeds both the field and the click binding, so the same view object ends up
    // in target.backUp and viewBack.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'back'");
    target.backUp = view;
    viewBack = view;
    // The debouncing listener ignores taps in quick succession, so back runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // A layout without a listView id of type ListView fails here with a message naming the field.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
