/*
 * Describes the stock for one production date as display strings: the date, a quantity label and
 * an available-quantity label. StockGrid keeps a list of these in dateStockList. All values are
 * text, so no date parsing or quantity math happens here.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class DateStockGrid implements Serializable {
    private String productionDate;
    private String quantityName;
    private String availableQuantityName;

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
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
}
