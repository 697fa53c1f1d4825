/*
 * Binds BillSummaryActivity's title, filter, menu, tab and pager views by resource id. It wires
 * three click handlers through Butter Knife's DebouncingOnClickListener, which ignores extra
 * clicks that arrive while one is still being handled. The one-argument constructor searches the
 * activity's decor view. Clickable views are kept in fields so that unbind can remove their
 * listeners, and unbind may run only once.
 */
package com.calnoren.saas.billsummary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.calnoren.saas.R;

public class BillSummaryActivity_ViewBinding implements Unbinder {
  private BillSummaryActivity target;

  /**
   * These three fields keep the clickable views only so that unbind can detach their listeners.
   */
  private View view7f090085;

  private View view7f0904cb;

  private View view7f0904c9;

  @UiThread
  public BillSummaryActivity_ViewBinding(BillSummaryActivity target) {
    // This searches the whole window, so it must be called after the activity has set its content
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BillSummaryActivity_ViewBinding(final BillSummaryActivity target, View source) {
    this.target = target;

    View view;
    target.mMainTitleTxt = Utils.findRequiredViewAsType(source, R.id.main_title_txt, "field 'mMainTitleTxt'", TextView.class);
    // If the id is missing, findRequiredView throws. The description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.right_filter_img, "field 'mFilterTxt' and method 'onFilterBtnClick'");
    // castView throws if the view found is not a TextView.
    target.mFilterTxt = Utils.castView(view, R.id.right_filter_img, "field 'mFilterTxt'", TextView.class);
    view7f0904c9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_menu_img, "field 'mMoreMenuImg' and method 'onRightMenuClick'");
    target.mMoreMenuImg = Utils.castView(view, R.id.right_menu_img, "field 'mMoreMenuImg'", ImageView.class);
    view7f0904cb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightMenuClick();
      }
    });
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    // The back button gets only a click handler and is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onBackBtnClick'");
    view7f090085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BillSummaryActivity target = this.target;
    // A second call throws because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainTitleTxt = null;
    target.mFilterTxt = null;
    target.mMoreMenuImg = null;
    target.mTabLayout = null;
    target.mViewPager = null;

    // Removing the listeners drops their references to the target activity.
    view7f0904c9.setOnClickListener(null);
    view7f0904c9 = null;
    view7f0904cb.setOnClickListener(null);
    view7f0904cb = null;
    view7f090085.setOnClickListener(null);
    view7f090085 = null;
  }
}
