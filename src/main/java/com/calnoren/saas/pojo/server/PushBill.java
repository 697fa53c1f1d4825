/*
 * Holds one pushed order (type, push state, customer, warehouse, staff, department, amounts,
 * detail rows and gift promotion details) and converts it to and from SaleBill. toSaleBill copies
 * the header fields, narrows the BigDecimal amounts to doubles and maps each PushBillDetail
 * one-to-one through toSaleBillDetail. toPushBill fills this same instance from a SaleBill. It
 * keeps gift rows whose promotion is active and non-negative, non-return sale rows, and expands
 * each through PushBillDetail.toPushBillDetail. It then re-keys the promotion details to the seq
 * of the detail rows they match. The constructors set the state and billType ints from the nested
 * PushState and PushBillType enums.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 推單數據
 */
public class PushBill implements Serializable {

    /**
     * 单据id
     */
    private Long id;

    /**
     * 类型 0-预约 1-模板 2-推荐 3-历史单 4--面对面
     */
    private int billType;

    private Long cid;

    /**
     * 客戶id
     */
    private Long consumerId;

    /**
     * 客戶名稱
     */
    private String consumerName;

    /**
     * 仓库id
     */
    private Long warehouseId;

    /**
     * 仓库名称
     */
    private String warehouseName;

    /**
     * 员工id
     */
    private Long workOperId;

    /**
     * 员工名称
     */
    private String workOperName;

    /**
     * 部门id
     */
    private Long deptId;

    /**
     * 部门名称
     */
    private String deptName;

    /**
     * 是否有赠品
     */
    private Boolean hasGift;

    /**
     * 赠品详情
     */
    private List<SalePromotionDetail> promotionDetails = new ArrayList<>();

    /**
     * 优惠金额
     */
    private BigDecimal discountAmount;

    /**
     * 应收金额
     */
    private BigDecimal leftAmount;

    /**
     * 合计金额
     */
    private BigDecimal totalAmount;

    /**
     * 推送时间
     */
    private String pushTime;

    /**
     * 几天后推送（预约单） 0--表示当天，1表示明天
     */
    private int pushAfterDays;

    /**
     * 推送方式（预约）
     */
    private int pushType;

    /**
     * 推單狀態
     */
    private int state;

    /**
     * 推单备注
     */
    private String note;

    /**
     * 详单列表
     */
    private List<PushBillDetail> billDetails;

    /**
     * 结算客户id
     */
    private Long settleConsumerId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Takes the bill type as a raw int; a null pushState leaves state at 0, the same value as
     * STATE_NOTPUSH.
     */
    public PushBill(PushState pushState, int billType) {
        if (pushState != null) {
            this.state = pushState.getValue();
        }
        this.billType = billType;
    }

    /**
     * A null argument leaves its int at 0, so a null pushBillType gives the same billType as
     * TYPE_ORDER and a null pushState the same state as STATE_NOTPUSH.
     */
    public PushBill(PushState pushState, PushBillType pushBillType) {
        if (pushState != null) {
            this.state = pushState.getValue();
        }
        if (pushBillType != null) {
            this.billType = pushBillType.getValue();
        }
    }

    /**
     * Starts as an empty list, but setPromotionDetails can replace it with null, which is why
     * toPushBill checks for null before using it.
     */
    public List<SalePromotionDetail> getPromotionDetails() {
        return promotionDetails;
    }

