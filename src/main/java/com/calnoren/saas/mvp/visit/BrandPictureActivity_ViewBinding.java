/*
 * Binds the activity's views by resource id into its fields and routes clicks on the menu, delete,
 * previous, next and back views to the matching handler methods through debouncing listeners.
 * unbind reverses this by clearing the fields and detaching the listeners.
 */
package com.calnoren.saas.mvp.visit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class BrandPictureActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws IllegalStateException.
   */
  private BrandPictureActivity target;

  /**
   * Each view that carries a click listener is kept here so unbind can detach it.
   */
  private View menuTextView;

  private View bottomDeleteTxtView;

  private View preBrandTxtView;

  private View nextBrandTxtView;

  private View backBtnView;

  @UiThread
  public BrandPictureActivity_ViewBinding(BrandPictureActivity target) {
    // Uses the window's decor view as the lookup root, so the layout must already be set on the
    // activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BrandPictureActivity_ViewBinding(final BrandPictureActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given description if the id is missing or the view has
    // another type, so a mismatched layout fails at bind time.
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menu_text, "field 'mMenuTxt' and method 'onMenuClick'");
    target.mMenuTxt = Utils.castView(view, R.id.menu_text, "field 'mMenuTxt'", TextView.class);
    menuTextView = view;
    // Repeated clicks in quick succession are dropped before onMenuClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClick();
      }
    });
    target.mBrandPictureRecyclerView = Utils.findRequiredViewAsType(source, R.id.brand_pic_recycler_view, "field 'mBrandPictureRecyclerView'", RecyclerView.class);
    target.mChooseBrandLayout = Utils.findRequiredViewAsType(source, R.id.choose_brand_layout, "field 'mChooseBrandLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.bottom_delete_txt, "field 'mBottomDeleteTxt' and method 'onBottomDeleteClick'");
    target.mBottomDeleteTxt = Utils.castView(view, R.id.bottom_delete_txt, "field 'mBottomDeleteTxt'", TextView.class);
    bottomDeleteTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.pre_brand_txt, "field 'mPreBrandTxt' and method 'onPreBrandClick'");
    target.mPreBrandTxt = Utils.castView(view, R.id.pre_brand_txt, "field 'mPreBrandTxt'", TextView.class);
    preBrandTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreBrandClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_brand_txt, "field 'mNextBrandTxt' and method 'onNextBrandClick'");
    target.mNextBrandTxt = Utils.castView(view, R.id.next_brand_txt, "field 'mNextBrandTxt'", TextView.class);
    nextBrandTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextBrandClick();
      }
    });
    // The back button is bound only for its click; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onBackBtnClick'");
    backBtnView = view;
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
    BrandPictureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxt = null;
    target.mMenuTxt = null;
    target.mBrandPictureRecyclerView = null;
    target.mChooseBrandLayout = null;
    target.mBottomDeleteTxt = null;
    target.mPreBrandTxt = null;
    target.mNextBrandTxt = null;

    // Listeners are removed so the views no longer hold a reference to the activity.
    menuTextView.setOnClickListener(null);
    menuTextView = null;
    bottomDeleteTxtView.setOnClickListener(null);
    bottomDeleteTxtView = null;
    preBrandTxtView.setOnClickListener(null);
    preBrandTxtView = null;
    nextBrandTxtView.setOnClickListener(null);
    nextBrandTxtView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
  }
}
