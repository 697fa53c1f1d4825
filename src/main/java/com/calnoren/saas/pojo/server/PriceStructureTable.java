/*
 * Serializable holder of one nullable Long id, read and written through a getter and setter pair.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class PriceStructureTable implements Serializable {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
