/*
 * ButterKnife binder for CostAgreementActivity. It finds each required view under the given root
 * and stores it in the matching activity field. It also wires debounced clicks on the scan icon to
 * scanCodeBar() and on the add-goods button to addGoods(). unbind nulls the fields and detaches
 * both listeners, and it throws if called a second time.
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

public class CostAgreementActivity_ViewBinding implements Unbinder {
  private CostAgreementActivity target;

  private View scanCodeBarView;

  private View addGoodsView;

  @UiThread
  public CostAgreementActivity_ViewBinding(CostAgreementActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CostAgreementActivity_ViewBinding(final CostAgreementActivity target, View source) {
    this.target = target;

    View view;
    target.backUp = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp'");
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.goodsSearch = Utils.findRequiredViewAsType(source, R.id.et_goods_search, "field 'goodsSearch'", EditText.class);
    // Looked up untyped first, so the same view can be cast into the ImageView field and also
    // carry the click listener.
    view = Utils.findRequiredView(source, R.id.scan_code_bar, "field 'scanCodeBar' and method 'scanCodeBar'");
    // castView throws if the view found is not an ImageView.
    target.scanCodeBar = Utils.castView(view, R.id.scan_code_bar, "field 'scanCodeBar'", ImageView.class);
    scanCodeBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanCodeBar();
      }
    });
    target.rlBottom = Utils.findRequiredView(source, R.id.rl_bottom, "field 'rlBottom'");
    target.imgState = Utils.findRequiredViewAsType(source, R.id.id_img_state, "field 'imgState'", ImageView.class);
    target.llTotal = Utils.findRequiredViewAsType(source, R.id.ll_total, "field 'llTotal'", LinearLayout.class);
    target.tvReject = Utils.findRequiredViewAsType(source, R.id.tv_reject, "field 'tvReject'", TextView.class);
    // Only the click handler is bound here and no activity field receives this button, so its view
    // is kept just to detach the listener in unbind.
    view = Utils.findRequiredView(source, R.id.b_add_goods, "method 'addGoods'");
    addGoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addGoods();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CostAgreementActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;
    target.goodsSearch = null;
    target.scanCodeBar = null;
    target.rlBottom = null;
    target.imgState = null;
    target.llTotal = null;
    target.tvReject = null;

    // Detaching the listeners drops the anonymous classes' references to the activity.
    scanCodeBarView.setOnClickListener(null);
    scanCodeBarView = null;
    addGoodsView.setOnClickListener(null);
    addGoodsView = null;
  }
}
