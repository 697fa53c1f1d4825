/*
 * Describes one stop on a route: start and end times as strings, an Integer duration, and a
 * latitude and longitude.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class RouteStayPoint implements Serializable {
    private String startTime;
    private String endTime;
    /**
     * Boxed Integer; nothing checks it against startTime and endTime.
     */
    private Integer duration;
    private Double latitude;
    private Double longitude;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Integer getDuration() {
        return duration;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
