/*
 * Holds two lists of OrderAmounItem, head and rows, exposed through getters only.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.util.List;

public class OrderAmount implements Serializable {
    private List<OrderAmounItem> head;
    private List<OrderAmounItem> rows;

    public List<OrderAmounItem> getHead() {
        return head;
    }

    public List<OrderAmounItem> getRows() {
        return rows;
    }

    /**
     * Each item pairs a name with net, sale and return order totals as boxed Doubles. This class
     * computes none of them, so net is not checked against sale minus return.
     */
    public static class OrderAmounItem implements Serializable {
        private String name;
        private Double netOrderTotalAmount;
        private Double saleOrderTotalAmount;
        private Double returnOrderTotalAmount;

        public String getName() {
            return name;
        }

        public Double getNetOrderTotalAmount() {
            return netOrderTotalAmount;
        }

        public Double getSaleOrderTotalAmount() {
            return saleOrderTotalAmount;
        }

        public Double getReturnOrderTotalAmount() {
            return returnOrderTotalAmount;
        }
    }
}
