/*
 * Fills the four @BindView fields of HistoryBillActivity with views looked up by ID, and clears
 * them again on unbind. Each lookup is required, so a missing or wrongly typed view fails at bind
 * time.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.calnoren.saas.R;

public class HistoryBillActivity_ViewBinding implements Unbinder {
  private HistoryBillActivity target;

  @UiThread
  public HistoryBillActivity_ViewBinding(HistoryBillActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryBillActivity_ViewBinding(HistoryBillActivity target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.navbarRightMore = Utils.findRequiredViewAsType(source, R.id.navbar_right_more, "field 'navbarRightMore'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.navbarRightBtn = Utils.findRequiredViewAsType(source, R.id.navbar_right_btn, "field 'navbarRightBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryBillActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.navbarRightMore = null;
    target.viewPager = null;
    target.navbarRightBtn = null;
  }
}
