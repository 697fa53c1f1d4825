/*
 * Binds the notification-records screen's views to the activity's fields and routes back-button
 * clicks to goBack through a debouncing listener. bind looks up each required view, casts it where
 * the field type needs it, and returns an unbinder holding the back-button view. That unbinder
 * later detaches the click listener and nulls the same three fields, and it may be used only once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;

public class NotificationRecordsActivity$$ViewBinder<T extends com.calnoren.saas.ui.NotificationRecordsActivity> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, T target, Object source) {
        // Created first so the back-button view can be recorded in it while binding proceeds.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'goBack'");
        target.backUp = view;
        // Kept so unbind can remove the click listener set just below.
        unbinder.backUpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.goBack();
          }
        });
        view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = finder.castView(view, R.id.listView, "field 'listView'");
        view = finder.findRequiredView(source, R.id.swipyrefreshlayout, "field 'swipyrefreshlayout'");
        target.swipyrefreshlayout = finder.castView(view, R.id.swipyrefreshlayout, "field 'swipyrefreshlayout'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
      return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends com.calnoren.saas.ui.NotificationRecordsActivity> implements Unbinder {
      private T target;

      View backUpView;

      protected InnerUnbinder(T target) {
        this.target = target;
      }

      @Override public final void unbind() {
        // A second unbind throws instead of silently repeating, because target is nulled after the
        // first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        unbind(target);
        target = null;
      }

      protected void unbind(T target) {
        backUpView.setOnClickListener(null);
        target.backUp = null;
        target.listView = null;
        target.swipyrefreshlayout = null;
      }
    }
}
