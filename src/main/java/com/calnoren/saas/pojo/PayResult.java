/*
 * Holds a payment outcome: an amount, a fee rate, a pay type, a pay time and a state code, plus a
 * public payState field. The nested PayQRCodeInfo pairs an ordToken with a payUrl.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayResult implements Serializable {
    /**
     * Public and without accessors; it is separate from the private state that getState returns.
     */
    public Integer payState;
    private BigDecimal recfeeAmtRate;
    private BigDecimal amt;
    private String payType;
    private String payTime;
    private Integer state;

    public BigDecimal getRecfeeAmtRate() {
        return recfeeAmtRate;
    }

    public BigDecimal getAmt() {
        return amt;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayTime() {
        return payTime;
    }

    public Integer getState() {
        return state;
    }

    public static class PayQRCodeInfo implements Serializable {
        private String ordToken;
        private String payUrl;

        public String getOrdToken() {
            return ordToken;
        }

        public String getPayUrl() {
            return payUrl;
        }
    }
}
