/*
 * Holds two lists of HotItem, rows and footer, behind getters only. Each HotItem carries a goods
 * name, a net-sales string and three numeric amounts.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.util.List;

public class HotOrderGoodsVo implements Serializable {
    private List<HotItem> rows;
    private List<HotItem> footer;

    public List<HotItem> getRows() {
        return rows;
    }

    public List<HotItem> getFooter() {
        return footer;
    }

    /**
     * Static nested class, so it can be built without an outer HotOrderGoodsVo.
     */
    public static class HotItem implements Serializable {
        private String goodsName;
        private String orderNetSales;
        /**
         * Float, unlike the Double sale and return amounts, so it keeps only about seven
         * significant digits.
         */
        private Float orderNetSalesAmount;
        private Double saleOrderSubAmount;
        private Double returnOrderSubAmount;

        public String getGoodsName() {
            return goodsName;
        }

        public String getOrderNetSales() {
            return orderNetSales;
        }

        public Float getOrderNetSalesAmount() {
            return orderNetSalesAmount;
        }

        public Double getSaleOrderSubAmount() {
            return saleOrderSubAmount;
        }

        public Double getReturnOrderSubAmount() {
            return returnOrderSubAmount;
        }
    }
}
