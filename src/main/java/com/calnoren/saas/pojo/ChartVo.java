/*
 * Carries one row of chart figures: a name, sale and reject amounts, counts, rates, a percent and
 * a date range. Every figure is held as a String, so this class does no arithmetic, rounding or
 * numeric checks. Each getter returns exactly the text its setter received, and every field except
 * open starts null.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class ChartVo implements Serializable {
    private String name;
    private String amount;
    private String saleAmount;
    private String rejectAmount1;
    private String quantity;
    /**
     * Primitive boolean, so it starts false rather than null.
     */
    private boolean open;
    private String saleTotalAmount;
    private String rejectedTotalAmount;
    private String saleCount;
    private String rejectCount;
    /**
     * The rate and percent fields are free text as well; whether they carry a percent sign or a
     * fixed number of decimals depends entirely on what is set.
     */
    private String rejectedProfitRate;
    private String percent;
    private String dateEnd;
    /**
     * dateStart and dateEnd are plain strings, so nothing enforces that the start comes before the
     * end or that both use the same format.
     */
    private String dateStart;
    /**
     * Has a getter but no setter, so it stays null unless the field is filled by reflection or
     * deserialization.
     */
    private Long id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(String saleAmount) {
        this.saleAmount = saleAmount;
    }

    public String getRejectAmount1() {
        return rejectAmount1;
    }

    public void setRejectAmount1(String rejectAmount1) {
        this.rejectAmount1 = rejectAmount1;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getSaleTotalAmount() {
        return saleTotalAmount;
    }

    public void setSaleTotalAmount(String saleTotalAmount) {
        this.saleTotalAmount = saleTotalAmount;
    }

    public String getRejectedTotalAmount() {
        return rejectedTotalAmount;
    }

    public void setRejectedTotalAmount(String rejectedTotalAmount) {
        this.rejectedTotalAmount = rejectedTotalAmount;
    }

    public String getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(String saleCount) {
        this.saleCount = saleCount;
    }

    public String getRejectCount() {
        return rejectCount;
    }

    public void setRejectCount(String rejectCount) {
        this.rejectCount = rejectCount;
    }

    public String getRejectedProfitRate() {
        return rejectedProfitRate;
    }

    public void setRejectedProfitRate(String rejectedProfitRate) {
        this.rejectedProfitRate = rejectedProfitRate;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public Long getId() {
        return id;
    }
}
