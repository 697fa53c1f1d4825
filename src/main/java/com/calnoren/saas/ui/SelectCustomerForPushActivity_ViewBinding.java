/*
 * Connects the activity's fields and click handlers to its views, and undoes that on unbind. The
 * one-argument constructor searches under the window's decor view, and each required lookup throws
 * if its id is missing. The back button, area row and route row get debouncing listeners that call
 * onBackPressed, selectArea and selectRoute.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class SelectCustomerForPushActivity_ViewBinding implements Unbinder {
  private SelectCustomerForPushActivity target;

  /**
   * The three clicked views are kept so unbind can detach their listeners.
   */
  private View view2131297295;

  private View view2131297153;

  private View view2131297139;

  @UiThread
  public SelectCustomerForPushActivity_ViewBinding(SelectCustomerForPushActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectCustomerForPushActivity_ViewBinding(final SelectCustomerForPushActivity target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the backUp field and the back-press click.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'onBackPressed'");
    target.backUp = view;
    view2131297295 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.et_seach_sj, "field 'searchText'", EditText.class);
    target.tvSelectArea = Utils.findRequiredViewAsType(source, R.id.tv_selectarea, "field 'tvSelectArea'", TextView.class);
    target.tv_sele_route = Utils.findRequiredViewAsType(source, R.id.tv_sele_route, "field 'tv_sele_route'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_selectarea, "method 'selectArea'");
    view2131297153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectArea();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sele_route, "method 'selectRoute'");
    view2131297139 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectRoute();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCustomerForPushActivity target = this.target;
    // A second unbind throws; target is nulled at once so that check works. The fields are then
    // nulled and the listeners removed, so the views no longer refer back to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;
    target.searchText = null;
    target.tvSelectArea = null;
    target.tv_sele_route = null;

    view2131297295.setOnClickListener(null);
    view2131297295 = null;
    view2131297153.setOnClickListener(null);
    view2131297153 = null;
    view2131297139.setOnClickListener(null);
    view2131297139 = null;
  }
}
