/*
 * Binds swipyrefreshlayout on the target activity from its view tree, and clears that field again
 * in unbind.
 */
package com.calnoren.saas.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;

public class ConsumerSaleamountActivity_ViewBinding implements Unbinder {
  private ConsumerSaleamountActivity target;

  @UiThread
  public ConsumerSaleamountActivity_ViewBinding(ConsumerSaleamountActivity target) {
    // Uses the window's decor view as the root to search from.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConsumerSaleamountActivity_ViewBinding(ConsumerSaleamountActivity target, View source) {
    this.target = target;

    // Fails with an exception if the id is missing or is not a SwipyRefreshLayout.
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swip_refreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConsumerSaleamountActivity target = this.target;
    // A second unbind throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipyrefreshlayout = null;
  }
}
