/*
 * Serializable line item of a sale bill covering goods, units, prices, stock, dates, promotion
 * details and source links. Beyond plain accessors, setGoodState(Integer, int) records the goods
 * state and derives inoutFlag from the bill type. The no-argument setPriceDiscountRate derives the
 * rate from realPrice and guidePrice, isPreOrder reads isBack, and deepClone builds an independent
 * copy through in-memory serialization. Both derivations read fields as they stand at call time,
 * so their inputs must be set first, and a later direct setter call overwrites the derived value.
 * The nested GoodState enum supplies the numeric codes held in goodState.
 */
package com.calnoren.saas.pojo.server;

import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class SaleBillDetail implements Serializable {
    /**
     * Public primitive int with no accessor, so it defaults to 0 and callers read and write it
     * directly.
     */
    public int productionDateSource;
    /**
     * Public primitive flag that starts false and, like productionDateSource, is accessed directly
     * rather than through methods.
     */
    public boolean isNewAdd;
    /**
     * Primitive boolean, so it stays false until setOverStock is called; it is stored as given and
     * never compared with leftQuantity here.
     */
    private boolean overStock;
    private String leftQuantityFmt;
    /**
     * Set directly by setPriceDiscountRate(Double) or derived by the no-argument overload; null
     * means no rate.
     */
    private Double priceDiscountRate;
    private Double quantity;
    private String currUnitName;
    private Double subAmount;
    private String goodsName;
    private String specifyDateOpt;
    private String specifyDateValue;
    private String productionDate;
    private Double realPrice;
    private String remark;
    private Integer goodState;
    private Double origPrice;
    /**
     * Held by reference; deepClone can copy it only if the list and every GoodsTasteDetail in it
     * are Serializable, otherwise writeObject fails and deepClone returns null.
     */
    private List<GoodsTasteDetail> goodsTasteDetail;
    /**
     * Has a getter but no setter in this class, so it starts false on a new object.
     */
    private boolean specialPrice;
    private Long goodsId;
    private Long lid;
    private Long lbillId;
    private Long id;
    private String billNo;
    private Integer inoutFlag;
    private Integer seq;
    private Long warehouseId;
    private String barcode;
    private String batchNo;
    private Double costPrice;
    /**
     * Held as an Integer here, while PurchaseBillDetail keeps discount as a Double.
     */
    private Integer discount;
    private String pkgUnitName;
    private String baseUnitName;
    private String baseBarcode;
    private String pkgBarcode;
    private Double unitFactor;
    private Double currUnitFactor;
    private String currUnitFactorName;
    private Integer productionDateState;
    /**
     * isPreOrder returns true only when this is 1; null or any other value gives false.
     */
    private Integer isBack;
    private String currUnitId;
    private Long preOrderBillId;
    private String preOrderBillNo;
    private Long detailAttachmentNum;
    private Long preOrderBillDetailId;
    private String dateRemark;
    private Integer acceptAdjust;
    private Long parentId;
    private Double guidePrice;
    private String source;
    private String sourceId;
    private Double midUnitFactor;
    /**
     * Two separate promotion detail references are kept, and setting one does not touch the other.
     */
    private SalePromotionDetail pDetail;
    private SalePromotionDetail salePromotionDetail;
    private Long loanBillDetailId;
    /**
     * No setter in this class, so it starts false on a new object, and only isNeedCheckGoodsDate
     * reads it.
     */
    private boolean needCheckGoodsDate;
    private Double leftQuantity;
    private Long cid;
    private Double pkgWholesale;
    private Double baseWholesale;
    private boolean material;
    private Double tempRealPrice;

    public boolean isOverStock() {
        return overStock;
    }

    public void setOverStock(boolean overStock) {
        this.overStock = overStock;
    }

    public String getLeftQuantityFmt() {
        return leftQuantityFmt;
    }

    public void setLeftQuantityFmt(String leftQuantityFmt) {
        this.leftQuantityFmt = leftQuantityFmt;
    }

    public Double getPriceDiscountRate() {
        return priceDiscountRate;
    }

    public void setPriceDiscountRate(Double priceDiscountRate) {
        this.priceDiscountRate = priceDiscountRate;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public String getCurrUnitName() {
        return currUnitName;
    }

    public void setCurrUnitName(String currUnitName) {
        this.currUnitName = currUnitName;
    }

    public Double getSubAmount() {
        return subAmount;
    }

    public void setSubAmount(Double subAmount) {
        this.subAmount = subAmount;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getSpecifyDateOpt() {
        return specifyDateOpt;
    }

    public void setSpecifyDateOpt(String specifyDateOpt) {
        this.specifyDateOpt = specifyDateOpt;
    }

    public String getSpecifyDateValue() {
        return specifyDateValue;
    }

    public void setSpecifyDateValue(String specifyDateValue) {
        this.specifyDateValue = specifyDateValue;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public Double getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(Double realPrice) {
        this.realPrice = realPrice;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getGoodState() {
        return goodState;
    }

    public void setGoodState(Integer goodState) {
        this.goodState = goodState;
    }

    public Double getOrigPrice() {
        return origPrice;
    }

    public void setOrigPrice(Double origPrice) {
        this.origPrice = origPrice;
    }

    public List<GoodsTasteDetail> getGoodsTasteDetail() {
        return goodsTasteDetail;
    }

    public void setGoodsTasteDetail(List<GoodsTasteDetail> goodsTasteDetail) {
        this.goodsTasteDetail = goodsTasteDetail;
    }

    public boolean isSpecialPrice() {
        return specialPrice;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Long getLid() {
        return lid;
    }

    public void setLid(Long lid) {
        this.lid = lid;
    }

    public Long getLbillId() {
        return lbillId;
    }

    public void setLbillId(Long lbillId) {
        this.lbillId = lbillId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Integer getInoutFlag() {
        return inoutFlag;
    }

    public void setInoutFlag(Integer inoutFlag) {
        this.inoutFlag = inoutFlag;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public Double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(Double costPrice) {
        this.costPrice = costPrice;
    }

    public Integer getDiscount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public String getPkgUnitName() {
        return pkgUnitName;
    }

    public void setPkgUnitName(String pkgUnitName) {
        this.pkgUnitName = pkgUnitName;
    }

    public String getBaseUnitName() {
        return baseUnitName;
    }

    public void setBaseUnitName(String baseUnitName) {
        this.baseUnitName = baseUnitName;
    }

    public String getBaseBarcode() {
        return baseBarcode;
    }

    public void setBaseBarcode(String baseBarcode) {
        this.baseBarcode = baseBarcode;
    }

    public String getPkgBarcode() {
        return pkgBarcode;
    }

    public void setPkgBarcode(String pkgBarcode) {
        this.pkgBarcode = pkgBarcode;
    }

    public Double getUnitFactor() {
        return unitFactor;
    }

    public void setUnitFactor(Double unitFactor) {
        this.unitFactor = unitFactor;
    }

    public Double getCurrUnitFactor() {
        return currUnitFactor;
    }

    public void setCurrUnitFactor(Double currUnitFactor) {
        this.currUnitFactor = currUnitFactor;
    }

    public String getCurrUnitFactorName() {
        return currUnitFactorName;
    }

    public void setCurrUnitFactorName(String currUnitFactorName) {
        this.currUnitFactorName = currUnitFactorName;
    }

    public Integer getProductionDateState() {
        return productionDateState;
    }

    public void setProductionDateState(Integer productionDateState) {
        this.productionDateState = productionDateState;
    }

    public Integer getIsBack() {
        return isBack;
    }

    public void setIsBack(Integer isBack) {
        this.isBack = isBack;
    }

    public String getCurrUnitId() {
        return currUnitId;
    }

    public void setCurrUnitId(String currUnitId) {
        this.currUnitId = currUnitId;
    }

    public Long getPreOrderBillId() {
        return preOrderBillId;
    }

    public void setPreOrderBillId(Long preOrderBillId) {
        this.preOrderBillId = preOrderBillId;
    }

    public String getPreOrderBillNo() {
        return preOrderBillNo;
    }

    public void setPreOrderBillNo(String preOrderBillNo) {
        this.preOrderBillNo = preOrderBillNo;
    }

    public Long getDetailAttachmentNum() {
        return detailAttachmentNum;
    }

    public void setDetailAttachmentNum(Long detailAttachmentNum) {
        this.detailAttachmentNum = detailAttachmentNum;
    }

    public Long getPreOrderBillDetailId() {
        return preOrderBillDetailId;
    }

    public void setPreOrderBillDetailId(Long preOrderBillDetailId) {
        this.preOrderBillDetailId = preOrderBillDetailId;
    }

    public String getDateRemark() {
        return dateRemark;
    }

    public void setDateRemark(String dateRemark) {
        this.dateRemark = dateRemark;
    }

    public Integer getAcceptAdjust() {
        return acceptAdjust;
    }

    public void setAcceptAdjust(Integer acceptAdjust) {
        this.acceptAdjust = acceptAdjust;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Double getGuidePrice() {
        return guidePrice;
    }

    public void setGuidePrice(Double guidePrice) {
        this.guidePrice = guidePrice;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public Double getMidUnitFactor() {
        return midUnitFactor;
    }

    public void setMidUnitFactor(Double midUnitFactor) {
        this.midUnitFactor = midUnitFactor;
    }

    public SalePromotionDetail getpDetail() {
        return pDetail;
    }

    public void setpDetail(SalePromotionDetail pDetail) {
        this.pDetail = pDetail;
    }

    public SalePromotionDetail getSalePromotionDetail() {
        return salePromotionDetail;
    }

    public void setSalePromotionDetail(SalePromotionDetail salePromotionDetail) {
        this.salePromotionDetail = salePromotionDetail;
    }

    public Long getLoanBillDetailId() {
        return loanBillDetailId;
    }

    public void setLoanBillDetailId(Long loanBillDetailId) {
        this.loanBillDetailId = loanBillDetailId;
    }

    public boolean isNeedCheckGoodsDate() {
        return needCheckGoodsDate;
    }

    public Double getLeftQuantity() {
        return leftQuantity;
    }

    public void setLeftQuantity(Double leftQuantity) {
        this.leftQuantity = leftQuantity;
    }

    /**
     * isBack is checked for null first because isBack == 1 unboxes the Integer and would throw
     * NullPointerException on null. For example, isBack 1 gives true, while 0 or null gives false.
     */
    public boolean isPreOrder() {
        return isBack != null && isBack == 1;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public void setPkgWholesale(Double pkgWholesale) {
        this.pkgWholesale = pkgWholesale;
    }

    public void setBaseWholesale(Double baseWholesale) {
        this.baseWholesale = baseWholesale;
    }

    public boolean isMaterial() {
        return material;
    }

    public void setMaterial(boolean material) {
        this.material = material;
    }

    public void setTempRealPrice(Double tempRealPrice) {
        this.tempRealPrice = tempRealPrice;
    }

    /**
     * 根据单据类型设置商品状态：订单类单据不出入库，其它单据退回入库、售出出库
     */
    public void setGoodState(Integer goodState, int billType) {
        // The single-argument setGoodState leaves inoutFlag untouched, whereas this overload
        // updates goodState and inoutFlag together for the given bill type.
        this.goodState = goodState;
        // billType is compared with the values returned by Constants.BillType, so it must use the
        // same numeric codes. With ORDER, even a goodState of REJECT yields inoutFlag 0.
        if (billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.PRE_ORDER.getValue()
                || billType == Constants.BillType.REJECTED_ORDER.getValue()) {
            this.inoutFlag = 0;
        } else {
            // For other bill types, REJECT (1) gives inoutFlag 1 and SALE (0) gives -1. A null
            // goodState or any unknown code also falls to -1, so a missing state counts as
            // outgoing. The null test runs before the unboxing comparison, so a null goodState
            // does not throw.
            this.inoutFlag = goodState != null && goodState == GoodState.REJECT.getValue() ? 1 : -1;
        }
    }

    /**
     * 按指导价计算指导价折扣率（实际价/指导价），没有指导价时为空
     */
    public void setPriceDiscountRate() {
        // guidePrice is checked for null before guidePrice == 0 because that comparison unboxes
        // the Double and would throw on null. A zero guide price is excluded so the division
        // cannot produce Infinity or NaN.
        if (guidePrice == null || guidePrice == 0 || realPrice == null) {
            this.priceDiscountRate = null;
        } else {
            // Example: realPrice 9.0 over guidePrice 12.0 gives 0.75, a zero realPrice gives 0.0,
            // and a realPrice of -9.0 gives -0.75.
            this.priceDiscountRate = realPrice / guidePrice;
        }
    }

    /**
     * 深拷贝
     */
    public SaleBillDetail deepClone() {
        // Round-trips the object through Java serialization in memory, so every reachable field is
        // copied rather than shared, including goodsTasteDetail and both promotion details. This
        // requires every referenced object to be Serializable.
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            // Throws NotSerializableException if any reachable object, such as a GoodsTasteDetail
            // or SalePromotionDetail, does not implement Serializable.
            oo.writeObject(this);
            // Reads back the bytes just written, producing a new object graph that holds no
            // references to the original.
            ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray()));
            return (SaleBillDetail) oi.readObject();
        } catch (Exception e) {
            Log.e("SaleBillDetail", "deepClone" + e.getMessage());
            return null;
        }
    }

    /**
     * 商品状态：售出、退回
     */
    public enum GoodState {
        /**
         * SALE is 0 and REJECT is 1. setGoodState(Integer, int) compares goodState with REJECT's
         * value, so changing these numbers changes which lines get inoutFlag 1.
         */
        SALE(0), REJECT(1);

        private final int value;

        GoodState(int value) {
            this.value = value;
        }

        /**
         * Returns the code that goodState stores; this enum offers no lookup from a code back to a
         * constant.
         */
        public int getValue() {
            return value;
        }
    }
}
