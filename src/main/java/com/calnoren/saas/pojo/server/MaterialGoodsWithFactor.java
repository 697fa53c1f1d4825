/*
 * Pairs a Goods record with two Integer factors, one for the main goods and one for the material
 * goods, all fixed at construction since there are no setters.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class MaterialGoodsWithFactor implements Serializable {
    private Goods goodInfo;
    private Integer materialGoodsFactor;
    private Integer mainGoodsFactor;

    public Goods getGoodInfo() {
        return goodInfo;
    }

    public Integer getMaterialGoodsFactor() {
        return materialGoodsFactor;
    }

    public Integer getMainGoodsFactor() {
        return mainGoodsFactor;
    }

    /**
     * The main factor comes first, then the material factor, the reverse of the field declaration
     * order, so callers must not swap them.
     */
    public MaterialGoodsWithFactor(Goods goodInfo, Integer mainGoodsFactor, Integer materialGoodsFactor) {
        this.goodInfo = goodInfo;
        this.mainGoodsFactor = mainGoodsFactor;
        this.materialGoodsFactor = materialGoodsFactor;
    }
}
