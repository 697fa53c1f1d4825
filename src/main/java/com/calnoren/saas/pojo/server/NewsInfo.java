/*
 * A news entry with title, short and full content, image, link, and create and update times as
 * text. toObject fills every field from a JSONObject through JsonUtils, and compareTo orders
 * entries newest update first.
 */
package com.calnoren.saas.pojo.server;

import com.calnoren.saas.commons.JsonUtils;
import java.io.Serializable;
import org.json.JSONObject;

public class NewsInfo implements Serializable, Comparable<NewsInfo> {
    private String minImg;
    private String title;
    /**
     * The name is kept as written; toObject reads the JSON key with the same spelling, so renaming
     * the field alone would not change which key is read.
     */
    private String shrotContent;
    private String updateTime;
    private Long id;
    private String content;
    private String url;
    private String createTime;

    public String getMinImg() {
        return minImg;
    }

    public void setMinImg(String minImg) {
        this.minImg = minImg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShrotContent() {
        return shrotContent;
    }

    public void setShrotContent(String shrotContent) {
        this.shrotContent = shrotContent;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void toObject(JSONObject json) {
        // Every field is overwritten, including ones set earlier; string fields pass null as the
        // fallback to JsonUtils.getString, while id goes through JsonUtils.getLong without one.
        this.minImg = JsonUtils.getString(json, "minImg", null);
        this.title = JsonUtils.getString(json, "title", null);
        this.shrotContent = JsonUtils.getString(json, "shrotContent", null);
        this.updateTime = JsonUtils.getString(json, "updateTime", null);
        this.id = JsonUtils.getLong(json, "id");
        this.content = JsonUtils.getString(json, "content", null);
        this.url = JsonUtils.getString(json, "url", null);
        this.createTime = JsonUtils.getString(json, "createTime", null);
    }

    /**
     * 更新时间新的在前
     */
    @Override
    public int compareTo(NewsInfo other) {
        String mine = updateTime == null ? "" : updateTime;
        String others = other.updateTime == null ? "" : other.updateTime;
        // The arguments are swapped relative to the other compareTo methods, which gives
        // descending order: mine "a" against other "b" returns a positive value, so the "b" entry
        // sorts first. Null update times become empty and sort last.
        return others.compareTo(mine);
    }
}
