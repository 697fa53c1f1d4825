/*
 * Plain data holder for an order detail title: bill id, bill type, a target class, order number
 * text and a remark. It has getters and setters only, and no checks on the values.
 */
package com.calnoren.saas.mvp.visit.model;

public class OrderDetailItemTitle {
    /**
     * Stays 0 until setBillId is called; nothing here tells an unset id from a real 0.
     */
    private long billId;
    private int billType;
    private Class targetClass;
    private String orderNoInfo;
    private String remark;

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }

    public String getOrderNoInfo() {
        return orderNoInfo;
    }

    public void setOrderNoInfo(String orderNoInfo) {
        this.orderNoInfo = orderNoInfo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }
}
