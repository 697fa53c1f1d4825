/*
 * Binds the ShowDataListActivity layout to the activity: bind looks up each required view by id,
 * stores the back button and the three check-mark images on the activity's fields, and attaches
 * debounced click listeners that forward to goBack or clickItem. The returned InnerUnbinder keeps
 * the clickable views so that unbind can later detach their listeners and null the activity's
 * fields, and it refuses to run twice.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.calnoren.saas.R;

public class ShowDataListActivity$$ViewBinder<T extends ShowDataListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each clickable view can be recorded on it as it is found;
    // the three row layouts are held only there, never on the activity.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If the id is missing from the layout, findRequiredView throws with this description in its
    // message, so removing one of these ids makes binding fail at once.
    view = finder.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'goBack'");
    target.backUp = view;
    unbinder.backUpView = view;
    // The debouncing listener drops a second tap that arrives while an earlier one is still
    // pending, so a fast double tap does not call goBack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_amount_selected, "field 'ivAmountSelected'");
    target.ivAmountSelected = (ImageView) finder.castView(view, R.id.iv_amount_selected, "field 'ivAmountSelected'");
    view = finder.findRequiredView(source, R.id.iv_visitcount_selected, "field 'ivVisitCountSelected'");
    target.ivVisitCountSelected = (ImageView) finder.castView(view, R.id.iv_visitcount_selected, "field 'ivVisitCountSelected'");
    view = finder.findRequiredView(source, R.id.iv_consumerscount_selected, "field 'ivConsumersCountSelected'");
    target.ivConsumersCountSelected = (ImageView) finder.castView(view, R.id.iv_consumerscount_selected, "field 'ivConsumersCountSelected'");
    view = finder.findRequiredView(source, R.id.rl_amount, "method 'clickItem'");
    unbinder.rlAmountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Each of the three rows passes the clicked view itself, so clickItem can tell them apart
        // by id.
        target.clickItem(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_visitcount, "method 'clickItem'");
    unbinder.rlVisitCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickItem(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_consumercount, "method 'clickItem'");
    unbinder.rlConsumerCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickItem(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ShowDataListActivity> implements Unbinder {
    private T target;

    View backUpView;

    View rlAmountView;

    View rlVisitCountView;

    View rlConsumerCountView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {

      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // The listeners are removed through the views kept in this object, because the activity
      // holds no reference to the row views.
      backUpView.setOnClickListener(null);
      target.backUp = null;
      target.ivAmountSelected = null;
      target.ivVisitCountSelected = null;
      target.ivConsumersCountSelected = null;
      rlAmountView.setOnClickListener(null);
      rlVisitCountView.setOnClickListener(null);
      rlConsumerCountView.setOnClickListener(null);
    }
  }
}
