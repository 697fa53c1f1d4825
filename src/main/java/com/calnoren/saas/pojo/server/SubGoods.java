/*
 * Serializable goods line holding quantity, unit, several prices, promotion data, discount options
 * and date options. Most fields have both a getter and a setter. currUnitFactor, remark,
 * currUnitFactorName, seq and barcode can only be set, and setPriceByStructure can only be read.
 * No method computes anything, so any link between fields, such as price against quantity or unit
 * id against factor, is left to the caller.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class SubGoods implements Serializable {
    /**
     * Numeric values use wrapper types (Double, Long, Integer), so each reads null until set and
     * must be null-checked before it is unboxed.
     */
    private Double quantity;
    private String currUnitName;
    private Long promotionId;
    private String goodsName;
    /**
     * salePrice, realPrice and guidePrice are independent Doubles; no setter derives one from
     * another or from quantity.
     */
    private Double salePrice;
    private Long goodsId;
    /**
     * currUnitFactor is a Double while currUnitId is a String; no method here ties a unit id to
     * its factor or its name.
     */
    private Double currUnitFactor;
    private String remark;
    private String promotionNo;
    private String currUnitFactorName;
    private Long cid;
    private Long id;
    private String currUnitId;
    private Long seq;
    private Double realPrice;
    private String barcode;
    private Integer promotionPriceType;
    private Double guidePrice;
    /**
     * A primitive boolean with only isSetPriceByStructure as its accessor, so it reads false
     * unless it is assigned outside the methods shown.
     */
    private boolean setPriceByStructure;
    /**
     * A Boolean wrapper, unlike the field above, so getDiscount can return null; unboxing it in a
     * condition throws NullPointerException in that case.
     */
    private Boolean discount;
    /**
     * The date option and its value are kept as two separate strings, and neither is parsed here.
     */
    private String specifyDateOpt;
    private String specifyDateValue;
    /**
     * acceptAdjust is an Integer code, and nothing here checks its range.
     */
    private Integer acceptAdjust;
    /**
     * goodsDiscount is a Double kept apart from the Boolean discount flag; nothing here keeps the
     * two consistent.
     */
    private Double goodsDiscount;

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

    public Double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Double salePrice) {
        this.salePrice = salePrice;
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

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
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

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public Double getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(Double realPrice) {
        this.realPrice = realPrice;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Integer getPromotionPriceType() {
        return promotionPriceType;
    }

    public void setPromotionPriceType(Integer promotionPriceType) {
        this.promotionPriceType = promotionPriceType;
    }

    public Double getGuidePrice() {
        return guidePrice;
    }

    public void setGuidePrice(Double guidePrice) {
        this.guidePrice = guidePrice;
    }

    public boolean isSetPriceByStructure() {
        return setPriceByStructure;
    }

    public Boolean getDiscount() {
        return discount;
    }

    public void setDiscount(Boolean discount) {
        this.discount = discount;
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

    public Double getGoodsDiscount() {
        return goodsDiscount;
    }

    public void setGoodsDiscount(Double goodsDiscount) {
        this.goodsDiscount = goodsDiscount;
    }
}
