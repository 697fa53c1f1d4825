/*
 * Advance payment bill: header data such as bill number, state, approval and red flag, the
 * consumer and settling consumer, the prepay account, and the money split across cash, bank and
 * other accounts, each with an account id and amount. Operator, worker and payee ids and names
 * travel alongside, with times kept as text. All fields are nullable wrappers or Strings with
 * plain getters and setters, and clone returns a field-by-field copy.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

/**
 * Implements Cloneable, which Object.clone requires to avoid CloneNotSupportedException; without
 * it, clone would return null through its catch.
 */
public class PayAdvance implements Serializable, Cloneable {
    private Long id;
    private String billNo;
    private String consumerName;
    /**
     * state and approveFlag are Integers and approveTime a String; this class does not tie them
     * together, so approving means setting each one.
     */
    private Integer state;
    /**
     * Times such as workTime, approveTime and operTime are Strings with no parsing or format check
     * here.
     */
    private String workTime;
    /**
     * prepayAmount, paidAmount, discountAmount and nowLeftAmount are stored as given; none is
     * computed from the others in this class.
     */
    private Double prepayAmount;
    /**
     * Long here, while MoveBill keeps redFlag as an Integer, so a value from one needs conversion
     * before it can go into the other.
     */
    private Long redFlag;
    private Integer approveFlag;
    private String prepayAccountName;
    private String remark;
    private Double discountAmount;
    private Double nowLeftAmount;
    /**
     * Cash, bank and other payments each pair an account id with an amount, and bank and other
     * also carry an account name; cash has no name field.
     */
    private Long cashAccountId;
    /**
     * The three split amounts are independent; nothing here checks that they add up to paidAmount
     * or prepayAmount.
     */
    private Double cashAmount;
    private Long bankAccountId;
    private Double bankAmount;
    private String bankAccountName;
    private Long otherAccountId;
    private Double otherAmount;
    private String otherAccountName;
    private String approveTime;
    /**
     * workOperName and workOperPhone are separate from workName and operName; each is set on its
     * own.
     */
    private String workOperName;
    private String workOperPhone;
    private Long consumerId;
    private Long prepayAccountId;
    private Long uid;
    private Long serid;
    private Double paidAmount;
    /**
     * settleConsumerId and settleConsumerName are held apart from consumerId and consumerName, so
     * the settling consumer may differ from the bill's consumer.
     */
    private Long settleConsumerId;
    private String settleConsumerName;
    /**
     * Text uuid kept alongside the Long id; the two are set independently.
     */
    private String uuid;
    private Long cid;
    /**
     * A single account id, separate from the three split account ids above.
     */
    private Long paidAccountId;
    /**
     * payeeId, workId and operId each have a matching name field below, and setting an id does not
     * fill in its name.
     */
    private Long payeeId;
    private Long workId;
    private Long operId;
    private String payeeName;
    private String operName;
    private String workName;
    private String operTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public Double getPrepayAmount() {
        return prepayAmount;
    }

    public void setPrepayAmount(Double prepayAmount) {
        this.prepayAmount = prepayAmount;
    }

    public Long getRedFlag() {
        return redFlag;
    }

    public void setRedFlag(Long redFlag) {
        this.redFlag = redFlag;
    }

    public Integer getApproveFlag() {
        return approveFlag;
    }

    public void setApproveFlag(Integer approveFlag) {
        this.approveFlag = approveFlag;
    }

    public String getPrepayAccountName() {
        return prepayAccountName;
    }

    public void setPrepayAccountName(String prepayAccountName) {
        this.prepayAccountName = prepayAccountName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Double getNowLeftAmount() {
        return nowLeftAmount;
    }

    public void setNowLeftAmount(Double nowLeftAmount) {
        this.nowLeftAmount = nowLeftAmount;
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

    public String getBankAccountName() {
        return bankAccountName;
    }

    public void setBankAccountName(String bankAccountName) {
        this.bankAccountName = bankAccountName;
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

    public String getOtherAccountName() {
        return otherAccountName;
    }

    public void setOtherAccountName(String otherAccountName) {
        this.otherAccountName = otherAccountName;
    }

    public String getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    public String getWorkOperName() {
        return workOperName;
    }

    public void setWorkOperName(String workOperName) {
        this.workOperName = workOperName;
    }

    public String getWorkOperPhone() {
        return workOperPhone;
    }

    public void setWorkOperPhone(String workOperPhone) {
        this.workOperPhone = workOperPhone;
    }

    public Long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }

    public Long getPrepayAccountId() {
        return prepayAccountId;
    }

    public void setPrepayAccountId(Long prepayAccountId) {
        this.prepayAccountId = prepayAccountId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getSerid() {
        return serid;
    }

    public void setSerid(Long serid) {
        this.serid = serid;
    }

    public Double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(Double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public Long getSettleConsumerId() {
        return settleConsumerId;
    }

    public void setSettleConsumerId(Long settleConsumerId) {
        this.settleConsumerId = settleConsumerId;
    }

    public String getSettleConsumerName() {
        return settleConsumerName;
    }

    public void setSettleConsumerName(String settleConsumerName) {
        this.settleConsumerName = settleConsumerName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getPaidAccountId() {
        return paidAccountId;
    }

    public void setPaidAccountId(Long paidAccountId) {
        this.paidAccountId = paidAccountId;
    }

    public Long getPayeeId() {
        return payeeId;
    }

    public void setPayeeId(Long payeeId) {
        this.payeeId = payeeId;
    }

    public Long getWorkId() {
        return workId;
    }

    public void setWorkId(Long workId) {
        this.workId = workId;
    }

    public Long getOperId() {
        return operId;
    }

    public void setOperId(Long operId) {
        this.operId = operId;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getOperName() {
        return operName;
    }

    public void setOperName(String operName) {
        this.operName = operName;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getOperTime() {
        return operTime;
    }

    public void setOperTime(String operTime) {
        this.operTime = operTime;
    }

    /**
     * 浅拷贝
     */
    @Override
    public PayAdvance clone() {
        try {
            // Object.clone copies each field reference, and because every field is a String or
            // boxed number, which are immutable, changing a field on the copy leaves the original
            // unchanged.
            return (PayAdvance) super.clone();
        } catch (CloneNotSupportedException e) {
            // 实现了Cloneable，不会发生
            return null;
        }
    }
}
