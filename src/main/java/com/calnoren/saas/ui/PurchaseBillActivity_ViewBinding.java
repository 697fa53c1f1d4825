/*
 * Binds PurchaseBillActivity's view fields to views found in a given root view: the goods list,
 * the search field, the add and scan controls, a state image, the bottom panel and the payment and
 * total text views. Every lookup is required, so a layout that lacks any of these ids fails at
 * bind time. unbind sets each of these fields back to null.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class PurchaseBillActivity_ViewBinding implements Unbinder {
  private PurchaseBillActivity target;

  @UiThread
  public PurchaseBillActivity_ViewBinding(PurchaseBillActivity target) {
    // The single-argument form looks views up from the activity window's decor view, so it only
    // works after the activity's content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PurchaseBillActivity_ViewBinding(PurchaseBillActivity target, View source) {
    this.target = target;

    // The list uses the id pb_listView, not a plain listView id.
    target.listView = Utils.findRequiredViewAsType(source, R.id.pb_listView, "field 'listView'", ListView.class);
    target.goodsSearch = Utils.findRequiredViewAsType(source, R.id.et_goods_search, "field 'goodsSearch'", EditText.class);
    // This field, scan_code_bar and rl_bottom are assigned as plain View with no type check,
    // unlike the typed lookups around them.
    target.b_add_goods = Utils.findRequiredView(source, R.id.b_add_goods, "field 'b_add_goods'");
    target.scan_code_bar = Utils.findRequiredView(source, R.id.scan_code_bar, "field 'scan_code_bar'");
    target.imgState = Utils.findRequiredViewAsType(source, R.id.id_img_state, "field 'imgState'", ImageView.class);
    target.rl_bottom = Utils.findRequiredView(source, R.id.rl_bottom, "field 'rl_bottom'");
    target.xianjin = Utils.findRequiredViewAsType(source, R.id.tv_xianjin, "field 'xianjin'", TextView.class);
    target.xianjinTv = Utils.findRequiredViewAsType(source, R.id.xianjing_tv, "field 'xianjinTv'", TextView.class);
    target.tvPay2Lable = Utils.findRequiredViewAsType(source, R.id.tv_pay2_lable, "field 'tvPay2Lable'", TextView.class);
    target.tvPay2Num = Utils.findRequiredViewAsType(source, R.id.tv_pay2_num, "field 'tvPay2Num'", TextView.class);
    target.qk = Utils.findRequiredViewAsType(source, R.id.tv_qk, "field 'qk'", TextView.class);
    target.qkTv = Utils.findRequiredViewAsType(source, R.id.qk_tv, "field 'qkTv'", TextView.class);
    target.yh = Utils.findRequiredViewAsType(source, R.id.tv_yh, "field 'yh'", TextView.class);
    target.yhTv = Utils.findRequiredViewAsType(source, R.id.yh_tv, "field 'yhTv'", TextView.class);
    target.heji = Utils.findRequiredViewAsType(source, R.id.tv_heji, "field 'heji'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseBillActivity target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // No click listeners were attached in the constructor, so unbinding only needs to null out the
    // fields.
    target.listView = null;
    target.goodsSearch = null;
    target.b_add_goods = null;
    target.scan_code_bar = null;
    target.imgState = null;
    target.rl_bottom = null;
    target.xianjin = null;
    target.xianjinTv = null;
    target.tvPay2Lable = null;
    target.tvPay2Num = null;
    target.qk = null;
    target.qkTv = null;
    target.yh = null;
    target.yhTv = null;
    target.heji = null;
  }
}
