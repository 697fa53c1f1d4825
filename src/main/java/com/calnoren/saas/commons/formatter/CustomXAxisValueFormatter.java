/*
 * Shortens chart x-axis labels to their first four characters plus an ellipsis. Labels of four
 * characters or fewer, and labels that StringUtils treats as empty, are returned as given.
 */
package com.calnoren.saas.commons.formatter;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.calnoren.common.utils.StringUtils;

/**
 * 横坐标文字超过4个字符时截断并加省略号
 */
public class CustomXAxisValueFormatter implements XAxisValueFormatter {
    @Override
    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
        if (StringUtils.isNotEmpty(original)){
            if (original.length() <= 4){
                return original;
            }else {
                // Example: the label Quarterly becomes Quar..., seven characters in all.
                return (original.substring(0,4)+"...");
            }
        }
        return original;
    }
}
