/*
 * Name and base barcode of one goods item the server rejected, exposed read-only through getters.
 */
package com.calnoren.saas.mvp.bill.movebill;

/**
 * 调拨单提交时服务端返回的问题商品
 */
public class GoodsErrorBean {
    private String name;
    private String baseBarcode;

    public String getName() {
        return name;
    }

    public String getBaseBarcode() {
        return baseBarcode;
    }
}
