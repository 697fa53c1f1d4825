/*
 * Serializable record of a customer payment bill: original and remaining amounts, four account-id
 * and amount pairs, this payment's paid and discount amounts, operator and approval details, and
 * detail lines. Most fields have a plain getter and setter; approveFlag and redFlag are primitive
 * ints whose Integer setters ignore null, and uuid, details, settleConsumerId and bankAccountName
 * have setters but no getters here.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;
import java.util.List;

public class ConsumerPaidBill implements Serializable {
    /**
     * The original and current left amounts are separate boxed fields; nothing here derives one
     * from the other.
     */
    private Double origLeftAmount;
    private Double leftAmount;
    /**
     * Cash, bank, other and prepay payments each come as an account id plus an amount; the pairs
     * are independent and are not summed here.
     */
    private Long cashAccountId;
    private Double cashAmount;
    private Long bankAccountId;
    private Double bankAmount;
    private Long otherAccountId;
    private Double otherAmount;
    private Long prepayAccountId;
    private Double prepayAmount;
    /**
     * This payment's paid and discount amounts are stored as given; nothing here checks them
     * against leftAmount.
     */
    private Double nowPaidAmount;
    private Double nowDiscountAmount;
    private Long id;
    private Long consumerId;
    private String consumerName;
    /**
     * The three orig amounts are held apart from the now amounts and are not recomputed when those
     * change.
     */
    private Double origTotalAmount;
    private Double origDiscountAmount;
    private Double origPaidAmount;
    /**
     * The account list is held by reference, and the getter returns that same list.
     */
    private List<Account> accounts;
    private String workOperPhone;
    /**
     * All time fields are kept as Strings, so ordering or parsing them is up to callers.
     */
    private String operTime;
    private String workTime;
    private String submitTime;
    private Long cid;
    /**
     * The work, entry and approval operator ids and names are separate fields that this class does
     * not keep in step.
     */
    private Long workOperId;
    private Long deptid;
    private Long operId;
    private String workOperName;
    private String remark;
    private String billNo;
    private String uuid;
    /**
     * Primitive int, so it starts at 0 and can never hold null; the Integer accessors box and
     * unbox around it.
     */
    private int approveFlag;
    private List<ConsumerPaidBillDetail> details;
    private Long settleConsumerId;
    /**
     * Same primitive-int rule as approveFlag: it starts at 0 and is never null.
     */
    private int redFlag;
    private Long approveOperId;
    private String approveTime;
    private String approveOperName;
    private String operName;
    private String bankAccountName;

    public Double getOrigLeftAmount() {
        return origLeftAmount;
    }

    public void setOrigLeftAmount(Double origLeftAmount) {
        this.origLeftAmount = origLeftAmount;
    }

    public Double getLeftAmount() {
        return leftAmount;
    }

    public void setLeftAmount(Double leftAmount) {
        this.leftAmount = leftAmount;
    }

    public Long getCashAccountId() {
        return cashAccountId;
    }

    public void setCashAccountId(Long cashAccountId) {
        this.cashAccountId = cashAccountId;
    }

    public Double getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(Double cashAmount) {
        this.cashAmount = cashAmount;
    }

    public Long getBankAccountId() {
        return bankAccountId;
    }

    public void setBankAccountId(Long bankAccountId) {
        this.bankAccountId = bankAccountId;
    }

    public Double getBankAmount() {
        return bankAmount;
    }

    public void setBankAmount(Double bankAmount) {
        this.bankAmount = bankAmount;
    }

    public Long getOtherAccountId() {
        return otherAccountId;
    }

    public void setOtherAccountId(Long otherAccountId) {
        this.otherAccountId = otherAccountId;
    }

    public Double getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(Double otherAmount) {
        this.otherAmount = otherAmount;
    }

    public Long getPrepayAccountId() {
        return prepayAccountId;
    }

    public void setPrepayAccountId(Long prepayAccountId) {
        this.prepayAccountId = prepayAccountId;
    }

    public Double getPrepayAmount() {
        return prepayAmount;
    }

    public void setPrepayAmount(Double prepayAmount) {
        this.prepayAmount = prepayAmount;
    }

    public Double getNowPaidAmount() {
        return nowPaidAmount;
    }

    public void setNowPaidAmount(Double nowPaidAmount) {
        this.nowPaidAmount = nowPaidAmount;
    }

    public Double getNowDiscountAmount() {
        return nowDiscountAmount;
    }

    public void setNowDiscountAmount(Double nowDiscountAmount) {
        this.nowDiscountAmount = nowDiscountAmount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public Double getOrigTotalAmount() {
        return origTotalAmount;
    }

    public void setOrigTotalAmount(Double origTotalAmount) {
        this.origTotalAmount = origTotalAmount;
    }

    public Double getOrigDiscountAmount() {
        return origDiscountAmount;
    }

    public void setOrigDiscountAmount(Double origDiscountAmount) {
        this.origDiscountAmount = origDiscountAmount;
    }

    public Double getOrigPaidAmount() {
        return origPaidAmount;
    }

    public void setOrigPaidAmount(Double origPaidAmount) {
        this.origPaidAmount = origPaidAmount;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

    public String getWorkOperPhone() {
        return workOperPhone;
    }

    public void setWorkOperPhone(String workOperPhone) {
        this.workOperPhone = workOperPhone;
    }

    public String getOperTime() {
        return operTime;
    }

    public void setOperTime(String operTime) {
        this.operTime = operTime;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getWorkOperId() {
        return workOperId;
    }

    public void setWorkOperId(Long workOperId) {
        this.workOperId = workOperId;
    }

    public Long getDeptid() {
        return deptid;
    }

    public void setDeptid(Long deptid) {
        this.deptid = deptid;
    }

    public Long getOperId() {
        return operId;
    }

    public void setOperId(Long operId) {
        this.operId = operId;
    }

    public String getWorkOperName() {
        return workOperName;
    }

    public void setWorkOperName(String workOperName) {
        this.workOperName = workOperName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /**
     * No getter exists for uuid here; the value is kept in the field alone.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Autoboxes the int, so it never returns null; before any non-null set it returns 0.
     */
    public Integer getApproveFlag() {
        return approveFlag;
    }

    public void setApproveFlag(Integer approveFlag) {
        // A null argument leaves the current value in place: after setApproveFlag(1), a call to
        // setApproveFlag(null) keeps 1. Without this check, unboxing null into the int field would
        // throw NullPointerException.
        if (approveFlag != null) {
            this.approveFlag = approveFlag;
        }
    }

    /**
     * Stores the list reference as given; there is no matching getter in this class.
     */
    public void setDetails(List<ConsumerPaidBillDetail> details) {
        this.details = details;
    }

    public void setSettleConsumerId(Long settleConsumerId) {
        this.settleConsumerId = settleConsumerId;
    }

    /**
     * Never null, for the same reason as getApproveFlag.
     */
    public Integer getRedFlag() {
        return redFlag;
    }

    public void setRedFlag(Integer redFlag) {
        // Null is ignored so the unboxing below cannot throw; a bill set to 1 stays at 1 after
        // setRedFlag(null).
        if (redFlag != null) {
            this.redFlag = redFlag;
        }
    }

    public Long getApproveOperId() {
        return approveOperId;
    }

    public void setApproveOperId(Long approveOperId) {
        this.approveOperId = approveOperId;
    }

    public String getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    public String getApproveOperName() {
        return approveOperName;
    }

    public void setApproveOperName(String approveOperName) {
        this.approveOperName = approveOperName;
    }

    public String getOperName() {
        return operName;
    }

    public void setOperName(String operName) {
        this.operName = operName;
    }

    /**
     * Only a setter exists; the name is kept apart from bankAccountId and is not looked up from
     * it.
     */
    public void setBankAccountName(String bankAccountName) {
        this.bankAccountName = bankAccountName;
    }
}
