/*
 * A named group with an id and a write-only description, ordered by name through compareTo.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class Group implements Serializable, Comparable<Group> {
    private String name;
    private Long id;
    private String description;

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

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 按名称排序
     */
    @Override
    public int compareTo(Group other) {
        // A null name on either side counts as the empty string, so unnamed groups sort first and
        // two unnamed groups compare equal; null against "Alpha" gives a negative result.
        String mine = name == null ? "" : name;
        String others = other.name == null ? "" : other.name;
        return mine.compareTo(others);
    }
}
