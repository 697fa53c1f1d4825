/*
 * Serializable account record with a name, type text, boxed id, amount and state, each behind a
 * plain getter and setter.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class Account implements Serializable {
    private String name;
    private String type;
    private Long id;
    /**
     * Amount and state are boxed, so each reads as null until it is set.
     */
    private Double amount;
    private Integer state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
