/*
 * Records the quantity of one goods item for a production date, together with its name, a
 * production-date state code and a warehouse id.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class GoodsStock implements Serializable {
    private Long goodsId;
    private String productionDate;
    /**
     * Boxed Double, so an unset quantity reads null rather than 0.0.
     */
    private Double quantity;
    private String goodsName;
    /**
     * productionDateState and warehouseId have setters but no getters, so once set they can be
     * reached only through the fields themselves, for example in serialized form.
     */
    private Integer productionDateState;
    private Long warehouseId;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setProductionDateState(Integer productionDateState) {
        this.productionDateState = productionDateState;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }
}
