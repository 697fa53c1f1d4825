/*
 * Holds a summary of one pushed order for listing: id, type, customer, phone, last call and order
 * dates, total, discount, and read and selected flags. getBillTypeStr turns billType into a
 * display label.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 推單概要
 */
public class PushBillSummary implements Serializable {

    /**
     * Equals the read value of isRead, so getRead() == READED tests whether the summary has been
     * read.
     */
    public static final int READED = 1;

    /**
     * 数据包id
     */
    private Long id;

    private int billType;

    /**
     * 客户id
     */
    private Long consumerId;

    /**
     * 手机号码
     */
    private String phone;

    /**
     * 最后一次电访时间
     */
    private String lastCallTime;

    /**
     * 客戶名称
     */
    private String consumerName;

    /**
     * 合计金额
     */
    private BigDecimal totalAmount;


    /**
     * Selection flag, read and written only through isSelected and setSelected.
     */
    private boolean isSelected;

    /**
     * 是否已读  0--未读，1--已读
     */
    private int isRead;


    /**
     * 上次订货日期
     */
    private String lastOrderDate;

    /**
     * Has a getter but no setter in this class, so on a new object it reads 0.0.
     */
    private double discountAmount; // 优惠金额


    public Long getId() {
        return id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLastCallTime(String lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    /**
     * Writes isRead, although the accessor is named setRead rather than after the field.
     */
    public void setRead(int read) {
        isRead = read;
    }

    public String getPhone() {
        return phone;
    }

    public String getLastCallTime() {
        return lastCallTime;
    }

    public int getRead() {
        return isRead;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getLastOrderDate() {
        return lastOrderDate;
    }

    public void setLastOrderDate(String lastOrderDate) {
        this.lastOrderDate = lastOrderDate;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Codes 0, 1 and 2 get their own labels; any other value falls through to the last label. For
     * example, billType 3 or 4, or an unknown value such as -1, returns the same label.
     */
    public String getBillTypeStr() {
        if (this.billType == 0) {
            return "预约";
        } else if (this.billType == 1) {
            return "模板";
        } else if (this.billType == 2) {
            return "推荐";
        } else {
            return "直推";
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }
}
