/*
 * Bundles a warehouseId with a list of goods entries, each holding a goodsId and a production date
 * string. The list is stored by reference, so later changes to the caller's list show through.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;
import java.util.List;

public class GoodsStockReq implements Serializable {
    private Long warehouseId;
    private List<GoodsStockItem> goods;

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public List<GoodsStockItem> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsStockItem> goods) {
        this.goods = goods;
    }

    /**
     * Non-static inner class, so each item needs an enclosing GoodsStockReq instance to be
     * created, as in outer.new GoodsStockItem().
     */
    public class GoodsStockItem implements Serializable {
        private String productionDate;
        private Long goodsId;

        public void setProductionDate(String productionDate) {
            this.productionDate = productionDate;
        }

        public void setGoodsId(Long goodsId) {
            this.goodsId = goodsId;
        }
    }
}
