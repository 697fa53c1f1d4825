/*
 * Connects RfmAlarmDetailActivity's backUp and listView fields to the views with those ids, and
 * routes back-button clicks through a DebouncingOnClickListener to backup(). unbind nulls both
 * fields and detaches the click listener. It works only once: the target reference is cleared
 * first, so a second call throws.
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

public class RfmAlarmDetailActivity_ViewBinding implements Unbinder {
  private RfmAlarmDetailActivity target;

  private View backUpButtonView;

  @UiThread
  public RfmAlarmDetailActivity_ViewBinding(RfmAlarmDetailActivity target) {
    // The decor view is used as the search root, so any view in the window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RfmAlarmDetailActivity_ViewBinding(final RfmAlarmDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backup'");
    target.backUp = view;
    // Kept separately so unbind can still detach the listener after the target's field is nulled.
    backUpButtonView = view;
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
    RfmAlarmDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;

    backUpButtonView.setOnClickListener(null);
    backUpButtonView = null;
  }
}
