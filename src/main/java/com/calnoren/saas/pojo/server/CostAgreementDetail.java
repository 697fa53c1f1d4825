/*
 * Serializable bean for one line of a cost agreement: the goods and its barcodes, total, used and
 * left quantities and amounts, the owning bill, the pkg, mid and base units with their ids, names,
 * factors and wholesale prices, plus the unit currently in use. State lives in private fields read
 * and written through plain getters and setters, with no validation and no derived values, so the
 * caller keeps related figures consistent.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

/**
 * Every field is a String or a boxed number, and all of these types are Serializable, so an
 * instance can go through ObjectOutputStream with no extra handling; a new instance holds null in
 * each field.
 */
public class CostAgreementDetail implements Serializable {
    private String goodsName;
    /**
     * Total quantity for the line; quantity, usedQuantity and leftQuantity are independent fields,
     * so setting quantity to 10 and usedQuantity to 4 leaves leftQuantity at whatever was stored
     * before, not 6.
     */
    private Double quantity;
    private Double amount;
    private String currUnitName;
    private String remark;
    /**
     * Month is an Integer while year is a String, so the two need separate conversion when they
     * are combined.
     */
    private Integer month;
    /**
     * Text twin of leftQuantity; neither setter updates the other, so both have to be set when the
     * remaining quantity changes.
     */
    private String leftQuantityStr;
    /**
     * Plain Long value, stored and returned unchanged.
     */
    private Long lid;
    /**
     * Kept as a String, unlike the Double quantities around it; the class does not parse it.
     */
    private String occupiedQuantity;
    private Long goodsId;
    /**
     * One wholesale price per unit level (pkgWholesale, midWholesale, baseWholesale); nothing here
     * ties any of them to currUnitId.
     */
    private Double pkgWholesale;
    private Double midWholesale;
    private String billNo;
    private Double leftQuantity;
    private Double baseWholesale;
    /**
     * General barcode stored beside the per-level pkgBarcode, midBarcode and baseBarcode; no rule
     * in the class picks one of the four.
     */
    private String barcode;
    /**
     * The base, mid, pkg and current unit factors are Doubles with no check for null, zero or
     * negative values, which matters to any caller that divides by them.
     */
    private Double baseUnitFactor;
    private Long cid;
    /**
     * Unit ids are Strings while goodsId and billId are Longs, so unit ids should be compared with
     * equals, not ==.
     */
    private String currUnitId;
    private Double usedQuantity;
    /**
     * Factor text kept apart from currUnitFactorName; neither text is rebuilt when a numeric
     * factor changes.
     */
    private String unitFactorName;
    private String midUnitName;
    private String baseUnitName;
    private Double currUnitFactor;
    private String baseUnitId;
    /**
     * leftAmount and usedAmount sit beside amount with no arithmetic between them, just as with
     * the quantities.
     */
    private Double leftAmount;
    private Double usedAmount;
    private String pkgBarcode;
    /**
     * billId (Long) and billNo (String) describe the owning bill in two forms and are set
     * separately; neither setter touches the other.
     */
    private Long billId;
    private Double midUnitFactor;
    private String pkgUnitName;
    private String baseBarcode;
    private String currUnitFactorName;
    private Double pkgUnitFactor;
    private String midBarcode;
    private String pkgUnitId;
    /**
     * Plain Long with no uniqueness or ordering check in this class.
     */
    private Long seq;
    private String midUnitId;
    private Double guidePrice;
    /**
     * A Double here, whereas Goods in the same package holds discount as a Boolean and the numeric
     * values in pkgDiscount, midDiscount and baseDiscount, so moving data between the two needs a
     * conversion.
     */
    private Double discount;
    private String year;
    private String saleRemark;
    /**
     * Same names and String type as the matching fields of Goods; neither value is parsed or
     * checked here.
     */
    private String specifyDateOpt;
    private String specifyDateValue;
    /**
     * An Integer, not a flag type; any value, null included, is stored as given.
     */
    private Integer acceptAdjust;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * Returns the boxed value; assigning it to a primitive double throws NullPointerException
     * while quantity is unset, as with every Double getter in the class.
     */
    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getCurrUnitName() {
        return currUnitName;
    }

