/*
 * Binds the SyncDataActivity layout. bind stores the back button and the four count labels on the
 * activity, then wires debounced listeners so that the back button calls backUp and the sync row
 * calls syncData. The returned InnerUnbinder keeps both clickable views so that unbind can detach
 * their listeners and null the fields, and it refuses a second call.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.calnoren.saas.R;

public class SyncDataActivity$$ViewBinder<T extends SyncDataActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before the lookups so each clickable view can be recorded as it is
    // found; the sync row is kept only here.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backUp'");
    target.backUp = view;
    unbinder.backUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backUp();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_text1, "field 'text1'");
    // findRequiredView throws when the id is absent, and castView throws when the view is not a
    // TextView; both put this description in the error message.
    target.text1 = (TextView) finder.castView(view, R.id.tv_text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.tv_text2, "field 'text2'");
    target.text2 = (TextView) finder.castView(view, R.id.tv_text2, "field 'text2'");
    view = finder.findRequiredView(source, R.id.tv_text3, "field 'text3'");
    target.text3 = (TextView) finder.castView(view, R.id.tv_text3, "field 'text3'");
    view = finder.findRequiredView(source, R.id.tv_text4, "field 'text4'");
    target.text4 = (TextView) finder.castView(view, R.id.tv_text4, "field 'text4'");
    view = finder.findRequiredView(source, R.id.ll_sync_data, "method 'syncData'");
    unbinder.syncDataView = view;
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

  protected static class InnerUnbinder<T extends SyncDataActivity> implements Unbinder {
    private T target;

    View backUpView;

    View syncDataView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {

      // target is nulled after the first unbind, so a repeat call fails here instead of touching
      // fields that are already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      backUpView.setOnClickListener(null);
      target.backUp = null;
      target.text1 = null;
      target.text2 = null;
      target.text3 = null;
      target.text4 = null;
      syncDataView.setOnClickListener(null);
    }
  }
}
