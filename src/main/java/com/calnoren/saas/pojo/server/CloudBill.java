/*
 * Serializable, mostly read-only view of a bill: id, number, total, times, names, remarks and
 * state texts. Only the selected flag has a setter, so it is the one field that callers change
 * after the object is filled.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class CloudBill implements Serializable {
    /**
     * Has no setter, so it keeps the value it was filled with, false by default as a primitive
     * boolean.
     */
    private boolean canSelected;
    private boolean selected;
    private Long id;
    private String billNo;
    private Double totalAmount;
    private String workTime;
    private String consumerName;
    private String mpSyncTime;
    private String workOperName;
    private Integer deliveryType;
    private String remark;
    /**
     * stateString and billTypeStr hold ready-made text; no conversion from mpState or deliveryType
     * happens here.
     */
    private String stateString;
    private String mpRemark;
    private Integer mpState;
    private String billTypeStr;

    public boolean isCanSelected() {
        return canSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Stores the flag as given, independent of canSelected.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Long getId() {
        return id;
    }

    public String getBillNo() {
        return billNo;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public String getWorkTime() {
        return workTime;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public String getMpSyncTime() {
        return mpSyncTime;
    }

    public String getWorkOperName() {
        return workOperName;
    }

    public Integer getDeliveryType() {
        return deliveryType;
    }

    public String getRemark() {
        return remark;
    }

    public String getStateString() {
        return stateString;
    }

    public String getMpRemark() {
        return mpRemark;
    }

    public Integer getMpState() {
        return mpState;
    }

    public String getBillTypeStr() {
        return billTypeStr;
    }
}
