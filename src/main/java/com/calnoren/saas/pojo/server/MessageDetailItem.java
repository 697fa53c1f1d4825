/*
 * One row in a message list: message fields read through getters, a readFlag that can be toggled,
 * and a viewType that lets one list hold both messages and separator rows. Items are ordered by
 * their createTime text through compareTo.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class MessageDetailItem implements Serializable, Comparable<MessageDetailItem> {
    /** 列表行类型: 1 消息 (服务器的消息不带此字段), 2 分隔行 */
    private Integer viewType = 1;
    private String subTitle;
    private Integer categoryId;
    private String extendData;
    private String createTime;
    private String title;
    private Long id;
    /**
     * Primitive boolean, so an item reads as unread until setReadFlag(true) is called.
     */
    private boolean readFlag;
    private String url;
    private String longTxt;
    private String coverPhoto;

    public Integer getViewType() {
        return viewType;
    }

    public void setViewType(Integer viewType) {
        this.viewType = viewType;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getExtendData() {
        return extendData;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }

    public Long getId() {
        return id;
    }

    public boolean isReadFlag() {
        return readFlag;
    }

    public void setReadFlag(boolean readFlag) {
        this.readFlag = readFlag;
    }

    public String getUrl() {
        return url;
    }

    public String getLongTxt() {
        return longTxt;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    /**
     * 按创建时间排序
     */
    @Override
    public int compareTo(MessageDetailItem other) {
        // A null createTime counts as the empty string, so undated items sort first; ordering is
        // plain string comparison, which matches time order only when all values share one
        // fixed-width format.
        String mine = createTime == null ? "" : createTime;
        String others = other.createTime == null ? "" : other.createTime;
        return mine.compareTo(others);
    }
}
