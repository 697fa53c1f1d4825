/*
 * Holds one record made of a type string, a key, a value and a Long id, all null until set.
 * Because value is a String, any non-text data has to be turned into text before it is stored
 * here.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class DataTemp implements Serializable {
    private String type;
    private String value;
    private String key;
    private Long id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
