/*
 * Carries SLS connection settings: credentials, endpoint, project, log store and expiry. It is
 * Serializable so ZpEventLogConfig can cache it with ACache, and Gson fills it from the server
 * response by field name. The credential fields have no setters, so they keep their defaults
 * unless Gson sets them.
 */
package com.calnoren.common.statistics.zp;

import java.io.Serializable;

class AliyunConfig implements Serializable {

    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String securityToken = "";
    // Host
    private String endPoint;
    // Expire time
    private long expireTime;
    // Project
    private String projectName;
    // Log store
    private String logStoreName;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getEndPoint() {
        return endPoint;
    }

    /**
     * Epoch milliseconds, since refreshConfig subtracts System.currentTimeMillis from it.
     */
    public long getExpireTime() {
        return expireTime;
    }


    public String getLogStoreName() {
        return logStoreName;
    }


    public String getProjectName() {
        return projectName;
    }


    public String getSecurityToken() {
        return securityToken;
    }


    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setLogStoreName(String logStoreName) {
        this.logStoreName = logStoreName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
