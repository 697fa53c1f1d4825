/*
 * Static helpers used across the app: lenient number parsing, decimal arithmetic and formatting,
 * input checks, unit-quantity conversion, date text, JSON, and wrappers for device, storage and
 * sequence services. The arithmetic builds a BigDecimal from each double's string form, and null
 * mostly counts as 0, although multiplyDouble and divideByDouble pass null through. Date helpers
 * delegate to DateUtils, and JSON goes through one shared Gson. toBaseUnitQuantityByUnitId scales
 * a quantity up to base units, parseQuantityWithUnitDiff splits base units back into package,
 * middle and base parts, and parseQuantityWithUnit turns that split into text.
 */
package com.calnoren.saas.commons;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.GeneralSeq;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 公共工具: 数值计算与格式化, 日期, 网络, 数量单位换算, 本地存储
 */
public class Utils {

    private static final String TAG = "Utils";
    /**
     * One Gson instance, shared by jsonToObj and objToJson; Gson instances can be shared across
     * threads.
     */
    private static final Gson gson = new Gson();
    /**
     * Shared by every caller of isFastDoubleClick, whichever view was clicked.
     */
    private static long lastClickTime;

    // ---------------- 数值解析 ----------------

    /**
     * 空或非数字时为0
     */
    public static Double parseDouble(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0D;
        }
        try {
            // Strips thousands separators, so "1,234.5" gives 1234.5.
            return Double.parseDouble(str.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0D;
        }
    }

    public static Double parseDouble(Object obj) {
        // Goes through toString, so an Integer 5 parses the same as the text "5"; null gives 0.
        return obj == null ? 0D : parseDouble(obj.toString());
    }

