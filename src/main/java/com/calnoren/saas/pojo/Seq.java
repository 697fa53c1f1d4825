/*
 * Holds a sequence counter: a current date string, a Long seq value, a type string and a Long id.
 * Nothing here increments seq or ties it to curDate.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class Seq implements Serializable {
    private String curDate;
    private Long seq;
    private String type;
    private Long id;

    public String getCurDate() {
        return curDate;
    }

    public void setCurDate(String curDate) {
        this.curDate = curDate;
    }

    public Long getSeq() {
        return seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
