/*
 * Serializable, cloneable holder for one display group: its id, its name, the number of product
 * display photos in it and its list of watermarks.
 */
package com.calnoren.saas.pojo.server;

import com.calnoren.saas.mvp.visit.model.WaterMark;

import java.io.Serializable;
import java.util.List;

/**
 * 该类作用: 陈列组
 */
public class VisitGroup implements Serializable, Cloneable{

    private int groupImgSize; //陈列组里面的商品陈列照片数量


    /**
     * This is a public constant; nothing in this class enforces it as a limit.
     */
    public static final int MAX_PIC_COUNT_OF_BRAND = 40;

    public int getGroupImgSize() {
        return groupImgSize;
    }

    public void setGroupImgSize(int groupImgSize) {
        this.groupImgSize = groupImgSize;
    }

    private String groupId;
    private String groupName;


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    private List<WaterMark> waterMarkList;

    public List<WaterMark> getWaterMarkList() {
        return waterMarkList;
    }

    public void setWaterMarkList(List<WaterMark> waterMarkList) {
        this.waterMarkList = waterMarkList;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same waterMarkList instance and a
     * change to that list through one copy shows in the other.
     */
    @Override
    public VisitGroup clone() throws CloneNotSupportedException {
        return (VisitGroup) super.clone();
    }
}
