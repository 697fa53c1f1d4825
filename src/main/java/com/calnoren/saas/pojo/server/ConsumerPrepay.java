/*
 * Serializable prepay entry with cid, consumer id, account id and amount; cid and consumerId can
 * be set but not read back through methods here.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class ConsumerPrepay implements Serializable {
    private Long cid;
    private Long consumerId;
    private Long accountId;
    /**
     * Boxed Double, null until set.
     */
    private Double amount;

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
