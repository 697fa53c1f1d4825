/*
 * Holds one goods-to-price-plan record: three prices (base, package, mid) keyed by goodsId and
 * pricePlanId, plus cid, id and a text updateTime. Each property is a plain getter and setter pair
 * with no validation or derived values, so every price is a nullable Double that callers must
 * check before arithmetic.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class GoodsPricePlan implements Serializable {
    /**
     * The three prices are independent, and nothing here derives one from another through a unit
     * factor, so each must be set on its own.
     */
    private Double basePlanPrice;
    private Double pkgPlanPrice;
    private Double midPlanPrice;
    private Long id;
    private Long cid;
    private Long goodsId;
    private Long pricePlanId;
    private String updateTime;

    public Double getBasePlanPrice() {
        return basePlanPrice;
    }

    public void setBasePlanPrice(Double basePlanPrice) {
        this.basePlanPrice = basePlanPrice;
    }

    public Double getPkgPlanPrice() {
        return pkgPlanPrice;
    }

    public void setPkgPlanPrice(Double pkgPlanPrice) {
        this.pkgPlanPrice = pkgPlanPrice;
    }

    public Double getMidPlanPrice() {
        return midPlanPrice;
    }

    public void setMidPlanPrice(Double midPlanPrice) {
        this.midPlanPrice = midPlanPrice;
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

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Long getPricePlanId() {
        return pricePlanId;
    }

    public void setPricePlanId(Long pricePlanId) {
        this.pricePlanId = pricePlanId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
