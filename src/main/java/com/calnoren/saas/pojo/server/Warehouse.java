/*
 * Serializable warehouse settings: id, name, type, state and several integer options, including
 * negativeStockMerge, a bit set built from the NegativeStock values. NegativeStock gives each bill
 * kind its own bit, so a single integer can hold any combination of kinds.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class Warehouse implements Serializable {
    private Long id;
    private Integer operStockReport;
    /**
     * Test one kind with (negativeStockMerge & kind.getValue()) != 0. For example, 5 is SALE (1)
     * plus ORDER (4), so MOVE (2) is off. The Integer must be non-null before this test.
     */
    private Integer negativeStockMerge;
    private Integer type;
    private Integer billOperType;
    private String name;
    private Integer state;
    private Integer negativeStock;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getOperStockReport() {
        return operStockReport;
    }

    public void setOperStockReport(Integer operStockReport) {
        this.operStockReport = operStockReport;
    }

    public Integer getNegativeStockMerge() {
        return negativeStockMerge;
    }

    public void setNegativeStockMerge(Integer negativeStockMerge) {
        this.negativeStockMerge = negativeStockMerge;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getBillOperType() {
        return billOperType;
    }

    public void setBillOperType(Integer billOperType) {
        this.billOperType = billOperType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getNegativeStock() {
        return negativeStock;
    }

    public void setNegativeStock(Integer negativeStock) {
        this.negativeStock = negativeStock;
    }

    /**
     * 允许负库存的单据类型，negativeStockMerge为各类型的按位合并
     */
    public enum NegativeStock {
        /**
         * The values are powers of two, so they never overlap and a sum equals the bitwise OR; all
         * three together give 7.
         */
        SALE(1), MOVE(2), ORDER(4);

        private final int value;

        NegativeStock(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
