/*
 * Adds four values to the goods type it extends: size, production date, quanlity and guide price,
 * each kept in its own private field and set without checks.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class GoodsEx extends Goods implements Serializable {
    private Integer size;
    /**
     * Kept as a plain string, so no date format is checked or parsed here.
     */
    private String productionDate;
    private Double quanlity;
    private Double guidePrice;

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public Double getQuanlity() {
        return quanlity;
    }

    public void setQuanlity(Double quanlity) {
        this.quanlity = quanlity;
    }

    public Double getGuidePrice() {
        return guidePrice;
    }

    public void setGuidePrice(Double guidePrice) {
        this.guidePrice = guidePrice;
    }
}
