/*
 * Serializable pair of a string id and a display name, both stored as given and null until their
 * setters are called.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

/**
 * 价格体系
 */
public class PriceStructure implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
