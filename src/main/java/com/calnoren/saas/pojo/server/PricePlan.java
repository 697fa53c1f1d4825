/*
 * Serializable wrapper around one nullable Long id for a price plan, read and written through a
 * getter and setter.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class PricePlan implements Serializable {
    private Long id;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
