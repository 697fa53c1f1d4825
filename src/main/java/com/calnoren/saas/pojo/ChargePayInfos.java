/*
 * Groups the data for a charge-payment screen: a list of Account entries, a list of AmountForPay
 * entries, and a title label paired with a title amount. Every field starts null and changes only
 * through its setter. Each setter stores the given reference as it is, so later changes to a
 * passed-in list show through the getter.
 */
package com.calnoren.saas.pojo;

import com.calnoren.saas.pojo.server.Account;
import java.io.Serializable;
import java.util.List;

public class ChargePayInfos implements Serializable {
    private List<Account> accounts;
    private List<AmountForPay> amounts;
    private String titleLabel;
    private Double titleAmount;

    public List<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

    public List<AmountForPay> getAmounts() {
        return amounts;
    }

    public void setAmounts(List<AmountForPay> amounts) {
        this.amounts = amounts;
    }

    public String getTitleLabel() {
        return titleLabel;
    }

    public void setTitleLabel(String titleLabel) {
        this.titleLabel = titleLabel;
    }

    public Double getTitleAmount() {
        return titleAmount;
    }

    public void setTitleAmount(Double titleAmount) {
        this.titleAmount = titleAmount;
    }
}
