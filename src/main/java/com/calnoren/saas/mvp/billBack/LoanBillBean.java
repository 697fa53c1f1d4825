/*
 * Serializable holder for one customer loan bill, offered when a return bill picks the loan bill
 * it settles. It holds only the values set through its setters and adds no logic of its own.
 */
package com.calnoren.saas.mvp.billBack;

import java.io.Serializable;

/**
 * 客户的借货单(还货单选择借货单时使用)
 */
public class LoanBillBean implements Serializable {

    /**
     * Boxed Long, so the id stays null until a setter or deserialization fills it, and callers
     * must check before unboxing.
     */
    private Long billId;
    private String orderNo;
    private String workTime;            // 借货时间
    private String expectBackDate;      // 预计还货日期

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getExpectBackDate() {
        return expectBackDate;
    }

    public void setExpectBackDate(String expectBackDate) {
        this.expectBackDate = expectBackDate;
    }
}
