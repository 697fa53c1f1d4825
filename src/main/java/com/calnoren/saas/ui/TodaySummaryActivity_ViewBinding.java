/*
 * Binds the views of the today-summary screen to the fields of a TodaySummaryActivity and routes
 * their clicks to the activity. The constructor looks up each view by resource id under a root
 * view and stores the typed references on the activity. It also wraps fourteen clickable views in
 * DebouncingOnClickListener, and every one of them forwards to the single target.onClick, which
 * has to tell them apart by view id. Those fourteen views are kept in this object so that unbind
 * can remove their listeners. unbind clears the activity's fields and this object's view
 * references, and may be called only once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class TodaySummaryActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the bindings; it is set to null by unbind, and that null is how a second
   * unbind call is detected.
   */
  private TodaySummaryActivity target;

  /**
   * This and the following View fields hold each view that got a click listener, so unbind can
   * detach the listener without looking the view up again.
   */
  private View tvDateTypeSelectView;

  private View btnSubmitView;

  private View llSQAmountView;

  private View llReadyCollectAmountView;

  private View llPreoderGoodsView;

  private View llCostPayView;

  private View llSaleGoodsView;

  private View llReturnGoodsView;

  private View llGivenGoodsView;

  private View layPrintView;

  private View layHistoryRecoderView;

  private View llSeleSalemanView;

  private View navbarBackBtnView;

  private View layoutReturnSaleCollectView;

  @UiThread
  public TodaySummaryActivity_ViewBinding(TodaySummaryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TodaySummaryActivity_ViewBinding(final TodaySummaryActivity target, View source) {
    this.target = target;

    View view;
    // This view is both a target field and a click source: it is looked up once, cast to TextView
    // for the field, and then kept for listener cleanup.
    view = Utils.findRequiredView(source, R.id.tv_date_type_select, "field 'tv_date_type_select' and method 'onClick'");
    target.tv_date_type_select = Utils.castView(view, R.id.tv_date_type_select, "field 'tv_date_type_select'", TextView.class);
    tvDateTypeSelectView = view;
    // The debouncing wrapper suppresses rapid repeat clicks before forwarding, and all bound views
    // share the one target.onClick handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_all_delivery_amount = Utils.findRequiredViewAsType(source, R.id.tv_all_delivery_amount, "field 'tv_all_delivery_amount'", TextView.class);
    target.tv_customer = Utils.findRequiredViewAsType(source, R.id.tv_customer, "field 'tv_customer'", TextView.class);
    // Stored as a plain View with no cast, so the layout may use any view type for this id.
    target.layout_btm_submit = Utils.findRequiredView(source, R.id.layout_btm_submit, "field 'layout_btm_submit'");
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'onClick'");
    target.btn_submit = Utils.castView(view, R.id.btn_submit, "field 'btn_submit'", TextView.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_sale_deal = Utils.findRequiredViewAsType(source, R.id.tv_sale_deal, "field 'tv_sale_deal'", TextView.class);
    target.tv_sale_undeal = Utils.findRequiredViewAsType(source, R.id.tv_sale_undeal, "field 'tv_sale_undeal'", TextView.class);
    target.tv_return_deal = Utils.findRequiredViewAsType(source, R.id.tv_return_deal, "field 'tv_return_deal'", TextView.class);
    target.tv_return_undeal = Utils.findRequiredViewAsType(source, R.id.tv_return_undeal, "field 'tv_return_undeal'", TextView.class);
    target.tv_debt_deal = Utils.findRequiredViewAsType(source, R.id.tv_debt_deal, "field 'tv_debt_deal'", TextView.class);
    target.tv_debt_undeal = Utils.findRequiredViewAsType(source, R.id.tv_debt_undeal, "field 'tv_debt_undeal'", TextView.class);
    target.tv_paidform_deal = Utils.findRequiredViewAsType(source, R.id.tv_paidform_deal, "field 'tv_paidform_deal'", TextView.class);
    target.tv_paidform_undeal = Utils.findRequiredViewAsType(source, R.id.tv_paidform_undeal, "field 'tv_paidform_undeal'", TextView.class);
    target.tv_orderpay_deal = Utils.findRequiredViewAsType(source, R.id.tv_orderpay_deal, "field 'tv_orderpay_deal'", TextView.class);
    target.tv_orderpay_undeal = Utils.findRequiredViewAsType(source, R.id.tv_orderpay_undeal, "field 'tv_orderpay_undeal'", TextView.class);
    target.tv_expend_deal = Utils.findRequiredViewAsType(source, R.id.tv_expend_deal, "field 'tv_expend_deal'", TextView.class);
    target.tv_expend_undeal = Utils.findRequiredViewAsType(source, R.id.tv_expend_undeal, "field 'tv_expend_undeal'", TextView.class);
    target.tv_total_deal = Utils.findRequiredViewAsType(source, R.id.tv_total_deal, "field 'tv_total_deal'", TextView.class);
    target.tv_total_undeal = Utils.findRequiredViewAsType(source, R.id.tv_total_undeal, "field 'tv_total_undeal'", TextView.class);
    // This view and the ones that follow have no field on the activity; they exist only as click
    // sources, so the lookup description mentions just the method.
    view = Utils.findRequiredView(source, R.id.llSQAmount, "method 'onClick'");
    llSQAmountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llReadyCollectAmount, "method 'onClick'");
    llReadyCollectAmountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_PreoderGoods, "method 'onClick'");
    llPreoderGoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llCostPay, "method 'onClick'");
    llCostPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llSaleGoods, "method 'onClick'");
    llSaleGoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llReturnGoods, "method 'onClick'");
    llReturnGoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llGivenGoods, "method 'onClick'");
    llGivenGoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_print, "method 'onClick'");
    layPrintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_history_recoder, "method 'onClick'");
    layHistoryRecoderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sele_saleman, "method 'onClick'");
    llSeleSalemanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The navigation back button is routed through the same onClick, so the activity's handler
    // must also cover R.id.navbar_back_btn.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "method 'onClick'");
    navbarBackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_Return_SaleCollect, "method 'onClick'");
    layoutReturnSaleCollectView = view;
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
    TodaySummaryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields lets the views be released even while the activity object
    // itself is still referenced.
    target.tv_date_type_select = null;
    target.tv_all_delivery_amount = null;
    target.tv_customer = null;
    target.layout_btm_submit = null;
    target.btn_submit = null;
    target.tv_sale_deal = null;
    target.tv_sale_undeal = null;
    target.tv_return_deal = null;
    target.tv_return_undeal = null;
    target.tv_debt_deal = null;
    target.tv_debt_undeal = null;
    target.tv_paidform_deal = null;
    target.tv_paidform_undeal = null;
    target.tv_orderpay_deal = null;
    target.tv_orderpay_undeal = null;
    target.tv_expend_deal = null;
    target.tv_expend_undeal = null;
    target.tv_total_deal = null;
    target.tv_total_undeal = null;

    // The listeners are removed because each anonymous listener holds the final target, so a view
    // outliving the binding would otherwise keep the activity reachable; the view reference is
    // nulled only after its listener is cleared.
    tvDateTypeSelectView.setOnClickListener(null);
    tvDateTypeSelectView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    llSQAmountView.setOnClickListener(null);
    llSQAmountView = null;
    llReadyCollectAmountView.setOnClickListener(null);
    llReadyCollectAmountView = null;
    llPreoderGoodsView.setOnClickListener(null);
    llPreoderGoodsView = null;
    llCostPayView.setOnClickListener(null);
    llCostPayView = null;
    llSaleGoodsView.setOnClickListener(null);
    llSaleGoodsView = null;
    llReturnGoodsView.setOnClickListener(null);
    llReturnGoodsView = null;
    llGivenGoodsView.setOnClickListener(null);
    llGivenGoodsView = null;
    layPrintView.setOnClickListener(null);
    layPrintView = null;
    layHistoryRecoderView.setOnClickListener(null);
    layHistoryRecoderView = null;
    llSeleSalemanView.setOnClickListener(null);
    llSeleSalemanView = null;
    navbarBackBtnView.setOnClickListener(null);
    navbarBackBtnView = null;
    layoutReturnSaleCollectView.setOnClickListener(null);
    layoutReturnSaleCollectView = null;
  }
}
