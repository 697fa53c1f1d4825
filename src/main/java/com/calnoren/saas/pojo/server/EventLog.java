/*
 * Records one logged event as a serializable bean: an action and property, event and device types,
 * a user identifier string, a device id, a source, an id and a timestamp string. The no-argument
 * constructor leaves every field null. The two-argument one fills action and property and stamps
 * eventTime from the current time, leaving the rest for the setters.
 */
package com.calnoren.saas.pojo.server;

import com.calnoren.saas.commons.Utils;
import java.io.Serializable;
import java.util.Date;

public class EventLog implements Serializable {
    private String action;
    private Integer eventType;
    private String userIdTyped;
    private Long deviceId;
    private Integer deviceType;
    private String source;
    private String property;
    /**
     * A String, not a Date; setEventTime stores whatever it is given, without checking the
     * yyyy-MM-dd HH:mm:ss pattern that the constructor passes.
     */
    private String eventTime;
    private Long id;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getEventType() {
        return eventType;
    }

    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    public String getUserIdTyped() {
        return userIdTyped;
    }

    public void setUserIdTyped(String userIdTyped) {
        this.userIdTyped = userIdTyped;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public EventLog() {
    }

    public EventLog(String action, String property) {
        this.action = action;
        this.property = property;
        // Reads the clock once, at construction, so the stamp marks when the object was created
        // rather than any later moment.
        this.eventTime = Utils.parseDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    }
}
