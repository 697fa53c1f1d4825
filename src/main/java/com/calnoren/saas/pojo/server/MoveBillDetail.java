/*
 * One line of a move bill: goods, quantity and unit data, per-unit wholesale prices, production
 * date and batch details, plus two parallel money columns, the wholesale subAmount and the
 * contract contractAmount. getShowPrice and getShowSubAmount pick which column to show from the
 * bill's moveBillType, and autoCountSubAmount refreshes both amounts from the quantity and the two
 * prices through Utils. Callers should run autoCountSubAmount after changing quantity,
 * currWholesale or contractPrice, because nothing else here recomputes the amounts.
 */
package com.calnoren.saas.pojo.server;

import com.calnoren.saas.commons.Utils;
import java.io.Serializable;

public class MoveBillDetail implements Serializable {
    /**
     * Primitive boolean, false until set, unlike most other fields here, which start null.
     */
    private boolean overStock;
    private String specifyDateOpt;
    private String specifyDateValue;
    private String productionDate;
    private String goodsName;
    /**
     * Multiplier for both amounts in autoCountSubAmount; a null quantity leaves subAmount null.
     */
    private Double quantity;
    private String currUnitName;
    private Long goodsId;
    /**
     * Stored as given; the amount calculations here use quantity as entered, without scaling by
     * this factor.
     */
    private Double currUnitFactor;
    private Long cid;
    private Long billId;
    private String billNo;
    private Long serId;
    private Long inWarehouseId;
    private Long outWarehouseId;
    /**
     * Price per current unit; with quantity it gives subAmount, and getShowPrice returns it
     * outside contract mode.
     */
    private Double currWholesale;
    private Double baseWholesale;
    private Double pkgWholesale;
    private Integer productionDateState;
    private String batchNo;
    private String barcode;
    private String currUnitFactorName;
    private String currUnitId;
    private String baseUnitName;
    private String pkgUnitName;
    /**
     * Price used in contract mode; it feeds contractAmount and is what getShowPrice returns when
     * moveBillType is 2.
     */
    private Double contractPrice;
    private Double contractAmount;
    private Integer acceptAdjust;
    private Long lid;
    /**
     * Position within the bill, written by MoveBill.setSeq starting at 1.
     */
    private Long seq;
    /**
     * Derived by autoCountSubAmount, but the setter also lets callers store any value, which the
     * next autoCountSubAmount call overwrites.
     */
    private Double subAmount;

    public boolean isOverStock() {
        return overStock;
    }

    public void setOverStock(boolean overStock) {
        this.overStock = overStock;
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

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Double getCurrUnitFactor() {
        return currUnitFactor;
    }

    public void setCurrUnitFactor(Double currUnitFactor) {
        this.currUnitFactor = currUnitFactor;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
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

    public Long getSerId() {
        return serId;
    }

    public void setSerId(Long serId) {
        this.serId = serId;
    }

    public Long getInWarehouseId() {
        return inWarehouseId;
    }

    public void setInWarehouseId(Long inWarehouseId) {
        this.inWarehouseId = inWarehouseId;
    }

    public Long getOutWarehouseId() {
        return outWarehouseId;
    }

    public void setOutWarehouseId(Long outWarehouseId) {
        this.outWarehouseId = outWarehouseId;
    }

    public Double getCurrWholesale() {
        return currWholesale;
    }

    public void setCurrWholesale(Double currWholesale) {
        this.currWholesale = currWholesale;
    }

    public Double getBaseWholesale() {
        return baseWholesale;
    }

    public void setBaseWholesale(Double baseWholesale) {
        this.baseWholesale = baseWholesale;
    }

    public Double getPkgWholesale() {
        return pkgWholesale;
    }

    public void setPkgWholesale(Double pkgWholesale) {
        this.pkgWholesale = pkgWholesale;
    }

    public Integer getProductionDateState() {
        return productionDateState;
    }

    public void setProductionDateState(Integer productionDateState) {
        this.productionDateState = productionDateState;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCurrUnitFactorName() {
        return currUnitFactorName;
    }

    public void setCurrUnitFactorName(String currUnitFactorName) {
        this.currUnitFactorName = currUnitFactorName;
    }

    public String getCurrUnitId() {
        return currUnitId;
    }

    public void setCurrUnitId(String currUnitId) {
        this.currUnitId = currUnitId;
    }

    public String getBaseUnitName() {
        return baseUnitName;
    }

    public void setBaseUnitName(String baseUnitName) {
        this.baseUnitName = baseUnitName;
    }

    public String getPkgUnitName() {
        return pkgUnitName;
    }

    public void setPkgUnitName(String pkgUnitName) {
        this.pkgUnitName = pkgUnitName;
    }

    public Double getContractPrice() {
        return contractPrice;
    }

    public void setContractPrice(Double contractPrice) {
        this.contractPrice = contractPrice;
    }

    public Double getContractAmount() {
        return contractAmount;
    }

    public void setContractAmount(Double contractAmount) {
        this.contractAmount = contractAmount;
    }

    public Integer getAcceptAdjust() {
        return acceptAdjust;
    }

    public void setAcceptAdjust(Integer acceptAdjust) {
        this.acceptAdjust = acceptAdjust;
    }

    public Long getLid() {
        return lid;
    }

    public void setLid(Long lid) {
        this.lid = lid;
    }

    public Long getSeq() {
        return seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public Double getSubAmount() {
        return subAmount;
    }

    public void setSubAmount(Double subAmount) {
        this.subAmount = subAmount;
    }

    /**
     * 承包模式（moveBillType为2）显示承包价，普通模式显示批发价
     */
    public Double getShowPrice(int moveBillType) {
        // Only the exact value 2 selects contract pricing; any other int, including 0 or 1,
        // returns currWholesale, and either field may come back null.
        return moveBillType == 2 ? contractPrice : currWholesale;
    }

    /**
     * 承包模式显示承包金额，普通模式显示批发金额
     */
    public Double getShowSubAmount(int moveBillType) {
        // Uses the same switch as getShowPrice, so a row shows its price and amount from one
        // column; moveBillType 2 pairs contractPrice with contractAmount.
        return moveBillType == 2 ? contractAmount : subAmount;
    }

    /**
     * 按数量和批发价计算批发金额, 按数量和承包价计算承包金额
     */
    public void autoCountSubAmount() {
        // Both inputs are checked first so Utils.multiply never receives null; if either is
        // missing, subAmount is cleared to null rather than left stale.
        if (quantity == null || currWholesale == null) {
            this.subAmount = null;
        } else {
            this.subAmount = Utils.multiply(quantity, currWholesale);
        }
        // contractAmount is recomputed on every call with no null check in this method, so a null
        // quantity or contractPrice is passed straight to Utils.multiplyDouble; quantity 3 with
        // currWholesale null still clears subAmount yet recomputes contractAmount.
        this.contractAmount = Utils.multiplyDouble(quantity, contractPrice);
    }

    /**
     * 商品状态：调拨
     */
    public enum GoodState {
        /**
         * The only constant; its value 2 is set here on its own and is not read by getShowPrice,
         * even though that method also tests for 2.
         */
        MOVE(2);

        private final int value;

        GoodState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
