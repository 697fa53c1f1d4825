/*
 * Serializable data holder for an agreement line tied to a bill: bill and month numbers, an amount
 * kept as text, several remarks, ids and a year. The wrapper types let any field stay null when
 * the source omits it.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class AgreementBean implements Serializable {
    private String billNo;
    private String monthNo;
    /**
     * Stored as a string, so it must be parsed before doing arithmetic.
     */
    private String amount;
    private String remark;
    /**
     * Long rather than long, so a missing id stays null instead of 0.
     */
    private Long id;
    private Long billId;
    /**
     * Integer, so unboxing a null year into an int would throw.
     */
    private Integer year;
    private String saleRemark;
    private String billRemark;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getMonthNo() {
        return monthNo;
    }

    public void setMonthNo(String monthNo) {
        this.monthNo = monthNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public String getSaleRemark() {
        return saleRemark;
    }

    public void setSaleRemark(String saleRemark) {
        this.saleRemark = saleRemark;
    }

    public void setBillRemark(String billRemark) {
        this.billRemark = billRemark;
    }
}
