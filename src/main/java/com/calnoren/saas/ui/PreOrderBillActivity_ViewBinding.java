/*
 * Binds PreOrderBillActivity through Butter Knife. The constructor resolves the list, the search
 * box, the payment and total text views and the bottom bar from the layout into the activity's
 * fields. It attaches debounced click listeners that call scanCodeBar, addGoods and submit. The
 * three clickable views are kept in this object's own fields, so unbind can detach their listeners
 * after nulling every bound field. Binding needs the activity's content view to exist, and unbind
 * may run only once.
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

public class PreOrderBillActivity_ViewBinding implements Unbinder {
  private PreOrderBillActivity target;

  /**
   * Kept only so unbind can remove the click listener; the add-goods button has no matching field
   * in the activity.
   */
  private View addGoodsView;

  private View scanCodeBarView;

  /**
   * Holds the navigation bar's right button, which triggers submit.
   */
  private View submitView;

  @UiThread
  public PreOrderBillActivity_ViewBinding(PreOrderBillActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreOrderBillActivity_ViewBinding(final PreOrderBillActivity target, View source) {
    this.target = target;

    target.backUp = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp'");
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.goodsSearch = Utils.findRequiredViewAsType(source, R.id.et_goods_search, "field 'goodsSearch'", EditText.class);
    View view;
    // The scan view is both a typed ImageView field and a click target, so it is looked up once
    // and then cast.
    view = Utils.findRequiredView(source, R.id.scan_code_bar, "field 'scanCodeBar' and method 'scanCodeBar'");
    target.scanCodeBar = Utils.castView(view, R.id.scan_code_bar, "field 'scanCodeBar'", ImageView.class);
    scanCodeBarView = view;
    // Debouncing ignores further clicks until the main thread has handled the first, so a quick
    // double tap starts one scan.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanCodeBar();
      }
    });
    // All of these payment and total views are required: if the layout lacks any of these ids,
    // binding throws rather than leaving a field null.
    target.xianjin = Utils.findRequiredViewAsType(source, R.id.tv_xianjin, "field 'xianjin'", TextView.class);
    target.xianjinTv = Utils.findRequiredViewAsType(source, R.id.xianjing_tv, "field 'xianjinTv'", TextView.class);
    target.tvPay2Lable = Utils.findRequiredViewAsType(source, R.id.tv_pay2_lable, "field 'tvPay2Lable'", TextView.class);
    target.tvPay2Num = Utils.findRequiredViewAsType(source, R.id.tv_pay2_num, "field 'tvPay2Num'", TextView.class);
    target.qk = Utils.findRequiredViewAsType(source, R.id.tv_qk, "field 'qk'", TextView.class);
    target.qkTv = Utils.findRequiredViewAsType(source, R.id.qk_tv, "field 'qkTv'", TextView.class);
    target.yh = Utils.findRequiredViewAsType(source, R.id.tv_yh, "field 'yh'", TextView.class);
    target.yhTv = Utils.findRequiredViewAsType(source, R.id.yh_tv, "field 'yhTv'", TextView.class);
    target.heji = Utils.findRequiredViewAsType(source, R.id.tv_heji, "field 'heji'", TextView.class);
    target.hh = Utils.findRequiredViewAsType(source, R.id.tv_hh, "field 'hh'", TextView.class);
    target.hhTv = Utils.findRequiredViewAsType(source, R.id.hh_tv, "field 'hhTv'", TextView.class);
    target.rlBottom = Utils.findRequiredView(source, R.id.rl_bottom, "field 'rlBottom'");
    target.imgState = Utils.findRequiredViewAsType(source, R.id.id_img_state, "field 'imgState'", ImageView.class);
    target.llTotal = Utils.findRequiredViewAsType(source, R.id.ll_total, "field 'llTotal'", LinearLayout.class);
    // Only a click method is bound for this id, so nothing is assigned to the activity here.
    view = Utils.findRequiredView(source, R.id.b_add_goods, "method 'addGoods'");
    addGoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addGoods();
      }
    });
    // The right button of the navigation bar is wired to submit and is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.navbar_right_btn, "method 'submit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PreOrderBillActivity target = this.target;
    // target is nulled before the views are touched, so a repeated call fails here.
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
    target.qk = null;
    target.qkTv = null;
    target.yh = null;
    target.yhTv = null;
    target.heji = null;
    target.hh = null;
    target.hhTv = null;
    target.rlBottom = null;
    target.imgState = null;
    target.llTotal = null;

    // Each anonymous listener holds the activity until it is removed here.
    scanCodeBarView.setOnClickListener(null);
    scanCodeBarView = null;
    addGoodsView.setOnClickListener(null);
    addGoodsView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
