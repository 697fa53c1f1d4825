/*
 * Adds two doubles through their decimal string forms, so 0.1 + 0.2 gives 0.3 rather than
 * 0.30000000000000004.
 */
package com.calnoren.saas.commons;

import java.math.BigDecimal;

/**
 * 精确的加法运算
 */
public class PreciseCompute {

    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
