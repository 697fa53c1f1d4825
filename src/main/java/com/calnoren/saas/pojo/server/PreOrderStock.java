/*
 * Serializable holder of remaining pre-order quantity and three prices as boxed Doubles; it has
 * getters only, so each returns null on a newly constructed instance.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class PreOrderStock implements Serializable {
    private Double leftQuantity;
    private Double pkgPrice;
    private Double price;
    private Double midPrice;

    public Double getLeftQuantity() {
        return leftQuantity;
    }

    public Double getPkgPrice() {
        return pkgPrice;
    }

    public Double getPrice() {
        return price;
    }

    public Double getMidPrice() {
        return midPrice;
    }
}
