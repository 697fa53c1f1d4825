/*
 * Connects PrintActivity's annotated fields and listener methods to the views under a root view,
 * and detaches them again. Each barcode switch gets three listeners, forwarding to clickSwitch,
 * onCheckClick and onCheckTouched. Each radio button forwards checked changes to its select
 * method, and the remaining five views are only assigned. The four views that carry listeners are
 * kept in fields so that unbind can remove those listeners after nulling the activity's fields.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class PrintActivity_ViewBinding implements Unbinder {
  private PrintActivity target;

  private View view7f0900f7;

  private View view7f0900f6;

  private View view7f090497;

  private View view7f090496;

  @UiThread
  public PrintActivity_ViewBinding(PrintActivity target) {
    // Uses the window's decor view as the root, so it only works after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public PrintActivity_ViewBinding(final PrintActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the description string names the field and
    // methods in that error.
    view = Utils.findRequiredView(source, R.id.ckPrintBarcodePic, "field 'ckPrintBarcodePic', method 'clickSwitch', method 'onCheckClick', and method 'onCheckTouched'");
    target.ckPrintBarcodePic = Utils.castView(view, R.id.ckPrintBarcodePic, "field 'ckPrintBarcodePic'", Switch.class);
    view7f0900f7 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.clickSwitch();
      }
    });
    // DebouncingOnClickListener filters repeated clicks before onCheckClick is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckClick();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The activity's return value decides whether the touch is consumed; onCheckTouched
        // returns false, so the switch still receives it.
        return target.onCheckTouched();
      }
    });
    view = Utils.findRequiredView(source, R.id.ckPrintBarcodeNo, "field 'ckPrintBarcodeNo', method 'clickSwitch', method 'onCheckClick', and method 'onCheckTouched'");
    target.ckPrintBarcodeNo = Utils.castView(view, R.id.ckPrintBarcodeNo, "field 'ckPrintBarcodeNo'", Switch.class);
    view7f0900f6 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.clickSwitch();
      }
    });
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckClick();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onCheckTouched();
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_baseBarcode, "field 'rbBaseBarcode' and method 'selectBaseBarcode'");
    target.rbBaseBarcode = Utils.castView(view, R.id.rb_baseBarcode, "field 'rbBaseBarcode'", RadioButton.class);
    view7f090497 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.selectBaseBarcode();
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_barcode, "field 'rbBarcode' and method 'selectBarcode'");
    target.rbBarcode = Utils.castView(view, R.id.rb_barcode, "field 'rbBarcode'", RadioButton.class);
    view7f090496 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.selectBarcode();
      }
    });
    // These views have no listeners, so they are assigned without being kept in fields.
    target.llSelectBarcode = Utils.findRequiredViewAsType(source, R.id.ll_selectBarcode, "field 'llSelectBarcode'", LinearLayout.class);
    target.llPrintOption = Utils.findRequiredView(source, R.id.llPrintOption, "field 'llPrintOption'");
    target.mSwitchPrintMulitProd = Utils.findRequiredViewAsType(source, R.id.switch_print_mulit_prod, "field 'mSwitchPrintMulitProd'", Switch.class);
    target.mSwitchPrintOneTicket = Utils.findRequiredViewAsType(source, R.id.switch_print_one_ticket, "field 'mSwitchPrintOneTicket'", Switch.class);
    target.ckPrintDHHT = Utils.findRequiredViewAsType(source, R.id.ckPrintDHHT, "field 'ckPrintDHHT'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrintActivity target = this.target;
    // A second call to unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ckPrintBarcodePic = null;
    target.ckPrintBarcodeNo = null;
    target.rbBaseBarcode = null;
    target.rbBarcode = null;
    target.llSelectBarcode = null;
    target.llPrintOption = null;
    target.mSwitchPrintMulitProd = null;
    target.mSwitchPrintOneTicket = null;
    target.ckPrintDHHT = null;

    ((CompoundButton) view7f0900f7).setOnCheckedChangeListener(null);
    view7f0900f7.setOnClickListener(null);
    view7f0900f7.setOnTouchListener(null);
    view7f0900f7 = null;
    ((CompoundButton) view7f0900f6).setOnCheckedChangeListener(null);
    view7f0900f6.setOnClickListener(null);
    view7f0900f6.setOnTouchListener(null);
    view7f0900f6 = null;
    ((CompoundButton) view7f090497).setOnCheckedChangeListener(null);
    view7f090497 = null;
    ((CompoundButton) view7f090496).setOnCheckedChangeListener(null);
    view7f090496 = null;
  }
}
