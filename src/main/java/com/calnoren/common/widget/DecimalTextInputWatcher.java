/*
 * Keeps an Editable in the form of a decimal number as the user types: at most numberBit digits
 * when there is no dot and at most decimalDigits after the dot, with leading zeros and stray dots
 * trimmed. Each afterTextChanged pass makes at most one edit and returns. Editing the Editable
 * fires the watcher again, so repeated passes settle the text one step at a time.
 */
package com.calnoren.common.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/***
 * 带小数点的数字输入验证
 */
public class DecimalTextInputWatcher implements TextWatcher {

    private static final int MAX_NUMBER_BIT = 8;
    private static final int DEFAULT_DECIMAL_DIGITS = 2;
    /*
     *numberBit
     *Maximum number of digits allowed in the integer part
     */
    private int numberBit = MAX_NUMBER_BIT;
    /*
     *decimalDigits
     *Maximum number of digits allowed for the decimal part
     */
    private int decimalDigits = DEFAULT_DECIMAL_DIGITS;
    private EditText editText;

    /**
     * Keeps the defaults of 8 integer digits and 2 decimal digits.
     */
    public DecimalTextInputWatcher() {

    }

    public DecimalTextInputWatcher(EditText editText, int numberBit, int decimalDigits) {
        this.editText = editText;
        if (numberBit <= 0) {
            throw new RuntimeException("numberBit must > 0");
        }
        if (decimalDigits <= 0) {
            throw new RuntimeException("decimalDigits must > 0");
        }
        this.numberBit = numberBit;
        this.decimalDigits = decimalDigits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable edt) {
        String temp = edt.toString();
        int posDot = temp.indexOf(".");
        // Example: ".5" becomes "0.5".
        if (posDot == 0) {//第一位，补0
            edt.insert(0, "0");
            return;
        }
        if (temp.equals("00")) {//非法输入
            edt.delete(1, 2);
            return;
        }
        // Drops a redundant leading zero, e.g. "05" becomes "5" and "012.3" becomes "12.3", while
        // "0.5" is kept because its dot sits at index 1.
        if (temp.startsWith("0") && temp.length() > 1) {
            if (posDot == -1 || posDot > 1) {//没有点或点的位置在后边
                edt.delete(0, 1);
                return;
            }
        }
        int lastDot = temp.lastIndexOf(".");
        if (posDot > 0 && lastDot > 0) {//超过一个点.，删除后边的点
            if (posDot != lastDot) {
                // Only a second dot typed at the end is removed, e.g. "1.2." becomes "1.2".
                if (temp.endsWith(".")) {
                    edt.delete(lastDot, lastDot + 1);
                    return;
                }
            }
        }

        // Both limits remove the last character, e.g. with decimalDigits 2, "1.234" has 3 digits
        // after the dot and becomes "1.23".
        if (temp.contains(".")) {
            if (temp.length() - 1 - posDot > decimalDigits) {
                edt.delete(temp.length() - 1, temp.length());
            }
        } else {
            if (temp.length() > numberBit) {
                edt.delete(temp.length() - 1, temp.length());
            }
        }
    }
}
