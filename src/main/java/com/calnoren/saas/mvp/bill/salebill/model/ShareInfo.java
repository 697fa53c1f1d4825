package com.calnoren.saas.mvp.bill.salebill.model;

/**
 * 订单分享信息
 */
public class ShareInfo {
    // 门店类型, 0 为小程序卡片
    public int storeType;
    // 促销标题
    public String promotionTitle;
    // 促销类型
    public int promotionType;
    // 商品图片
    public String goodsPicUrl;
    public String phone;
    // 小程序 id
    public String mxAppId;
    // 单品码地址
    public String singleCodeUrl;
}
