/*
 * Holds the request fields for fetching a payment code; callers fill it and getMseChargeCode sends
 * it with the request.
 */
package com.calnoren.saas.mvp.codepay.newpage.data;

public class WQFPayInfo {

    public String amount;
    public String discountAmount;
    public String totalAmount;
    public String billNo;
    public Long consumerId;
    public Long prepayAccountId;
    public String prepayAmount;
    public Integer billType;
    public String operatorId;

    /**
     * Resets only the amounts and the prepay account, and keeps the bill, consumer, bill type and
     * operator so the object can be reused for the next charge.
     */
    public void clear() {
        totalAmount = null;
        discountAmount = null;
        amount = null;
        prepayAccountId = null;
        prepayAmount = null;
    }

}
