/*
 * Android input filter that limits a field to a decimal number with at most a set number of digits
 * before and after the point. It returns "" to reject an edit, a shortened sequence to accept part
 * of it, or null to accept it unchanged.
 */
package com.calnoren.saas.commons;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 小数输入框类
 *
 */
public class CashierInputFilter implements InputFilter {

    // 小数点后最大输入位数
    private int POINTER_AFTER_LENGTH = 4;

    // 小数点前最大输入位数
    private int POINTER_BEFORE_LENGTH = 12;
    private final int MAX_VALUE = 0x7fffffff;
    private static final String POINTER = ".";
    private static final String ZERO = "0";

    public CashierInputFilter() {

    }

    public CashierInputFilter(int precision) {
        // Reserves four decimals and the point from the total width, e.g. precision 17 leaves 12
        // integer digits.
        POINTER_BEFORE_LENGTH = precision - POINTER_AFTER_LENGTH - 1;
    }

    public CashierInputFilter(int beforeLength, int afterLength) {
        POINTER_BEFORE_LENGTH = beforeLength;
        POINTER_AFTER_LENGTH = afterLength;
    }

    private Pattern mPattern = Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        // 计算还能输入的字符数，超出部分截断
        int keep = (POINTER_BEFORE_LENGTH + POINTER_AFTER_LENGTH + 1) - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            // keep original
        } else {
            // Trims the insert to the room left and runs it through the remaining checks again,
            // keeping the trimmed text if they accept it.
            CharSequence cut = source.subSequence(start, start + keep);
            CharSequence out = filter(cut, 0, cut.length(), dest, dstart, dend);
            return out == null ? cut : out;
        }

        // 获取小数点的位置
        int index = dest.toString().indexOf(POINTER);
        // Blocks typing after the point once four decimals exist: for "1.2345", 6-1=5 is more than
        // 4.
        if (start < end && index > 0 && index < dstart && dest.length() - index > POINTER_AFTER_LENGTH)
            return "";
        if (start < end && index > POINTER_BEFORE_LENGTH) {
            return "";
        }
        // When there is no point and the integer part is full, only the point itself is accepted.
        if (start < end && index < 0 && dest.length() >= POINTER_BEFORE_LENGTH && !source.equals(POINTER)) {
            return "";
        }
        if (start < end && index > 1 && dest.toString().equals("0.") && source.equals("0")) {
            return "";
        }
        // Stops a digit from following a lone leading zero, e.g. typing "5" after "0".
        if (start < end && index < 0 && dest.toString().equals(ZERO) && !source.equals(POINTER)) {
            return "";
        }
        return null;
    }
}
