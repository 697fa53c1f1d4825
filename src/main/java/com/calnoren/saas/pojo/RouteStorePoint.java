/*
 * Describes one store on a route: consumer info with coordinates, the last visit record, a list of
 * sign-in and sign-out child entries, two exception flags, and display flags for the arrows and
 * for never-visited data. The nested ChildItem, VisitRecord and ConsumerInfo classes are static,
 * so each can be built on its own.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.util.List;

public class RouteStorePoint implements Serializable {
    /**
     * Primitive flags start false. Only the two arrow flags and neverVisitData have setters; the
     * other fields are set from outside, for example by deserialization.
     */
    private boolean hideLeftArrow;
    private boolean hideRightArrow;
    private ConsumerInfo consumerInfo;
    /**
     * Boxed Boolean, unlike the primitive hasPointException, so it can be null, and unboxing it
     * without a check throws NullPointerException.
     */
    private Boolean hasSignInException;
    private boolean hasPointException;
    private VisitRecord visitRecord;
    private List<ChildItem> childList;
    /**
     * Set-only; with no getter, the value can be reached only through the field.
     */
    private boolean neverVisitData;

    public void setHideLeftArrow(boolean hideLeftArrow) {
        this.hideLeftArrow = hideLeftArrow;
    }

    public boolean isHideLeftArrow() {
        return hideLeftArrow;
    }

    public boolean isHideRightArrow() {
        return hideRightArrow;
    }

    public void setHideRightArrow(boolean hideRightArrow) {
        this.hideRightArrow = hideRightArrow;
    }

    public ConsumerInfo getConsumerInfo() {
        return consumerInfo;
    }

    public Boolean getHasSignInException() {
        return hasSignInException;
    }

    public boolean isHasPointException() {
        return hasPointException;
    }

    public VisitRecord getVisitRecord() {
        return visitRecord;
    }

    public List<ChildItem> getChildList() {
        return childList;
    }

    public void setNeverVisitData(boolean neverVisitData) {
        this.neverVisitData = neverVisitData;
    }

    public static class ChildItem implements Serializable {
        private Long id;
        private String signinTime;
        private String signoutTime;
        private String remark;

        public Long getId() {
            return id;
        }

        public String getSigninTime() {
            return signinTime;
        }

        public String getSignoutTime() {
            return signoutTime;
        }

        public String getRemark() {
            return remark;
        }
    }

    public static class VisitRecord implements Serializable {
        private String lastVisitDate;

        public String getLastVisitDate() {
            return lastVisitDate;
        }
    }

    /**
     * addrLat and addrLng are boxed Doubles, so a consumer with no coordinates reads null.
     */
    public static class ConsumerInfo implements Serializable {
        private Double addrLat;
        private Double addrLng;
        private Long id;

        public Double getAddrLat() {
            return addrLat;
        }

        public Double getAddrLng() {
            return addrLng;
        }

        public Long getId() {
            return id;
        }
    }
}
