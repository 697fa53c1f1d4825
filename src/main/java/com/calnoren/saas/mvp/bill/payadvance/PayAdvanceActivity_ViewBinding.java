/*
 * Connects the views of a pay-advance screen to fields of PayAdvanceActivity and sends clicks on
 * six of those views to its handler methods, using ButterKnife's Utils lookups. The constructor
 * finds each view under a root view by resource id and checks its type before storing it on the
 * target. For each clickable view it keeps the view in a private field and installs a
 * DebouncingOnClickListener that forwards the click to the target. unbind undoes this by clearing
 * every target field, removing the six listeners and dropping the stored views, and it can succeed
 * only once per binding.
 */
package com.calnoren.saas.mvp.bill.payadvance;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class PayAdvanceActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, and that is how a second unbind call is detected.
   */
  private PayAdvanceActivity target;

  /**
   * This and the five fields below hold the clicked views only so that unbind can detach the
   * listeners it installed.
   */
  private View navbarBackBtnView;

  private View navbarRightBtnView;

  private View payWayMoreView;

  private View selectCustomerView;

  private View selectPreAmountView;

  private View navbarRightMoreView;

  @UiThread
  public PayAdvanceActivity_ViewBinding(PayAdvanceActivity target) {
    // Uses the window's decor view as the root, so every lookup searches the whole window and the
    // activity's content must already be in place.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayAdvanceActivity_ViewBinding(final PayAdvanceActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only to build the error message when the view is missing or
    // of the wrong type.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'mBackBtn' and method 'onBackClick'");
    target.mBackBtn = Utils.castView(view, R.id.navbar_back_btn, "field 'mBackBtn'", TextView.class);
    navbarBackBtnView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, so a double tap reaches onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.navbar_right_btn, "field 'mRightBtn' and method 'onRightBtnClick'");
    target.mRightBtn = Utils.castView(view, R.id.navbar_right_btn, "field 'mRightBtn'", TextView.class);
    navbarRightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the back button, this handler takes no view argument.
        target.onRightBtnClick();
      }
    });
    // These views only fill fields and get no listener, so no private reference is kept for
    // unbind.
    target.mBillNo = Utils.findRequiredViewAsType(source, R.id.tv_bill_no, "field 'mBillNo'", TextView.class);
    target.mCreateBillTime = Utils.findRequiredViewAsType(source, R.id.tv_create_bill_time, "field 'mCreateBillTime'", TextView.class);
    target.seCustomer = Utils.findRequiredViewAsType(source, R.id.seCustomer, "field 'seCustomer'", TextView.class);
    target.prepayAccountName = Utils.findRequiredViewAsType(source, R.id.sp_prepareAmountName, "field 'prepayAccountName'", TextView.class);
    target.amountCollected = Utils.findRequiredViewAsType(source, R.id.et_amountCollected, "field 'amountCollected'", EditText.class);
    target.remark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'remark'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_pay_way_more, "field 'tvPayWayMore' and method 'onMorePayMethodClick'");
    target.tvPayWayMore = Utils.castView(view, R.id.tv_pay_way_more, "field 'tvPayWayMore'", TextView.class);
    payWayMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMorePayMethodClick(p0);
      }
    });
    target.llPayDiscount = Utils.findRequiredViewAsType(source, R.id.ll_pay_discount, "field 'llPayDiscount'", LinearLayout.class);
    target.etPayDiscount = Utils.findRequiredViewAsType(source, R.id.et_pay_discount, "field 'etPayDiscount'", EditText.class);
    target.llPayDebt = Utils.findRequiredViewAsType(source, R.id.ll_pay_debt, "field 'llPayDebt'", LinearLayout.class);
    target.etPayDebt = Utils.findRequiredViewAsType(source, R.id.et_pay_debt, "field 'etPayDebt'", EditText.class);
    target.llPayAccountCash = Utils.findRequiredViewAsType(source, R.id.ll_pay_account_cash, "field 'llPayAccountCash'", LinearLayout.class);
    target.tvPayAccountCashName = Utils.findRequiredViewAsType(source, R.id.tv_pay_cash_name, "field 'tvPayAccountCashName'", TextView.class);
    target.etPayCash = Utils.findRequiredViewAsType(source, R.id.et_pay_cash, "field 'etPayCash'", EditText.class);
    target.llPayAccountBank = Utils.findRequiredViewAsType(source, R.id.ll_pay_account_bank, "field 'llPayAccountBank'", LinearLayout.class);
    target.tvPayAccountBankName = Utils.findRequiredViewAsType(source, R.id.tv_pay_account_bank_name, "field 'tvPayAccountBankName'", TextView.class);
    target.etPayAccountBank = Utils.findRequiredViewAsType(source, R.id.et_pay_account_bank, "field 'etPayAccountBank'", EditText.class);
    target.llPayAccountOther = Utils.findRequiredViewAsType(source, R.id.ll_pay_account_other, "field 'llPayAccountOther'", LinearLayout.class);
    target.tvPayAccountOtherName = Utils.findRequiredViewAsType(source, R.id.tv_pay_account_other_name, "field 'tvPayAccountOtherName'", TextView.class);
    target.etPayAccountOther = Utils.findRequiredViewAsType(source, R.id.et_pay_account_other, "field 'etPayAccountOther'", EditText.class);
    target.sign = Utils.findRequiredViewAsType(source, R.id.id_img_sign, "field 'sign'", ImageView.class);
    // These views are not stored on the activity and exist here only for their click handlers.
    view = Utils.findRequiredView(source, R.id.ll_selectcustomer, "method 'onSelectCustomerClick'");
    selectCustomerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCustomerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_selectpreamount, "method 'onSelectPreAmountClick'");
    selectPreAmountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectPreAmountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navbar_right_more, "method 'onMoreBtnClick'");
    navbarRightMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreBtnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads into a local variable so the fields can be cleared after this.target is set to null.
    PayAdvanceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call hit the IllegalStateException above.
    this.target = null;

    target.mBackBtn = null;
    target.mRightBtn = null;
    target.mBillNo = null;
    target.mCreateBillTime = null;
    target.seCustomer = null;
    target.prepayAccountName = null;
    target.amountCollected = null;
    target.remark = null;
    target.tvPayWayMore = null;
    target.llPayDiscount = null;
    target.etPayDiscount = null;
    target.llPayDebt = null;
    target.etPayDebt = null;
    target.llPayAccountCash = null;
    target.tvPayAccountCashName = null;
    target.etPayCash = null;
    target.llPayAccountBank = null;
    target.tvPayAccountBankName = null;
    target.etPayAccountBank = null;
    target.llPayAccountOther = null;
    target.tvPayAccountOtherName = null;
    target.etPayAccountOther = null;
    target.sign = null;

    // Each listener is an anonymous class that captures the activity, so removing it stops these
    // views from keeping the activity reachable.
    navbarBackBtnView.setOnClickListener(null);
    navbarBackBtnView = null;
    navbarRightBtnView.setOnClickListener(null);
    navbarRightBtnView = null;
    payWayMoreView.setOnClickListener(null);
    payWayMoreView = null;
    selectCustomerView.setOnClickListener(null);
    selectCustomerView = null;
    selectPreAmountView.setOnClickListener(null);
    selectPreAmountView = null;
    navbarRightMoreView.setOnClickListener(null);
    navbarRightMoreView = null;
  }
}
