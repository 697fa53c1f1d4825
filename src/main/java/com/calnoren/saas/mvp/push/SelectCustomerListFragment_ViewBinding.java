/*
 * Connects SelectCustomerListFragment's recycler view and swipe layout to views found in the
 * inflated layout, and clears them again on unbind. ButterKnife.bind in the fragment builds this
 * object and returns it as the fragment's Unbinder.
 */
package com.calnoren.saas.mvp.push;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;

public class SelectCustomerListFragment_ViewBinding implements Unbinder {
  private SelectCustomerListFragment target;

  @UiThread
  public SelectCustomerListFragment_ViewBinding(SelectCustomerListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and names
    // the field in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.consumer_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'mSwipyRefreshLayout'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCustomerListFragment target = this.target;
    // The target is cleared on the first call, so a second unbind throws here instead of clearing
    // the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipyRefreshLayout = null;
  }
}
