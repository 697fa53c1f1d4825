/*
 * Serializable row of a stock-check bill in the form sent to the server. It holds quantities in
 * base units, production date data, and the package and middle unit factors, names and ids.
 * buildByInventoryDetail copies one screen-side InventoryBillDetail into this shape and works out
 * the gain or loss from the before and after counts. The rest of the class is plain getters and
 * setters.
 */
package com.calnoren.saas.mvp.inventory.model;

import java.io.Serializable;

/**
 * 盘点单明细(服务端单据)
 */
public class StockCheckBillDetail implements Serializable {

    private Long goodsId;
    private String goodsName;
    private Double origQuantity;            // 盘点前库存(基本单位)
    private Double realQuantity;            // 盘点后数量(基本单位)
    /**
     * Positive for a gain, negative for a loss; stays null when either quantity is missing.
     */
    private Double diffQuantity;            // 盈亏数量
    private String productionDate;
    /**
     * Kept as text; the builder fills it from the screen value through String.valueOf.
     */
    private String productionDateState;     // 0未启用 1启用
    /**
     * Package factor; the builder fills it from InventoryBillDetail.getUnitFactor.
     */
    private Double pkgUnitFactor;
    private Double midUnitFactor;
    private String pkgUnitName;
    private String midUnitName;
    private String baseUnitName;
    private String unitFactorName;
    /**
     * Unit ids are strings here, unlike the Long goods id.
     */
    private String pkgUnitId;
    private String midUnitId;

    /**
     * 由界面盘点明细生成提交的明细
     */
    public static StockCheckBillDetail buildByInventoryDetail(InventoryBillDetail d) {
        StockCheckBillDetail detail = new StockCheckBillDetail();
        detail.setGoodsId(d.getGoodID());
        detail.setGoodsName(d.getGoodName());
        // The count from the screen becomes the before-check quantity, and the screen's new
        // quantity becomes the after-check quantity.
        detail.setOrigQuantity(d.getCountQuantity());
        detail.setRealQuantity(d.getNewQuantity());
        // Both values must be non-null because the subtraction unboxes them; for example, real 8.0
        // minus orig 10.0 gives -2.0, a loss of two base units.
        if (detail.getOrigQuantity() != null && detail.getRealQuantity() != null) {
            detail.setDiffQuantity(detail.getRealQuantity() - detail.getOrigQuantity());
        }
        detail.setProductionDate(d.getProductionDate());
        // Whatever the screen getter returns is turned into its string form, so a state of 1 is
        // sent as "1".
        detail.setProductionDateState(String.valueOf(d.getProductDateState()));
        detail.setPkgUnitFactor(d.getUnitFactor());
        detail.setMidUnitFactor(d.getMidUnitFactor());
        detail.setPkgUnitName(d.getPkgUnitName());
        detail.setMidUnitName(d.getMidUnitName());
        detail.setBaseUnitName(d.getBaseUnitName());
        detail.setUnitFactorName(d.getUnitFactorName());
        detail.setPkgUnitId(d.getPkgUnitId());
        detail.setMidUnitId(d.getMidUnitId());
        // Each call returns a new instance, and the source detail is not changed.
        return detail;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public Double getOrigQuantity() {
        return origQuantity;
    }

    public void setOrigQuantity(Double origQuantity) {
        this.origQuantity = origQuantity;
    }

    public Double getRealQuantity() {
        return realQuantity;
    }

    public void setRealQuantity(Double realQuantity) {
        this.realQuantity = realQuantity;
    }

    public Double getDiffQuantity() {
        return diffQuantity;
    }

    public void setDiffQuantity(Double diffQuantity) {
        this.diffQuantity = diffQuantity;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getProductionDateState() {
        return productionDateState;
    }

    public void setProductionDateState(String productionDateState) {
        this.productionDateState = productionDateState;
    }

    public Double getPkgUnitFactor() {
        return pkgUnitFactor;
    }

    public void setPkgUnitFactor(Double pkgUnitFactor) {
        this.pkgUnitFactor = pkgUnitFactor;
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

    public String getUnitFactorName() {
        return unitFactorName;
    }

    public void setUnitFactorName(String unitFactorName) {
        this.unitFactorName = unitFactorName;
    }

    public String getPkgUnitId() {
        return pkgUnitId;
    }

    public void setPkgUnitId(String pkgUnitId) {
        this.pkgUnitId = pkgUnitId;
    }

    public String getMidUnitId() {
        return midUnitId;
    }

    public void setMidUnitId(String midUnitId) {
        this.midUnitId = midUnitId;
    }
}
