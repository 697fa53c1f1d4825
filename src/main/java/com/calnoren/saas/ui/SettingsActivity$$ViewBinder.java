/*
 * Binds SettingsActivity's annotated views and click handlers. bind finds each required view in
 * the source and stores it in the target's field. For handlers it attaches a
 * DebouncingOnClickListener that calls the target's method. InnerUnbinder keeps the views that got
 * listeners, so unbind can detach them and clear the target's fields, and it can be unbound only
 * once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.calnoren.saas.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the field and method for the error Butterknife reports when the
    // view is missing from the layout.
    view = finder.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backUp'");
    target.backUp = view;
    ((InnerUnbinder) unbinder).backUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backUp();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_bluetooth_address, "field 'bluetoothAddress'");
    // castView checks that the found view is a TextView and reuses the same description for its
    // error.
    target.bluetoothAddress = finder.castView(view, R.id.tv_bluetooth_address, "field 'bluetoothAddress'");
    view = finder.findRequiredView(source, R.id.ll_clear_cache, "field 'clearChche' and method 'clearCacheClick'");
    target.clearChche = view;
    ((InnerUnbinder) unbinder).clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCacheClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_clear_cache_line, "field 'clearChcheLine'");
    target.clearChcheLine = view;
    // This view gets only a click handler; no field of the target stores it.
    view = finder.findRequiredView(source, R.id.ll_bluetoolth_settings, "method 'bluetoolthSettings'");
    ((InnerUnbinder) unbinder).bluetoothSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bluetoolthSettings();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_sync_data, "method 'syncData'");
    ((InnerUnbinder) unbinder).syncDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.syncData();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.calnoren.saas.ui.SettingsActivity> implements Unbinder {
    private T target;

    View backUpView;

    View clearCacheView;

    View bluetoothSettingsView;

    View syncDataView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null after the first unbind, so a second call fails here instead of
      // touching the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are removed from the kept views so that they no longer call into the activity.
     */
    protected void unbind(T target) {
      backUpView.setOnClickListener(null);
      target.backUp = null;
      target.bluetoothAddress = null;
      clearCacheView.setOnClickListener(null);
      target.clearChche = null;
      target.clearChcheLine = null;
      bluetoothSettingsView.setOnClickListener(null);
      syncDataView.setOnClickListener(null);
    }
  }
}
