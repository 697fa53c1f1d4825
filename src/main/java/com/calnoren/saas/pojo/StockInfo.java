/*
 * Holds the stock for one production date: the Date itself, display strings for the date and the
 * quantities, numeric quantity and available quantity, and an expiry date string. Any instance
 * also works as a Comparator that orders StockInfo objects by production date, as in list.sort(new
 * StockInfo()).
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * compare reads only its two arguments, never this, so even an empty instance serves as the
 * comparator.
 */
public class StockInfo implements Serializable, Comparator<StockInfo> {
    private Date productionDate;
    private String displayProductionDate;
    private String displayQuantity;
    private Double quantity;
    private Double availableQuantity;
    private String availableQuantityStr;
    private String displayProductionDate2;
    private String expireDate;

    public Date getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(Date productionDate) {
        this.productionDate = productionDate;
    }

    public String getDisplayProductionDate() {
        return displayProductionDate;
    }

    public void setDisplayProductionDate(String displayProductionDate) {
        this.displayProductionDate = displayProductionDate;
    }

    public String getDisplayQuantity() {
        return displayQuantity;
    }

    public void setDisplayQuantity(String displayQuantity) {
        this.displayQuantity = displayQuantity;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getAvailableQuantity() {
        return availableQuantity;
    }

    public void setAvailableQuantity(Double availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public String getAvailableQuantityStr() {
        return availableQuantityStr;
    }

    public void setAvailableQuantityStr(String availableQuantityStr) {
        this.availableQuantityStr = availableQuantityStr;
    }

    public String getDisplayProductionDate2() {
        return displayProductionDate2;
    }

    public void setDisplayProductionDate2(String displayProductionDate2) {
        this.displayProductionDate2 = displayProductionDate2;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * 指定日期、库存为0的空库存
     */
    public static StockInfo buildEmptyStock(String productionDate) {
        // Only the display date string is set; productionDate stays null, so compare places these
        // entries after every dated one.
        StockInfo stockInfo = new StockInfo();
        stockInfo.setDisplayProductionDate(productionDate);
        // Zero rather than null, so both quantities read as 0.0.
        stockInfo.setQuantity(0.0);
        stockInfo.setAvailableQuantity(0.0);
        return stockInfo;
    }

    /**
     * 按生产日期先后排序，没有日期的在后
     */
    @Override
    public int compare(StockInfo s1, StockInfo s2) {
        // For s1 null and s2 dated, it returns 1; for s1 dated and s2 null, -1; for both null, 0.
        // For example, dates d1 < d2 plus one null sort as d1, d2, null.
        if (s1.productionDate == null) {
            return s2.productionDate == null ? 0 : 1;
        }
        if (s2.productionDate == null) {
            return -1;
        }
        // With both dates present, Date.compareTo orders by time, earliest first, and returns 0
        // for equal times.
        return s1.productionDate.compareTo(s2.productionDate);
    }
}
