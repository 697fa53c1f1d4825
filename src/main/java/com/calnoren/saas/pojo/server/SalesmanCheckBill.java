/*
 * Holds a read-only settlement summary for a salesman. It contains monetary totals grouped by
 * sale, return, paid debt, prepayment, pre-order, order payment and expenditure, along with a
 * payment breakdown into cash, bank and other. It also holds collected amounts per group and
 * counts of uncollected items per group. The class has only getters, so outside code can fill its
 * fields only by setting them without accessors, for example through reflection. Every getter
 * returns its field exactly as stored, and no method computes or changes a value.
 */
package com.calnoren.saas.pojo.server;

import java.util.ArrayList;
import java.util.List;

public class SalesmanCheckBill {
    /**
     * No method here derives one amount from others. Totals and their parts arrive already
     * computed, and nothing checks that they agree.
     */
    private Long id;
    private Long cid;
    private Long workOperId;
    private String workOperName;
    /**
     * Every Double field starts at 0.0, so its getter returns 0.0 rather than null when incoming
     * data leaves the field untouched. A null appears only if null is explicitly written into the
     * field.
     */
    private Double totalAmount = 0.0;

    /**
     * 销售
     */
    private Double saleAmount = 0.0;
    /**
     * The sale, return and paid-debt sections repeat the same Total, Prepay and Debt naming, but
     * the class keeps no arithmetic link between these values.
     */
    private Double saleTotalAmount = 0.0;
    private Double salePrepayAmount = 0.0;
    private Double saleDebtAmount = 0.0;

    private Double preOrderAmount = 0.0;
    /**
     * 退货
     */
    private Double rejectedAmount = 0.0;
    private Double rejectedTotalAmount = 0.0;
    private Double rejectedPrepayAmount = 0.0;
    private Double rejectedDebtAmount = 0.0;

    private Double paidDebtAmount = 0.0; //已付欠款金额
    private Double paidDebtTotalAmount = 0.0;
    private Double paidDebtPrepayAmount = 0.0;
    private Double prepayAmount = 0.0;
    private Double prepayAfterDiscountAmount = 0.0;
    private Double prepayLeftAmount = 0.0;

    private Double orderPayAmount = 0.0;

    private Double totalOrderPayAmount = 0.0;
    private Double totalOrderPrepayAmount = 0.0;


    private Double orderDebtAmount = 0.0;
    private Double expenditureAmount = 0.0;
    private Double expenditureLeftAmount = 0.0;
    private Double expenditureTotalAmount = 0.0;
    /**
     * Starts as an empty list, so it is not null by default. getPayList returns this same list
     * object, so any change a caller makes to it is seen by every later call.
     */
    private List<Account> payList = new ArrayList<>();
    private Double cashAmount = 0.0;
    private Double bankAmount = 0.0;

    private Double otherAmount = 0.0;
    private Double payPrepayAmount = 0.0;
    private Double debtAmount = 0.0;

    private Double discountAmount = 0.0;
    /**
     * These three type fields are strings with no default, so their getters return null until the
     * fields are filled.
     */
    private String givenTypes;
    private String saleTypes;
    private String rejectTypes;

    /**
     * One collected amount per section, plus collectedAmount overall. Like the other amounts, they
     * default to 0.0.
     */
    private Double saleCollectedAmount = 0.0;
    private Double returnCollectedAmount = 0.0;
    private Double paidCollectedAmount = 0.0;
    private Double prepayCollectedAmount = 0.0;
    private Double preorderCollectedAmount = 0.0;
    private Double expenditureCollectedAmount = 0.0;
    private Double collectedAmount = 0.0;

    /**
     * These counts are primitive ints, so their getters never return null and read 0 when no value
     * was supplied.
     */
    private int uncollectedSaleNum = 0;
    private int uncollectedReturnNum = 0;
    private int uncollectedPaidNum = 0;
    private int uncollectedPrepayNum = 0;
    private int uncollectedPreorderNum = 0;
    private int uncollectedExpenditureNum = 0;
    private int uncollectedTotalNum = 0;

