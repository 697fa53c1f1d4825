/*
 * Holds one goods sale history row. Fields are read through getters, billType is public, and
 * isTHBill classifies the row by the prefix of its bill number.
 */
package com.calnoren.saas.mvp.bill.goodsalehistory.bean;

/**
 * 商品销售历史记录(接口 getGoodsSaleHistory 返回的一行)
 */
public class HistoryBean {
    // 单据类型, 由单号得出
    public int billType;

    private Long billId;
    private String billNo;
    private String workTimeStr;
    private Double quantity;
    private String currUnitName;
    private Double realPrice;
    private String remark;
    // 不为0时表示促销或费用商品
    private int detailAttachmentNum;
    // 0 为费用, 否则为促销
    private long promotionSeq;
    private String promotionName;
    private String costTypeName;

    public Long getBillId() {
        return billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getWorkTimeStr() {
        return workTimeStr;
    }

    public Double getQuantity() {
        return quantity;
    }

    public String getCurrUnitName() {
        return currUnitName;
    }

    public Double getRealPrice() {
        return realPrice;
    }

    public String getRemark() {
        return remark;
    }

    public int getDetailAttachmentNum() {
        return detailAttachmentNum;
    }

    public long getPromotionSeq() {
        return promotionSeq;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getCostTypeName() {
        return costTypeName;
    }

    /**
     * 是否退货单(单号以TH开头)
     */
    public boolean isTHBill() {
        // A null bill number counts as not a return bill; the match is case-sensitive, so "th123"
        // gives false.
        return billNo != null && billNo.startsWith("TH");
    }
}
