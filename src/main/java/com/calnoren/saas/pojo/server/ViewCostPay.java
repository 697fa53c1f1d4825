/*
 * Serializable cost-payment row holding a bill number, work time, amount, red flag, status and id,
 * each behind a plain getter and setter.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class ViewCostPay implements Serializable {
    private String billNo;
    private String workTime;
    /**
     * A Double wrapper, so null means unset, and unboxing it without a check throws
     * NullPointerException.
     */
    private Double amount;
    /**
     * redFlag and status are Integer codes with no defaults here, unlike StockReport, where
     * redFlag starts at 0.
     */
    private Integer redFlag;
    private Integer status;
    private Long id;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Integer getRedFlag() {
        return redFlag;
    }

    public void setRedFlag(Integer redFlag) {
        this.redFlag = redFlag;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
