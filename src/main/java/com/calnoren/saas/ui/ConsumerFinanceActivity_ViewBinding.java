/*
 * Connects ConsumerFinanceActivity's view fields to the layout and wires its click handlers: the
 * back button calls goBack, and both the search text and the search icon call onSearch. Each
 * lookup is required, so a missing view or a view of the wrong type fails while binding. unbind
 * nulls every bound field, detaches the three click listeners, and fails if called a second time.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.calnoren.saas.R;
import com.calnoren.saas.view.SwipyListView;

public class ConsumerFinanceActivity_ViewBinding implements Unbinder {
  private ConsumerFinanceActivity target;

  private View backUpView;
  private View tvSearchView;
  private View ivSearchView;

  @UiThread
  public ConsumerFinanceActivity_ViewBinding(ConsumerFinanceActivity target) {
    // Uses the activity's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConsumerFinanceActivity_ViewBinding(final ConsumerFinanceActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'goBack'");
    target.backUp = view;
    backUpView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    // The search text and the search icon both open the same search dialog through onSearch.
    view = Utils.findRequiredView(source, R.id.tv_customer, "field 'tvSearch' and method 'onSearch'");
    target.tvSearch = Utils.castView(view, R.id.tv_customer, "field 'tvSearch'", TextView.class);
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_searchButton, "field 'ivSearch' and method 'onSearch'");
    target.ivSearch = Utils.castView(view, R.id.iv_searchButton, "field 'ivSearch'", ImageView.class);
    ivSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", SwipyListView.class);
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh_layout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    target.llDebtTotal = Utils.findRequiredViewAsType(source, R.id.ll_debt_total, "field 'llDebtTotal'", LinearLayout.class);
    target.tvDebtTotal = Utils.findRequiredViewAsType(source, R.id.tv_debt_total, "field 'tvDebtTotal'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConsumerFinanceActivity target = this.target;
    // A null target means the bindings were already released, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.tvSearch = null;
    target.ivSearch = null;
    target.listView = null;
    target.smartRefreshLayout = null;
    target.llDebtTotal = null;
    target.tvDebtTotal = null;

    // Listeners are removed so the views no longer hold callbacks into the activity.
    backUpView.setOnClickListener(null);
    backUpView = null;
    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
    ivSearchView.setOnClickListener(null);
    ivSearchView = null;
  }
}
