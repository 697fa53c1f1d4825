/*
 * Supplies regular expressions for unit-price input: one for a complete price and one for a price
 * still being typed.
 */
package com.calnoren.saas.commons;

/**
 * 单价输入格式
 */
public class PriceWatcher {

    /**
     * 单价最多4位小数: "12.3456" 可以, "12.34567" 不可以
     */
    public static String getPriceNumRegex() {
        return "^(\\d+)(\\.\\d{1,4})?$";
    }

    /**
     * 以小数点结尾(正在输入小数): "12."
     */
    public static String getPriceNumRegexDotSuffix() {
        // Lets an input that has just gained its dot pass while the stricter full pattern would
        // reject it.
        return "^\\d+\\.$";
    }
}
