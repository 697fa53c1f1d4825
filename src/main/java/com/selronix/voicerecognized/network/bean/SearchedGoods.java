/*
 * Carries one goods item matched by a voice search: identity, barcode, several prices, stock
 * figures, three unit names with factors, production-date data and an optional special-price
 * record. Apart from isSpecialPrice, the class only stores values and its getters and setters hold
 * no logic. uiIsSelected and clickTime are public fields with no accessors, and specialPriceInfo
 * has a getter but no setter. The class and its nested SpecialPriceInfo both implement
 * Serializable, and every other field is a serializable type, so a whole item, special price
 * included, can be written with Java serialization.
 */
package com.selronix.voicerecognized.network.bean;

import java.io.Serializable;

public class SearchedGoods implements Serializable {

    /**
     * 商品Id
     */
    private Long id;

    /**
     * 商品名称
     */
    private String name;

    /**
     * 条形码
     */
    private String barcode;

    /**
     * 指导售价
     */
    private Double guidePrice;

    /**
     * 指导价折扣
     */
    private Double guidePriceDiscount;

    /**
     * 成本价
     */
    private Double costPrice;

    /**
     * 实际价格
     */
    private Double realPrice;

    /**
     * 库存
     */
    private Double stockQuantity;

    /**
     * 大单位名称
     */
    private String pkgUnitName;

    /**
     * 基本单位名称
     */
    private String baseUnitName;

    /**
     * 中单位名称
     */
    private String midUnitName;

    /**
     * 匹配单位名称
     */
    private String matchedUnitName;

    /**
     * 中单位转换系数
     */
    private Double midUnitFactor;

    /**
     * 单位名称
     */
    private String unitName;

    /**
     * 系数名称
     */
    private String unitFactorName;

    /**
     * 单位系数
     */
    private Double unitFactor;

    /**
     * 父商品Id
     */
    private Long parentsId;

    /**
     * 父商品状态
     */
    private Integer parentsState;

    /**
     * 商品数量
     */
    private Double quantity;

    /**
     * 生产日期状态
     */
    private Integer productionDateState;

    /**
     * 生产日期
     */
    private String productionDate;

    /**
     * 界面上是否选中
     */
    public boolean uiIsSelected;

    /**
     * 点击时间
     */
    public long clickTime;

    /**
     * 商品自动添加单据
     */
    private Boolean autoAddToBill;

    /**
     * 商品当前单位Id
     */
    private String currUnitId;

    /**
     * 可销售数量
     */
    private Double availableQuantity;

    /**
     * 预留库存数量
     */
    private Double reserveQuantity;

    /**
     * 商品特价
     */
    private SpecialPriceInfo specialPriceInfo;

    /**
     * True only when a special-price record is attached and its promotionType equals 12; a null
     * record yields false. A SpecialPriceInfo created with new already holds 12, so it counts as a
     * special price unless promotionType is changed afterwards.
     */
    public boolean isSpecialPrice() {
        return specialPriceInfo != null && specialPriceInfo.promotionType == 12;
    }

    /**
     * Returns the attached record itself, or null when none is attached. Its fields are public, so
     * changes made through the returned object show up in this item and in isSpecialPrice.
     */
    public SpecialPriceInfo getSpecialPriceInfo() {
        return specialPriceInfo;
    }

    /**
     * Like the other numeric getters here, returns a boxed Double that is null when the value was
     * never set. Unboxing it in arithmetic or a comparison throws NullPointerException, so callers
     * check for null first.
     */
    public Double getAvailableQuantity() {
        return availableQuantity;
    }

    public void setAvailableQuantity(Double availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBaseUnitName() {
        return baseUnitName;
    }

    public void setBaseUnitName(String baseUnitName) {
        this.baseUnitName = baseUnitName;
    }

    public Double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(Double costPrice) {
        this.costPrice = costPrice;
    }

    public String getCurrUnitId() {
        return currUnitId;
    }

    public void setCurrUnitId(String currUnitId) {
        this.currUnitId = currUnitId;
    }

    public Double getGuidePrice() {
        return guidePrice;
    }

    public void setGuidePrice(Double guidePrice) {
        this.guidePrice = guidePrice;
    }

    public Double getGuidePriceDiscount() {
        return guidePriceDiscount;
    }

    public void setGuidePriceDiscount(Double guidePriceDiscount) {
        this.guidePriceDiscount = guidePriceDiscount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * midUnitFactor and unitFactor are stored as given; this class applies no unit conversion with
     * them.
     */
    public Double getMidUnitFactor() {
        return midUnitFactor;
    }

    public void setMidUnitFactor(Double midUnitFactor) {
        this.midUnitFactor = midUnitFactor;
    }

    public String getMidUnitName() {
        return midUnitName;
    }

    public void setMidUnitName(String midUnitName) {
        this.midUnitName = midUnitName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getParentsId() {
        return parentsId;
    }

    public void setParentsId(Long parentsId) {
        this.parentsId = parentsId;
    }

    public Integer getParentsState() {
        return parentsState;
    }

    public void setParentsState(Integer parentsState) {
        this.parentsState = parentsState;
    }

    public String getPkgUnitName() {
        return pkgUnitName;
    }

    public void setPkgUnitName(String pkgUnitName) {
        this.pkgUnitName = pkgUnitName;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public Integer getProductionDateState() {
        return productionDateState;
    }

    public void setProductionDateState(Integer productionDateState) {
        this.productionDateState = productionDateState;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(Double realPrice) {
        this.realPrice = realPrice;
    }

    public Double getReserveQuantity() {
        return reserveQuantity;
    }

    public void setReserveQuantity(Double reserveQuantity) {
        this.reserveQuantity = reserveQuantity;
    }

    public Double getStockQuantity() {
        return stockQuantity;
    }

    public void setStockQuantity(Double stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    public Double getUnitFactor() {
        return unitFactor;
    }

    public void setUnitFactor(Double unitFactor) {
        this.unitFactor = unitFactor;
    }

    public String getUnitFactorName() {
        return unitFactorName;
    }

    public void setUnitFactorName(String unitFactorName) {
        this.unitFactorName = unitFactorName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getMatchedUnitName() {
        return matchedUnitName;
    }

    public void setMatchedUnitName(String matchedUnitName) {
        this.matchedUnitName = matchedUnitName;
    }

    /**
     * Returns a Boolean, not a boolean, so null means unset, and using it directly in an if
     * statement unboxes it and throws NullPointerException when it is null.
     */
    public Boolean getAutoAddToBill() {
        return autoAddToBill;
    }

    public void setAutoAddToBill(Boolean autoAddToBill) {
        this.autoAddToBill = autoAddToBill;
    }

    /**
     * Holds the promotion details for an item: ids, name, remark and separate prices for the
     * package, middle and base units, all as public fields with no accessors. It must stay
     * Serializable because SearchedGoods keeps it in a non-transient field, and Java serialization
     * of an item would otherwise fail with NotSerializableException. The price fields are boxed
     * Doubles and may be null.
     */
    public static class SpecialPriceInfo implements Serializable {
        /**
         * 促销Id
         */
        public long promotionId;

        /**
         * 促销名称
         */
        public String promotionName;

        /**
         * 促销类型
         */
        public int promotionType = 12;

        /**
         * 促销-商品ID
         */
        public long promotionGoodsId;

        /**
         * 大单位价格
         */
        public Double pkgPrice;

        /**
         * 基本单位价格
         */
        public Double basePrice;

        /**
         * 中间包装单位价格
         */
        public Double midPrice;

        /**
         * 备注
         */
        public String remark;
    }

}
