/*
 * Carries one customer visit record: the customer, sign-in time, visit duration, remark, sign-in
 * count, three bill amounts, a list of photo entries, and group and task flags. It implements
 * Android's Parcelable so it can be passed between components. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. The photo list supports looking up a
 * single entry and adjusting an index, and that adjustment depends on whether the first entry
 * carries group information. Amounts start at 0.0 rather than null.
 */
package com.calnoren.saas.pojo.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.mvp.visitorder.OriginalAndThumbnailDTO;

import java.util.ArrayList;

public class SalesManVisitOrder implements Parcelable {
    private Long id;
    private Long cid;
    private String consumerName;
    /**
     * Starts as an empty string, so the getter returns non-null text until the field is set or
     * read from a parcel.
     */
    private String visitDuration = "";
    private String signinTime;
    private String remark;
    private Double amount = 0.0;
    private Double orderBillAmount = 0.0;
    private Double saleBillAmount = 0.0;
    private Integer signInNum;
    private ArrayList<OriginalAndThumbnailDTO> urlList;

    public boolean isHasGroup() {
        return hasGroup;
    }

    public void setHasGroup(boolean hasGroup) {
        this.hasGroup = hasGroup;
    }

    private boolean hasGroup;

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    private int taskType;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<OriginalAndThumbnailDTO> getUrlList() {
        return urlList;
    }

    /**
     * Always returns a new list, never null: it holds one element when position is a valid index
     * and is empty otherwise. With three photos, position 2 yields the third photo, while position
     * 3 or -1 yields an empty list. The returned list is separate from urlList, but the element
     * inside it is shared.
     */
    public ArrayList<OriginalAndThumbnailDTO> getUrlListByPosition(int position){
        ArrayList<OriginalAndThumbnailDTO> lists = new ArrayList<>();
        if (urlList!=null&&position>=0&&position<=urlList.size()-1){
            lists.add(urlList.get(position));
        }
        return lists;
    }

    public int getGroupPosition(int pos){
        // Reads the first photo entry directly, so urlList must be non-null and hold at least one
        // element. If that entry's group id or group name is empty according to
        // StringUtils.isEmpty, the position is shifted down by one (4 becomes 3). Otherwise it is
        // returned unchanged.
        if (StringUtils.isEmpty(urlList.get(0).getGroupId())||StringUtils.isEmpty(urlList.get(0).getGroupName())){
            return pos-1;
        }
        return pos;
    }

    public void setUrlList(ArrayList<OriginalAndThumbnailDTO> urlList) {
        this.urlList = urlList;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getVisitDuration() {
        return visitDuration;
    }

    public void setVisitDuration(String visitDuration) {
        this.visitDuration = visitDuration;
    }

    public String getSigninTime() {
        return signinTime;
    }

    public void setSigninTime(String signinTime) {
        this.signinTime = signinTime;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getOrderBillAmount() {
        return orderBillAmount;
    }

    public void setOrderBillAmount(Double orderBillAmount) {
        this.orderBillAmount = orderBillAmount;
    }

    public Integer getSignInNum() {
        return signInNum;
    }

    public void setSignInNum(Integer signInNum) {
        this.signInNum = signInNum;
    }

    public Double getSaleBillAmount() { return saleBillAmount; }

    public void setSaleBillAmount(Double saleBillAmount) {  this.saleBillAmount = saleBillAmount; }

    /**
     * Sets the amounts to 0.0 again, matching the field initializers, so a record built in code
     * never starts with null amounts.
     */
    public SalesManVisitOrder(){
        amount = 0.0;
        orderBillAmount = 0.0;
        saleBillAmount = 0.0;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable boxed field is written as a marker byte, 0 for null and 1 for present, and
        // the value follows only when present. Strings are written directly because
        // Parcel.writeString accepts null.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        if (cid == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(cid);
        }
        dest.writeString(consumerName);
        dest.writeString(visitDuration);
        dest.writeString(signinTime);
        if (amount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(amount);
        }
        if (orderBillAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(orderBillAmount);
        }
        if (saleBillAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(saleBillAmount);
        }
        dest.writeString(remark);
        if (signInNum == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(signInNum);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every later read. A marker byte of 0 restores null, so a record written with
     * amount null comes back with amount null, not 0.0.
     */
    protected SalesManVisitOrder(Parcel in) {
        amount = 0.0;
        orderBillAmount = 0.0;
        saleBillAmount = 0.0;
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        if (in.readByte() == 0) {
            cid = null;
        } else {
            cid = in.readLong();
        }
        consumerName = in.readString();
        visitDuration = in.readString();
        signinTime = in.readString();
        if (in.readByte() == 0) {
            amount = null;
        } else {
            amount = in.readDouble();
        }
        if (in.readByte() == 0) {
            orderBillAmount = null;
        } else {
            orderBillAmount = in.readDouble();
        }
        if (in.readByte() == 0) {
            saleBillAmount = null;
        } else {
            saleBillAmount = in.readDouble();
        }
        remark = in.readString();
        if (in.readByte() == 0) {
            signInNum = null;
        } else {
            signInNum = in.readInt();
        }
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel. newArray
     * supplies typed arrays when a parcel holds a list or array of records.
     */
    public static final Parcelable.Creator<SalesManVisitOrder> CREATOR = new Parcelable.Creator<SalesManVisitOrder>() {
        @Override
        public SalesManVisitOrder createFromParcel(Parcel source) {
            return new SalesManVisitOrder(source);
        }

        @Override
        public SalesManVisitOrder[] newArray(int size) {
            return new SalesManVisitOrder[size];
        }
    };
}
