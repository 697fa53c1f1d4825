/*
 * Serializable supplier record that exposes only getters: no method here assigns any field, so
 * each one reads null until something outside these methods sets it.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class Supplier implements Serializable {
    private String name;
    private String contactTel;
    private Long id;
    private String shortName;

    public String getName() {
        return name;
    }

    public String getContactTel() {
        return contactTel;
    }

    public Long getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }
}
