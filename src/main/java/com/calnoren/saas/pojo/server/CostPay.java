/*
 * Serializable bean for one expense payment record: cost type, consumer and settlement consumer,
 * amount spent and amount still left, links to a cost contract and its detail line, the bill, the
 * payment account, and time and state fields. Each value sits in a private String or boxed-number
 * field behind a plain getter and setter, so it is null until set and is returned exactly as
 * stored.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

/**
 * All field types are Serializable, so instances can be written with ObjectOutputStream as they
 * are.
 */
public class CostPay implements Serializable {
    private String costTypeName;
    /**
     * Stored apart from nowLeftAmount; nothing here subtracts one from the other, so after
     * spending 30 out of 100 a caller has to store 70 in nowLeftAmount itself.
     */
    private Double expenditureAmount;
    private String remark;
    /**
     * Consumer, settlement consumer and cost type each keep an id and a name in separate fields;
     * setting an id leaves the matching name untouched.
     */
    private String consumerName;
    private Long costcontractDetailId;
    /**
     * billNo (String) and billId (Long) are set separately; neither setter updates the other.
     */
    private String billNo;
    private Long costTypeId;
    private Long consumerId;
    private Long id;
    private Long cid;
    private Long billId;
    /**
     * Plain Long with no ordering check in this class.
     */
    private Long seq;
    private Long payAmountId;
    /**
     * costcontractId, costcontractDetailId and costcontractBillNo all refer to the cost contract
     * side and are set independently of each other.
     */
    private Long costcontractId;
    /**
     * workTime and operTime are Strings with no enforced format; any parsing is left to whoever
     * reads them.
     */
    private String workTime;
    /**
     * Not generated here; it stays null until setUuid is called.
     */
    private String uuid;
    private Long settleConsumerId;
    private String settleConsumerName;
    private Double nowLeftAmount;
    private Long uid;
    private String operTime;
    private String paymentAccountName;
    private Long serid;
    /**
     * redFlag and state are Integer codes stored without range checks; null is accepted.
     */
    private Integer redFlag;
    private Integer state;
    private String costcontractBillNo;
    /**
     * accountId and paymentAccountName are separate fields; the name is not looked up from the id.
     */
    private Long accountId;

    public String getCostTypeName() {
        return costTypeName;
    }

    public void setCostTypeName(String costTypeName) {
        this.costTypeName = costTypeName;
    }

    public Double getExpenditureAmount() {
        return expenditureAmount;
    }

    public void setExpenditureAmount(Double expenditureAmount) {
        this.expenditureAmount = expenditureAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public Long getCostcontractDetailId() {
        return costcontractDetailId;
    }

    public void setCostcontractDetailId(Long costcontractDetailId) {
        this.costcontractDetailId = costcontractDetailId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getCostTypeId() {
        return costTypeId;
    }

    public void setCostTypeId(Long costTypeId) {
        this.costTypeId = costTypeId;
    }

    public Long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }

    /**
     * Returns the boxed Long; unboxing it while unset throws NullPointerException, as with every
     * numeric getter in the class.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getSeq() {
        return seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public Long getPayAmountId() {
        return payAmountId;
    }

    public void setPayAmountId(Long payAmountId) {
        this.payAmountId = payAmountId;
    }

    public Long getCostcontractId() {
        return costcontractId;
    }

    public void setCostcontractId(Long costcontractId) {
        this.costcontractId = costcontractId;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public Double getNowLeftAmount() {
        return nowLeftAmount;
    }

    public void setNowLeftAmount(Double nowLeftAmount) {
        this.nowLeftAmount = nowLeftAmount;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getOperTime() {
        return operTime;
    }

    public void setOperTime(String operTime) {
        this.operTime = operTime;
    }

    public String getPaymentAccountName() {
        return paymentAccountName;
    }

    public void setPaymentAccountName(String paymentAccountName) {
        this.paymentAccountName = paymentAccountName;
    }

    public Long getSerid() {
        return serid;
    }

    public void setSerid(Long serid) {
        this.serid = serid;
    }

    public Integer getRedFlag() {
        return redFlag;
    }

    public void setRedFlag(Integer redFlag) {
        this.redFlag = redFlag;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getCostcontractBillNo() {
        return costcontractBillNo;
    }

    public void setCostcontractBillNo(String costcontractBillNo) {
        this.costcontractBillNo = costcontractBillNo;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }
}
