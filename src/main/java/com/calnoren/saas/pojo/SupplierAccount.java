/*
 * Serializable holder for a supplier's account figures: prepaid, maximum-debt and current-debt
 * amounts as text, plus a list of per-account prepay entries read through getters.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.util.List;

public class SupplierAccount implements Serializable {
    /**
     * All three amount fields are Strings, so a numeric check such as debt against maximum debt
     * needs parsing.
     */
    private String prepayAmount;
    private String maxDebtAmount;
    private String debtAmount;
    private List<Prepay> prepay;

    public String getPrepayAmount() {
        return prepayAmount;
    }

    public void setPrepayAmount(String prepayAmount) {
        this.prepayAmount = prepayAmount;
    }

    public String getMaxDebtAmount() {
        return maxDebtAmount;
    }

    public void setMaxDebtAmount(String maxDebtAmount) {
        this.maxDebtAmount = maxDebtAmount;
    }

    public String getDebtAmount() {
        return debtAmount;
    }

    public void setDebtAmount(String debtAmount) {
        this.debtAmount = debtAmount;
    }

    /**
     * Returns the list as stored, which is null unless the field has been filled.
     */
    public List<Prepay> getPrepay() {
        return prepay;
    }

    /**
     * Pairs a boxed account id with a boxed amount; both are exposed through getters only.
     */
    public static class Prepay implements Serializable {
        private Long accountId;
        private Double amount;

        public Long getAccountId() {
            return accountId;
        }

        public Double getAmount() {
            return amount;
        }
    }
}
