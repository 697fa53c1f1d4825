/*
 * Holds one payment record: a pay type code, a consumer name, a receive time, a bill number and
 * id, an account date, and two BigDecimal amounts. It has getters only.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayBean implements Serializable {
    private Integer payType;
    private String consumerName;
    private String receiveTime;
    /**
     * BigDecimal keeps exact decimal amounts. Compare realReceivePrice and receivePrice with
     * compareTo, because equals also compares scale (1.0 differs from 1.00).
     */
    private BigDecimal realReceivePrice;
    private BigDecimal receivePrice;
    private String billNo;
    private String billId;
    private String accountDate;

    public Integer getPayType() {
        return payType;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public BigDecimal getRealReceivePrice() {
        return realReceivePrice;
    }

    public BigDecimal getReceivePrice() {
        return receivePrice;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getBillId() {
        return billId;
    }

    public String getAccountDate() {
        return accountDate;
    }
}
