/*
 * Serializable bean carrying one goods' id and name, its quantity at base, mid and pkg unit levels
 * with each level's unit name, and two match flags that start true. Quantities are boxed Doubles,
 * so each level can be null when unset.
 */
package com.selronix.voicerecognized.searched.bean;

import java.io.Serializable;

public class ExtendGoods implements Serializable {

    /**
     * Every field is a String, a boxed number or a boolean, so the whole object can go through
     * Java serialization as is.
     */
    private Long id;
    private String name;
    //匹配成功, 默认是true
    private boolean isFormatQuantity = true;
    private boolean isFormatUnit = true;

    private Double baseQuantity;
    private Double midQuantity;
    private Double pkgQuantity;
    private String baseUnitName;
    private String midUnitName;
    private String pkgUnitName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFormatQuantity() {
        return isFormatQuantity;
    }

    /**
     * The setters drop the "is" prefix, so the bean property names are formatQuantity and
     * formatUnit.
     */
    public void setFormatQuantity(boolean formatQuantity) {
        isFormatQuantity = formatQuantity;
    }

    public boolean isFormatUnit() {
        return isFormatUnit;
    }

    public void setFormatUnit(boolean formatUnit) {
        isFormatUnit = formatUnit;
    }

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

    public String getBaseUnitName() {
        return baseUnitName;
    }

    public void setBaseUnitName(String baseUnitName) {
        this.baseUnitName = baseUnitName;
    }

    public String getMidUnitName() {
        return midUnitName;
    }

    public void setMidUnitName(String midUnitName) {
        this.midUnitName = midUnitName;
    }

    public String getPkgUnitName() {
        return pkgUnitName;
    }

    public void setPkgUnitName(String pkgUnitName) {
        this.pkgUnitName = pkgUnitName;
    }
}
