/*
 * Binds SaleBillActivity's widget fields to views found under a root view and routes clicks on
 * five views to activity methods through the Unbinder contract. The constructor looks up every
 * view once, storing most in the activity's fields; clickable views are also kept here so that
 * unbind can remove their listeners. unbind must be called exactly once, after which the
 * activity's bound fields are null and the listeners are gone.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class SaleBillActivity_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can clear the activity's fields; set to null by unbind, which is how a
   * second unbind call is detected.
   */
  private SaleBillActivity target;

  /**
   * Each view* field keeps a view that received a click listener, so unbind can remove the
   * listener without going back through the activity's fields.
   */
  private View viewScanCodeBar;

  private View viewTryVoiceImg;

  private View viewSpeechBtn;

  /**
   * For add goods and the right navbar button this is the only reference kept, because the
   * activity has no field for either view.
   */
  private View viewAddGoods;

  private View viewNavbarRightBtn;

  @UiThread
  public SaleBillActivity_ViewBinding(SaleBillActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SaleBillActivity_ViewBinding(final SaleBillActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description only feeds the error message Utils raises when no view with this id
    // exists in the source tree.
    target.backUp = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp'");
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.goodsSearch = Utils.findRequiredViewAsType(source, R.id.et_goods_search, "field 'goodsSearch'", EditText.class);
    // Views that are both a field and a click target are looked up once as a plain View, then cast
    // to ImageView; the cast fails if the layout element has another type.
    view = Utils.findRequiredView(source, R.id.scan_code_bar, "field 'scanCodeBar' and method 'scanCodeBar'");
    target.scanCodeBar = Utils.castView(view, R.id.scan_code_bar, "field 'scanCodeBar'", ImageView.class);
    viewScanCodeBar = view;
    // DebouncingOnClickListener suppresses rapid repeated taps, so scanCodeBar is not run several
    // times by a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.scanCodeBar();
      }
    });
    target.xianjin = Utils.findRequiredViewAsType(source, R.id.tv_xianjin, "field 'xianjin'", TextView.class);
    target.xianjinTv = Utils.findRequiredViewAsType(source, R.id.xianjing_tv, "field 'xianjinTv'", TextView.class);
    target.tvPay2Lable = Utils.findRequiredViewAsType(source, R.id.tv_pay2_lable, "field 'tvPay2Lable'", TextView.class);
    target.tvPay2Num = Utils.findRequiredViewAsType(source, R.id.tv_pay2_num, "field 'tvPay2Num'", TextView.class);
    target.labelCoupon = Utils.findRequiredViewAsType(source, R.id.label_coupon, "field 'labelCoupon'", TextView.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.labelRedEnvelope = Utils.findRequiredViewAsType(source, R.id.label_red_envelope, "field 'labelRedEnvelope'", TextView.class);
    target.tvRedEnvelope = Utils.findRequiredViewAsType(source, R.id.tv_red_envelope, "field 'tvRedEnvelope'", TextView.class);
    target.qk = Utils.findRequiredViewAsType(source, R.id.tv_qk, "field 'qk'", TextView.class);
    target.qkTv = Utils.findRequiredViewAsType(source, R.id.qk_tv, "field 'qkTv'", TextView.class);
    target.yh = Utils.findRequiredViewAsType(source, R.id.tv_yh, "field 'yh'", TextView.class);
    target.yhTv = Utils.findRequiredViewAsType(source, R.id.yh_tv, "field 'yhTv'", TextView.class);
    target.heji = Utils.findRequiredViewAsType(source, R.id.tv_heji, "field 'heji'", TextView.class);
    target.hh = Utils.findRequiredViewAsType(source, R.id.tv_hh, "field 'hh'", TextView.class);
    target.hhTv = Utils.findRequiredViewAsType(source, R.id.hh_tv, "field 'hhTv'", TextView.class);
    target.rlBottom = Utils.findRequiredView(source, R.id.rl_bottom, "field 'rlBottom'");
    // try_voice_img and speech_btn both lead to openSpeech, so either view starts the same action.
    view = Utils.findRequiredView(source, R.id.try_voice_img, "field 'mTryImg' and method 'openSpeech'");
    target.mTryImg = Utils.castView(view, R.id.try_voice_img, "field 'mTryImg'", ImageView.class);
    viewTryVoiceImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openSpeech();
      }
    });
    target.imgState = Utils.findRequiredViewAsType(source, R.id.id_img_state, "field 'imgState'", ImageView.class);
    target.navbar_left_btn = Utils.findRequiredViewAsType(source, R.id.navbar_left_btn, "field 'navbar_left_btn'", TextView.class);
    target.llTotal = Utils.findRequiredViewAsType(source, R.id.ll_total, "field 'llTotal'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.speech_btn, "field 'speech_btn' and method 'openSpeech'");
    target.speech_btn = Utils.castView(view, R.id.speech_btn, "field 'speech_btn'", ImageView.class);
    viewSpeechBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openSpeech();
      }
    });
    // b_add_goods gets only a listener and no activity field.
    view = Utils.findRequiredView(source, R.id.b_add_goods, "method 'addGoods'");
    viewAddGoods = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addGoods();
      }
    });
    view = Utils.findRequiredView(source, R.id.navbar_right_btn, "method 'submit'");
    viewNavbarRightBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SaleBillActivity target = this.target;
    // A second unbind call fails loudly instead of running again on null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;
    target.goodsSearch = null;
    target.scanCodeBar = null;
    target.xianjin = null;
    target.xianjinTv = null;
    target.tvPay2Lable = null;
    target.tvPay2Num = null;
    target.labelCoupon = null;
    target.tvCoupon = null;
    target.labelRedEnvelope = null;
    target.tvRedEnvelope = null;
    target.qk = null;
    target.qkTv = null;
    target.yh = null;
    target.yhTv = null;
    target.heji = null;
    target.hh = null;
    target.hhTv = null;
    target.rlBottom = null;
    target.mTryImg = null;
    target.imgState = null;
    target.navbar_left_btn = null;
    target.llTotal = null;
    target.speech_btn = null;

    // Removing the listeners drops the anonymous classes that reference target, so the views no
    // longer keep the activity reachable.
    viewScanCodeBar.setOnClickListener(null);
    viewScanCodeBar = null;
    viewTryVoiceImg.setOnClickListener(null);
    viewTryVoiceImg = null;
    viewSpeechBtn.setOnClickListener(null);
    viewSpeechBtn = null;
    viewAddGoods.setOnClickListener(null);
    viewAddGoods = null;
    viewNavbarRightBtn.setOnClickListener(null);
    viewNavbarRightBtn = null;
  }
}
