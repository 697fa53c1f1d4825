/*
 * Holds the stock for one goods entry: a name, quantity labels, a cost price and amount, a raw
 * quantity, a type id, and per-date stock both as a list of DateStockGrid and as a map.
 * setCostAmount keeps costAmount and costAmountStr in step.
 */
package com.calnoren.saas.pojo;

import com.calnoren.saas.commons.Utils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class StockGrid implements Serializable {
    private String name;
    private String quantityName;
    private String availableQuantityName;
    /**
     * No setter of its own: only setCostAmount writes it, so it stays null until a cost amount is
     * set.
     */
    private String costAmountStr;
    private Double baseCostPrice;
    private List<DateStockGrid> dateStockList;
    /**
     * quantity, typeId and productionDateStock have setters but no getters.
     */
    private Double quantity;
    private Long typeId;
    private Double costAmount;
    /**
     * A raw LinkedHashMap, so key and value types go unchecked; it keeps insertion order.
     */
    private LinkedHashMap productionDateStock;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuantityName() {
        return quantityName;
    }

    public void setQuantityName(String quantityName) {
        this.quantityName = quantityName;
    }

    public String getAvailableQuantityName() {
        return availableQuantityName;
    }

    public void setAvailableQuantityName(String availableQuantityName) {
        this.availableQuantityName = availableQuantityName;
    }

    public String getCostAmountStr() {
        return costAmountStr;
    }

    public Double getBaseCostPrice() {
        return baseCostPrice;
    }

    public void setBaseCostPrice(Double baseCostPrice) {
        this.baseCostPrice = baseCostPrice;
    }

    public List<DateStockGrid> getDateStockList() {
        return dateStockList;
    }

    public void setDateStockList(List<DateStockGrid> dateStockList) {
        this.dateStockList = dateStockList;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public void setCostAmount(Double costAmount) {
        this.costAmount = costAmount;
        // Recomputed from the new amount on every call, so the string stays in line with
        // costAmount.
        this.costAmountStr = Utils.formatMoneyByCutZero(costAmount);
    }

    public void setProductionDateStock(LinkedHashMap productionDateStock) {
        this.productionDateStock = productionDateStock;
    }
}
