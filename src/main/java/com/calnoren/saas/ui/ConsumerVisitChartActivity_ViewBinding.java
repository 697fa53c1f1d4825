/*
 * ButterKnife binder for ConsumerVisitChartActivity: it finds the back button and list under the
 * given root, stores them in the activity's fields and routes back-button clicks to back(). unbind
 * clears those references and the listener, and it may run only once.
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

public class ConsumerVisitChartActivity_ViewBinding implements Unbinder {
  private ConsumerVisitChartActivity target;

  private View backButtonView;

  @UiThread
  public ConsumerVisitChartActivity_ViewBinding(ConsumerVisitChartActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConsumerVisitChartActivity_ViewBinding(final ConsumerVisitChartActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'back'");
    target.backUp = view;
    backButtonView = view;
    // Debounced so a rapid double tap does not call back() twice.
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
    ConsumerVisitChartActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
