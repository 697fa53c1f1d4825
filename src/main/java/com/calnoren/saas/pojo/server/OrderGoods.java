/*
 * One goods line taken from a pre-order bill: bill number and ids, consumer, goods, unit names and
 * factors, sold, left and occupied quantities, and selling and guide prices per unit level. The
 * class only stores values; amounts, quantities and display text are set independently by callers,
 * and nothing here keeps them consistent. Many fields have a setter but no getter in this class.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class OrderGoods implements Serializable {
    private String preOrderBillNo;
    /**
     * Text form of the remaining quantity, kept apart from the numeric leftQuantity; setting one
     * does not update the other.
     */
    private String displayLeftQuantity;
    private String goodsName;
    private String remark;
    private String workTime;
    /**
     * price, midPrice and pkgPrice hold one price per unit level, with no conversion between them
     * here.
     */
    private Double price;
    private Long id;
    private Long cid;
    private String midUnitName;
    /**
     * totalQuantity, saleQuantity and leftQuantity are independent Doubles; nothing here enforces
     * that left equals total minus sale.
     */
    private Double totalQuantity;
    private Long goodsId;
    private String baseUnitName;
    private Double saleAmount;
    /**
     * Unit factors exist only for the mid and package levels; there is no base factor field.
     */
    private Double midUnitFactor;
    private String pkgUnitName;
    private Double pkgUnitFactor;
    /**
     * leftAmount, saleAmount and totalAmount are stored as given and are not derived from quantity
     * times price.
     */
    private Double leftAmount;
    private Double pkgPrice;
    private Long consumerId;
    private Long preOrderBillId;
    private Double saleQuantity;
    private Double midPrice;
    private Double totalAmount;
    private Double leftQuantity;
    /**
     * preOrderBillDetailId sits beside preOrderBillId and preOrderBillNo; all three are set
     * separately, so nothing checks that they refer to one bill.
     */
    private Long preOrderBillDetailId;
    /**
     * Occupied quantity is held as a String, unlike the Double quantities, so it cannot be used in
     * arithmetic without parsing.
     */
    private String occupiedQuantity;
    /**
     * Guide prices mirror the three price levels but are write-only here and are separate from the
     * selling prices above.
     */
    private Double pkgGuidePrice;
    private Double midGuidePrice;
    private Double baseGuidePrice;

    public String getPreOrderBillNo() {
        return preOrderBillNo;
    }

    public void setPreOrderBillNo(String preOrderBillNo) {
        this.preOrderBillNo = preOrderBillNo;
    }

    public String getDisplayLeftQuantity() {
        return displayLeftQuantity;
    }

    public void setDisplayLeftQuantity(String displayLeftQuantity) {
        this.displayLeftQuantity = displayLeftQuantity;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public void setMidUnitName(String midUnitName) {
        this.midUnitName = midUnitName;
    }

    public void setTotalQuantity(Double totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public void setBaseUnitName(String baseUnitName) {
        this.baseUnitName = baseUnitName;
    }

    public void setSaleAmount(Double saleAmount) {
        this.saleAmount = saleAmount;
    }

    public void setMidUnitFactor(Double midUnitFactor) {
        this.midUnitFactor = midUnitFactor;
    }

    public void setPkgUnitName(String pkgUnitName) {
        this.pkgUnitName = pkgUnitName;
    }

    public void setPkgUnitFactor(Double pkgUnitFactor) {
        this.pkgUnitFactor = pkgUnitFactor;
    }

    public void setLeftAmount(Double leftAmount) {
        this.leftAmount = leftAmount;
    }

    public Double getPkgPrice() {
        return pkgPrice;
    }

    public void setPkgPrice(Double pkgPrice) {
        this.pkgPrice = pkgPrice;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }

    public Long getPreOrderBillId() {
        return preOrderBillId;
    }

    public void setPreOrderBillId(Long preOrderBillId) {
        this.preOrderBillId = preOrderBillId;
    }

    public void setSaleQuantity(Double saleQuantity) {
        this.saleQuantity = saleQuantity;
    }

    public Double getMidPrice() {
        return midPrice;
    }

    public void setMidPrice(Double midPrice) {
        this.midPrice = midPrice;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Double getLeftQuantity() {
        return leftQuantity;
    }

    public void setLeftQuantity(Double leftQuantity) {
        this.leftQuantity = leftQuantity;
    }

    public Long getPreOrderBillDetailId() {
        return preOrderBillDetailId;
    }

    public void setPreOrderBillDetailId(Long preOrderBillDetailId) {
        this.preOrderBillDetailId = preOrderBillDetailId;
    }

    public void setOccupiedQuantity(String occupiedQuantity) {
        this.occupiedQuantity = occupiedQuantity;
    }

    public void setPkgGuidePrice(Double pkgGuidePrice) {
        this.pkgGuidePrice = pkgGuidePrice;
    }

    public void setMidGuidePrice(Double midGuidePrice) {
        this.midGuidePrice = midGuidePrice;
    }

    public void setBaseGuidePrice(Double baseGuidePrice) {
        this.baseGuidePrice = baseGuidePrice;
    }
}