    public Long getId() {
        return id;
    }

    public Long getCid() {
        return cid;
    }

    public Long getWorkOperId() {
        return workOperId;
    }

    public String getWorkOperName() {
        return workOperName;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public Double getSaleAmount() {
        return saleAmount;
    }

    public Double getSaleTotalAmount() {
        return saleTotalAmount;
    }

    public Double getSalePrepayAmount() {
        return salePrepayAmount;
    }

    public Double getSaleDebtAmount() {
        return saleDebtAmount;
    }

    public Double getPreOrderAmount() {
        return preOrderAmount;
    }

    public Double getRejectedAmount() {
        return rejectedAmount;
    }

    public Double getRejectedTotalAmount() {
        return rejectedTotalAmount;
    }

    public Double getRejectedPrepayAmount() {
        return rejectedPrepayAmount;
    }

    public Double getRejectedDebtAmount() {
        return rejectedDebtAmount;
    }

    public Double getPaidDebtAmount() {
        return paidDebtAmount;
    }

    public Double getPaidDebtTotalAmount() {
        return paidDebtTotalAmount;
    }

    public Double getPaidDebtPrepayAmount() {
        return paidDebtPrepayAmount;
    }

    public Double getPrepayAmount() {
        return prepayAmount;
    }

    public Double getPrepayAfterDiscountAmount() {
        return prepayAfterDiscountAmount;
    }

    public Double getPrepayLeftAmount() {
        return prepayLeftAmount;
    }

    public Double getOrderPayAmount() {
        return orderPayAmount;
    }

    public Double getTotalOrderPayAmount() {
        return totalOrderPayAmount;
    }

    public Double getTotalOrderPrepayAmount() {
        return totalOrderPrepayAmount;
    }

    public Double getOrderDebtAmount() {
        return orderDebtAmount;
    }

    public Double getExpenditureAmount() {
        return expenditureAmount;
    }

    public Double getExpenditureLeftAmount() {
        return expenditureLeftAmount;
    }

    public Double getExpenditureTotalAmount() {
        return expenditureTotalAmount;
    }

    public List<Account> getPayList() {
        return payList;
    }

    public Double getCashAmount() {
        return cashAmount;
    }

    public Double getBankAmount() {
        return bankAmount;
    }

    public Double getOtherAmount() {
        return otherAmount;
    }

    public Double getPayPrepayAmount() {
        return payPrepayAmount;
    }

    public Double getDebtAmount() {
        return debtAmount;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public String getGivenTypes() {
        return givenTypes;
    }

    public String getSaleTypes() {
        return saleTypes;
    }

    public String getRejectTypes() {
        return rejectTypes;
    }

    public Double getSaleCollectedAmount() {
        return saleCollectedAmount;
    }

    public Double getReturnCollectedAmount() {
        return returnCollectedAmount;
    }

    public Double getPaidCollectedAmount() {
        return paidCollectedAmount;
    }

    public Double getPrepayCollectedAmount() {
        return prepayCollectedAmount;
    }

    public Double getPreorderCollectedAmount() {
        return preorderCollectedAmount;
    }

    public Double getExpenditureCollectedAmount() {
        return expenditureCollectedAmount;
    }

    public Double getCollectedAmount() {
        return collectedAmount;
    }

    public int getUncollectedSaleNum() {
        return uncollectedSaleNum;
    }

    public int getUncollectedReturnNum() {
        return uncollectedReturnNum;
    }

    public int getUncollectedPaidNum() {
        return uncollectedPaidNum;
    }

    public int getUncollectedPrepayNum() {
        return uncollectedPrepayNum;
    }

    public int getUncollectedPreorderNum() {
        return uncollectedPreorderNum;
    }

    public int getUncollectedExpenditureNum() {
        return uncollectedExpenditureNum;
    }

    public int getUncollectedTotalNum() {
        return uncollectedTotalNum;
    }
}
