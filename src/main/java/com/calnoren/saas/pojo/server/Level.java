/*
 * A level entry carrying id, name and description, each a nullable field with a plain getter and
 * setter and no validation or ordering; every field starts null.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class Level implements Serializable {
    private String name;
    private String description;
    private Long id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
