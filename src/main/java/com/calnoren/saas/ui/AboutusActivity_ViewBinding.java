/*
 * Connects AboutusActivity to its layout: the constructor looks up each required view, stores it
 * in the matching activity field, and installs a listener on click targets that calls the matching
 * activity method. The one-argument constructor searches the activity's window decor view, so the
 * content view must already be set. Views with listeners are also kept here so unbind can detach
 * them, and unbind clears the activity's fields and those listeners and may run only once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class AboutusActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a non-null value marks the binding as live.
   */
  private AboutusActivity target;

  /**
   * These references exist only so unbind can detach the click listeners.
   */
  private View navbarBackBtnView;
  private View clearCacheView;
  private View uploadExcepView;
  private View lvCompLogoView;
  private View newVersionView;
  private View serviceItemsView;
  private View privateItemsView;
  private View salePhoneView;
  private View helpView;

  @UiThread
  public AboutusActivity_ViewBinding(AboutusActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutusActivity_ViewBinding(final AboutusActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source; the quoted text names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backUp'");
    target.backUp = view;
    navbarBackBtnView = view;
    // DebouncingOnClickListener filters out a repeat click that arrives right after the previous
    // one, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backUp();
      }
    });
    // findRequiredViewAsType also casts to the given class and fails when the view has another
    // type.
    target.tvNewVersion = Utils.findRequiredViewAsType(source, R.id.tv_new_version, "field 'tvNewVersion'", TextView.class);
    target.ivNew = Utils.findRequiredViewAsType(source, R.id.iv_new, "field 'ivNew'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_clear_cache, "field 'clearChche' and method 'clearCacheClick'");
    target.clearChche = view;
    clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCacheClick();
      }
    });
    // Views with no handler are only assigned, so unbind clears the field and keeps no extra
    // reference.
    target.clearChcheLine = Utils.findRequiredView(source, R.id.ll_clear_cache_line, "field 'clearChcheLine'");
    target.ll_syncdata_line = Utils.findRequiredView(source, R.id.ll_syncdata_line, "field 'll_syncdata_line'");
    view = Utils.findRequiredView(source, R.id.ll_uploadexcepdata, "field 'll_uploadexcepdata' and method 'uploadExcepClick'");
    target.ll_uploadexcepdata = view;
    uploadExcepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadExcepClick();
      }
    });
    target.ll_close_opencv = Utils.findRequiredView(source, R.id.ll_close_opencv, "field 'll_close_opencv'");
    target.sw_open_cv = Utils.findRequiredViewAsType(source, R.id.sw_open_cv, "field 'sw_open_cv'", Switch.class);
    target.mPatchVersionLayout = Utils.findRequiredViewAsType(source, R.id.ll_patch_version, "field 'mPatchVersionLayout'", LinearLayout.class);
    target.mPatchVersionTxt = Utils.findRequiredViewAsType(source, R.id.tv_patch_version, "field 'mPatchVersionTxt'", TextView.class);
    target.ll_patch_update = Utils.findRequiredView(source, R.id.ll_patch_update, "field 'll_patch_update'");
    // The logo and the rows after it have handlers but no activity field; the stored reference is
    // the only handle unbind has on them.
    view = Utils.findRequiredView(source, R.id.lv_comp_logo, "method 'compLogo'");
    lvCompLogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.compLogo();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_new_version, "method 'getNewVersion'");
    newVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getNewVersion();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_service_items, "method 'getServiceItems'");
    serviceItemsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getServiceItems();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_private_items, "method 'getPrivateItems'");
    privateItemsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getPrivateItems();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sale_phone, "method 'callSalePhone'");
    salePhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callSalePhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_help, "method 'heip'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.heip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutusActivity target = this.target;
    if (target == null) {
      // A second unbind call ends here.
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields are reset, so any later unbind hits the exception above.
    this.target = null;

    target.backUp = null;
    target.tvNewVersion = null;
    target.ivNew = null;
    target.clearChche = null;
    target.clearChcheLine = null;
    target.ll_syncdata_line = null;
    target.ll_uploadexcepdata = null;
    target.ll_close_opencv = null;
    target.sw_open_cv = null;
    target.mPatchVersionLayout = null;
    target.mPatchVersionTxt = null;
    target.ll_patch_update = null;

    // Each listener captures the activity, so detaching them releases it from these views.
    navbarBackBtnView.setOnClickListener(null);
    navbarBackBtnView = null;
    clearCacheView.setOnClickListener(null);
    clearCacheView = null;
    uploadExcepView.setOnClickListener(null);
    uploadExcepView = null;
    lvCompLogoView.setOnClickListener(null);
    lvCompLogoView = null;
    newVersionView.setOnClickListener(null);
    newVersionView = null;
    serviceItemsView.setOnClickListener(null);
    serviceItemsView = null;
    privateItemsView.setOnClickListener(null);
    privateItemsView = null;
    salePhoneView.setOnClickListener(null);
    salePhoneView = null;
    helpView.setOnClickListener(null);
    helpView = null;
  }
}
