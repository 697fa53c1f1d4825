/*
 * Serializable record of a phone's device type, account, token and access id; it offers setters
 * only, and no getter in this class reads the values back.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class PhoneDeviceInfo implements Serializable {
    private Byte deviceType;
    private String account;
    private String token;
    private String accessId;

    public void setDeviceType(Byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }
}
