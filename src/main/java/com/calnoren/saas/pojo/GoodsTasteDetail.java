/*
 * Describes one goods line with a taste: an id, a barcode, a name, a current and an original
 * quantity, a guide price, a unit factor and product-date options. Quantities and prices are boxed
 * Doubles, so any of them may be null and must be checked before unboxing.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class GoodsTasteDetail implements Serializable {
    /**
     * Public field with no getter or setter, unlike the others, so callers read and write it
     * directly.
     */
    public String productDate;
    private Double num;
    private Long id;
    private String barcode;
    private String name;
    /**
     * Held apart from num; nothing in this class copies one into the other.
     */
    private Double origNum;
    private String specifyDateOpt;
    private Integer acceptAdjust;
    private String specifyDateValue;
    private Double guidePrice;
    /**
     * taste and currentUnitFactor are set-only; with no getter, they can be reached only through
     * the fields.
     */
    private String taste;
    private Double currentUnitFactor;

    public Double getNum() {
        return num;
    }

    public void setNum(Double num) {
        this.num = num;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getOrigNum() {
        return origNum;
    }

    public void setOrigNum(Double origNum) {
        this.origNum = origNum;
    }

    public String getSpecifyDateOpt() {
        return specifyDateOpt;
    }

    public void setSpecifyDateOpt(String specifyDateOpt) {
        this.specifyDateOpt = specifyDateOpt;
    }

    public Integer getAcceptAdjust() {
        return acceptAdjust;
    }

    public void setAcceptAdjust(Integer acceptAdjust) {
        this.acceptAdjust = acceptAdjust;
    }

    public String getSpecifyDateValue() {
        return specifyDateValue;
    }

    public void setSpecifyDateValue(String specifyDateValue) {
        this.specifyDateValue = specifyDateValue;
    }

    public Double getGuidePrice() {
        return guidePrice;
    }

    public void setGuidePrice(Double guidePrice) {
        this.guidePrice = guidePrice;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    public void setCurrentUnitFactor(Double currentUnitFactor) {
        this.currentUnitFactor = currentUnitFactor;
    }
}
