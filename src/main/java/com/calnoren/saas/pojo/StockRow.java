/*
 * Serializable holder for one stock row: a type id and name, two quantity texts, a cost amount and
 * a list of StockGrid entries, each field behind a plain getter and setter with no logic between
 * them.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.util.List;

public class StockRow implements Serializable {
    private String typeName;
    private String typeAvailableQuantityName;
    /**
     * Both quantity fields are Strings, so any sum or comparison of quantities needs parsing
     * first.
     */
    private String typeQuantityName;
    /**
     * Boxed Double that stays null until set, so unboxing it in arithmetic needs a null check.
     */
    private Double typeCostAmount;
    private List<StockGrid> stockGrids;
    private String typeId;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeAvailableQuantityName() {
        return typeAvailableQuantityName;
    }

    public void setTypeAvailableQuantityName(String typeAvailableQuantityName) {
        this.typeAvailableQuantityName = typeAvailableQuantityName;
    }

    public String getTypeQuantityName() {
        return typeQuantityName;
    }

    public void setTypeQuantityName(String typeQuantityName) {
        this.typeQuantityName = typeQuantityName;
    }

    public Double getTypeCostAmount() {
        return typeCostAmount;
    }

    public void setTypeCostAmount(Double typeCostAmount) {
        this.typeCostAmount = typeCostAmount;
    }

    /**
     * Returns the stored list reference itself, so changes made through it show up in this row.
     */
    public List<StockGrid> getStockGrids() {
        return stockGrids;
    }

    public void setStockGrids(List<StockGrid> stockGrids) {
        this.stockGrids = stockGrids;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
