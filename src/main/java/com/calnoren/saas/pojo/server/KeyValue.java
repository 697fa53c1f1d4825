/*
 * Generic id-and-name pair with getters and setters only; both fields are nullable wrappers that
 * start null.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class KeyValue implements Serializable {
    private String name;
    private Long id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
