/*
 * Connects AddGoodsNewActivity's layout to its fields: the goods list, the submit view, and the
 * header layout with its name, guide price, unit factor, stock and history text views. Clicks on
 * submit go to onClick and clicks on the close image go to closeSelf, both through debounced
 * listeners. unbind clears every field and listener and may run only once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class AddGoodsNewActivity_ViewBinding implements Unbinder {
  private AddGoodsNewActivity target;

  private View view7f090083;

  /**
   * The close image view is kept so unbind can detach its listener.
   */
  private View view7f090106;

  @UiThread
  public AddGoodsNewActivity_ViewBinding(AddGoodsNewActivity target) {
    // Uses the activity's decor view as the root, so the layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddGoodsNewActivity_ViewBinding(final AddGoodsNewActivity target, View source) {
    this.target = target;

    View view;
    target.mGoodsRecyclerView = Utils.findRequiredViewAsType(source, R.id.lv_add_goods, "field 'mGoodsRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.b_submit, "field 'b_submit' and method 'onClick'");
    target.b_submit = Utils.castView(view, R.id.b_submit, "field 'b_submit'", TextView.class);
    view7f090083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // findRequiredViewAsType requires each of these views to be present in the layout and of the
    // stated type.
    target.mAdsorbHeaderLayout = Utils.findRequiredViewAsType(source, R.id.layout_adsorb_header, "field 'mAdsorbHeaderLayout'", RelativeLayout.class);
    target.mGoodsNameTv = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'mGoodsNameTv'", TextView.class);
    target.mGuidePriceTv = Utils.findRequiredViewAsType(source, R.id.top_guide_price_txt, "field 'mGuidePriceTv'", TextView.class);
    target.mUnitFactorTv = Utils.findRequiredViewAsType(source, R.id.tv_unifactorLable, "field 'mUnitFactorTv'", TextView.class);
    target.mStockNumTv = Utils.findRequiredViewAsType(source, R.id.tv_stock_num, "field 'mStockNumTv'", TextView.class);
    target.mCheckHistoryTv = Utils.findRequiredViewAsType(source, R.id.tv_history_record, "field 'mCheckHistoryTv'", TextView.class);
    // The close image only gets a click listener; no activity field is set for it.
    view = Utils.findRequiredView(source, R.id.close_img, "method 'closeSelf'");
    view7f090106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeSelf();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddGoodsNewActivity target = this.target;
    // Throws on a second call, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGoodsRecyclerView = null;
    target.b_submit = null;
    target.mAdsorbHeaderLayout = null;
    target.mGoodsNameTv = null;
    target.mGuidePriceTv = null;
    target.mUnitFactorTv = null;
    target.mStockNumTv = null;
    target.mCheckHistoryTv = null;

    view7f090083.setOnClickListener(null);
    view7f090083 = null;
    view7f090106.setOnClickListener(null);
    view7f090106 = null;
  }
}
