/*
 * Holds one item's contract, guide and goods prices for its large, middle and small packaging
 * units, each as a nullable Double. Only the goods prices have setters. getContractPriceByUnitId
 * picks one of the three contract prices from the first letter of a unit id.
 */
package com.calnoren.saas.pojo.server;

import android.text.TextUtils;

/**
 * 该类作用: 商品各包装单位(大、中、小)的合同价、指导价和商品价格
 */
public class UnitPrice {

    /**
     * This class has no setter for the contract prices or the guide prices, so the getters return
     * whatever was assigned from outside these methods, or null.
     */
    private Double pkgContract; //大包装合同价
    private Double midContract; //中包装合同价
    private Double baseContract; //小包装合同价

    private Double pkgGuidePrice; //大包装指导价
    private Double midGuidePrice; //中包装指导价
    private Double baseGuidePrice; //小包装指导价

    private Double pkgGoodsPrice; //大包装价格
    private Double midGoodsPrice; //中包装价格
    private Double baseGoodsPrice; //小包装价格

    public Goods.SpecialPriceBean specialPriceInfo;

    public Double getPkgContractPrice() {
        return pkgContract;
    }

    public Double getMidContractPrice() {
        return midContract;
    }

    public Double getBaseContractPrice() {
        return baseContract;
    }

    /**
     * Maps the first letter of the id to a price: B gives the small unit, P the large unit and M
     * the middle unit. For example, "P01" returns pkgContract. A null or empty id, any other first
     * letter, or an unset price all give null, so callers must check the result for null.
     */
    public Double getContractPriceByUnitId(String unitId) {
        if (TextUtils.isEmpty(unitId)) {
            return null;
        }

        //如果是B开头，表示是小单位
        if (unitId.startsWith("B")) {
            return getBaseContractPrice();
        }

        //如果是P开头，表示是大单位
        if (unitId.startsWith("P")) {
            return getPkgContractPrice();
        }

        //如果是M开头，表示是中单位
        if (unitId.startsWith("M")) {
            return getMidContractPrice();
        }

        return null;
    }

    public Double getPkgGuidePrice() {
        return pkgGuidePrice;
    }

    public Double getMidGuidePrice() {
        return midGuidePrice;
    }

    public Double getBaseGuidePrice() {
        return baseGuidePrice;
    }


    public Double getBaseGoodsPrice() {
        return baseGoodsPrice;
    }

    public void setBaseGoodsPrice(Double baseGoodsPrice) {
        this.baseGoodsPrice = baseGoodsPrice;
    }

    public Double getMidGoodsPrice() {
        return midGoodsPrice;
    }

    public void setMidGoodsPrice(Double midGoodsPrice) {
        this.midGoodsPrice = midGoodsPrice;
    }

    public Double getPkgGoodsPrice() {
        return pkgGoodsPrice;
    }

    public void setPkgGoodsPrice(Double pkgGoodsPrice) {
        this.pkgGoodsPrice = pkgGoodsPrice;
    }
}
