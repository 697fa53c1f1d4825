/*
 * Carries an id, a title and a subtitle, and can pass between Android components both as
 * Serializable and as Parcelable.
 */
package com.calnoren.saas.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

public class ListTitleBean implements Serializable, Parcelable {
    private Long id;
    private String title;
    private String subTitle;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public ListTitleBean() {
    }

    protected ListTitleBean(Parcel in) {
        // Reads fields in the same order that writeToParcel writes them: id, then title, then
        // subTitle. If either order changes, every later field shifts and the copy is corrupted.
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        subTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue rather than writeLong, so a null id survives the round trip.
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(subTitle);
    }

    @Override
    public int describeContents() {
        // Returning 0 reports that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The Parcelable mechanism looks up this static CREATOR field to rebuild single instances and
     * arrays.
     */
    public static final Creator<ListTitleBean> CREATOR = new Creator<ListTitleBean>() {
        @Override
        public ListTitleBean createFromParcel(Parcel in) {
            return new ListTitleBean(in);
        }

        @Override
        public ListTitleBean[] newArray(int size) {
            return new ListTitleBean[size];
        }
    };
}
