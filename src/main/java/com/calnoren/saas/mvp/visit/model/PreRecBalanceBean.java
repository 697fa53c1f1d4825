/*
 * Pre-received payment balance bean: a total plus per-account balances, each an account name and
 * amount. totalAmount is stored as given, not summed from balances, so the two may differ.
 */
package com.calnoren.saas.mvp.visit.model;

import java.util.List;

/**
 * 预收款余额明细
 */
public class PreRecBalanceBean {
    private double totalAmount;
    /**
     * Null until set.
     */
    private List<BalanceItem> balances;

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public List<BalanceItem> getBalances() {
        return balances;
    }

    public void setBalances(List<BalanceItem> balances) {
        this.balances = balances;
    }

    /**
     * 账户余额
     */
    public static class BalanceItem {
        private String accountName;
        /**
         * Primitive double, so an unset amount reads as 0.0.
         */
        private double amount;

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }
    }
}
