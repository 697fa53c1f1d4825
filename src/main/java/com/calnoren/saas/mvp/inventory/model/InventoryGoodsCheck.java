/*
 * Serializable pair of goods id and name used to list goods the server flags when a check bill is
 * submitted; it has only getters and setters and no validation.
 */
package com.calnoren.saas.mvp.inventory.model;

import java.io.Serializable;

/**
 * 盘点单提交时服务端返回的需处理商品(已在其他盘点单中/需删除/需变更)
 */
public class InventoryGoodsCheck implements Serializable {

    private Long goodsId;
    private String goodsName;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }
}
