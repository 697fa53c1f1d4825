/*
 * Connects CatalogGoodsSelectNewFragment to its layout. The constructor looks up the branch
 * layout, goods list, submit button and bottom areas, and assigns them to the fragment's fields.
 * Debounced click listeners on the submit button, both bottom layouts, the back button and the
 * search area all forward to the fragment's onClick(View). unbind then clears those fields and
 * removes each listener, and a second call throws.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;
import com.calnoren.saas.view.SwipyListView;

public class CatalogGoodsSelectNewFragment_ViewBinding implements Unbinder {
  private CatalogGoodsSelectNewFragment target;

  /**
   * Clickable views kept so unbind can remove their listeners; two of them, back and search, exist
   * only here and not as fragment fields.
   */
  private View bSubmitClick;
  private View layoutZengClick;
  private View layoutDinghuoClick;
  private View navBackClick;
  private View layoutSearchClick;
  @UiThread
  public CatalogGoodsSelectNewFragment_ViewBinding(final CatalogGoodsSelectNewFragment target,
      View source) {
    this.target = target;
    // A missing id makes the lookup throw with the quoted description, so the fragment's layout
    // must contain every id bound in this constructor.
    target.ll_branch = Utils.findRequiredViewAsType(source, R.id.ll_branch, "field 'll_branch'", LinearLayout.class);
    target.lv_goods = Utils.findRequiredViewAsType(source, R.id.lv_goods, "field 'lv_goods'", SwipyListView.class);
    View view = Utils.findRequiredView(source, R.id.b_submit, "field 'b_submit' and method 'onClick'");
    target.b_submit = Utils.castView(view, R.id.b_submit, "field 'b_submit'", TextView.class);
    bSubmitClick = view;
    // The debouncing listener drops clicks that follow one another too quickly, so repeated taps
    // do not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener passes the clicked view to the same onClick, which must use that view's
        // id to decide what to do.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_zeng, "field 'layout_zeng' and method 'onClick'");
    target.layout_zeng = view;
    layoutZengClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_dinghuo, "field 'layout_dinghuo' and method 'onClick'");
    target.layout_dinghuo = view;
    layoutDinghuoClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Found without a type cast and given no click listener, so the fragment only gets the plain
    // View.
    target.rl_bottom = Utils.findRequiredView(source, R.id.rl_bottom, "field 'rl_bottom'");
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "method 'onClick'");
    navBackClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    layoutSearchClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CatalogGoodsSelectNewFragment target = this.target;
    // target is nulled before any release, so a repeated unbind is caught here instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_branch = null;
    target.lv_goods = null;
    target.b_submit = null;
    target.layout_zeng = null;
    target.layout_dinghuo = null;
    target.rl_bottom = null;

    // Removing the listeners drops their references to the fragment once its fields have been
    // cleared.
    bSubmitClick.setOnClickListener(null);
    bSubmitClick = null;
    layoutZengClick.setOnClickListener(null);
    layoutZengClick = null;
    layoutDinghuoClick.setOnClickListener(null);
    layoutDinghuoClick = null;
    navBackClick.setOnClickListener(null);
    navBackClick = null;
    layoutSearchClick.setOnClickListener(null);
    layoutSearchClick = null;
  }
}
