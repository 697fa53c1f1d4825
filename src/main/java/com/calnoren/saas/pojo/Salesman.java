/*
 * Describes one salesman: id, name, phone, device number, user type, real name and three visit
 * counters. Most fields have getters only; id, name, phone and showNoRecentVisit also have
 * setters.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class Salesman implements Serializable {
    /**
     * A String rather than a number, so ids must be compared with equals.
     */
    private String id;
    private String name;
    private String phone;
    private String deviceNo;
    /**
     * Primitive, so it defaults to false.
     */
    private boolean showNoRecentVisit;
    private String userType;
    private String userRealname;
    /**
     * The three counters are boxed Integers and may be null, so check them before unboxing.
     */
    private Integer signInExceptionCount;
    private Integer visitConsumerCount;
    private Integer notVisitConsumerCountInSomeDay;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public boolean isShowNoRecentVisit() {
        return showNoRecentVisit;
    }

    public void setShowNoRecentVisit(boolean showNoRecentVisit) {
        this.showNoRecentVisit = showNoRecentVisit;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserRealname() {
        return userRealname;
    }

    public Integer getSignInExceptionCount() {
        return signInExceptionCount;
    }

    public Integer getVisitConsumerCount() {
        return visitConsumerCount;
    }

    public Integer getNotVisitConsumerCountInSomeDay() {
        return notVisitConsumerCountInSomeDay;
    }
}
