/*
 * Serializable report bill made of header fields and a list of StockReportDetail lines, with plain
 * getters and setters. billState and redFlag start at 0 instead of null, so on a new instance only
 * those two have a value; every other field, including the detail list, stays null until it is
 * assigned.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;
import java.util.List;

public class StockReport implements Serializable {
    private String billNo;
    private String consumerName;
    /**
     * submitTime and operTime are plain strings; nothing here parses them or checks their format.
     */
    private String submitTime;
    // 新建的单据是草稿
    private Integer billState = 0;
    // 手机上开的单据不是红冲单
    private Integer redFlag = 0;
    private Long consumerId;
    private Long cid;
    private Long serid;
    private String operTime;
    private Long id;
    /**
     * Null until setDetail is called; setDetail stores the given list itself, so later changes to
     * that list show up here.
     */
    private List<StockReportDetail> detail;
    /**
     * uuid is a free string; nothing here generates it or checks its format.
     */
    private String uuid;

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

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public Integer getBillState() {
        return billState;
    }

    public void setBillState(Integer billState) {
        this.billState = billState;
    }

    public Integer getRedFlag() {
        return redFlag;
    }

    public void setRedFlag(Integer redFlag) {
        this.redFlag = redFlag;
    }

    public Long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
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

    public String getOperTime() {
        return operTime;
    }

    public void setOperTime(String operTime) {
        this.operTime = operTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<StockReportDetail> getDetail() {
        return detail;
    }

    public void setDetail(List<StockReportDetail> detail) {
        this.detail = detail;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
