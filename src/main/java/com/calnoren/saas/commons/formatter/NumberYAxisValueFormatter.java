/*
 * Formats y-axis values by turning the float into its String form and passing that to
 * Utils.formateNum, whose result becomes the axis label.
 */
package com.calnoren.saas.commons.formatter;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.calnoren.saas.commons.Utils;

/**
 * 数值格式化
 */
public class NumberYAxisValueFormatter implements YAxisValueFormatter {
    @Override
    public String getFormattedValue(float v, YAxis yAxis) {
        return fomat(v);
    }

    /**
     * String.valueOf uses scientific notation for large or tiny floats, so 10000000f arrives at
     * formateNum as 1.0E7.
     */
    public String fomat(float number){
        return Utils.formateNum(String.valueOf(number));
    }
}
