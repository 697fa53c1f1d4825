/*
 * One customer inside a visit task: ids, name, address, coordinates, visit state, and the parent
 * task's type and state. build fills the customer fields from a chosen Consumer when a plan is
 * created. countDistance sets the distance from the current location. The public style and
 * distance fields are display values read directly by UI code.
 */
package com.calnoren.saas.mvp.visitplan.bean;

import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.pojo.server.Consumer;

import java.io.Serializable;

/**
 * 拜访任务中的客户
 */

public class TaskDetailsBean implements Serializable {

    private int id;
    private int visitTaskId;
    private long consumerId;
    private String consumerName;
    private String address;
    private double addrLat;
    private double addrLng;
    private int state;//0未拜访 1已拜访 2已取消
    private long visitRecordId;
    private String expirationTime;
    private int visitTaskType;
    private int visitTaskState;
    /**
     * Display mode set directly by UI code.
     */
    public int style = 0;// 1显示任务类型 2只读
    /**
     * Integer.MAX_VALUE until countDistance runs.
     */
    public int distance = Integer.MAX_VALUE;// 到当前位置的距离，单位米

    /**
     * 由选中的客户生成
     */
    public TaskDetailsBean build(Consumer consumer) {
        consumerId = consumer.getId();
        consumerName = consumer.getName();
        address = consumer.getAddress();
        // Missing coordinates become 0, so countDistance then measures to the point 0,0.
        addrLat = consumer.getAddrLat() == null ? 0 : consumer.getAddrLat();
        addrLng = consumer.getAddrLng() == null ? 0 : consumer.getAddrLng();
        return this;
    }

    /**
     * 计算到当前位置的距离
     */
    public void countDistance() {
        // Must be called again whenever the current location changes, since distance is not
        // updated on its own.
        distance = LocationHelper.getInstance().getDistanceToSelf(addrLat, addrLng);
    }

    public boolean isBossTask() {
        // visitTaskType is copied from the parent task in TaskPlanViewModel.loadTaskByCustomer;
        // before that it is 0 and this returns false.
        return visitTaskType == 1;
    }

    public boolean isSupportCancel() {
        // Only parent task states 3 and 4 block cancelling; every other value, including the
        // default 0, allows it.
        return (visitTaskState != 3 && visitTaskState != 4);
    }

    public int getId() {
        return id;
    }

    public int getVisitTaskId() {
        return visitTaskId;
    }

    public long getConsumerId() {
        return consumerId;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public String getAddress() {
        return address;
    }

    public int getState() {
        return state;
    }

    public long getVisitRecordId() {
        return visitRecordId;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public void setVisitTaskType(int visitTaskType) {
        this.visitTaskType = visitTaskType;
    }

    public int getVisitTaskState() {
        return visitTaskState;
    }

    public void setVisitTaskState(int visitTaskState) {
        this.visitTaskState = visitTaskState;
    }
}
