/*
 * Serializable promotion record that extends BaseSelectGoods with a name, promotion number, date
 * range, audit times, remarks, an owner id and two goods lists. Only the name, id, sale remark and
 * the two lists can be read back through getters. The remaining fields have setters only and are
 * stored exactly as passed.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;
import java.util.List;

public class PromotionGoods extends BaseSelectGoods implements Serializable {
    private String name;
    /**
     * Stored by reference, not copied, so changes made through the list passed to setGoodsList or
     * returned by getGoodsList show up in this object.
     */
    private List<SubGoods> goodsList;
    /**
     * Shares its list by reference in the same way as goodsList.
     */
    private List<GoodsPresent> goodsPresentsList;
    private Long id;
    private Long operId;
    /**
     * Dates and times are plain strings with no format check, so nothing here enforces that
     * startDate comes before endDate.
     */
    private String startDate;
    private String createTime;
    private String updateTime;
    private String remark;
    private String promotionNo;
    private String operTime;
    private String endDate;
    private Long cid;
    private String saleRemark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SubGoods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<SubGoods> goodsList) {
        this.goodsList = goodsList;
    }

    public List<GoodsPresent> getGoodsPresentsList() {
        return goodsPresentsList;
    }

    public void setGoodsPresentsList(List<GoodsPresent> goodsPresentsList) {
        this.goodsPresentsList = goodsPresentsList;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOperId(Long operId) {
        this.operId = operId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPromotionNo(String promotionNo) {
        this.promotionNo = promotionNo;
    }

    public void setOperTime(String operTime) {
        this.operTime = operTime;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public String getSaleRemark() {
        return saleRemark;
    }

    public void setSaleRemark(String saleRemark) {
        this.saleRemark = saleRemark;
    }
}
