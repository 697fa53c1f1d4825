/*
 * Carries one consumer's contact, area and location data between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must list fields in the same order, with a
 * presence byte ahead of each nullable number. routeIds and routeIdList are not written, so they
 * are null after a round trip. Two instances are equal when their ids are equal and non-null.
 * isBigConsumer() reads bigConsumerFlag, not the isBigConsumer field.
 */
package com.calnoren.saas.mvp.push.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RequiresApi;

import java.util.List;
import java.util.Objects;

public class ConsumerForPush implements Parcelable {
    /**
     * Values for bigConsumerFlag; isBigConsumer() treats only 1 as a big consumer.
     */
    public static final int NORMAL_CONSUMER = 0;
    public static final int BIG_CONSUMER = 1;

    /**
     * Reads back in exactly the order writeToParcel wrote. A 0 byte before id, areaId, addrLat,
     * addrLng or bigConsumerFlag means null and no value follows; any other byte means the value
     * comes next.
     */
    protected ConsumerForPush(Parcel in) {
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
        isSelect = in.readByte() != 0;
        isBigConsumer = in.readByte() != 0;
        if (in.readByte() == 0) {
            bigConsumerFlag = null;
        } else {
            bigConsumerFlag = in.readInt();
        }
    }

    public ConsumerForPush() {
    }

    private Long id; // 客户ID *
    private String name;           //客户名                    *
    private String shortName = ""; //客户别名
    private String contactName;    //联系人                    *
    private String contactTel;     //联系电话                  *
    private Long areaId;           //所在区域                  *
    private String address;        //地址                      *
    private Double addrLat;        //纬度                      *
    private Double addrLng;        //经度                      *
    /**
     * Kept in memory only; neither route field is part of the parcel.
     */
    private String routeIds; // 路线ID列表
    private List<Long> routeIdList;// 路线ID列表
    private boolean isSelect; //是否选择
    private boolean isBigConsumer;// 是否是大客户
    /**
     * 1 marks a big consumer, 0 or null a normal one; this field, not isBigConsumer, is what
     * isBigConsumer() reads and what the big-consumer presenter updates.
     */
    private Integer bigConsumerFlag;// 是否是大客户

    public Integer getBigConsumerFlag() {
        return bigConsumerFlag;
    }

    public String getRouteIds(){
        return routeIds;
    }
    public void setRouteIds(String routeIds){
        this.routeIds = routeIds;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<ConsumerForPush> CREATOR = new Creator<ConsumerForPush>() {
        @Override
        public ConsumerForPush createFromParcel(Parcel in) {
            return new ConsumerForPush(in);
        }

        @Override
        public ConsumerForPush[] newArray(int size) {
            return new ConsumerForPush[size];
        }
    };


    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null id writes only the byte 0, while id 7 writes 1 and then the long 7. The constructor
     * relies on this layout, so a new field must be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id != null) {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(name);
        dest.writeString(shortName);
        dest.writeString(contactName);
        dest.writeString(contactTel);
        if (areaId != null) {
            dest.writeByte((byte) 1);
            dest.writeLong(areaId);
        } else {
            dest.writeByte((byte) 0);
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
        // Booleans travel as single bytes, 1 for true and 0 for false.
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeByte((byte) (isBigConsumer ? 1 : 0));
        if (bigConsumerFlag == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(bigConsumerFlag);
        }
    }

    public List<Long> getRouteIdList() {
        return routeIdList;
    }

    public void setRouteIdList(List<Long> routeIdList) {
        this.routeIdList = routeIdList;
    }

    /**
     * The null check guards the unboxing in the comparison: null or 0 give false, and 1 gives
     * true.
     */
    public boolean isBigConsumer() {
        return bigConsumerFlag != null && bigConsumerFlag == 1;
    }

    public void setBigConsumerFlag(Integer bigConsumerFlag) {
        this.bigConsumerFlag = bigConsumerFlag;
    }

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

    /**
     * Only ids are compared: two records with id 5 but different names are equal, while a record
     * with a null id equals nothing but itself. This lets List.remove and contains match a
     * reloaded copy of the same consumer.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if(obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ConsumerForPush c = (ConsumerForPush) obj;
        return (id == null || !id.equals(c.getId()) ? false : true);
    }

    /**
     * From API level 19 the hash comes from id alone, 0 when it is null, in line with equals;
     * below that it falls back to the identity hash.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hashCode(id);
        }
        return super.hashCode();
    }
}
