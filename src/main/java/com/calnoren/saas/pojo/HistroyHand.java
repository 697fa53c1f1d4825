/*
 * Holds one collection-history entry: a date with its sort order, the paid amount, a sequence
 * number, and the operator's id, name and work time. Only getters exist, so every field stays null
 * unless it is filled by reflection or deserialization.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class HistroyHand implements Serializable {
    private Integer dateSort;
    private String collectDate;
    private Double paidAmount;
    private Integer workOperId;
    private String workTime;
    private Integer collectSeq;
    private String workOperName;

    public Integer getDateSort() {
        return dateSort;
    }

    public String getCollectDate() {
        return collectDate;
    }

    public Double getPaidAmount() {
        return paidAmount;
    }

    public Integer getWorkOperId() {
        return workOperId;
    }

    public String getWorkTime() {
        return workTime;
    }

    public Integer getCollectSeq() {
        return collectSeq;
    }

    public String getWorkOperName() {
        return workOperName;
    }
}
