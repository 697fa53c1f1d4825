/*
 * Carries one row of a receipt's collection detail. It holds the ids of the bill and of its linked
 * sale and outbound bills, the customer, the historical total, discount, paid and outstanding
 * amounts, and the amounts entered for the current collection. State is plain fields behind
 * getters and setters with no derived values, and clone gives a field-by-field copy.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

/**
 * 收款单的收款账单明细表 的数据
 */
public class ConsumerPaidBillDetail implements Serializable, Cloneable{
    //lid: 标识一条订单，同一条订单每次修改都是一个新的lid
    private Long lid;
    //id: 标识一个订单的唯一id
    private Long id;
    //订单编号
    private String billNo;
    //订单主键id
    private Long billId;

    //销售单lid
    private Long saleBillId;
    //销售单no
    private String saleBillNo;
    //销售单type
    private Integer saleBillType;
    //客户id
    private Long consumerId;
    //客户名
    private String consumerName;
    //工作时间
    private String workTime;
    private String remark;

    /**
     * Stored and returned as given; nothing in this class derives it from the other amounts.
     */
    private Double shangqianje;

    //当前账单类型
    private int orderBillType;
    /**
     * Boxed, so it stays null until set.
     */
    private Integer seq;
    /**
     * Kept as text, unlike the numeric billId.
     */
    private String showBillid;
    private Long cid;
    //订单总额
    private Double origTotalAmount;
    //已折扣金额
    private Double origDiscountAmount;
    //已收款金额（历史）
    private Double origPaidAmount;
    //单据日期
    private String billDate;
    //欠款(服务器计算)
    private Double origLeftAmount;
    //本次折扣金额
    private Double nowDiscountAmount = Double.valueOf(0);
    //本次收款金额
    private Double nowPaidAmount = Double.valueOf(0);
    //本次欠款金额（服务器计算）
    private Double leftAmount;
    /**
     * Independent of leftAmount; nothing in this class links the two.
     */
    private Double leftAmount2;

    //“订单收款表”关联 “销售单”的 关联id （即出库单id）
    private Long saleOrderBillId;
    //“订单收款表”关联 “销售单”的 单据no （即出库单编号）
    private String saleOrderBillNo;


    /**
     * Reads saleOrderBillNo, the linked outbound bill number, even though the accessor is named
     * orderBillNo.
     */
    public String getOrderBillNo() {
        return saleOrderBillNo;
    }

    public void setOrderBillNo(String orderBillNo) {
        this.saleOrderBillNo = orderBillNo;
    }

    /**
     * Reads saleOrderBillId, the linked outbound bill id, under the orderBillId name.
     */
    public Long getOrderBillId() {
        return saleOrderBillId;
    }

    public void setOrderBillId(Long orderBillId) {
        this.saleOrderBillId = orderBillId;
    }

    /**
     * The field is a primitive int, so this returns 0 rather than null when it was never set.
     */
    public Integer getOrderBillType() {
        return orderBillType;
    }

    public void setOrderBillType(int orderBillType) {
        this.orderBillType = orderBillType;
    }

    /**
     * lid changes with each revision of an order while id stays fixed, so matching one order
     * across edits needs getId.
     */
    public Long getLid() {
        return lid;
    }

    public void setLid(Long lid) {
        this.lid = lid;
    }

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

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getSaleBillId() {
        return saleBillId;
    }

    public void setSaleBillId(Long saleBillId) {
        this.saleBillId = saleBillId;
    }

    public String getSaleBillNo() {
        return saleBillNo;
    }

    public void setSaleBillNo(String saleBillNo) {
        this.saleBillNo = saleBillNo;
    }

    public Integer getSaleBillType() {
        return saleBillType;
    }

    public void setSaleBillType(Integer saleBillType) {
        this.saleBillType = saleBillType;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }

    public Double getOrigTotalAmount() {
        return origTotalAmount;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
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

    public Double getOrigLeftAmount() {
        return origLeftAmount;
    }

    public void setOrigLeftAmount(Double origLeftAmount) {
        this.origLeftAmount = origLeftAmount;
    }

    /**
     * Returns 0.0 on a fresh instance because the field starts at zero, while the historical
     * amount getters return null until set. Passing null to the setter removes that default.
     */
    public Double getNowDiscountAmount() {
        return nowDiscountAmount;
    }

    public void setNowDiscountAmount(Double nowDiscountAmount) {
        this.nowDiscountAmount = nowDiscountAmount;
    }

    /**
     * Starts at 0.0 like the current discount, so a new row reads as nothing collected yet.
     */
    public Double getNowPaidAmount() {
        return nowPaidAmount;
    }

    public void setNowPaidAmount(Double nowPaidAmount) {
        this.nowPaidAmount = nowPaidAmount;
    }

    /**
     * Per its field note this is filled from the server's figure; this class does not compute it
     * from the other amounts.
     */
    public Double getLeftAmount() {
        return leftAmount;
    }

    public void setLeftAmount(Double leftAmount) {
        this.leftAmount = leftAmount;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public Double getShangqianje() {
        return shangqianje;
    }

    public void setShangqianje(Double shangqianje) {
        this.shangqianje = shangqianje;
    }

    public String getShowBillid() {
        return showBillid;
    }

    public void setShowBillid(String showBillid) {
        this.showBillid = showBillid;
    }

    public Double getLeftAmount2() {
        return leftAmount2;
    }

    public void setLeftAmount2(Double leftAmount2) {
        this.leftAmount2 = leftAmount2;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Object.clone makes a shallow copy. Every field is a String, a boxed number or an int, and
     * these are immutable, so setters called on the copy leave the original unchanged.
     */
    @Override
    public ConsumerPaidBillDetail clone() throws CloneNotSupportedException {
        // The class implements Cloneable, so super.clone does not throw here despite the declared
        // exception.
        return (ConsumerPaidBillDetail) super.clone();
    }
}
