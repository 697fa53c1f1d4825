/*
 * Holds a route's list of TrackPoint entries and an Integer suspendTime.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.util.List;

public class RouteTrackPoint implements Serializable {
    private List<TrackPoint> points;
    private Integer suspendTime;

    public List<TrackPoint> getPoints() {
        return points;
    }

    public Integer getSuspendTime() {
        return suspendTime;
    }

    public static class TrackPoint implements Serializable {
        /**
         * create_time is a String while loc_time is an Integer; nothing here relates the two.
         */
        private String create_time;
        private Integer loc_time;
        private Double latitude;
        private Double longitude;
        /**
         * An Integer code rather than a Boolean, so it is compared by value and reads null when
         * absent.
         */
        private Integer hasException;

        public String getCreate_time() {
            return create_time;
        }

        public Integer getLoc_time() {
            return loc_time;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public Integer getHasException() {
            return hasException;
        }
    }
}