    public static Long parseLong(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0L;
        }
        try {
            // Separators are not stripped here, so "1,234" fails to parse and gives 0.
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * 非数字时为null
     */
    public static Long parseLongNodefault(String str) {
        try {
            // A null argument throws inside the try and also gives null.
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static int parseInt(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            // Accepts whatever Double.parseDouble accepts, including exponent forms such as "1e3".
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 只含数字
     */
    public static boolean isNumeric(String str) {
        // Digits only: "-1", "1.5" and the empty string are all false.
        return str != null && Pattern.matches("[0-9]+", str);
    }

    // ---------------- 数值计算 ----------------

    public static BigDecimal toBigDecimal(Double d) {
        // Goes through String.valueOf, so 0.1 becomes exactly 0.1 rather than its binary
        // expansion; null becomes 0.
        return new BigDecimal(String.valueOf(d == null ? 0D : d));
    }

    public static double addTwoDouble(Number d1, Number d2) {
        // Takes any Number and counts null as 0, so Integer 2 plus Double 0.1 gives 2.1.
        return toBigDecimal(d1 == null ? 0D : d1.doubleValue()).add(toBigDecimal(d2 == null ? 0D : d2.doubleValue())).doubleValue();
    }

    public static Double subtract(Double d1, Double d2) {
        // Null operands count as 0 through toBigDecimal.
        return toBigDecimal(d1).subtract(toBigDecimal(d2)).doubleValue();
    }

    public static BigDecimal subtractBigDecimal(BigDecimal d1, BigDecimal d2) {
        return d1.subtract(d2);
    }

    public static Double multiply(Double d1, Double d2) {
        return toBigDecimal(d1).multiply(toBigDecimal(d2)).doubleValue();
    }

    /**
     * 任一为null (如空着的价格框) 时为null
     */
    public static Double multiplyDouble(Double d1, Double d2) {
        // Unlike multiply, a null operand gives null instead of 0.
        return d1 == null || d2 == null ? null : multiply(d1, d2);
    }

    /**
     * 相乘并保留4位小数
     */
    public static Double multiplyWithFour(Double d1, Double d2) {
        // Rounds the product half-up to 4 decimals: 1.23456 times 1 gives 1.2346.
        return toBigDecimal(d1).multiply(toBigDecimal(d2)).setScale(4, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 相除, 保留scale位小数(四舍五入), 除数为0时为0
     */
    public static Double divide(Double d1, Double d2, int scale) {
        // Guards the BigDecimal division, which throws on a zero divisor; divide(10, 3, 2) gives
        // 3.33.
        if (isZero(d2)) {
            return 0D;
        }
        return toBigDecimal(d1).divide(toBigDecimal(d2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static Double divideByDouble(Double d1, Double d2, int scale) {
        return d1 == null || d2 == null ? null : divide(d1, d2, scale);
    }

    /**
     * d1能否被d2整除
     */
    public static boolean isIntDiv(Double d1, Double d2) {
        if (isZero(d2)) {
            return false;
        }
        // Exact decimal remainder: 6 and 1.5 give true, while 5 and 2 give false.
        return toBigDecimal(d1).remainder(toBigDecimal(d2)).compareTo(BigDecimal.ZERO) == 0;
    }

    public static double getAbsDouble(Double d) {
        return d == null ? 0 : Math.abs(d);
    }

    public static boolean isZero(Double d) {
        // compareTo ignores scale and sign of zero, so 0.0 and -0.0 both count as zero.
        return d == null || toBigDecimal(d).compareTo(BigDecimal.ZERO) == 0;
    }

    public static boolean isNotZero(Double d) {
        return !isZero(d);
    }

    public static boolean moreThanZero(Double d) {
        // Null is neither positive nor negative here.
        return d != null && d > 0;
    }

    public static boolean isNegativeNumber(Double d) {
        return d != null && d < 0;
    }

    public static boolean isTwoDoubleEquals(double d1, double d2) {
        // Double.compare separates 0.0 from -0.0 but equates NaN with NaN; the BigDecimal check
        // then makes 0.0 and -0.0 equal.
        return Double.compare(d1, d2) == 0 || toBigDecimal(d1).compareTo(toBigDecimal(d2)) == 0;
    }

    /**
     * 保留2位小数
     */
    public static double roundPrecision(Double d) {
        // Rounds the decimal text, so 2.345 gives 2.35 rather than the 2.34 that rounding the
        // binary double would give.
        return toBigDecimal(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static Double toDFixed(Double d) {
        return roundPrecision(d);
    }

    /**
     * 数量保留4位小数
     */
    public static Double getQuantity(Double d) {
        return toBigDecimal(d).setScale(4, RoundingMode.HALF_UP).doubleValue();
    }

    public static Double parseQuantity(Double d) {
        return getQuantity(d);
    }

    // ---------------- 格式化 ----------------

    /**
     * 金额: 2位小数
     */
    public static String formatMoney(Double d) {
        // toPlainString avoids exponent notation, so 1.0E10 formats as 10000000000.00; null gives
        // 0.00.
        return toBigDecimal(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatMoney(String s) {
        try {
            // Empty text formats as 0.00.
            return formatMoney(TextUtils.isEmpty(s) ? 0D : Double.parseDouble(s.trim().replace(",", "")));
        } catch (NumberFormatException e) {
            return s; // 不是金额的文字(如打印的日期)原样返回
        }
    }

    /**
     * 金额: 最多2位小数, 去掉末尾的0
     */
    public static String formatMoneyByCutZero(Double d) {
        return cutDecimalTailZero(formatMoney(d));
    }

    public static String formatMoneyByCutZero(String s) {
        return cutDecimalTailZero(formatMoney(s));
    }

    /**
     * 单价: 最多4位小数, 去掉末尾的0
     */
    public static String formatMoneyByCutZero_4Decimal(Double d) {
        return cutDecimalTailZero(toBigDecimal(d).setScale(4, RoundingMode.HALF_UP).toPlainString());
    }

    /**
     * 去掉小数末尾的0 (1.50 -> 1.5, 2.00 -> 2)
     */
    public static String cutDecimalTailZero(String s) {
        // Integers without a dot keep their zeros ("100" stays "100"), and exponent text is left
        // alone.
        if (TextUtils.isEmpty(s) || !s.contains(".") || s.contains("E")) {
            return s;
        }
        // "2.00" becomes "2." here and "2" after the next step.
        s = s.replaceAll("0+$", "");
        if (s.endsWith(".")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * 最多4位小数, 去掉末尾的0
     */
    public static String formatDouble(Double d) {
        if (d == null) {
            return "";
        }
        return cutDecimalTailZero(toBigDecimal(d).setScale(4, RoundingMode.HALF_UP).toPlainString());
    }

    public static String formatDouble(String s) {
        // Non-numeric text makes Double.valueOf throw NumberFormatException.
        return TextUtils.isEmpty(s) ? "0" : formatDouble(Double.valueOf(s));
    }

    public static String formatDoubleWithTwo(Double d) {
        // DecimalFormat rounds HALF_EVEN and uses the default locale's symbols, so 0.125 gives
        // "0.12" here while formatMoney gives "0.13".
        return new DecimalFormat("0.00").format(d == null ? 0 : d);
    }

    public static String formatDoubleNoPoint(Double d) {
        return new DecimalFormat("0").format(d == null ? 0 : d);
    }

    /**
     * 2位小数, 不用科学计数法
     */
    public static String formatDoubleByPlan(Double d) {
        return formatMoney(d);
    }

    /**
     * 数字文本转为普通写法(不用科学计数法), 非数字原样返回
     */
    public static String toPlanString(String s) {
        // Non-numeric text is returned unchanged; "1E+3" becomes "1000".
        if (!isNumber(s)) {
            return s;
        }
        return cutDecimalTailZero(new BigDecimal(s).toPlainString());
    }

    public static String toFixed(Double d) {
        return formatMoney(d);
    }

    /**
     * 整数不显示小数点
     */
    public static String doubleTrans(Double d) {
        if (d == null) {
            return "0";
        }
        // True only for whole numbers: 3.0 gives "3" and 3.5 gives "3.5".
        if (Math.round(d) - d == 0) {
            return String.valueOf((long) d.doubleValue());
        }
        return String.valueOf(d);
    }

    /**
     * 数量: 最多4位小数, 去掉末尾的0
     */
    public static String formatQuantity(Double d) {
        return formatDouble(d == null ? 0D : d);
    }

    public static String formatQuantityByCutZero(Double d) {
        return formatQuantity(d);
    }

    /**
     * 千分位
     */
    public static String formateNum(String s) {
        if (!isNumber(s)) {
            return s;
        }
        BigDecimal num = new BigDecimal(s);
        String plain = num.toPlainString();
        // Keeps the input's number of decimals, so "1234567.50" gets the pattern #,##0.00 and
        // gives "1,234,567.50".
        int decimals = plain.contains(".") ? plain.length() - plain.indexOf('.') - 1 : 0;
        StringBuilder pattern = new StringBuilder("#,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString()).format(num);
    }

    /**
     * 超过一万时以万为单位
     */
    public static String fomatBigNumber(String s, String unit) {
        double d = parseDouble(s);
        String result;
        if (Math.abs(d) >= 10000) {
            // 123456 becomes 12.3456, which rounds to 12.35 and gives "12.35万"; smaller values
            // return the input text without reformatting.
            result = cutDecimalTailZero(toBigDecimal(d / 10000).setScale(2, RoundingMode.HALF_UP).toPlainString()) + "万";
        } else {
            result = s;
        }
        // A null unit appends nothing.
        return unit == null ? result : result + unit;
    }

    // ---------------- 校验 ----------------

    /**
     * 数量: 最多4位小数
     */
    public static boolean isValidQuantiy(String s) {
        return s != null && Pattern.matches("^-?\\d+(\\.\\d{1,4})?$", s);
    }

    public static boolean isValidQuantiy(Double d) {
        // Trailing zeros are stripped first, so 1.50 is checked as "1.5"; null counts as valid.
        return d == null || isValidQuantiy(toBigDecimal(d).stripTrailingZeros().toPlainString());
    }

    /**
     * 单价: 最多4位小数
     */
    public static boolean isValidPrice(String s) {
        // Unlike quantities and amounts, prices may not carry a minus sign.
        return s != null && Pattern.matches("^\\d+(\\.\\d{1,4})?$", s);
    }

    public static boolean isValidPrice(Double d) {
        return d == null || isValidPrice(toBigDecimal(d).stripTrailingZeros().toPlainString());
    }

    /**
     * 金额: 最多2位小数
     */
    public static boolean isValidAmount(String s) {
        return s != null && Pattern.matches("^-?\\d+(\\.\\d{1,2})?$", s);
    }

    public static boolean isValidAmount(Double d) {
        return d == null || isValidAmount(toBigDecimal(d).stripTrailingZeros().toPlainString());
    }

    /**
     * 密码: 6-16位字母和数字
     */
    public static boolean checkPwd(String pwd) {
        return pwd != null && Pattern.matches("^[0-9A-Za-z]{6,16}$", pwd);
    }

    /**
     * 500毫秒内的重复点击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long span = time - lastClickTime;
        // Updated on every call, so a run of clicks each under 500 ms apart keeps returning true.
        // The first call, or two calls in the same millisecond, returns false.
        lastClickTime = time;
        return span > 0 && span < 500;
    }

    // ---------------- 单位换算 ----------------

    /**
     * 按单位换算为基本单位数量: B 基本单位, M 中间单位, P 包装单位
     */
    public static Double toBaseUnitQuantityByUnitId(String unitId, Double quantity, Double unitFactor, Double midUnitFactor) {
        if (quantity == null) {
            return 0D;
        }
        // Unit ids are matched by prefix, and a null factor multiplies as 0; 2 packages at factor
        // 12 give 24 base units.
        if (unitId != null && unitId.startsWith(Constants.CurrUnitId.PKG_UNITID)) {
            return multiply(quantity, unitFactor);
        }
        if (unitId != null && unitId.startsWith(Constants.CurrUnitId.MID_UNITID)) {
            return multiply(quantity, midUnitFactor);
        }
        // Any other unit id, including null, is taken as already being in base units.
        return quantity;
    }

    public static Double toBaseUnitQuantityByUnitIdWithFour(String unitId, Double quantity, Double unitFactor, Double midUnitFactor) {
        return getQuantity(toBaseUnitQuantityByUnitId(unitId, quantity, unitFactor, midUnitFactor));
    }

    /**
     * 基本单位数量拆为 包装,中间,基本 三级数量
     */
    public static Double[] parseQuantityWithUnitDiff(Double quantity, Double midUnitFactor, Double unitFactor,
                                                     String baseUnitName, String midUnitName, String pkgUnitName) {
        // Null gives null; parseQuantityWithUnit avoids this by passing 0.
        if (quantity == null) {
            return null;
        }
        // Splits the absolute value and applies the sign to all three parts, so -27 splits like 27
        // with each part negated.
        boolean minus = quantity < 0;
        double left = Math.abs(quantity);
        double pkg = 0;
        double mid = 0;
        if (unitFactor != null && unitFactor > 0 && !TextUtils.isEmpty(pkgUnitName)) {
            // A level is split off only when its factor is positive and its unit name is
            // non-empty. With unitFactor 12 and midUnitFactor 6, 27 gives 2 packages with 3 left
            // over, then 0 middle units, leaving 3 base units.
            pkg = toBigDecimal(left).divide(toBigDecimal(unitFactor), 0, RoundingMode.FLOOR).doubleValue();
            left = subtract(left, multiply(pkg, unitFactor));
        }
        if (midUnitFactor != null && midUnitFactor > 0 && !TextUtils.isEmpty(midUnitName)) {
            mid = toBigDecimal(left).divide(toBigDecimal(midUnitFactor), 0, RoundingMode.FLOOR).doubleValue();
            left = subtract(left, multiply(mid, midUnitFactor));
        }
        int sign = minus ? -1 : 1;
        // The base remainder is rounded to 4 decimals; a zero part that is negated becomes -0.0,
        // which still compares equal to 0.
        return new Double[]{sign * pkg, sign * mid, sign * getQuantity(left)};
    }

    /**
     * 基本单位数量显示为 "1箱2盒3个"
     */
    public static String parseQuantityWithUnit(Double quantity, Double unitFactor, Double midUnitFactor,
                                               String baseUnitName, String pkgUnitName, String midUnitName) {
        // The arguments are reordered here because parseQuantityWithUnitDiff takes midUnitFactor
        // before unitFactor and midUnitName before pkgUnitName.
        Double[] nums = parseQuantityWithUnitDiff(quantity == null ? 0D : quantity, midUnitFactor, unitFactor,
                baseUnitName, midUnitName, pkgUnitName);
        StringBuilder sb = new StringBuilder();
        if (nums[0] != 0) {
            sb.append(formatQuantity(nums[0])).append(pkgUnitName);
        }
        if (nums[1] != 0) {
            sb.append(formatQuantity(nums[1])).append(midUnitName);
        }
        // Zero levels are left out, but the base part is written when nothing else was. So 0 gives
        // "0" plus the base unit name, and 27 in the example above gives "2箱3个".
        if (nums[2] != 0 || sb.length() == 0) {
            sb.append(formatQuantity(nums[2])).append(baseUnitName == null ? "" : baseUnitName);
        }
        return sb.toString();
    }

    /**
     * 基本单位数量按所给单位显示, 如 "2.5箱"
     */
    public static String toShowUnitTextByUnitId(String unitId, Double baseQuantity, Goods goods) {
        if (unitId != null && unitId.startsWith(Constants.CurrUnitId.PKG_UNITID)) {
            // Divides to 4 decimals, and a zero or null factor gives 0 through divide; 30 base
            // units at factor 12 give "2.5" plus the package unit name.
            return formatQuantity(divide(baseQuantity, goods.getUnitFactor(), 4)) + goods.getPkgUnitName();
        }
        if (unitId != null && unitId.startsWith(Constants.CurrUnitId.MID_UNITID)) {
            return formatQuantity(divide(baseQuantity, goods.getMidUnitFactor(), 4)) + goods.getMidUnitName();
        }
        return formatQuantity(baseQuantity) + goods.getBaseUnitName();
    }

    /**
     * 基本单位数量按一级单位显示, 如 "2箱3个"
     */
    public static String parseQuantityWithUnit(Double quantity, Double unitFactor, String baseUnitName, String unitName) {
        // Splits into one level only: unitName is passed as the package name, and a null middle
        // factor turns the middle level off.
        return parseQuantityWithUnit(quantity, unitFactor, null, baseUnitName, unitName, null);
    }

    public static String parseQuantityWithUnit(Double quantity, Goods goods) {
        return parseQuantityWithUnit(quantity, goods.getUnitFactor(), goods.getMidUnitFactor(),
                goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
    }

    // ---------------- 日期 ----------------

    public static String parseDate(Date date, String format) {
        return DateUtils.parseDate(date, format);
    }

    public static Date parseDateFormat(String time, String format) {
        return DateUtils.parseDateFormat(time, format);
    }

    /**
     * yyyy-MM-dd
     */
    public static String parseDate2(Date date) {
        return parseDate(date, DateUtils.DATE_FORMAT);
    }

    /**
     * yyyyMMdd
     */
    public static String parseDate_DATE_FORMAT_NOSTRIP(Date date) {
        return parseDate(date, DateUtils.DATE_FORMAT_NOSTRIP);
    }

    /**
     * yyyy-MM-dd 文本转为日期
     */
    public static Date parseStr2(String str) {
        return parseDateFormat(str, DateUtils.DATE_FORMAT);
    }

    /**
     * 服务器时间文本(如 "2020-01-02T08:00:00.0")转为 yyyy-MM-dd HH:mm:ss
     */
    public static String parseStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // Replaces every 'T' and then drops everything from the first dot onward.
        str = str.replace('T', ' ');
        int dot = str.indexOf('.');
        return dot > 0 ? str.substring(0, dot) : str;
    }

    /**
     * 日期文本(yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd)转为所给格式, 不能识别时为空
     */
    public static String parseDate(String time, String format) {
        // Tries the date-time format first, then the plain date format.
        Date date = parseDateFormat(time, DateUtils.DATETIME_FORMAT);
        if (date == null) {
            date = parseDateFormat(time, DateUtils.DATE_FORMAT);
        }
        return parseDate(date, format);
    }

    public static Date getTodayDate() {
        return new Date();
    }

    /**
     * 今天零点
     */
    public static Date getTodayDateJustDay() {
        Calendar c = Calendar.getInstance();
        // Midnight in the device's default time zone.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * yyyy-MM-dd
     */
    public static String getTodayDate2() {
        return parseDate2(new Date());
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTime() {
        return parseDate(new Date(), DateUtils.DATETIME_FORMAT);
    }

    public static String getTodayDateTimeStr() {
        return getDateTime();
    }

    public static String getYesterdayDateStr() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return parseDate2(c.getTime());
    }

    /**
     * 一个月前的今天
     */
    public static Date getPreMonthDate() {
        Calendar c = Calendar.getInstance();
        // Calendar clamps the day, so day 31 moved into a 30-day month becomes day 30.
        c.add(Calendar.MONTH, -1);
        return c.getTime();
    }

    /**
     * 本周(周一至周日) "开始_结束"
     */
    public static String getFirstAndLastOfWeek(String format) {
        Calendar c = Calendar.getInstance();
        // Setting Monday as the first day before moving to MONDAY keeps a Sunday in the week that
        // began the Monday before; with a Sunday-first setting it would jump forward to the next
        // Monday.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String first = parseDate(c.getTime(), format);
        c.add(Calendar.DAY_OF_MONTH, 6);
        return first + "_" + parseDate(c.getTime(), format);
    }

    /**
     * 所给日期所在月的 "第一天_最后一天"
     */
    public static String getFirstAndLastOfMonth(String date, String inFormat, String outFormat) {
        Date d = parseDateFormat(date, inFormat);
        Calendar c = Calendar.getInstance();
        // Input that cannot be parsed falls back to the current month.
        if (d != null) {
            c.setTime(d);
        }
        c.set(Calendar.DAY_OF_MONTH, 1);
        String first = parseDate(c.getTime(), outFormat);
        // getActualMaximum follows the month's length, including leap years.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return first + "_" + parseDate(c.getTime(), outFormat);
    }

    /**
     * 生产日期: "无生产日期" 转为 1970-01-01
     */
    public static String getPD_literal2value(String pd) {
        return Constants.DEFAULT_PRODUCT_DATE_LITERAL.equals(pd) ? Constants.DEFAULT_PRODUCT_DATE : pd;
    }

    /**
     * 生产日期: "无生产日期" 转为 19700101
     */
    public static String getPD_literal2valueNoStrip(String pd) {
        return Constants.DEFAULT_PRODUCT_DATE_LITERAL.equals(pd) ? Constants.DEFAULT_PRODUCT_DATE_NOSTRIP : pd;
    }

    // ---------------- JSON ----------------

    public static <T> T jsonToObj(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String objToJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * 服务器返回: {"result":..,"retData":..,"info":..,"repDate":..,"errCode":..}
     */
    public static ResultRsp parseRon(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // JSONObject.NULL is mapped to Java null, so callers can test retData against null;
            // the opt methods turn missing fields into false or empty strings.
            Object retData = obj.opt("retData");
            if (retData == JSONObject.NULL) {
                retData = null;
            }
            return new ResultRsp(obj.optBoolean("result"), retData, obj.optString("info"),
                    obj.optString("repDate"), obj.optString("errCode"));
        } catch (Exception e) {
            Log.e(TAG, "parseRon error = " + e.getMessage());
            // Malformed JSON gives a failed result with a parse-error message instead of throwing.
            return new ResultRsp(false, null, "数据解析错误", null);
        }
    }

    /**
     * 深拷贝(序列化)
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T src) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            // Every object in the graph must be Serializable; otherwise writeObject throws and the
            // method returns null.
            out.writeObject(src);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
            return (T) in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "deepCopy error = " + e.getMessage());
            return null;
        }
    }

    // ---------------- 其他 ----------------

    public static boolean checkNetWork(Context context) {
        return com.calnoren.common.utils.CommonUtil.checkNetWork(context);
    }

    public static boolean isWifi(Context context) {
        return com.calnoren.common.utils.CommonUtil.isWifi(context);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 单据号
     */
    public static String getBillNo(int billType) {
        // Gives the same result as getSeq.
        return GeneralSeq.getInstance().getSeq(billType);
    }

    public static String getSeq(int billType) {
        return GeneralSeq.getInstance().getSeq(billType);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel, so 6 dp at density 2.75 gives 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 打印字节长度(GBK, 汉字为2)
     */
    public static int getByteLength(String s) {
        if (s == null) {
            return 0;
        }
        try {
            // GBK encodes Chinese characters in two bytes, matching the printer's column width; if
            // encoding fails, the char count is used instead.
            return s.getBytes("GBK").length;
        } catch (Exception e) {
            return s.length();
        }
    }

    public static String getMessageByException(Throwable e) {
        if (e == null) {
            return "";
        }
        return e.getClass().getName() + ":" + e.getMessage();
    }

    /**
     * 字符长度, 汉字等非ASCII字符计2
     */
    public static int getStringCharacterLength(String s) {
        if (s == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            // Uses the same rule as Table2's width, so column padding and this length agree.
            len += s.charAt(i) < 128 ? 1 : 2;
        }
        return len;
    }

    public static String removeSemicolonFromGoodsName(String goodsName) {
        return PrintDataBuildUtils.removeSemicolonFromGoodsName(goodsName);
    }

    /**
     * 手机号中间4位隐藏
     */
    public static String getPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // Keeps the first three and last four characters; other lengths and null are returned
        // unchanged.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static String getMD5Pass(String pass) {
        return MD5.MD5Encode(pass);
    }

    /**
     * 两点距离(米)
     */
    public static Integer getDistance(Double lat1, Double lng1, Double lat2, Double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine formula for the central angle between the two points.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // Scales by 6378137 m, the WGS-84 equatorial radius, and rounds to whole metres;
        // MapUtil.getDistance returns kilometres instead.
        return (int) Math.round(s * 6378137.0);
    }

    public static String toBillStateStr(int state) {
        Context context = MainApplication.getContext();
        if (state == Constants.BillState.DRAFT.getValue()) {
            return context.getString(R.string.text_draft);
        }
        if (state == Constants.BillState.SERVER_AUDIT.getValue()) {
            return context.getString(R.string.approved);
        }
        // Any state other than draft or server-approved shows as not approved.
        return context.getString(R.string.not_approve);
    }

    // ---------------- 本地存储 ----------------

    public static void putLocal(String key, String value) {
        SharedPreferenceUtil.putString(MainApplication.getContext(), key, value);
    }

    public static String getLocal(String key) {
        // A missing key reads as an empty string.
        return SharedPreferenceUtil.getString(MainApplication.getContext(), key, "");
    }

    public static void removeLocal(String key) {
        SharedPreferenceUtil.remove(MainApplication.getContext(), key);
    }

    /**
     * 异常数据写入日志文件
     */
    public static void saveDataToFile(String data) {
        Log.writeLogToDisk(TAG, data);
    }
}
