/*
 * Describes one goods line in a stock report. It holds the goods identity, a purchase quantity
 * expressed in package, middle and base units, and a list of stock entries. Each stock entry
 * carries the same three quantities and units, plus a production date and its own seq. Purchase
 * and the stock list are created eagerly, so their getters do not return null unless a setter
 * stores null; createPurchase and createStock reset them to new empty values. The two unit factors
 * are only stored and are read by no shown method.
 */
package com.calnoren.saas.pojo.server;

import java.util.ArrayList;
import java.util.List;

public class StockReportDetail {
    private Long id;
    private Long stockRportId;
    private Long goodsId;
    private String goodsName = "";
    /**
     * Purchase is an inner (non-static) class, so creating one needs an enclosing instance. This
     * initializer supplies this, while code outside the class needs an existing StockReportDetail,
     * as in detail.new Purchase().
     */
    private Purchase purchase = new Purchase();
    /**
     * A primitive long, so it defaults to 0, and getSeq, which boxes it into a Long, never returns
     * null.
     */
    private long seq;
    private List<Stock> stock = new ArrayList<>();
    private Double midUnitFactor;
    private Double unitFactor;
    /**
     * Replaces the current Purchase with a fresh one whose quantities are null and units empty. A
     * reference a caller already holds keeps pointing at the old object.
     */
    public void createPurchase() {
        purchase = new Purchase();
    }

    /**
     * Swaps in a new empty list rather than clearing the old one. A list previously passed to
     * setStock or obtained from getStock is left unchanged.
     */
    public void createStock() {
        stock = new ArrayList<>();
    }

    public Long getStockRportId() {
        return stockRportId;
    }

    public void setStockRportId(Long stockRportId) {
        this.stockRportId = stockRportId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public Long getSeq() {
        return seq;
    }

    /**
     * Unboxes the argument, so a null Long throws NullPointerException. A call with a primitive
     * argument selects the setSeq(long) overload instead.
     */
    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public List<Stock> getStock() {
        return stock;
    }

    public void setStock(List<Stock> stock) {
        this.stock = stock;
    }

    public Double getMidUnitFactor() {
        return midUnitFactor;
    }

    public void setMidUnitFactor(Double midUnitFactor) {
        this.midUnitFactor = midUnitFactor;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public Double getUnitFactor() {
        return unitFactor;
    }

    public void setUnitFactor(Double unitFactor) {
        this.unitFactor = unitFactor;
    }

    public class Purchase {
        private Double baseQuantity;
        private Double midQuantity;
        private Double pkgQuantity;
        /**
         * Unit names default to empty strings while quantities default to null, so unit getters
         * return non-null text but quantity getters can return null.
         */
        private String pkgUnit = "";
        private String midUnit = "";
        private String baseUnit = "";

        public Double getBaseQuantity() {
            return baseQuantity;
        }

        public void setBaseQuantity(Double baseQuantity) {
            this.baseQuantity = baseQuantity;
        }

        public Double getMidQuantity() {
            return midQuantity;
        }

        public void setMidQuantity(Double midQuantity) {
            this.midQuantity = midQuantity;
        }

        public Double getPkgQuantity() {
            return pkgQuantity;
        }

        public void setPkgQuantity(Double pkgQuantity) {
            this.pkgQuantity = pkgQuantity;
        }

        public String getBaseUnit() {
            return baseUnit;
        }

        public void setBaseUnit(String baseUnit) {
            this.baseUnit = baseUnit;
        }

        public String getMidUnit() {
            return midUnit;
        }

        public void setMidUnit(String midUnit) {
            this.midUnit = midUnit;
        }

        public String getPkgUnit() {
            return pkgUnit;
        }

        public void setPkgUnit(String pkgUnit) {
            this.pkgUnit = pkgUnit;
        }
    }

    /**
     * A static nested class, unlike Purchase, so entries can be created without an enclosing
     * StockReportDetail.
     */
    public static class Stock {
        private Double baseQuantity;
        private Double midQuantity;
        private Double pkgQuantity;
        private String productionDate = "";
        private String pkgUnit = "";
        private String midUnit = "";
        private String baseUnit = "";
        private long seq;

        public Double getBaseQuantity() {
            return baseQuantity;
        }

        public void setBaseQuantity(Double baseQuantity) {
            this.baseQuantity = baseQuantity;
        }

        public Double getMidQuantity() {
            return midQuantity;
        }

        public void setMidQuantity(Double midQuantity) {
            this.midQuantity = midQuantity;
        }

        public Double getPkgQuantity() {
            return pkgQuantity;
        }

        public void setPkgQuantity(Double pkgQuantity) {
            this.pkgQuantity = pkgQuantity;
        }

        public String getBaseUnit() {
            return baseUnit;
        }

        public void setBaseUnit(String baseUnit) {
            this.baseUnit = baseUnit;
        }

        public String getMidUnit() {
            return midUnit;
        }

        public void setMidUnit(String midUnit) {
            this.midUnit = midUnit;
        }

        public String getPkgUnit() {
            return pkgUnit;
        }

        public void setPkgUnit(String pkgUnit) {
            this.pkgUnit = pkgUnit;
        }

        public String getProductionDate() {
            return productionDate;
        }

        public void setProductionDate(String productionDate) {
            this.productionDate = productionDate;
        }

        public long getSeq() {
            return seq;
        }

        public void setSeq(long seq) {
            this.seq = seq;
        }
    }
}
