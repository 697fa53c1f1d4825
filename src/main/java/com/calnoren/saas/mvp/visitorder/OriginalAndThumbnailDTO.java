/*
 * Read-only holder for one visit photo's original and thumbnail URLs plus its group id, name and
 * image count, filled by reflection such as JSON deserialization because it has no setters.
 */
package com.calnoren.saas.mvp.visitorder;

import java.io.Serializable;

/**
 * 拜访照片：原图、缩略图及所属分组
 */
public class OriginalAndThumbnailDTO implements Serializable {
    private String originalUrl;
    private String thumbnailUrl;
    private String groupId;
    private String groupName;
    /**
     * Primitive, so it reads 0 when the source gives no value.
     */
    private int groupImgSize;

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupImgSize() {
        return groupImgSize;
    }
}
