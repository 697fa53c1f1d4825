/*
 * Chart value formatter that blanks every data label by returning an empty string for whatever
 * value or entry it receives.
 */
package com.calnoren.saas.commons.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * 数值格式化：展示为空
 */
public class EmptyValueFormatter implements ValueFormatter {
    @Override
    public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
        return "";
    }
}
