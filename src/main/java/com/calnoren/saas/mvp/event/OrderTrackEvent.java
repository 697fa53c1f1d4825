/*
 * Immutable event telling listeners which order-track node was tapped: a type code chosen by the
 * sender plus the bill id and bill number it refers to.
 */
package com.calnoren.saas.mvp.event;

/**
 * 订单跟踪节点点击事件
 * type: 1 查看门店图片, 2 调拨单, 3 销售单, 4 退货单
 */
public class OrderTrackEvent {

    private int type;
    private Long billId;
    private String billNo;

    public OrderTrackEvent(int type, Long billId, String billNo) {
        this.type = type;
        this.billId = billId;
        this.billNo = billNo;
    }

    public int getType() {
        return type;
    }

    public Long getBillId() {
        return billId;
    }

    public String getBillNo() {
        return billNo;
    }
}
