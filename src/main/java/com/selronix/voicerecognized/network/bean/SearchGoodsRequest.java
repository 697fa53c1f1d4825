/*
 * Collects the inputs for a voice goods search: the spoken text, its recognition id, and the price
 * type, warehouse, delivery person, customer and bill-type context. Every field has a plain getter
 * and setter with no checks, so unset strings stay null and an unset billType stays 0, which is
 * neither 1 nor 2.
 */
package com.selronix.voicerecognized.network.bean;

/**
 * 语音搜索商品请求
 */
public class SearchGoodsRequest {

    /**
     * 语音文字
     */
    private String voiceText;

    /**
     * 价格类型
     */
    private String priceType;

    /**
     * 仓库Id
     */
    private String warehouseId;

    /**
     * 送货人Id，没有为空串
     */
    private String workOperId;

    /**
     * 客户Id
     */
    private String customerId;

    /**
     * 单据类型：销售单2，其他1
     */
    private int billType;

    /**
     * 语音识别Id
     */
    private String speechId;

    public String getVoiceText() {
        return voiceText;
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public String getWorkOperId() {
        return workOperId;
    }

    public void setWorkOperId(String workOperId) {
        this.workOperId = workOperId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getBillType() {
        return billType;
    }

    /**
     * Stored as given; nothing here rejects a value outside 1 and 2.
     */
    public void setBillType(int billType) {
        this.billType = billType;
    }

    public String getSpeechId() {
        return speechId;
    }

    public void setSpeechId(String speechId) {
        this.speechId = speechId;
    }
}
