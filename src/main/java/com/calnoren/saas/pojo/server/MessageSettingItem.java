package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class MessageSettingItem implements Serializable, Comparable<MessageSettingItem> {
    private String description;
    private String icon;
    private String categoryName;
    private boolean subscribed;
    private String lastMessageSendTime;
    private String lastMessage;
    private Integer unreadCount;
    /**
     * Primitive int, so the id is 0 rather than null when absent.
     */
    private int id;

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getLastMessageSendTime() {
        return lastMessageSendTime;
    }

    public void setLastMessageSendTime(String lastMessageSendTime) {
        this.lastMessageSendTime = lastMessageSendTime;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getId() {
        return id;
    }

    /**
     * 按最后一条消息的时间排序
     */
    @Override
    public int compareTo(MessageSettingItem other) {
        // A missing send time counts as the empty string, so categories with no message sort ahead
        // of any with one; null against any non-empty time gives a negative result.
        String mine = lastMessageSendTime == null ? "" : lastMessageSendTime;
        String others = other.lastMessageSendTime == null ? "" : other.lastMessageSendTime;
        return mine.compareTo(others);
    }
}
