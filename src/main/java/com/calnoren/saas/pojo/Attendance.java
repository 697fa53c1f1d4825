/*
 * Serializable holder for one user's attendance, with the sign-in and sign-out values kept as
 * plain strings.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class Attendance implements Serializable {
    private String username;
    /**
     * Both values are strings, so any parsing or comparison is left to the caller; they are null
     * when not set.
     */
    private String sign;
    private String signout;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSignout() {
        return signout;
    }

    public void setSignout(String signout) {
        this.signout = signout;
    }
}
