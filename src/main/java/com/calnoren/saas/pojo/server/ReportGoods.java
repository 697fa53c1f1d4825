/*
 * Serializable reference to a goods item within a report record, carrying the owner id, record id,
 * goods id, goods name and a sort timestamp. An instance can be built empty and filled by setters,
 * or built with every field except id in a single constructor call.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class ReportGoods implements Serializable {
    private String goodsName;
    private Long sortTimestamp;
    private Long goodsId;
    private Long cid;
    private Long recordId;
    private Long id;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public Long getSortTimestamp() {
        return sortTimestamp;
    }

    public void setSortTimestamp(Long sortTimestamp) {
        this.sortTimestamp = sortTimestamp;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ReportGoods() {
    }

    /**
     * Leaves id null, so the caller must call setId later if an id is needed; all arguments are
     * stored as given with no null checks.
     */
    public ReportGoods(Long cid, Long recordId, Long goodsId, String goodsName, Long sortTimestamp) {
        this.cid = cid;
        this.recordId = recordId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.sortTimestamp = sortTimestamp;
    }
}
