/*
 * Holds one gift or promotion line of a sale bill and classifies it from its flag and type fields.
 * isPromotion and isPresent mark a line as promotion-related, promotionType separates typed
 * promotions from other lines, and promotionPriceType marks structure-priced goods. The boolean
 * checks only read these fields and change nothing. isSalePromotion depends on isNewSalePromotion,
 * so a line with a positive promotionType is never reported as a sale promotion. Instances are
 * plain data holders that can be serialized and shallow-cloned.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

/**
 * @现货销售单中的赠品明细;
 */
public class SalePromotionDetail implements java.lang.Cloneable, Serializable {
    private Long id;
    private Long serId;
    private Long cid;
    private Long billId;
    private String billNo;
    /**
     * 是否特价商品,是否触发促销
     */
    private Integer isPromotion;
    /**
     * 附表行号
     */
    private Long detailAttachmentNum;
    /**
     * 促销方案编号
     */
    private Long promotionSeq;
    private String promotionName;
    private Long promotionId;
    /**
     * 触发促销商品ID
     */
    private Long promotionGoodsId;
    /**
     * 是否赠品
     */
    private Integer isPresent;
    /**
     * 赠送的商品Id
     */
    private Long presentGoodsId;
    /**
     * 是否来自费用立账
     */
    private Integer isCostcontract;
    /**
     * 费用单ID
     */
    private Long costcontractId;
    /**
     * 费用单分录ID
     */
    private Long costcontractDetailId;
    private Double goodsDiscount;
    private Double guidePrice;
    private Integer ruleId;
    private Integer promotionType;
    /**
     * Defaults to 0, so isSetPriceByStructure answers false for a new instance until a caller sets
     * the value to 2.
     */
    private Integer promotionPriceType = 0;
    private String promotionNo;
    private String dateRemark;
    /**
     * 费用类型名称
     */
    private String costTypeName;

    public Double getGuidePrice() {
        return guidePrice;
    }

    public void setGuidePrice(Double guidePrice) {
        this.guidePrice = guidePrice;
    }

    public Double getGoodsDiscount() {
        return goodsDiscount;
    }

    public void setGoodsDiscount(Double goodsDiscount) {
        this.goodsDiscount = goodsDiscount;
    }

    /**
     * 判断是否为构建价格的商品
     */
    public boolean isSetPriceByStructure() {
        // A null passed through the setter is treated as not structure-priced, so the comparison
        // below never unboxes null. Only the exact value 2 yields true.
        if (promotionPriceType == null) {
            return false;
        }
        if (2 == promotionPriceType) {
            return true;
        }
        return false;
    }

    public Integer getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(Integer promotionType) {
        this.promotionType = promotionType;
    }

    public Integer getRuleId() {
        return ruleId;
    }

    public void setRuleId(Integer ruleId) {
        this.ruleId = ruleId;
    }

    public Integer getPromotionPriceType() {
        return promotionPriceType;
    }

    public void setPromotionPriceType(Integer promotionPriceType) {
        this.promotionPriceType = promotionPriceType;
    }

    public String getDateRemark() {
        return dateRemark;
    }

    public void setDateRemark(String dateRemark) {
        this.dateRemark = dateRemark;
    }

    public String getCostTypeName() {
        return costTypeName;
    }

    public void setCostTypeName(String costTypeName) {
        this.costTypeName = costTypeName;
    }

    public Long getId() {
        return id;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSerId() {
        return serId;
    }

    public void setSerId(Long serId) {
        this.serId = serId;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getDetailAttachmentNum() {
        return detailAttachmentNum;
    }

    public void setDetailAttachmentNum(Long detailAttachmentNum) {
        this.detailAttachmentNum = detailAttachmentNum;
    }

    public Long getPromotionSeq() {
        return promotionSeq;
    }

    public void setPromotionSeq(Long promotionSeq) {
        this.promotionSeq = promotionSeq;
    }

    public Long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(Long promotionId) {
        this.promotionId = promotionId;
    }

    public Integer getIsPromotion() {
        return isPromotion;
    }

    public void setIsPromotion(Integer isPromotion) {
        this.isPromotion = isPromotion;
    }

    public Long getPromotionGoodsId() {
        return promotionGoodsId;
    }

    public void setPromotionGoodsId(Long promotionGoodsId) {
        this.promotionGoodsId = promotionGoodsId;
    }

    public Integer getIsPresent() {
        return isPresent;
    }

    public void setIsPresent(Integer isPresent) {
        this.isPresent = isPresent;
    }

    public Long getPresentGoodsId() {
        return presentGoodsId;
    }

    public void setPresentGoodsId(Long presentGoodsId) {
        this.presentGoodsId = presentGoodsId;
    }

    public Integer getIsCostcontract() {
        return isCostcontract;
    }

    public void setIsCostcontract(Integer isCostcontract) {
        this.isCostcontract = isCostcontract;
    }

    public Long getCostcontractId() {
        return costcontractId;
    }

    public void setCostcontractId(Long costcontractId) {
        this.costcontractId = costcontractId;
    }

    public Long getCostcontractDetailId() {
        return costcontractDetailId;
    }

    public void setCostcontractDetailId(Long costcontractDetailId) {
        this.costcontractDetailId = costcontractDetailId;
    }

    public String getPromotionNo() {
        return promotionNo;
    }

    public void setPromotionNo(String promotionNo) {
        this.promotionNo = promotionNo;
    }

    public boolean isSalePromotion() {
        // Each flag is checked for null before it is compared with 1, because comparing a null
        // Integer with an int would unbox it and throw. Either flag equal to 1 qualifies the line;
        // values such as 0 or 2 do not.
        if ((isPromotion != null && isPromotion == 1) || (isPresent != null && isPresent == 1)) {
            // Typed promotions are excluded here. For example, isPromotion 1 with promotionType
            // null or 0 gives true, while isPresent 1 with promotionType 3 gives false.
            if (isNewSalePromotion()) {
                return false;
            }
            return true;

        }
        return false;
    }

    public boolean isNewSalePromotion() {
        // Null, zero and negative types all count as not new, so only a positive promotionType
        // returns true.
        if (promotionType == null || promotionType <= 0) {
            return false;
        }
        return true;
    }

    public boolean isSpecialPrice() {
        // Calling equals on the constant handles a null promotionType without unboxing and gives
        // false. The value 12 is also positive, so such a line counts as new, and isSalePromotion
        // returns false for it.
        return Integer.valueOf(12).equals(promotionType);
    }

    /**
     * super.clone copies each field reference. Every field holds an immutable Long, Integer,
     * Double or String, so the copy can be changed through its setters without affecting the
     * source. Because the class implements Cloneable, Object.clone returns a copy here instead of
     * throwing.
     */
    @Override
    public SalePromotionDetail clone() throws CloneNotSupportedException {
        return (SalePromotionDetail) super.clone();
    }
}
