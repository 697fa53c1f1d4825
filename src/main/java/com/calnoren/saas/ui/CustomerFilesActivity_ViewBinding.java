/*
 * Connects a CustomerFilesActivity to its layout. The constructor looks up each required view
 * under the source view and stores it in the activity's fields. It attaches listeners that forward
 * clicks, and one focus change, to activity methods. Views that carry a listener are also kept in
 * this object's own fields, so unbind can detach those listeners later. The one-argument
 * constructor searches the window's decor view, so the activity's content must already be set or
 * the lookups fail. unbind clears everything once; a second call throws.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;

public class CustomerFilesActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity, held until unbind; null afterwards marks the bindings as cleared.
   */
  private CustomerFilesActivity target;

  /**
   * This field and the five below hold the views that received a listener, so unbind can remove
   * it; the view behind tvCustomer holds a focus listener, the others click listeners.
   */
  private View view7f090381;

  private View view7f090387;

  private View view7f09068b;

  private View view7f0904b0;

  private View view7f090380;

  private View view7f09028d;

  @UiThread
  public CustomerFilesActivity_ViewBinding(CustomerFilesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomerFilesActivity_ViewBinding(final CustomerFilesActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an exception quoting this description if the id is missing from the source, so a
    // layout without the view fails here rather than later.
    view = Utils.findRequiredView(source, R.id.ll_selectarea, "field 'selectArea' and method 'selectArea'");
    target.selectArea = view;
    view7f090381 = view;
    // Debounced, so a quick double tap reaches the activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectArea();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_selecttime, "field 'selectTime' and method 'selectTime'");
    target.selectTime = view;
    view7f090387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectTime();
      }
    });
    target.tv_total_count = Utils.findRequiredViewAsType(source, R.id.tv_total_count, "field 'tv_total_count'", TextView.class);
    target.tvSelectArea = Utils.findRequiredViewAsType(source, R.id.tv_selectarea, "field 'tvSelectArea'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_customer, "field 'tvCustomer' and method 'onSearch'");
    // castView also checks the type, so the field gets an EditText, not a plain View.
    target.tvCustomer = Utils.castView(view, R.id.tv_customer, "field 'tvCustomer'", EditText.class);
    view7f09068b = view;
    // onSearch runs on every focus change, gaining or losing alike, since p1 is not read.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onSearch();
      }
    });
    target.tvSelectTime = Utils.findRequiredViewAsType(source, R.id.tv_selecttime, "field 'tvSelectTime'", TextView.class);
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.refresh_gps, "field 'refreshBtn' and method 'refreshGps'");
    target.refreshBtn = Utils.castView(view, R.id.refresh_gps, "field 'refreshBtn'", ImageButton.class);
    view7f0904b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshGps();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_worker, "field 'selectWorker' and method 'selectWorker'");
    target.selectWorker = Utils.castView(view, R.id.ll_select_worker, "field 'selectWorker'", LinearLayout.class);
    view7f090380 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectWorker();
      }
    });
    target.mWorkerTxt = Utils.findRequiredViewAsType(source, R.id.tv_select_worker, "field 'mWorkerTxt'", TextView.class);
    target.mSelectCustomer = Utils.findRequiredViewAsType(source, R.id.ll_sele_coustom, "field 'mSelectCustomer'", LinearLayout.class);
    // Bound only for its click, so this view is held here but never stored in the activity.
    view = Utils.findRequiredView(source, R.id.iv_searchButton, "method 'onSearch'");
    view7f09028d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerFilesActivity target = this.target;
    // The target is read and nulled first, so a repeated call fails at the check above instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references so the views can be released after unbind.
    target.selectArea = null;
    target.selectTime = null;
    target.tv_total_count = null;
    target.tvSelectArea = null;
    target.tvCustomer = null;
    target.tvSelectTime = null;
    target.swipyrefreshlayout = null;
    target.refreshBtn = null;
    target.selectWorker = null;
    target.mWorkerTxt = null;
    target.mSelectCustomer = null;

    // Each listener captures target, so leaving one on its view would keep the activity reachable
    // through that view.
    view7f090381.setOnClickListener(null);
    view7f090381 = null;
    view7f090387.setOnClickListener(null);
    view7f090387 = null;
    // This view got a focus listener, not a click listener, so it is cleared the same way.
    view7f09068b.setOnFocusChangeListener(null);
    view7f09068b = null;
    view7f0904b0.setOnClickListener(null);
    view7f0904b0 = null;
    view7f090380.setOnClickListener(null);
    view7f090380 = null;
    view7f09028d.setOnClickListener(null);
    view7f09028d = null;
  }
}
