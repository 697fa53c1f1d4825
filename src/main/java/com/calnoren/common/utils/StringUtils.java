/*
 * String helpers: emptiness checks, fixed two-decimal text, left padding, and two regex rewrites
 * for display. One puts multi-unit quantities on separate lines, the other drops a province and
 * city prefix from an address.
 */
package com.calnoren.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.widget.TextView;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 单位拆分：数字前面是非数字（上一个单位）的位置
     */
    private static final Pattern UNIT_DIVIDE = Pattern.compile("(?<=[^\\d.\\s-])\\s*(?=-?\\d)");

    /**
     * 省市前缀
     */
    private static final Pattern ADDRESS_PREFIX = Pattern.compile("^(.+?(省|自治区))?(.+?市(?!场))?");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * 为null、空串或只有空白字符
     */
    public static boolean isBlank(CharSequence str) {
        // trim removes only characters up to the ASCII space, so a string holding just a
        // full-width space is not blank.
        return str == null || str.toString().trim().length() == 0;
    }

    /**
     * 数值不为0
     */
    public static boolean isNotZero(double d) {
        return d != 0;
    }

    /**
     * double转字符串，保留两位小数，不用科学计数法
     */
    public static String double2String(double d) {
        // valueOf goes through the decimal text of the double, so 2.675 becomes "2.68" and 1.5E7
        // becomes "15000000.00".
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 左边补齐到指定长度
     */
    public static String leftPad(String str, int size, String padStr) {
        StringBuilder builder = new StringBuilder();
        int pads = size - str.length();
        while (builder.length() < pads) {
            builder.append(padStr);
        }
        // The loop may overshoot when padStr is longer than one character, so the result is cut to
        // exactly pads characters. Example: leftPad("7", 4, "ab") builds "abab", cuts it to "aba"
        // and returns "aba7". A str already at least size long gives pads <= 0 and comes back
        // unchanged.
        builder.setLength(Math.max(pads, 0));
        return builder.append(str).toString();
    }

    /**
     * 多单位数量（如 2箱3瓶）每个单位一行显示
     */
    public static void divideUnitLine(TextView textView) {
        CharSequence text = textView.getText();
        if (isEmpty(text)) {
            return;
        }
        // UNIT_DIVIDE matches any spaces between a character that is not a digit, dot, space or
        // minus and a following digit or minus, so "2箱 3瓶" becomes "2箱\n3瓶"; a leading number has
        // nothing before it and is not split.
        textView.setText(UNIT_DIVIDE.matcher(text).replaceAll("\n"));
    }

    /**
     * 去掉地址前面的省、市
     */
    public static String getShortAddress(String address) {
        if (isEmpty(address)) {
            return address;
        }
        Matcher matcher = ADDRESS_PREFIX.matcher(address);
        // The pattern can match empty, so find always succeeds. Checking end keeps an address the
        // prefix would consume entirely: "浙江省杭州市西湖区" becomes "西湖区", while "上海市" stays whole. 市
        // followed by 场 does not count as a city ending, so "农贸市场路" is not cut.
        if (matcher.find() && matcher.end() < address.length()) {
            return address.substring(matcher.end());
        }
        return address;
    }
}
