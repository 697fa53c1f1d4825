/*
 * Connects SetBigConsumerActivity's list, back button and add button to its fields. It also
 * attaches three debounced click listeners that call onBackClick, onAddConsumerClick and
 * onKeepConsumerClick. Each view with a listener is kept in its own field so that unbind can
 * detach it. unbind clears the three activity fields and the three listeners, and a second call
 * throws IllegalStateException.
 */
package com.calnoren.saas.mvp.push;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;
import com.calnoren.saas.view.SlideRecyclerView;

public class SetBigConsumerActivity_ViewBinding implements Unbinder {
  private SetBigConsumerActivity target;

  private View navbarBackBtnView;
  private View addConsumerView;
  private View keepBigConsumerView;

  @UiThread
  public SetBigConsumerActivity_ViewBinding(SetBigConsumerActivity target) {
    // Uses the decor view as the root, so any id in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetBigConsumerActivity_ViewBinding(final SetBigConsumerActivity target, View source) {
    this.target = target;

    View view;
    // Throws if big_consumer_list is missing or is not a SlideRecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.big_consumer_list, "field 'mRecyclerView'", SlideRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'mBackView' and method 'onBackClick'");
    target.mBackView = Utils.castView(view, R.id.navbar_back_btn, "field 'mBackView'", TextView.class);
    navbarBackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_consumer, "field 'mAddConsumer' and method 'onAddConsumerClick'");
    target.mAddConsumer = Utils.castView(view, R.id.add_consumer, "field 'mAddConsumer'", TextView.class);
    addConsumerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddConsumerClick();
      }
    });
    // The keep button is bound only for its click; no activity field holds it, so the message
    // names just the method.
    view = Utils.findRequiredView(source, R.id.keepBigConsumer, "method 'onKeepConsumerClick'");
    keepBigConsumerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeepConsumerClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetBigConsumerActivity target = this.target;
    // The target is cleared on the first call, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBackView = null;
    target.mAddConsumer = null;

    // Removing the listeners releases each anonymous class's captured reference to the activity.
    navbarBackBtnView.setOnClickListener(null);
    navbarBackBtnView = null;
    addConsumerView.setOnClickListener(null);
    addConsumerView = null;
    keepBigConsumerView.setOnClickListener(null);
    keepBigConsumerView = null;
  }
}
