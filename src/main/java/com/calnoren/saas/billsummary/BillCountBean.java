/*
 * Holds one count per bill type and returns the count that matches a given Constants.BillType, so
 * each bill type can show its own number.
 */
package com.calnoren.saas.billsummary;

import com.calnoren.saas.commons.Constants;

public class BillCountBean {
    public int saleOrderCount;
    public int saleBillCount;
    public int rejectOrderCount;
    public int rejectBillCount;
    public int preOrderCount;
    public int moveOrderCount;
    public int paidOrderCount;
    public int costOrderCount;
    public int prePayOrderCount;
    public int costAgreeCount;
    public int purchaseOrderCount;
    public int inventoryOrderCount;//盘点单
    public int loanOrderCount;//借出单
    public int backOrderCount;//归还单

    /**
     * Maps each listed bill type to its own field, so REJECTED_ORDER returns rejectOrderCount. A
     * null type throws NullPointerException because Java cannot switch on a null enum.
     */
    public int getCountByPageType(Constants.BillType type) {
        switch (type) {
            case ORDER:
                return saleOrderCount;
            case NORMAL:
                return saleBillCount;
            case REJECTED_ORDER:
                return rejectOrderCount;
            case REJECTED:
                return rejectBillCount;
            case PRE_ORDER:
                return preOrderCount;
            case MOVE:
                return moveOrderCount;
            case PAID:
                return paidOrderCount;
            case COST:
                return costOrderCount;
            case PAY_ADVANCE:
                return prePayOrderCount;
            case COST_AGREE:
                return costAgreeCount;
            case PURCHASE_ORDER:
                return purchaseOrderCount;
            case INVENTORY:
                return inventoryOrderCount;
            case LOAN_BILL:
                return loanOrderCount;
            case BACK_BILL:
                return backOrderCount;
        }
        // Reached only for enum constants with no case above, so they read as zero rather than
        // failing.
        return 0;
    }
}
