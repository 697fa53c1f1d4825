/*
 * Exposes a consumer's id, name and debt amount through getters; each getter returns its boxed
 * field as stored, or null if the field is unset.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class FinanceAccounts implements Serializable {
    private Long consumerId;
    private String name;
    private Double debtAmount;

    public Long getConsumerId() {
        return consumerId;
    }

    public String getName() {
        return name;
    }

    public Double getDebtAmount() {
        return debtAmount;
    }
}
