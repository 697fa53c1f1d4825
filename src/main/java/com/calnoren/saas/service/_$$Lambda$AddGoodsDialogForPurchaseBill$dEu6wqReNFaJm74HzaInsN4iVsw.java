/*
 * A click listener that captures a dialog, a purchase bill detail, two Double values, a unit name
 * and an edit text when it is built. On each click, it forwards them, together with the clicked
 * view, to the dialog's _lambda$createUnitLayoutByUnitName$1$AddGoodsDialogForPurchaseBill method.
 */
package com.calnoren.saas.service;

import android.view.View;
import android.widget.EditText;

import com.calnoren.saas.pojo.server.PurchaseBillDetail;

public final class _$$Lambda$AddGoodsDialogForPurchaseBill$dEu6wqReNFaJm74HzaInsN4iVsw implements View.OnClickListener {
   private final AddGoodsDialogForPurchaseBill dialog;
   private final PurchaseBillDetail detail;
   private final Double firstValue;
   private final Double secondValue;
   private final String unitName;
   private final EditText editText;

   public _$$Lambda$AddGoodsDialogForPurchaseBill$dEu6wqReNFaJm74HzaInsN4iVsw(AddGoodsDialogForPurchaseBill dialog, PurchaseBillDetail detail, Double firstValue, Double secondValue, String unitName, EditText editText) {
      this.dialog = dialog;
      this.detail = detail;
      this.firstValue = firstValue;
      this.secondValue = secondValue;
      this.unitName = unitName;
      this.editText = editText;
   }

   @Override
   public final void onClick(View view) {
      // The fields are final, so every click forwards the same references that were captured at
      // construction.
      this.dialog._lambda$createUnitLayoutByUnitName$1$AddGoodsDialogForPurchaseBill(this.detail, this.firstValue, this.secondValue, this.unitName, this.editText, view);
   }
}
