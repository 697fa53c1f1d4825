/*
 * Read-only pair of a name and an Integer isRemember value, exposed through getters only; either
 * may be null.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class GoodsRemark implements Serializable {
    private String name;
    private Integer isRemember;

    public String getName() {
        return name;
    }

    public Integer getIsRemember() {
        return isRemember;
    }
}
