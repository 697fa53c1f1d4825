/*
 * Describes one goods category by id and name, with typeChain text and a fromTop flag. fromTop is
 * a primitive boolean, so it reads false until set, while the other fields start null.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class GoodsType implements Serializable {
    private boolean fromTop;
    private String typeChain;
    private String name;
    private Long id;

    public boolean isFromTop() {
        return fromTop;
    }

    public void setFromTop(boolean fromTop) {
        this.fromTop = fromTop;
    }

    public String getTypeChain() {
        return typeChain;
    }

    public void setTypeChain(String typeChain) {
        this.typeChain = typeChain;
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
