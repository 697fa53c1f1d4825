/*
 * Binds three views of PushBillSummaryActivity by id onto its fields, and unbind clears them. The
 * one-argument constructor uses the window's decor view as the search root. The required lookups
 * fail if a view is missing or has the wrong type. unbind works once, and a second call throws.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.calnoren.saas.R;

public class PushBillSummaryActivity_ViewBinding implements Unbinder {
  private PushBillSummaryActivity target;

  @UiThread
  public PushBillSummaryActivity_ViewBinding(PushBillSummaryActivity target) {
    // Searches the whole window, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PushBillSummaryActivity_ViewBinding(PushBillSummaryActivity target, View source) {
    this.target = target;

    // The field navbarRightMore is filled from the view with id navbar_right_filter.
    target.navbarRightMore = Utils.findRequiredViewAsType(source, R.id.navbar_right_filter, "field 'navbarRightMore'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PushBillSummaryActivity target = this.target;
    // The target is nulled before the fields are cleared, so a repeated unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navbarRightMore = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
