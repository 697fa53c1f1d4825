/*
 * Binds three views of the DeliverAndSignActivity layout into the activity's fields and clears
 * them again. Each lookup goes through Butterknife's findRequiredViewAsType, which throws an
 * exception naming the field if the id is absent or the view has another type. unbind nulls the
 * fields and may run only once per binding.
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

public class DeliverAndSignActivity_ViewBinding implements Unbinder {
  private DeliverAndSignActivity target;

  @UiThread
  public DeliverAndSignActivity_ViewBinding(DeliverAndSignActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeliverAndSignActivity_ViewBinding(DeliverAndSignActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.navbarRightMore = Utils.findRequiredViewAsType(source, R.id.navbar_right_more, "field 'navbarRightMore'", ImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeliverAndSignActivity target = this.target;
    // A second unbind finds target null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.navbarRightMore = null;
    target.tabLayout = null;
  }
}
