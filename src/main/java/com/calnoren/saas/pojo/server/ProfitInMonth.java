/*
 * Serializable row of monthly figures holding amount, profit, quantity and a name, all kept as
 * strings. No parsing or formatting happens here, so numeric conversion falls to the caller and
 * each field may be null.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class ProfitInMonth implements Serializable {
    private String amount;
    private String profit;
    private String quantity;
    private String name;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
