package com.calnoren.saas.pojo;

import java.io.Serializable;

public class RouteStayPoint implements Serializable {
    private String startTime;
    private String endTime;
    private Double duration;
    private Double latitude;
    private Double longitude;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Double getDuration() {
        return duration;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
