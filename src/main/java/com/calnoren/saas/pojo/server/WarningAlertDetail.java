/*
 * Holds one stock-warning message: the warehouse and goods names, the original warning threshold
 * and the current stock as numbers, and display strings for both. toObject fills everything except
 * msgid from a JSON object; msgid is set only through its setter.
 */
package com.calnoren.saas.pojo.server;

import com.calnoren.saas.commons.JsonUtils;

import org.json.JSONObject;

public class WarningAlertDetail {
    private long msgid;            //消息id
    private String warehouseName;            //仓库名
    private String goodsName;              //商品名
    private Long warnnums;           //原警戒水位
    private Long curstores;          //当前库存
    /**
     * These two strings repeat the threshold and stock values as text, read from the warnnumsStr
     * and curstoresStr keys rather than from keys matching the field names.
     */
    public String warnnumsName;            //原警戒水位
    public String curstoresName;          //当前库存


    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public Long getWarnnums() {
        return warnnums;
    }

    public void setWarnnums(Long warnnums) {
        this.warnnums = warnnums;
    }

    public Long getCurstores() {
        return curstores;
    }

    public void setCurstores(Long curstores) {
        this.curstores = curstores;
    }

    /**
     * Missing keys fall back to defaults: empty strings for the text fields and 0L for the two
     * counts. msgid is not touched here and keeps its earlier value.
     */
    public void toObject(JSONObject jsonData) {
        this.setWarehouseName(JsonUtils.getString(jsonData, "warehouseName", ""));  //仓库
        this.setGoodsName(JsonUtils.getString(jsonData, "goodsName", ""));      //商品
        this.setWarnnums(JsonUtils.getLong(jsonData, "warnnums", 0L));           //原警戒水位
        this.setCurstores(JsonUtils.getLong(jsonData, "curstores", 0L));           //当前库存
        this.curstoresName = JsonUtils.getString(jsonData, "curstoresStr", "");           //当前库存
        this.warnnumsName = JsonUtils.getString(jsonData, "warnnumsStr", "");             //原警戒水位
    }
}
