/*
 * Serializable brand record with a Byte state, a name and a boxed id, each behind a plain getter
 * and setter.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class Brand implements Serializable {
    /**
     * Boxed Byte, so it is null until set and holds values from -128 to 127.
     */
    private Byte state;
    private String name;
    private Long id;

    public Byte getState() {
        return state;
    }

    public void setState(Byte state) {
        this.state = state;
    }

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
