/*
 * Holds one phone number string, readable only.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class PhoneBean implements Serializable {
    private String phone;

    public String getPhone() {
        return phone;
    }
}
