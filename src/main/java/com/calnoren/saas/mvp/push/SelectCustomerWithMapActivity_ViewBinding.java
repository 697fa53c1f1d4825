/*
 * Connects SelectCustomerWithMapActivity's views to its fields and its click handlers, finding
 * each view by id under the given root view. Each view that has a handler gets a
 * DebouncingOnClickListener that forwards to a single activity method. That view is also kept in
 * its own field so unbind can remove the listener later. unbind clears all seventeen activity
 * fields set here and removes the ten listeners, and it may run only once.
 */
package com.calnoren.saas.mvp.push;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class SelectCustomerWithMapActivity_ViewBinding implements Unbinder {
  private SelectCustomerWithMapActivity target;

  /**
   * Views that carry click listeners, kept only so that unbind can detach them.
   */
  private View navbarBackBtnView;
  private View showMapView;
  private View consumerListTextView;
  private View toBeBillTxtView;
  private View settingImgView;
  private View chooseConsumerView;
  private View chooseAreaView;
  private View chooseRouteView;
  private View closeBtnView;
  private View helpBtnView;

  @UiThread
  public SelectCustomerWithMapActivity_ViewBinding(SelectCustomerWithMapActivity target) {
    // Uses the window's decor view as the root, so ids anywhere in the activity's layout are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectCustomerWithMapActivity_ViewBinding(final SelectCustomerWithMapActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, naming both the field and the handler in the
    // message; castView then checks that the view is a TextView.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backBtn' and method 'onBackClick'");
    target.backBtn = Utils.castView(view, R.id.navbar_back_btn, "field 'backBtn'", TextView.class);
    navbarBackBtnView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // calls onBackClick once; the anonymous class captures the final target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // Views without a handler are found and cast in a single call and are not stored here, because
    // there is no listener to remove.
    target.mTitleContaintLayout = Utils.findRequiredViewAsType(source, R.id.title_containt, "field 'mTitleContaintLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.show_map, "field 'mShowMap' and method 'onShowMapClick'");
    target.mShowMap = Utils.castView(view, R.id.show_map, "field 'mShowMap'", TextView.class);
    showMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMapClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.consumer_list_text, "field 'mConsumerListTitle' and method 'onConsumerListClick'");
    target.mConsumerListTitle = Utils.castView(view, R.id.consumer_list_text, "field 'mConsumerListTitle'", TextView.class);
    consumerListTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConsumerListClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.to_be_bill_txt, "field 'mToBillBtn' and method 'onToBillClick'");
    target.mToBillBtn = Utils.castView(view, R.id.to_be_bill_txt, "field 'mToBillBtn'", TextView.class);
    toBeBillTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToBillClick();
      }
    });
    // Display-only text views, bound without listeners.
    target.mAllStoresTxt = Utils.findRequiredViewAsType(source, R.id.all_stores, "field 'mAllStoresTxt'", TextView.class);
    target.mALLAmountTxt = Utils.findRequiredViewAsType(source, R.id.all_amount, "field 'mALLAmountTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.setting_img, "field 'mSettingImg' and method 'onSettingClick'");
    target.mSettingImg = Utils.castView(view, R.id.setting_img, "field 'mSettingImg'", ImageView.class);
    settingImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_consumer, "field 'mChooseConsumer' and method 'onChooseConsumerClick'");
    target.mChooseConsumer = Utils.castView(view, R.id.choose_consumer, "field 'mChooseConsumer'", TextView.class);
    chooseConsumerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseConsumerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_area, "field 'mChooseArea' and method 'onChooseAreaClick'");
    target.mChooseArea = Utils.castView(view, R.id.choose_area, "field 'mChooseArea'", TextView.class);
    chooseAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseAreaClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_route, "field 'mChooseRoute' and method 'onChooseRouteClick'");
    target.mChooseRoute = Utils.castView(view, R.id.choose_route, "field 'mChooseRoute'", TextView.class);
    chooseRouteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseRouteClick();
      }
    });
    target.mNoAddressLayout = Utils.findRequiredViewAsType(source, R.id.no_address_layout, "field 'mNoAddressLayout'", LinearLayout.class);
    target.mNumOfNoAddressTxt = Utils.findRequiredViewAsType(source, R.id.num_no_address_txt, "field 'mNumOfNoAddressTxt'", TextView.class);
    // A click on the close button is routed to onNoAddressLayoutClick.
    view = Utils.findRequiredView(source, R.id.closeBtn, "field 'mCloseBtn' and method 'onNoAddressLayoutClick'");
    target.mCloseBtn = Utils.castView(view, R.id.closeBtn, "field 'mCloseBtn'", ImageView.class);
    closeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoAddressLayoutClick();
      }
    });
    // Kept as a plain View with no cast, so any view type with this id is accepted.
    target.mTopSettingLayout = Utils.findRequiredView(source, R.id.top_setting_layout, "field 'mTopSettingLayout'");
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'mFrameLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.help_btn, "field 'mHelpBtn' and method 'onHelpBtnClick'");
    target.mHelpBtn = Utils.castView(view, R.id.help_btn, "field 'mHelpBtn'", TextView.class);
    helpBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCustomerWithMapActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated call hits the guard above.
    this.target = null;

    target.backBtn = null;
    target.mTitleContaintLayout = null;
    target.mShowMap = null;
    target.mConsumerListTitle = null;
    target.mToBillBtn = null;
    target.mAllStoresTxt = null;
    target.mALLAmountTxt = null;
    target.mSettingImg = null;
    target.mChooseConsumer = null;
    target.mChooseArea = null;
    target.mChooseRoute = null;
    target.mNoAddressLayout = null;
    target.mNumOfNoAddressTxt = null;
    target.mCloseBtn = null;
    target.mTopSettingLayout = null;
    target.mFrameLayout = null;
    target.mHelpBtn = null;

    // Removing the listeners drops each anonymous class's reference to the activity, so the views
    // can no longer call into it after unbind.
    navbarBackBtnView.setOnClickListener(null);
    navbarBackBtnView = null;
    showMapView.setOnClickListener(null);
    showMapView = null;
    consumerListTextView.setOnClickListener(null);
    consumerListTextView = null;
    toBeBillTxtView.setOnClickListener(null);
    toBeBillTxtView = null;
    settingImgView.setOnClickListener(null);
    settingImgView = null;
    chooseConsumerView.setOnClickListener(null);
    chooseConsumerView = null;
    chooseAreaView.setOnClickListener(null);
    chooseAreaView = null;
    chooseRouteView.setOnClickListener(null);
    chooseRouteView = null;
    closeBtnView.setOnClickListener(null);
    closeBtnView = null;
    helpBtnView.setOnClickListener(null);
    helpBtnView = null;
  }
}
