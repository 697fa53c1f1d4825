/*
 * Wraps a list of PayBean under rows, which is readable only.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.util.List;

public class PayBeanRetData implements Serializable {
    private List<PayBean> rows;

    public List<PayBean> getRows() {
        return rows;
    }
}
