/*
 * Formats MPAndroidChart value labels by turning the float into text and passing it to the shared
 * money formatter.
 */
package com.calnoren.saas.commons.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.calnoren.saas.commons.Utils;

/**
 * 数值格式化：最多2位小数, 去掉末尾的0
 */
public class CustomValueFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
        // Only the value is used; the entry, data-set index and viewport are ignored. The float
        // goes through String.valueOf first, so 3.5f arrives as "3.5".
        return Utils.formatMoneyByCutZero(String.valueOf(v));
    }
}
