/*
 * Carries one goods entry tied to a promotion, with its unit, quantity, guide price, discount and
 * date options, as a serializable bean with no logic. Every field is a wrapper type or a string,
 * so any of them may be null, and the setters store values exactly as given.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class GoodsPresent implements Serializable {
    /**
     * A Double, so fractional quantities are allowed; no positivity or range check is made.
     */
    private Double quantity;
    private String currUnitName;
    /**
     * The promotion is referenced both by this id and by promotionNo; nothing here keeps the two
     * consistent.
     */
    private Long promotionId;
    private String goodsName;
    private Long goodsId;
    /**
     * A Double, so a unit factor may be fractional; no link to quantity is computed here.
     */
    private Double currUnitFactor;
    private String remark;
    private String promotionNo;
    private String currUnitFactorName;
    private Long id;
    /**
     * Held as a string, unlike goodsId and promotionId, which are Long.
     */
    private String currUnitId;
    private String barcode;
    private Double guidePrice;
    /**
     * A number kept apart from the Boolean discount flag below; the two are not checked against
     * each other.
     */
    private Double goodsDiscount;
    /**
     * The option and its value are free strings, stored as given.
     */
    private String specifyDateOpt;
    private String specifyDateValue;
    /**
     * An Integer rather than a Boolean, so any integer value is accepted.
     */
    private Integer acceptAdjust;
    /**
     * Null here is distinct from false.
     */
    private Boolean discount;

    /**
     * Returns null when unset, so unboxing the result to a double throws NullPointerException.
     */
    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public String getCurrUnitName() {
        return currUnitName;
    }

    public void setCurrUnitName(String currUnitName) {
        this.currUnitName = currUnitName;
    }

    public Long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(Long promotionId) {
        this.promotionId = promotionId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public void setCurrUnitFactor(Double currUnitFactor) {
        this.currUnitFactor = currUnitFactor;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPromotionNo() {
        return promotionNo;
    }

    public void setPromotionNo(String promotionNo) {
        this.promotionNo = promotionNo;
    }

    public void setCurrUnitFactorName(String currUnitFactorName) {
        this.currUnitFactorName = currUnitFactorName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCurrUnitId() {
        return currUnitId;
    }

    public void setCurrUnitId(String currUnitId) {
        this.currUnitId = currUnitId;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Double getGuidePrice() {
        return guidePrice;
    }

    public void setGuidePrice(Double guidePrice) {
        this.guidePrice = guidePrice;
    }

    public Double getGoodsDiscount() {
        return goodsDiscount;
    }

    public void setGoodsDiscount(Double goodsDiscount) {
        this.goodsDiscount = goodsDiscount;
    }

    public String getSpecifyDateOpt() {
        return specifyDateOpt;
    }

    public void setSpecifyDateOpt(String specifyDateOpt) {
        this.specifyDateOpt = specifyDateOpt;
    }

    public String getSpecifyDateValue() {
        return specifyDateValue;
    }

    public void setSpecifyDateValue(String specifyDateValue) {
        this.specifyDateValue = specifyDateValue;
    }

    public Integer getAcceptAdjust() {
        return acceptAdjust;
    }

    public void setAcceptAdjust(Integer acceptAdjust) {
        this.acceptAdjust = acceptAdjust;
    }

    public void setDiscount(Boolean discount) {
        this.discount = discount;
    }
}
