/*
 * Serializable route entry with an id, a name, an ordering number and a selection flag. The flag
 * is a primitive boolean, so it starts as false and cannot be null, unlike the boxed id and seq.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class Route implements Serializable {
    private Long id;
    private String name;
    private Integer seq;
    private boolean select;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
