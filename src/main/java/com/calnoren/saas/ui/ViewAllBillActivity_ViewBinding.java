/*
 * Assigns ViewAllBillActivity's back view, tab layout, right-side image and view pager from its
 * layout, without attaching any listeners. The lookup root is the window's decor view or a given
 * view, and a missing or wrongly typed view throws. unbind nulls the same four fields and may run
 * only once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.calnoren.saas.R;

public class ViewAllBillActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind to mark the binding as released.
   */
  private ViewAllBillActivity target;

  @UiThread
  public ViewAllBillActivity_ViewBinding(ViewAllBillActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViewAllBillActivity_ViewBinding(ViewAllBillActivity target, View source) {
    this.target = target;

    // The back view is bound as a plain View with no click handler here.
    target.backUp = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp'");
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.navbarRightMore = Utils.findRequiredViewAsType(source, R.id.navbar_right_more, "field 'navbarRightMore'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewAllBillActivity target = this.target;
    // Calling unbind again throws rather than clearing fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.tabLayout = null;
    target.navbarRightMore = null;
    target.viewPager = null;
  }
}
