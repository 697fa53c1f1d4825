/*
 * Holds one consumer's data for the push screens and can be passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must agree field by field and in the same
 * order. Each nullable boxed value travels as a presence byte (0 for null, 1 followed by the
 * value). Two big-consumer markers exist side by side: the isBigConsumer field, written only by
 * setBigConsumer and the Parcel, and bigConsumerFlag, which is the one isBigConsumer() reads.
 * toConsumerForPush copies a subset of the fields into a ConsumerForPush.
 */
package com.calnoren.saas.mvp.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConsumerOtherInfo implements Parcelable {

    /**
     * Boxed, so null is a distinct state that the Parcel code keeps with its presence byte.
     */
    private Long id;
    private String name;
    private String shortName;//简称
    private String contactName; //联系人名称
    private String contactTel; //联系人电话
    private Long areaId;    //区域id
    private String address;
    private Double addrLat;  //纬度
    private Double addrLng;  //经度
    private boolean isSelect;
    /**
     * The isBigConsumer() method does not read this field; it only goes into and out of the
     * Parcel.
     */
    private boolean isBigConsumer;
    /**
     * The day counts are kept as text; the adapter shows no_data for null or empty values and
     * otherwise formats them into the days string.
     */
    private String noVisitDays;//没拜访天数
    private String noPlaceOrderDays;//没提交订单天数
    /**
     * Null means no amount is known, and the adapter shows no_data for it.
     */
    private Double lastSaleAmount;//上次销售额
    private String noPushOrderDays;//没推送订单天数

    private Integer bigConsumerFlag; // 重点顾客标识(1：顾客是重点顾客, 0：顾客不是重点顾客)
    /**
     * routeIds and routeIdList are independent; setting one does not update the other.
     */
    private String routeIds;    //普通拜访线路id
    /**
     * Not written to the Parcel, so after a round trip this list is null.
     */
    private List<Long> routeIdList;

    public static final int BIG_CONSUMER = 1;  //是/否重点顾客标记
    public static final int NORMAL_CONSUMER = 0;

    public Integer getBigConsumerFlag() {
        return bigConsumerFlag;
    }

    public String getRouteIds() {
        return routeIds;
    }

    public void setRouteIds(String routeIds) {
        this.routeIds = routeIds;
    }

    public List<Long> getRouteIdList() {
        return routeIdList;
    }

    public void setRouteIdList(List<Long> routeIdList) {
        this.routeIdList = routeIdList;
    }

    public boolean isBigConsumer() {
        // Null-safe: a flag of 1 gives true, while 0, null or any other value gives false.
        return bigConsumerFlag != null && bigConsumerFlag == BIG_CONSUMER;
    }

    public void setBigConsumerFlag(Integer bigConsumerFlag) {
        this.bigConsumerFlag = bigConsumerFlag;
    }

    /**
     * Writes only the plain field, so isBigConsumer() keeps answering from bigConsumerFlag.
     */
    public void setBigConsumer(boolean bigConsumer) {
        isBigConsumer = bigConsumer;
    }



    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }


    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getAddrLat() {
        return addrLat;
    }

    public void setAddrLat(Double addrLat) {
        this.addrLat = addrLat;
    }

    public Double getAddrLng() {
        return addrLng;
    }

    public void setAddrLng(Double addrLng) {
        this.addrLng = addrLng;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }


    public String getNoVisitDays() {
        return noVisitDays;
    }

    public void setNoVisitDays(String noVisitDays) {
        this.noVisitDays = noVisitDays;
    }

    public String getNoPlaceOrderDays() {
        return noPlaceOrderDays;
    }

    /**
     * The parameter name differs, but the value goes into noPlaceOrderDays.
     */
    public void setNoPlaceOrderDays(String noFollowUpDays) {
        this.noPlaceOrderDays = noFollowUpDays;
    }

    public Double getLastSaleAmount() {
        return lastSaleAmount;
    }

    public void setLastSaleAmount(Double lastSaleAmount) {
        this.lastSaleAmount = lastSaleAmount;
    }

    public String getNoPushOrderDays() {
        return noPushOrderDays;
    }

    public void setNoPushOrderDays(String noPushOrderDays) {
        this.noPushOrderDays = noPushOrderDays;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must sit at the same position
     * in both or every later field will be read wrongly.
     */
    protected ConsumerOtherInfo(Parcel in) {
        // A presence byte of 0 marks a null id, and any other byte means a long follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        name = in.readString();
        shortName = in.readString();
        contactName = in.readString();
        contactTel = in.readString();
        if (in.readByte() == 0) {
            areaId = null;
        } else {
            areaId = in.readLong();
        }
        address = in.readString();
        if (in.readByte() == 0) {
            addrLat = null;
        } else {
            addrLat = in.readDouble();
        }
        if (in.readByte() == 0) {
            addrLng = null;
        } else {
            addrLng = in.readDouble();
        }
        // Each boolean takes one byte, and any non-zero byte reads as true.
        isSelect = in.readByte() != 0;
        isBigConsumer = in.readByte() != 0;
        if (in.readByte() == 0) {
            bigConsumerFlag = null;
        } else {
            bigConsumerFlag = in.readInt();
        }
        // routeIds is read here, between bigConsumerFlag and the day counts, matching its place in
        // writeToParcel.
        routeIds = in.readString();
        noVisitDays = in.readString();
        noPlaceOrderDays = in.readString();
        if (in.readByte() == 0) {
            lastSaleAmount = null;
        } else {
            lastSaleAmount = in.readDouble();
        }
        noPushOrderDays = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and typed arrays on the
     * receiving side.
     */
    public static final Creator<ConsumerOtherInfo> CREATOR = new Creator<ConsumerOtherInfo>() {
        @Override
        public ConsumerOtherInfo createFromParcel(Parcel in) {
            return new ConsumerOtherInfo(in);
        }

        @Override
        public ConsumerOtherInfo[] newArray(int size) {
            return new ConsumerOtherInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are carried in the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For null it writes only the byte 0; otherwise it writes the byte 1 and then the long,
        // which the constructor relies on.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(shortName);
        dest.writeString(contactName);
        dest.writeString(contactTel);
        if (areaId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(areaId);
        }
        dest.writeString(address);
        if (addrLat == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(addrLat);
        }
        if (addrLng == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(addrLng);
        }
        // Booleans are written as single bytes, 1 for true and 0 for false.
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeByte((byte) (isBigConsumer ? 1 : 0));
        if (bigConsumerFlag == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(bigConsumerFlag);
        }
        dest.writeString(routeIds);
        dest.writeString(noVisitDays);
        dest.writeString(noPlaceOrderDays);
        if (lastSaleAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(lastSaleAmount);
        }
        // This is the last value written, matching the constructor's final read.
        dest.writeString(noPushOrderDays);
    }

    /**
     * Copies id, flag, selection, route string, coordinates, area, name, address, short name and
     * phone; contact name, day counts, last sale amount, routeIdList and the isBigConsumer field
     * are not carried over.
     */
    public ConsumerForPush toConsumerForPush(){
        ConsumerForPush consumerForPush = new ConsumerForPush();
        consumerForPush.setId(id);
        consumerForPush.setBigConsumerFlag(bigConsumerFlag);
        consumerForPush.setSelect(isSelect);
        consumerForPush.setRouteIds(routeIds);
        consumerForPush.setAddrLng(addrLng);
        consumerForPush.setAddrLat(addrLat);
        consumerForPush.setAreaId(areaId);
        consumerForPush.setName(name);
        consumerForPush.setAddress(address);
        consumerForPush.setShortName(shortName);
        consumerForPush.setContactTel(contactTel);
        return consumerForPush;
    }

}
