/*
 * Binds an activity's views and click handlers to its fields and methods, then undoes those
 * bindings on request. The constructor looks up each required view by resource id, stores it in
 * the activity's field, and attaches debounced click listeners that call the activity's
 * scanCodeBar() and addGoods() methods. The two clickable views are also kept in this object's own
 * fields so that unbind() can detach their listeners later. Call unbind() once per binding, after
 * which every bound field on the activity is null.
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

public class PushBillDetailActivity_ViewBinding implements Unbinder {
  private PushBillDetailActivity target;

  /**
   * Kept only so unbind() can remove this view's click listener; the activity field for it is
   * cleared separately.
   */
  private View scanCodeBarView;

  private View addGoodsView;

  @UiThread
  public PushBillDetailActivity_ViewBinding(PushBillDetailActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set or the required-view lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PushBillDetailActivity_ViewBinding(final PushBillDetailActivity target, View source) {
    this.target = target;

    target.backUp = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp'");
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.goodsSearch = Utils.findRequiredViewAsType(source, R.id.et_goods_search, "field 'goodsSearch'", EditText.class);
    // A single lookup serves both the field and the click handler, and the description string
    // names both so a missing view reports both uses.
    View view = Utils.findRequiredView(source, R.id.scan_code_bar, "field 'scanCodeBar' and method 'scanCodeBar'");
    target.scanCodeBar = Utils.castView(view, R.id.scan_code_bar, "field 'scanCodeBar'", ImageView.class);
    scanCodeBarView = view;
    // The debouncing listener drops rapid repeat taps, so scanCodeBar() is not run twice for one
    // quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.scanCodeBar();
      }
    });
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
    target.navbar_left_btn = Utils.findRequiredViewAsType(source, R.id.navbar_left_btn, "field 'navbar_left_btn'", TextView.class);
    // This view gets only a click handler and no activity field, which is why it is cleared only
    // through addGoodsView in unbind().
    view = Utils.findRequiredView(source, R.id.b_add_goods, "method 'addGoods'");
    addGoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addGoods();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PushBillDetailActivity target = this.target;
    // Clearing target before the fields is what makes a second unbind() call fail here instead of
    // nulling fields twice.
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
    target.navbar_left_btn = null;

    // Removing the listeners drops their reference to the activity, so the views no longer keep it
    // reachable after unbinding.
    scanCodeBarView.setOnClickListener(null);
    scanCodeBarView = null;
    addGoodsView.setOnClickListener(null);
    addGoodsView = null;
  }
}
