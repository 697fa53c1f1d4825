/*
 * Holds one consumer record (ids, name, address, contact name, auth state and a selected flag) as
 * an Android Parcelable, so it can be passed between components in a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.calnoren.saas.mvp.auth.modle;

import android.os.Parcel;
import android.os.Parcelable;

import com.calnoren.saas.mvp.auth.CustomerAuthContract;

public class ConsumerDetail implements Parcelable {

    /**
     * Boxed Long, but writeToParcel writes it with writeLong, which unboxes it, so it must be set
     * before the object is parceled.
     */
    private Long id;
    private String consumerId;
    private String name;
    private String address;
    private String contactName;
    /**
     * New records start at AUTH_STATE_DEFAULT until setAuthState changes them.
     */
    private int authState = CustomerAuthContract.AUTH_STATE_DEFAULT;
    /**
     * Starts true, so every record counts as selected until ShopAdapter toggles it off.
     */
    private boolean isChoosed = true;

    public ConsumerDetail() {}

    /**
     * Reads id, consumerId, name, contactName, address, authState and the flag byte. Contact name
     * comes before address here, unlike the field order, and this must stay in step with
     * writeToParcel or the values land in the wrong fields.
     */
    protected ConsumerDetail(Parcel in) {
        id = in.readLong();
        consumerId = in.readString();
        name = in.readString();
        contactName = in.readString();
        address = in.readString();
        authState = in.readInt();
        // The flag travels as a byte: any non-zero value reads back as true.
        isChoosed = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR so the framework can rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<ConsumerDetail> CREATOR = new Creator<ConsumerDetail>() {
        @Override
        public ConsumerDetail createFromParcel(Parcel in) {
            return new ConsumerDetail(in);
        }

        @Override
        public ConsumerDetail[] newArray(int size) {
            return new ConsumerDetail[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    public int getAuthState() {
        return authState;
    }

    public void setAuthState(int authState) {
        this.authState = authState;
    }

    public void setChoosed(boolean choosed) {
        isChoosed = choosed;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True only when authState equals AUTH_STATE_NO_APPROVE. The default state and every other
     * value give false.
     */
    public boolean isCustomAuthed() {
        return this.authState == CustomerAuthContract.AUTH_STATE_NO_APPROVE;
    }

    @Override
    public int describeContents() {
        // Zero means the parceled data holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field by field.
        dest.writeLong(id);
        dest.writeString(consumerId);
        dest.writeString(name);
        dest.writeString(contactName);
        dest.writeString(address);
        dest.writeInt(authState);
        // Encodes true as 1 and false as 0.
        dest.writeByte((byte) (isChoosed ? 1 : 0));
    }
}
