/*
 * Request body for fetching recommended consumers, built from a PushItemSettingData. The builder
 * takes cid and the user id from the cached user. It includes each of the three day thresholds
 * only when its option is checked and its text is non-empty, leaving the others null. The channel
 * list is passed through from the settings.
 */
package com.calnoren.saas.mvp.push.model;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.User;

import java.util.List;

/**
 * 请求推荐顾客的参数
 */
public class GetPushDataPresetToServer {

    private Long cid;
    private Long userId;
    private List<Long> channelList;
    private Integer visitDays;
    private Integer placeOrderDays;
    private Integer pushOrderDays;

    public static GetPushDataPresetToServer buildFromPushItemSettingData(PushItemSettingData pushItemData){
        // Null settings give a null request, so callers must check before sending.
        if(pushItemData == null){
            return null;
        }

        GetPushDataPresetToServer pustData = new GetPushDataPresetToServer();
        User user = AppCache.getInstance().getUser();
        // With no cached user, cid and userId stay null in the request.
        if(user != null){
            pustData.setCid(user.getCid());
            pustData.setUserId(user.getId());
        }

        // For example, visit checked with text "30" sets visitDays from Utils.parseInt, while
        // unchecked or empty text leaves visitDays null.
        if(pushItemData.isCheckVisit() && StringUtils.isNotEmpty(pushItemData.getVisitDay())){
            pustData.setVisitDays(Utils.parseInt(pushItemData.getVisitDay()));
        }

        if(pushItemData.isCheckSubmitBill() && StringUtils.isNotEmpty(pushItemData.getSubmitBillDay())){
            pustData.setPlaceOrderDays(Utils.parseInt(pushItemData.getSubmitBillDay()));
        }

        if(pushItemData.isCheckPush() && StringUtils.isNotEmpty(pushItemData.getPushDay())){
            pustData.setPushOrderDays(Utils.parseInt(pushItemData.getPushDay()));
        }

        // Set whatever the check states are, and the same list object the settings return is used.
        pustData.setChannelList(pushItemData.getGropIdList());
        return pustData;
    }

    public Integer getVisitDays() {
        return visitDays;
    }

    public void setVisitDays(Integer visitDays) {
        this.visitDays = visitDays;
    }

    public Integer getPlaceOrderDays() {
        return placeOrderDays;
    }

    public void setPlaceOrderDays(Integer placeOrderDays) {
        this.placeOrderDays = placeOrderDays;
    }

    public Integer getPushOrderDays() {
        return pushOrderDays;
    }

    public void setPushOrderDays(Integer pushOrderDays) {
        this.pushOrderDays = pushOrderDays;
    }

    public List<Long> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<Long> channelList) {
        this.channelList = channelList;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
