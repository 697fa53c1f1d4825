/*
 * Serializable holder pairing a group id with a list of picture strings; it offers setters but no
 * getters.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;
import java.util.List;

public class SimpleVisitGroup implements Serializable {
    private String groupId;
    private List<String> picList;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setPicList(List<String> picList) {
        this.picList = picList;
    }
}
