/*
 * Holds one received notification: a title, content, a receive time, a state, a message id, a
 * record type and an id, each readable and writable.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.util.Date;

public class NotificationRecord implements Serializable {
    private String title;
    /**
     * Stores the Date reference as given, so changing that Date object later also changes this
     * record's time.
     */
    private Date receiverTime;
    private String content;
    /**
     * state and recordType are boxed Integer codes; this class gives their values no meaning, and
     * either may be null.
     */
    private Integer state;
    private Long msgId;
    private Integer recordType;
    private Long id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getReceiverTime() {
        return receiverTime;
    }

    public void setReceiverTime(Date receiverTime) {
        this.receiverTime = receiverTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public Integer getRecordType() {
        return recordType;
    }

    public void setRecordType(Integer recordType) {
        this.recordType = recordType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
