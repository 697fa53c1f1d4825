/*
 * Formats and parses decimals for display. Each format call builds a new DecimalFormat rather than
 * sharing one. Rounding is HALF_UP except in formatCustomDown, which truncates. Parsing is lenient
 * and maps any failure to 0, which cannot be told apart from a parsed "0".
 */
package com.calnoren.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 数字格式化、解析工具类（四舍五入）
 */
public class NumberUtils {

    private static String format(double number, String pattern) {
        // DecimalFormat(pattern) uses the default locale's symbols, so the decimal mark and
        // grouping separator follow the device locale.
        DecimalFormat format = new DecimalFormat(pattern);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }

    /**
     * 保留两位小数，如 1234.5 -> 1234.50
     */
    public static String formatMin2(double number) {
        return format(number, "0.00");
    }

    /**
     * 保留两位小数并带千分位，如 1234.5 -> 1,234.50
     */
    public static String formatMin2WithSeparator(double number) {
        return format(number, "#,##0.00");
    }

    public static String formatMin2WithSeparator(String number) {
        return formatMin2WithSeparator(parseDoubleWithThousandBit(number));
    }

    /**
     * 最多两位小数，去掉末尾的0，如 12.50 -> 12.5
     */
    public static String formatMax2(double number) {
        return format(number, "0.##");
    }

    /**
     * 最少两位、最多四位小数，如 12.5 -> 12.50，1.23456 -> 1.2346
     */
    public static String formatMax4Min2(double number) {
        return format(number, "0.00##");
    }

    /**
     * 最少两位、最多四位小数并带千分位
     */
    public static String formatMax4Min2WithSeparator(double number) {
        return format(number, "#,##0.00##");
    }

    /**
     * 最多四位小数，去掉末尾的0，如 12.5000 -> 12.5；没有数 (null) 为空串
     */
    public static String formatNumber(Double number) {
        return number == null ? "" : format(number, "0.####");
    }

    /**
     * 按pattern格式化，最多保留scale位小数，多余的直接舍去
     */
    public static String formatCustomDown(double number, int scale, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        // The scale overrides the pattern's maximum fraction digits. Example:
        // formatCustomDown(1.239, 2, "0.00") cuts to 1.23 instead of rounding to 1.24.
        format.setMaximumFractionDigits(scale);
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(number);
    }

    /**
     * 解析失败返回0
     */
    public static double parseDouble(String str) {
        try {
            // trim allows surrounding spaces. A null str throws NullPointerException inside the
            // try, so null, "" and "abc" all return 0.
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 解析带千分位的数字，如 1,234.50 -> 1234.5
     */
    public static double parseDoubleWithThousandBit(String str) {
        // null passes through for parseDouble to turn into 0. Only commas are removed, so
        // "1.234,50" becomes "1.23450" and then 1.2345.
        return parseDouble(str == null ? null : str.replace(",", ""));
    }

    /**
     * 不用科学计数法显示，如 1.0E7 -> 10000000
     */
    public static String parseENotation(double number) {
        // valueOf goes through Double.toString and stripTrailingZeros alone would give 1E+7;
        // toPlainString removes the exponent, so 1.0E7 becomes "10000000" and 0.10 becomes "0.1".
        return BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
    }

    /**
     * 向上取整，如 4.8 -> 5
     */
    public static double ceilDouble(double number) {
        return Math.ceil(number);
    }

    public static int compareDouble(double d1, double d2) {
        // Compares the decimal forms from Double.toString, so -0.0 and 0.0 are equal here, unlike
        // Double.compare. NaN or infinity makes BigDecimal.valueOf throw NumberFormatException.
        return BigDecimal.valueOf(d1).compareTo(BigDecimal.valueOf(d2));
    }
}
