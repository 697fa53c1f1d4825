/*
 * Fixes CashierInputFilter's limits for amount fields, so callers need no arguments.
 */
package com.calnoren.saas.commons;

/**
 * 金额输入: 整数最多12位, 小数最多2位
 */
public class AmountInputFilter extends CashierInputFilter {

    public AmountInputFilter() {
        super(12, 2);
    }
}
