/*
 * A route offered for push selection, holding server fields, some with getters but no setters, and
 * a lazily created list of the route's consumers that addConsumerForPush grows one at a time.
 */
package com.calnoren.saas.mvp.push.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送选择的线路
 */
public class ChooseRouteForPush {
    private Long id;
    private String name;
    // 线路客户数
    private Integer consumerNum;
    // 老接口的线路id/名称
    private Long routeId;
    private String routeName;
    private boolean isSelect;
    // 当前线路的客户列表
    private transient List<ConsumerForPush> mConsumerForPushList;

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

    public Integer getConsumerNum() {
        return consumerNum;
    }

    public Long getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public List<ConsumerForPush> getConsumerForPushList() {
        return mConsumerForPushList;
    }

    public void setConsumerForPushList(List<ConsumerForPush> consumerForPushList) {
        mConsumerForPushList = consumerForPushList;
    }

    /**
     * Null consumers are ignored, and the list is created on first add, so a route that never had
     * one added keeps a null list and getConsumerForPushList returns null.
     */
    public void addConsumerForPush(ConsumerForPush consumerForPush) {
        if (consumerForPush == null) {
            return;
        }
        if (mConsumerForPushList == null) {
            mConsumerForPushList = new ArrayList<>();
        }
        mConsumerForPushList.add(consumerForPush);
    }
}
