/*
 * Serializable, cloneable line item of a purchase bill that ties a bill, goods, unit and warehouse
 * to a quantity and several prices. Most members are plain accessors. The no-argument
 * setPriceDiscountRate derives the rate from realPrice and guidePrice, so those two must be set
 * before it is called. The single-argument setter of the same name overwrites the rate directly,
 * so whichever runs last wins. clone returns a field-by-field copy.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

/**
 * Implementing Cloneable is what lets super.clone in clone succeed; without it Object.clone throws
 * CloneNotSupportedException.
 */
public class PurchaseBillDetail implements Serializable, Cloneable {
    private Double realPrice;
    /**
     * Stored as given; nothing in this class recomputes it from quantity and realPrice.
     */
    private Double subAmount;
    private Long id;
    private Double currUnitFactor;
    private String currUnitId;
    private Double quantity;
    private Long lid;
    private Long billId;
    private String billNo;
    private Long goodsId;
    private String productionDateState;
    private String productionDate;
    private String goodsName;
    private Integer seq;
    private Double guidePrice;
    private Long warehouseId;
    /**
     * Stored as given; unlike SaleBillDetail, this class never derives it from a goods state.
     */
    private Integer inoutFlag;
    private Integer type;
    private String remark;
    /**
     * Set directly by setPriceDiscountRate(Double) or derived as realPrice divided by guidePrice
     * by the no-argument overload; null means no rate could be computed.
     */
    private Double priceDiscountRate;
    private String currUnitName;
    private Double salePrice;
    private Double saleamount;
    private Double origPrice;
    private Double discount;
    private String currUnitFactorName;
    private Long cid;
    private Double costPrice;
    private String barcode;
    private String baseUnitName;

    public Double getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(Double realPrice) {
        this.realPrice = realPrice;
    }

    public Double getSubAmount() {
        return subAmount;
    }

    public void setSubAmount(Double subAmount) {
        this.subAmount = subAmount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getCurrUnitFactor() {
        return currUnitFactor;
    }

    public void setCurrUnitFactor(Double currUnitFactor) {
        this.currUnitFactor = currUnitFactor;
    }

    public String getCurrUnitId() {
        return currUnitId;
    }

    public void setCurrUnitId(String currUnitId) {
        this.currUnitId = currUnitId;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Long getLid() {
        return lid;
    }

    public void setLid(Long lid) {
        this.lid = lid;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getProductionDateState() {
        return productionDateState;
    }

    public void setProductionDateState(String productionDateState) {
        this.productionDateState = productionDateState;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Double getGuidePrice() {
        return guidePrice;
    }

    public void setGuidePrice(Double guidePrice) {
        this.guidePrice = guidePrice;
    }

    public Long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public Integer getInoutFlag() {
        return inoutFlag;
    }

    public void setInoutFlag(Integer inoutFlag) {
        this.inoutFlag = inoutFlag;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Double getPriceDiscountRate() {
        return priceDiscountRate;
    }

    public void setPriceDiscountRate(Double priceDiscountRate) {
        this.priceDiscountRate = priceDiscountRate;
    }

    public String getCurrUnitName() {
        return currUnitName;
    }

    public void setCurrUnitName(String currUnitName) {
        this.currUnitName = currUnitName;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Double salePrice) {
        this.salePrice = salePrice;
    }

    public Double getSaleamount() {
        return saleamount;
    }

    public void setSaleamount(Double saleamount) {
        this.saleamount = saleamount;
    }

    public Double getOrigPrice() {
        return origPrice;
    }

    public void setOrigPrice(Double origPrice) {
        this.origPrice = origPrice;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getCurrUnitFactorName() {
        return currUnitFactorName;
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

    public Double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(Double costPrice) {
        this.costPrice = costPrice;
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

    /**
     * 按指导价计算指导价折扣率（实际价/指导价），没有指导价时为空
     */
    public void setPriceDiscountRate() {
        // The null check on guidePrice must come before guidePrice == 0, because that comparison
        // unboxes the Double and would throw NullPointerException on null. A zero guide price is
        // excluded because dividing doubles by zero gives Infinity or NaN rather than an error.
        // realPrice is not tested for zero, so a realPrice of 0 over a guide price of 8.0 yields a
        // rate of 0.0.
        if (guidePrice == null || guidePrice == 0 || realPrice == null) {
            this.priceDiscountRate = null;
        } else {
            // Example: realPrice 7.5 over guidePrice 10.0 gives 0.75, while realPrice 12.0 over
            // 10.0 gives 1.2, so the rate is not capped at 1.
            this.priceDiscountRate = realPrice / guidePrice;
        }
    }

    /**
     * 浅拷贝
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field value, so the copy shares the same Long, Double, Integer
        // and String instances with the original. Those types are immutable, so a setter call on
        // the copy replaces only the copy's reference and leaves the original unchanged.
        // CloneNotSupportedException is still declared, so callers must handle it even though
        // Cloneable is implemented.
        return super.clone();
    }
}