    public void setPromotionDetails(List<SalePromotionDetail> promotionDetails) {
        this.promotionDetails = promotionDetails;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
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

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public Long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public Long getWorkOperId() {
        return workOperId;
    }

    public void setWorkOperId(Long workOperId) {
        this.workOperId = workOperId;
    }

    public String getWorkOperName() {
        return workOperName;
    }

    public void setWorkOperName(String workOperName) {
        this.workOperName = workOperName;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public Boolean getHasGift() {
        return hasGift;
    }

    public void setHasGift(Boolean hasGift) {
        this.hasGift = hasGift;
    }


    public BigDecimal getDiscountAmount() { return discountAmount;}

    public void setDiscountAmount(BigDecimal discountAmount) {this.discountAmount = discountAmount;}

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public int getPushAfterDays() {
        return pushAfterDays;
    }

    public void setPushAfterDays(int pushAfterDays) {
        this.pushAfterDays = pushAfterDays;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String remark) {
        this.note = remark;
    }

    public List<PushBillDetail> getBillDetails() {
        return billDetails;
    }

    public void setBillDetails(List<PushBillDetail> billDetails) {
        this.billDetails = billDetails;
    }


    public Long getSettleConsumerId() {
        return settleConsumerId;
    }

    public void setSettleConsumerId(Long settleConsumerId) {
        this.settleConsumerId = settleConsumerId;
    }


    /**
     * PushBill 转为 SaleBill
     *
     * @return SaleBill
     */
    public SaleBill toSaleBill() {
        // Builds a fresh SaleBill on every call; this bill and its detail rows are only read.
        SaleBill saleBill = new SaleBill();
        saleBill.setId(this.id);
        saleBill.setCid(this.cid);

        saleBill.setConsumerId(this.consumerId);
        saleBill.setConsumerName(this.consumerName);

        saleBill.setSettleConsumerId(this.settleConsumerId);

        saleBill.setWarehouseId(this.warehouseId);
        saleBill.setWarehouseName(this.warehouseName);

        saleBill.setWorkOperId(this.workOperId);
        saleBill.setWorkOperName(this.workOperName);

        saleBill.setDeptid(this.deptId);
        saleBill.setDeptName(this.deptName);

        // A null amount stays null; any other amount is narrowed to double, so digits beyond
        // double precision are rounded.
        saleBill.setTotalAmount(this.totalAmount == null ? null : this.totalAmount.doubleValue());
        saleBill.setLeftAmount(this.leftAmount == null ? null : this.leftAmount.doubleValue());
        saleBill.setDiscountAmount(this.discountAmount != null ? this.discountAmount.doubleValue() : null);

        saleBill.setRemark(this.note);
        // Details are set only when there is at least one row; a null or empty list leaves the
        // SaleBill's details at whatever SaleBill starts with.
        if (this.billDetails != null && !this.billDetails.isEmpty()) {
            List<SaleBillDetail> details = new ArrayList<>();
            for (PushBillDetail billDetail : this.billDetails) {
                details.add(billDetail.toSaleBillDetail());
            }
            saleBill.setDetails(details);
        }
        return saleBill;
    }

    /**
     * SaleBill 转为 PushBill
     *
     * @param saleBill
     * @return PushBill
     */
    public PushBill toPushBill(SaleBill saleBill) {
        // With no source the bill is returned as it is, with no field changed.
        if (saleBill == null) {
            return this;
        }

        // Overwrites the fields of this instance and returns it, so a call can be chained, for
        // example new PushBill(state, type).toPushBill(saleBill).
        this.id = saleBill.getId();
        this.cid = saleBill.getCid();
        this.consumerId = saleBill.getConsumerId();
        this.consumerName = saleBill.getConsumerName();
        this.warehouseId = saleBill.getWarehouseId();
        this.warehouseName = saleBill.getWarehouseName();
        this.workOperId = saleBill.getWorkOperId();
        this.workOperName = saleBill.getWorkOperName();
        this.deptId = saleBill.getDeptid();
        this.deptName = saleBill.getDeptName();
        // BigDecimal.valueOf goes through the double's shortest decimal form, so a left amount of
        // 12.5 becomes exactly 12.5 and null stays null.
        this.leftAmount = saleBill.getLeftAmount() == null ? null : BigDecimal.valueOf(saleBill.getLeftAmount().doubleValue());
        this.discountAmount = saleBill.getDiscountAmount() == null ? null : BigDecimal.valueOf(saleBill.getDiscountAmount().doubleValue());
        this.note = saleBill.getRemark();
        // billDetails is replaced only when the sale bill has detail rows; otherwise the rows this
        // bill already held are kept.
        if (saleBill.getDetails() != null && !saleBill.getDetails().isEmpty()) {
            List<PushBillDetail> details = new ArrayList<>();
            for (SaleBillDetail detail : saleBill.getDetails()) {
                // Null rows are skipped and contribute nothing.
                if (detail == null) {
                    continue;
                }

                //附赠品
                if (detail.getDetailAttachmentNum() != null && detail.getDetailAttachmentNum() != 0) {
                    SalePromotionDetail salePromotionDetail = detail.getpDetail();
                    if (salePromotionDetail == null) {
                        salePromotionDetail = detail.getSalePromotionDetail();
                    }
                    if (salePromotionDetail != null) {
                        boolean isGift = salePromotionDetail.isSalePromotion();
                        if (isGift) {
                            PushBillDetail pushBillDetail = new PushBillDetail();
                            // A fresh PushBillDetail is used per row because toPushBillDetail
                            // writes into the instance it is called on. It may return several
                            // rows, one per taste.
                            details.addAll(pushBillDetail.toPushBillDetail(detail));
                        }
                    }
                } else {
                    //过滤负数量详单 && 退货详单过滤
                    if ((detail.getDetailAttachmentNum() == null || detail.getDetailAttachmentNum() == 0) && (detail.getQuantity() != null && detail.getQuantity() >= 0.0 && (detail.getIsBack() == null || detail.getIsBack() == 0))) {
                        PushBillDetail pushBillDetail = new PushBillDetail();
                        details.addAll(pushBillDetail.toPushBillDetail(detail));
                    }
                }
            }
            this.billDetails = details;
        }
        // A non-empty promotion list on the sale bill replaces this bill's list; an empty or null
        // one leaves the current list in place for the re-keying below.
        if (saleBill.getPromotionDetails() != null && !saleBill.getPromotionDetails().isEmpty()) {
            this.setPromotionDetails(saleBill.getPromotionDetails());
        }

        // Re-keys promotions to rows. Each promotion is cloned once for every detail row with the
        // same attachment number, and the clone's attachment number becomes that row's seq. A
        // promotion with attachment number 7 that matches taste rows with seq 3 and seq 3 yields
        // two clones keyed 3. A promotion that matches no row is dropped.
        if (this.promotionDetails != null && !this.promotionDetails.isEmpty()) {
            List<SalePromotionDetail> salePromotionDetailList = new ArrayList<>();
            for (SalePromotionDetail salePromotionDetail : this.promotionDetails) {
                // With no detail rows the inner loop runs over an empty list, so every promotion
                // is dropped and the list ends up empty.
                for (PushBillDetail billDetail : billDetails != null ? billDetails : new ArrayList<PushBillDetail>()) {
                    // Compares through longValue so that equal numbers match even when they are
                    // different Long objects.
                    if (salePromotionDetail.getDetailAttachmentNum() != null && billDetail.getDetailAttachmentNum() != null && salePromotionDetail.getDetailAttachmentNum().longValue() == billDetail.getDetailAttachmentNum().longValue()) {
                        try {
                            SalePromotionDetail cloneSalePromotionDetail = salePromotionDetail.clone();
                            cloneSalePromotionDetail.setDetailAttachmentNum(Long.valueOf(billDetail.getSeq()));
                            salePromotionDetailList.add(cloneSalePromotionDetail);
                        } catch (CloneNotSupportedException e) {
                            // A clone that fails is only printed and skipped, so that promotion
                            // loses its entry for this row.
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The list is replaced even when nothing matched, leaving an empty list rather than
            // the original promotions.
            this.setPromotionDetails(salePromotionDetailList);
        }
        return this;
    }

    /**
     * 数据包，推单状态
     */
    public enum PushState {
        /**
         * The int value is what the constructors store in state.
         */
        STATE_NOTPUSH(0), STATE_PUSHED(1), STAT_PLACE_ORDER(2);
        private final int value;

        private PushState(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * 数据包 - 推单类型
     */
    public enum PushBillType {
        /**
         * Values 0 to 4 are the codes the constructors store in billType, in the same order as the
         * codes on that field.
         */
        TYPE_ORDER(0), TYPE_MOULD(1), TYPE_AUTO(2), TYPE_HISTORY(3), TYPE_FACE(4);

        private final int value;

        private PushBillType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

}
