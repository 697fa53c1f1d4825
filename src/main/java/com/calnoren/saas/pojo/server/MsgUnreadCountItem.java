/*
 * Read-only unread summary for one id: message count, last message and its send time, the same
 * values MessageSettingItem has setters for.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class MsgUnreadCountItem implements Serializable {
    private int id;
    private Integer msgCount;
    private String lastMessage;
    private String lastMessageSendTime;

    public int getId() {
        return id;
    }

    public Integer getMsgCount() {
        return msgCount;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getLastMessageSendTime() {
        return lastMessageSendTime;
    }
}
