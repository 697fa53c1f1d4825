/*
 * Holds tracking data for one bill: its billId; three number-and-id pairs (THBillNo/THBillId,
 * XSBillNo/XSBillId, DBBillNo/DBBillId); a list of TrackItem steps; and the names and phones of
 * the driver and the driver's helper. Only getters exist, so values come in through reflection or
 * deserialization.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.util.List;

public class OrderTrack implements Serializable {
    private Long billId;
    private String THBillNo;
    private Long THBillId;
    private String XSBillNo;
    private Long XSBillId;
    private String DBBillNo;
    private Long DBBillId;
    /**
     * Steps keep the list order they arrived in; nothing here sorts them by createTime.
     */
    private List<TrackItem> trackList;
    private String driverName;
    private String driverHelperName;
    private String driverPhone;
    private String driverHelperPhone;

    public Long getBillId() {
        return billId;
    }

    public String getTHBillNo() {
        return THBillNo;
    }

    public Long getTHBillId() {
        return THBillId;
    }

    public String getXSBillNo() {
        return XSBillNo;
    }

    public Long getXSBillId() {
        return XSBillId;
    }

    public String getDBBillNo() {
        return DBBillNo;
    }

    public Long getDBBillId() {
        return DBBillId;
    }

    public List<TrackItem> getTrackList() {
        return trackList;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverHelperName() {
        return driverHelperName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public String getDriverHelperPhone() {
        return driverHelperPhone;
    }

    /**
     * One step is a code, its codeName, a mark and a createTime, all strings, so the time is
     * neither parsed nor validated.
     */
    public static class TrackItem implements Serializable {
        private String mark;
        private String codeName;
        private String createTime;
        private String code;

        public String getMark() {
            return mark;
        }

        public String getCodeName() {
            return codeName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCode() {
            return code;
        }
    }
}
