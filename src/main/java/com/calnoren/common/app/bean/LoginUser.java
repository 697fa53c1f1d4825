/*
 * Serializable holder for the logged-in account: a local name and password, two numeric ids and
 * three tokens. Each field has a plain getter and setter with no validation.
 */
package com.calnoren.common.app.bean;

import java.io.Serializable;

/**
 * 登录用户账号信息
 */
public class LoginUser implements Serializable {
    /**
     * Every field stays null until its setter is called; nothing in this class fills or checks
     * them.
     */
    private String localLoginName;
    private String localLoginPwd;
    /**
     * The ids are boxed Longs, so an unset id is null, and unboxing it into a long throws
     * NullPointerException.
     */
    private Long cid;
    private Long uid;
    private String safetoken;
    private String accessToken;
    private String globalToken;

    public String getLocalLoginName() {
        return localLoginName;
    }

    public void setLocalLoginName(String localLoginName) {
        this.localLoginName = localLoginName;
    }

    public String getLocalLoginPwd() {
        return localLoginPwd;
    }

    public void setLocalLoginPwd(String localLoginPwd) {
        this.localLoginPwd = localLoginPwd;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getSafetoken() {
        return safetoken;
    }

    public void setSafetoken(String safetoken) {
        this.safetoken = safetoken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getGlobalToken() {
        return globalToken;
    }

    public void setGlobalToken(String globalToken) {
        this.globalToken = globalToken;
    }
}
