/*
 * Acts as a single TextWatcher shared by the price, quantity and subtotal fields of a goods line
 * entry screen. It works out which field changed by comparing the Editable's identity. A change to
 * price or quantity recomputes subtotal as price times quantity. A change to subtotal recomputes
 * price as subtotal divided by quantity, to 4 decimal places, and can also show a discount against
 * guidePrice. Because the watcher writes into fields it also watches, it sets a true tag
 * (PRICE_TAG or SUBAMOUNT_TAG) before each of its own setText calls. The next afterTextChanged
 * consumes that tag and returns, which keeps the two recalculations from triggering each other.
 */
package com.calnoren.saas.service;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.PriceWatcher;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;

/**
 * 用于商品录单明细输入界面， 当"价格"、"数量"、"小计"输入改变时， 根据一定规则，去自动计算其他文本框的内容
 */
public class PriceCountWatcher implements TextWatcher {

    private EditText etPrice;
    private EditText etQuantity;
    private EditText etSubAmount;

    private TextView discountTxt;
    private Double guidePrice;

    private String priceFormatRegex =
            PriceWatcher.getPriceNumRegex();

    private String priceFormatRegexDotSuffix =
            PriceWatcher.getPriceNumRegexDotSuffix();
    
    /**
     * Allows digits with an optional one- or two-digit fraction. "12", "12.5" and "12.34" pass;
     * "12.345", "12." and ".5" fail.
     */
    private String subAmountFormatRegex = "^(\\d+)(\\.\\d{1,2})?$";

    /**
     * Uses the same dot-suffix pattern as the price field.
     */
    private String subAmountFormatRegexDotSuffix =
    		PriceWatcher.getPriceNumRegexDotSuffix();

    /**
     * discountTxt and guidePrice are optional and set through the setters. While either is
     * missing, no discount is shown.
     */
    public PriceCountWatcher(EditText etPrice, EditText etQuantity,
                             EditText etSubAmount) {
        this.etPrice = etPrice;
        this.etQuantity = etQuantity;
        this.etSubAmount = etSubAmount;
    }

    public void setDiscountTxt(TextView discountTxt) {
        this.discountTxt = discountTxt;
    }

    public void setGuidePrice(Double guidePrice) {
        this.guidePrice = guidePrice;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 单价、数量、小计 框的content改变时, 需要进行重新计算
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s == etPrice.getText()) {
            // A true tag means this event came from the watcher's own setText. The tag is reset
            // and the event skipped; otherwise writing price from subtotal would recompute
            // subtotal again.
            if (etPrice.getTag(R.id.PRICE_TAG) != null
                    && etPrice.getTag(R.id.PRICE_TAG).equals(true)) {
                etPrice.setTag(R.id.PRICE_TAG, false);
                return;
            }
            checkFormatOnPirce();
            countOnPriceOrQuantity();
        } else if (s == etQuantity.getText()) {
            // Quantity needs no tag guard or format check, because the watcher never writes to it.
            countOnPriceOrQuantity();
        } else if (s == etSubAmount.getText()) {
            if (etSubAmount.getTag(R.id.SUBAMOUNT_TAG) != null
                    && etSubAmount.getTag(R.id.SUBAMOUNT_TAG).equals(true)) {
                etSubAmount.setTag(R.id.SUBAMOUNT_TAG, false);
                return;
            }
            checkFormatOnSubAmount();
            countOnSubAmount();
        }
    }

    /**
     * 对小计进行校验
     */
    private void checkFormatOnSubAmount() {
        // Text matching the dot-suffix pattern is left alone. Text failing both patterns loses its
        // last character, the one just typed. For example, "12.345" fails the two-decimal pattern
        // and becomes "12.34", unless the dot-suffix pattern accepts it.
        String realSubAmount = etSubAmount.getText().toString();
        if (StringUtils.isEmpty(realSubAmount) == false) {
            if (realSubAmount.matches(subAmountFormatRegexDotSuffix)) {
                return;
            } else if (realSubAmount.matches(subAmountFormatRegex) == false) {
                String toText = realSubAmount.substring(0,
                        realSubAmount.length() - 1);
                // The tag is set first, so the reentrant afterTextChanged returns at once. The
                // cursor is then moved to the end of the shortened text.
                etSubAmount.setTag(R.id.SUBAMOUNT_TAG, true);
                etSubAmount.setText(toText);
                etSubAmount.setSelection(toText.length());
            } else {
                etSubAmount.setSelection(realSubAmount.length());
            }
        }
    }
    
    /**
     * 对单价的输入进行校验
     */
    private void checkFormatOnPirce() {
        String realPrice = etPrice.getText().toString();
        if (StringUtils.isEmpty(realPrice) == false) {
            if (realPrice.matches(priceFormatRegexDotSuffix)) {
                return;
            } else if (realPrice.matches(priceFormatRegex) == false) {
                // The price trim works like the subtotal one. The outer call then goes on to
                // countOnPriceOrQuantity using the trimmed text.
                String toText = realPrice.substring(0, realPrice.length() - 1);
                etPrice.setTag(R.id.PRICE_TAG, true);
                etPrice.setText(toText);
                etPrice.setSelection(toText.length());
            } else {
                etPrice.setSelection(realPrice.length());
            }
        }
    }

    /**
     * 当能取出单价、数量，就自动计算出小计
     */
    private void countOnPriceOrQuantity() {
        String priceStr = etPrice.getText().toString();
        String quantityStr = etQuantity.getText().toString();
        // If either input is empty, the subtotal is cleared. It is tagged so that clearing it does
        // not wipe the price.
        if (StringUtils.isEmpty(priceStr) || StringUtils.isEmpty(quantityStr)) {
            etSubAmount.setTag(R.id.SUBAMOUNT_TAG, true);
            etSubAmount.setText("");
        } else {
            double price = Utils.parseDouble(priceStr);
            double quantity = Utils.parseDouble(quantityStr);
            // For example, price "2.5" and quantity "4" give a subtotal of 10.
            double subAmount = Utils.multiply(price, quantity);
            etSubAmount.setTag(R.id.SUBAMOUNT_TAG, true);
            etSubAmount.setText(Utils.formatMoneyByCutZero(subAmount));
        }
    }

    /**
     * 当 小计 发生变化，如果数量不为空， 则自动计算出单价
     */
    private void countOnSubAmount() {
        String quantityStr = etQuantity.getText().toString();
        // With no quantity there is nothing to divide by, so the price is cleared instead.
        if (StringUtils.isEmpty(quantityStr)) {
            etPrice.setTag(R.id.PRICE_TAG, true);
            etPrice.setText("");
        } else {
            double subAmount = Utils.parseDouble(etSubAmount.getText().toString());
            double quantity = Utils.parseDouble(quantityStr);
            // Price is subtotal divided by quantity at scale 4; for example, 10 over 3 gives
            // 3.3333 under the usual rounding.
            double price = Utils.divide(subAmount, quantity, 4);
            String priceString = Utils.formatMoneyByCutZero_4Decimal(price);
            etPrice.setTag(R.id.PRICE_TAG, true);
            etPrice.setText(priceString);
            if (discountTxt != null) {
                // A missing or zero guide price skips only the discount, avoiding a division by
                // zero. The price has already been written by this point.
                if (guidePrice == null || guidePrice == 0d) {
                    return;
                }
                // The rate is multiplied by 10 before display. For example, price 8 against guide
                // price 10 gives 0.8, which is passed as 8.
                double discountRate = price / guidePrice;
                ViewUtils.showEditTextWithFormat2Point(discountTxt, discountRate * 10);
            }
        }
    }
}
