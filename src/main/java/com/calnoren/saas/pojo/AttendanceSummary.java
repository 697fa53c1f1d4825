/*
 * Serializable per-user tally of late arrivals, early leaves and absences.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class AttendanceSummary implements Serializable {
    private String username;
    /**
     * The counts are Integer rather than int, so a missing count is null, not 0, and unboxing it
     * would throw.
     */
    private Integer latecount;
    private Integer earlyleavecount;
    private Integer absentcount;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getLatecount() {
        return latecount;
    }

    public void setLatecount(Integer latecount) {
        this.latecount = latecount;
    }

    public Integer getEarlyleavecount() {
        return earlyleavecount;
    }

    public void setEarlyleavecount(Integer earlyleavecount) {
        this.earlyleavecount = earlyleavecount;
    }

    public Integer getAbsentcount() {
        return absentcount;
    }

    public void setAbsentcount(Integer absentcount) {
        this.absentcount = absentcount;
    }
}