    public void setCurrUnitName(String currUnitName) {
        this.currUnitName = currUnitName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public String getLeftQuantityStr() {
        return leftQuantityStr;
    }

    public void setLeftQuantityStr(String leftQuantityStr) {
        this.leftQuantityStr = leftQuantityStr;
    }

    public Long getLid() {
        return lid;
    }

    public void setLid(Long lid) {
        this.lid = lid;
    }

    public String getOccupiedQuantity() {
        return occupiedQuantity;
    }

    public void setOccupiedQuantity(String occupiedQuantity) {
        this.occupiedQuantity = occupiedQuantity;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Double getPkgWholesale() {
        return pkgWholesale;
    }

    public void setPkgWholesale(Double pkgWholesale) {
        this.pkgWholesale = pkgWholesale;
    }

    public Double getMidWholesale() {
        return midWholesale;
    }

    public void setMidWholesale(Double midWholesale) {
        this.midWholesale = midWholesale;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Double getLeftQuantity() {
        return leftQuantity;
    }

    public void setLeftQuantity(Double leftQuantity) {
        this.leftQuantity = leftQuantity;
    }

    public Double getBaseWholesale() {
        return baseWholesale;
    }

    public void setBaseWholesale(Double baseWholesale) {
        this.baseWholesale = baseWholesale;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Double getBaseUnitFactor() {
        return baseUnitFactor;
    }

    public void setBaseUnitFactor(Double baseUnitFactor) {
        this.baseUnitFactor = baseUnitFactor;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public String getCurrUnitId() {
        return currUnitId;
    }

    public void setCurrUnitId(String currUnitId) {
        this.currUnitId = currUnitId;
    }

    public Double getUsedQuantity() {
        return usedQuantity;
    }

    public void setUsedQuantity(Double usedQuantity) {
        this.usedQuantity = usedQuantity;
    }

    public String getUnitFactorName() {
        return unitFactorName;
    }

    public void setUnitFactorName(String unitFactorName) {
        this.unitFactorName = unitFactorName;
    }

    public String getMidUnitName() {
        return midUnitName;
    }

    public void setMidUnitName(String midUnitName) {
        this.midUnitName = midUnitName;
    }

    public String getBaseUnitName() {
        return baseUnitName;
    }

    public void setBaseUnitName(String baseUnitName) {
        this.baseUnitName = baseUnitName;
    }

    public Double getCurrUnitFactor() {
        return currUnitFactor;
    }

    public void setCurrUnitFactor(Double currUnitFactor) {
        this.currUnitFactor = currUnitFactor;
    }

    public String getBaseUnitId() {
        return baseUnitId;
    }

    public void setBaseUnitId(String baseUnitId) {
        this.baseUnitId = baseUnitId;
    }

    public Double getLeftAmount() {
        return leftAmount;
    }

    public void setLeftAmount(Double leftAmount) {
        this.leftAmount = leftAmount;
    }

    public Double getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(Double usedAmount) {
        this.usedAmount = usedAmount;
    }

    public String getPkgBarcode() {
        return pkgBarcode;
    }

    public void setPkgBarcode(String pkgBarcode) {
        this.pkgBarcode = pkgBarcode;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Double getMidUnitFactor() {
        return midUnitFactor;
    }

    public void setMidUnitFactor(Double midUnitFactor) {
        this.midUnitFactor = midUnitFactor;
    }

    public String getPkgUnitName() {
        return pkgUnitName;
    }

    public void setPkgUnitName(String pkgUnitName) {
        this.pkgUnitName = pkgUnitName;
    }

    public String getBaseBarcode() {
        return baseBarcode;
    }

    public void setBaseBarcode(String baseBarcode) {
        this.baseBarcode = baseBarcode;
    }

    public String getCurrUnitFactorName() {
        return currUnitFactorName;
    }

    public void setCurrUnitFactorName(String currUnitFactorName) {
        this.currUnitFactorName = currUnitFactorName;
    }

    public Double getPkgUnitFactor() {
        return pkgUnitFactor;
    }

    public void setPkgUnitFactor(Double pkgUnitFactor) {
        this.pkgUnitFactor = pkgUnitFactor;
    }

    public String getMidBarcode() {
        return midBarcode;
    }

    public void setMidBarcode(String midBarcode) {
        this.midBarcode = midBarcode;
    }

    public String getPkgUnitId() {
        return pkgUnitId;
    }

    public void setPkgUnitId(String pkgUnitId) {
        this.pkgUnitId = pkgUnitId;
    }

    public Long getSeq() {
        return seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public String getMidUnitId() {
        return midUnitId;
    }

    public void setMidUnitId(String midUnitId) {
        this.midUnitId = midUnitId;
    }

    public Double getGuidePrice() {
        return guidePrice;
    }

    public void setGuidePrice(Double guidePrice) {
        this.guidePrice = guidePrice;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getSaleRemark() {
        return saleRemark;
    }

    public void setSaleRemark(String saleRemark) {
        this.saleRemark = saleRemark;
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
}
