/*
 * Sums nullable Doubles through BigDecimal, skipping null elements; a null or empty array gives 0.
 */
package com.calnoren.common.utils;

import java.math.BigDecimal;

/**
 * 计算工具
 */
public class CalcUtils {

    public static double addAll(Double... values) {
        if (values == null || values.length == 0) {
            return 0;
        }

        //局部变量
        BigDecimal b = new BigDecimal(0);

        for (Double d : values) {
            if (d != null) {
                // BigDecimal.valueOf uses each double's shortest decimal form, so adding 0.1 and
                // 0.2 returns 0.3 rather than 0.30000000000000004.
                b = b.add(BigDecimal.valueOf(d));
            }
        }

        return b.doubleValue();
    }
}
