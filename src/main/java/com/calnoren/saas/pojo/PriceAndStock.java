/*
 * Holds prices at three levels named pkg, mid and base, each as a goods price and a guide price,
 * plus available and in-stock quantities. Every value except inQuantity is a string, so the class
 * does no numeric work.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class PriceAndStock implements Serializable {
    private String pkgGoodsPrice;
    private String midGoodsPrice;
    private String baseGoodsPrice;
    private String pkgGuidePrice;
    private String midGuidePrice;
    private String baseGuidePrice;
    private String displayAvailableQuantity;
    private String displayInQuantity;
    /**
     * The only numeric quantity here. It is a boxed Double and may be null, while
     * displayInQuantity is a separate string.
     */
    private Double inQuantity;
    private String availableQuantity;

    public String getPkgGoodsPrice() {
        return pkgGoodsPrice;
    }

    public String getMidGoodsPrice() {
        return midGoodsPrice;
    }

    public String getBaseGoodsPrice() {
        return baseGoodsPrice;
    }

    public String getPkgGuidePrice() {
        return pkgGuidePrice;
    }

    public String getMidGuidePrice() {
        return midGuidePrice;
    }

    public String getBaseGuidePrice() {
        return baseGuidePrice;
    }

    public String getDisplayAvailableQuantity() {
        return displayAvailableQuantity;
    }

    public String getDisplayInQuantity() {
        return displayInQuantity;
    }

    public Double getInQuantity() {
        return inQuantity;
    }

    public String getAvailableQuantity() {
        return availableQuantity;
    }
}
