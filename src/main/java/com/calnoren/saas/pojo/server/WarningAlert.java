/*
 * Serializable alert record (title, two date strings, content, type, uuid and id). It can be
 * filled through setters, or in one step from a JSONObject with toObject, which reads every key
 * through JsonUtils.
 */
package com.calnoren.saas.pojo.server;

import com.calnoren.saas.commons.JsonUtils;
import java.io.Serializable;
import org.json.JSONObject;

public class WarningAlert implements Serializable {
    private String title;
    private String curDate;
    private String recDate;
    private String content;
    private Integer alarmType;
    private String uuid;
    private Long id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCurDate() {
        return curDate;
    }

    public void setCurDate(String curDate) {
        this.curDate = curDate;
    }

    public String getRecDate() {
        return recDate;
    }

    public void setRecDate(String recDate) {
        this.recDate = recDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(Integer alarmType) {
        this.alarmType = alarmType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Reads the keys title, curDate, recDate, content, alarmType, uuid and id into the fields of
     * the same names. Every field is reassigned on each call, replacing earlier values. The
     * strings use the three-argument getString with null as the last argument; the numbers use
     * getInt and getLong.
     */
    public void toObject(JSONObject json) {
        this.title = JsonUtils.getString(json, "title", null);
        this.curDate = JsonUtils.getString(json, "curDate", null);
        this.recDate = JsonUtils.getString(json, "recDate", null);
        this.content = JsonUtils.getString(json, "content", null);
        this.alarmType = JsonUtils.getInt(json, "alarmType");
        this.uuid = JsonUtils.getString(json, "uuid", null);
        this.id = JsonUtils.getLong(json, "id");
    }
}
