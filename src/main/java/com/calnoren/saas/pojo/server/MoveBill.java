/*
 * Header of a warehouse move bill: out and in warehouse ids and names, state and approval fields,
 * times as text, and the list of MoveBillDetail lines. Beyond the plain getters and setters,
 * isContractModel tells whether moveBillType selects contract mode, and setSeq renumbers the
 * detail lines from 1 in list order. The same moveBillType value drives which price and amount
 * MoveBillDetail shows, so the two classes should be read together.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;
import java.util.List;

public class MoveBill implements Serializable {
    private String billNo;
    /**
     * Times such as workTime, submitTime, approveTime and operTime are kept as strings with no
     * parsing or format check here.
     */
    private String workTime;
    private String inWarehouseName;
    private String outWarehouseName;
    // 手机上开的单据不是红冲单
    private Integer redFlag = 0;
    private Integer approveFlag;
    private Integer state;
    private Long lid;
    private Long id;
    /**
     * Nullable; isContractModel treats null as not contract mode, and 2 is the value that
     * MoveBillDetail.getShowPrice and getShowSubAmount switch on.
     */
    private Integer moveBillType;
    private String uuid;
    /**
     * Warehouse ids are held apart from the warehouse names, so setting one does not update the
     * other.
     */
    private Long outWarehouseId;
    private Long inWarehouseId;
    private Integer mpState;
    /**
     * Stored by reference; setSeq writes into these same MoveBillDetail objects, so the caller's
     * list sees the new numbers.
     */
    private List<MoveBillDetail> details;
    private Long cid;
    private Long serid;
    private String remark;
    private String operTime;
    private Integer billType;
    private String submitTime;
    private Integer deliveryType;
    private String approveTime;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getInWarehouseName() {
        return inWarehouseName;
    }

    public void setInWarehouseName(String inWarehouseName) {
        this.inWarehouseName = inWarehouseName;
    }

    public String getOutWarehouseName() {
        return outWarehouseName;
    }

    public void setOutWarehouseName(String outWarehouseName) {
        this.outWarehouseName = outWarehouseName;
    }

    public Integer getRedFlag() {
        return redFlag;
    }

    public void setRedFlag(Integer redFlag) {
        this.redFlag = redFlag;
    }

    public Integer getApproveFlag() {
        return approveFlag;
    }

    public void setApproveFlag(Integer approveFlag) {
        this.approveFlag = approveFlag;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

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

    public Integer getMoveBillType() {
        return moveBillType;
    }

    public void setMoveBillType(Integer moveBillType) {
        this.moveBillType = moveBillType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getOutWarehouseId() {
        return outWarehouseId;
    }

    public void setOutWarehouseId(Long outWarehouseId) {
        this.outWarehouseId = outWarehouseId;
    }

    public Long getInWarehouseId() {
        return inWarehouseId;
    }

    public void setInWarehouseId(Long inWarehouseId) {
        this.inWarehouseId = inWarehouseId;
    }

    public Integer getMpState() {
        return mpState;
    }

    public void setMpState(Integer mpState) {
        this.mpState = mpState;
    }

    public List<MoveBillDetail> getDetails() {
        return details;
    }

    public void setDetails(List<MoveBillDetail> details) {
        this.details = details;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getSerid() {
        return serid;
    }

    public void setSerid(Long serid) {
        this.serid = serid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOperTime() {
        return operTime;
    }

    public void setOperTime(String operTime) {
        this.operTime = operTime;
    }

    public Integer getBillType() {
        return billType;
    }

    public void setBillType(Integer billType) {
        this.billType = billType;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public Integer getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(Integer deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    /**
     * 承包模式（moveBillType为2）
     */
    public boolean isContractModel() {
        // The null check comes first because comparing a null Integer with 2 would unbox it and
        // throw NullPointerException.
        return moveBillType != null && moveBillType == 2;
    }

    /**
     * 按明细顺序重新编号
     */
    public void setSeq() {
        // A null list is left alone; an empty list skips the loop and changes nothing.
        if (details == null) {
            return;
        }
        for (int i = 0; i < details.size(); i++) {
            // Sequence numbers are 1-based positions, so three details become 1, 2 and 3,
            // overwriting any earlier seq; reordering or removing lines needs another call to keep
            // the numbering gapless.
            details.get(i).setSeq((long) (i + 1));
        }
    }
}
