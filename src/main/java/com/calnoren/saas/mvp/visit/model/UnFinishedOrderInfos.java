/*
 * Response bean for unfinished orders: a total count and a list of orders, each holding its stock
 * lines. Orders link to stock lines only by nesting, and each StockBean also carries its pre-order
 * bill id, number and detail id. Fields are plain accessors with no checks.
 */
package com.calnoren.saas.mvp.visit.model;

import java.util.List;

/**
 * 未完结订单
 */
public class UnFinishedOrderInfos {
    /**
     * Public with a getter but no setter, so code writes the field directly.
     */
    public int totalCount;
    /**
     * Null until set; there is no empty-list default.
     */
    private List<OrderBean> orders;

    public int getTotalCount() {
        return totalCount;
    }

    public List<OrderBean> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderBean> orders) {
        this.orders = orders;
    }

    /**
     * 订单
     */
    public static class OrderBean {
        /**
         * Primitive long, so an unset id reads as 0.
         */
        private long id;
        private String billNo;
        private String remark;
        /**
         * workTime is text, not a parsed date.
         */
        private String workTime;
        /**
         * Stock lines of this order; null until set.
         */
        private List<StockBean> stocks;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getBillNo() {
            return billNo;
        }

        public void setBillNo(String billNo) {
            this.billNo = billNo;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getWorkTime() {
            return workTime;
        }

        public void setWorkTime(String workTime) {
            this.workTime = workTime;
        }

        public List<StockBean> getStocks() {
            return stocks;
        }

        public void setStocks(List<StockBean> stocks) {
            this.stocks = stocks;
        }
    }

    /**
     * 订单商品
     */
    public static class StockBean {
        /**
         * These four id and number fields have setters but no getters in this class.
         */
        private long preOrderBillId;
        private String preOrderBillNo;
        private long preOrderBillDetailId;
        private long goodsId;
        private String goodsName;
        /**
         * Unit price as a double; the quantities below are preformatted display strings, not
         * numbers.
         */
        private double price;
        /**
         * Left and available quantities are kept as separate strings; nothing here checks that one
         * does not exceed the other.
         */
        private String displayLeftQuantity;
        private String displayAvailableQuantity;

        public void setPreOrderBillId(long preOrderBillId) {
            this.preOrderBillId = preOrderBillId;
        }

        public void setPreOrderBillNo(String preOrderBillNo) {
            this.preOrderBillNo = preOrderBillNo;
        }

        public void setPreOrderBillDetailId(long preOrderBillDetailId) {
            this.preOrderBillDetailId = preOrderBillDetailId;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getDisplayLeftQuantity() {
            return displayLeftQuantity;
        }

        public void setDisplayLeftQuantity(String displayLeftQuantity) {
            this.displayLeftQuantity = displayLeftQuantity;
        }

        public String getDisplayAvailableQuantity() {
            return displayAvailableQuantity;
        }

        public void setDisplayAvailableQuantity(String displayAvailableQuantity) {
            this.displayAvailableQuantity = displayAvailableQuantity;
        }
    }
}
