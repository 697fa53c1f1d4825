/*
 * Serializable bean for stock in one warehouse: warehouse id and name, quantities in text and
 * numeric form, prices for base, mid and package units, and an id, all behind plain getters and
 * setters. No value here is derived from another, so the text and numeric quantity fields agree
 * only as far as whoever sets them keeps them in step.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class Stock implements Serializable {
    /**
     * The display and available quantity fields are Strings, so callers must parse them before
     * doing arithmetic.
     */
    private String displayAvailableQuantity;
    private String warehouseName;
    private Long warehouseId;
    private String availableQuantity;
    private String displayInQuantity;
    /**
     * Double wrappers: null means unset, and unboxing quantity or inQuantity without a null check
     * throws NullPointerException.
     */
    private Double quantity;
    private Double inQuantity;
    /**
     * Prices are Strings too, one per unit level, so a reader must handle null or non-numeric text
     * itself.
     */
    private String baseGoodsPrice;
    private String midGoodsPrice;
    private String pkgGoodsPrice;
    private Long id;

    public String getDisplayAvailableQuantity() {
        return displayAvailableQuantity;
    }

    public void setDisplayAvailableQuantity(String displayAvailableQuantity) {
        this.displayAvailableQuantity = displayAvailableQuantity;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public Long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public String getAvailableQuantity() {
        return availableQuantity;
    }

    public void setAvailableQuantity(String availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public String getDisplayInQuantity() {
        return displayInQuantity;
    }

    public void setDisplayInQuantity(String displayInQuantity) {
        this.displayInQuantity = displayInQuantity;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getInQuantity() {
        return inQuantity;
    }

    public void setInQuantity(Double inQuantity) {
        this.inQuantity = inQuantity;
    }

    public String getBaseGoodsPrice() {
        return baseGoodsPrice;
    }

    public void setBaseGoodsPrice(String baseGoodsPrice) {
        this.baseGoodsPrice = baseGoodsPrice;
    }

    public String getMidGoodsPrice() {
        return midGoodsPrice;
    }

    public void setMidGoodsPrice(String midGoodsPrice) {
        this.midGoodsPrice = midGoodsPrice;
    }

    public String getPkgGoodsPrice() {
        return pkgGoodsPrice;
    }

    public void setPkgGoodsPrice(String pkgGoodsPrice) {
        this.pkgGoodsPrice = pkgGoodsPrice;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
