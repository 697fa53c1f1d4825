/*
 * Holds one row of a pushed order (goods, unit, quantity, prices, taste variant and gift link) and
 * converts it to and from SaleBillDetail. toSaleBillDetail maps a row one-to-one and always marks
 * it as a sale line. toPushBillDetail fills this instance from a sale detail. When that detail has
 * taste entries, it returns one deep copy per non-null taste, carrying the taste's id, name,
 * barcode and quantity; otherwise it returns a list holding only this instance. deepClone makes
 * the copies through Java serialization: on any failure it logs and returns null.
 */
package com.calnoren.saas.pojo.server;

import com.calnoren.saas.commons.Log;
import com.calnoren.saas.pojo.GoodsTasteDetail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 推單詳單
 * */
public class PushBillDetail implements Serializable {
    /**
     * 序列号
     * */
    private int seq;

    /**
     * 商品id
     * */
    private Long goodsId;

    /**
     * 商品名称
     * */
    private String goodsName;

    /**
     * 主條碼
     * */
    private String barCode;

    /**
     * 口味商品id
     * */
    private Long subGoodsId;

    /**
     * 口味商品名称
     * */
    private String subGoodsName;

    /**
     * 口味商品条码
     * */
    private String subBarCode;

    /**
     * 口味序列号
     * */
    private Integer stasteTag;

    /**
     * 单位id
     * */
    private String currUnitId;

    /**
     * 单位名称
     * */
    private String currUnitName;

    /**
     * 因子名称
     * */
    private String currUnitFactorName;

    /**
     * 单位因子
     * */
    private double currUnitFactor;

    /**
     * 口味名称
     * */
    private String goodsTasteDetail;

    /**
     * 口味列表
     * */
    private List<GoodsTasteDetail> mGoodsTasteDetailList;

    /**
     * 数量
     * */
    private BigDecimal quantity;

    /**
     * 原价
     * */
    private Double originPrice;

    /**
     * 实际价格
     * */
    private Double realPrice;

    /**
     * 小计金额
     */
    private Double subAmount;

    /**
     * 销售价
     * */
    private BigDecimal salePrice;

    /**
     * 销售金額
     * */
    private BigDecimal saleamount;

    /**
     * 税率
     * */
    private int taxrate;

    /**
     * 税金
     * */
    private BigDecimal rateamount;

    /**
     * 价格类型
     * */
    private Integer priceType;

    /**
     * 详单备注
     */
    private String note;

    /**
     * 微信赠品促销明细
     */
    private SalePromotionDetail weChatPromotionDetail;

    /**
     * 赠品关联号，非0表示赠品
     */
    private Long detailAttachmentNum;

    public Long getDetailAttachmentNum() {
        return detailAttachmentNum;
    }

    public void setDetailAttachmentNum(Long detailAttachmentNum) {
        this.detailAttachmentNum = detailAttachmentNum;
    }

    public SalePromotionDetail getWeChatPromotionDetail() {
        return weChatPromotionDetail;
    }

    public void setWeChatPromotionDetail(SalePromotionDetail weChatPromotionDetail) {
        this.weChatPromotionDetail = weChatPromotionDetail;
    }

    /**
     * This overload sets the taste name string; the List overload below, with the same name, sets
     * mGoodsTasteDetailList instead.
     */
    public void setGoodsTasteDetail(String goodsTasteDetail) {
        this.goodsTasteDetail = goodsTasteDetail;
    }

    public List<GoodsTasteDetail> getmGoodsTasteDetailList() {
        return mGoodsTasteDetailList;
    }

    /**
     * Stores the taste list that toSaleBillDetail passes on to the sale detail.
     */
    public void setGoodsTasteDetail(List<GoodsTasteDetail> goodsTasteDetail) {
        this.mGoodsTasteDetailList = goodsTasteDetail;
    }

    public String getGoodsTasteDetail() {
        return goodsTasteDetail;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * Reads and writes the barCode field, although the accessors spell it Barcode.
     */
    public String getBarcode() {
        return barCode;
    }

    public void setBarcode(String barcode) {
        this.barCode = barcode;
    }

    public Long getSubGoodsId() {
        return subGoodsId;
    }

    public void setSubGoodsId(Long subGoodsId) {
        this.subGoodsId = subGoodsId;
    }

    public String getSubGoodsName() {
        return subGoodsName;
    }

    public void setSubGoodsName(String subGoodsName) {
        this.subGoodsName = subGoodsName;
    }

    public String getSubBarCode() {
        return subBarCode;
    }

    public void setSubBarCode(String subBarCode) {
        this.subBarCode = subBarCode;
    }

    public Integer getStasteTag() {
        return stasteTag;
    }

    public void setStasteTag(Integer stasteTag) {
        this.stasteTag = stasteTag;
    }

    public Integer getPriceType() {
        return priceType;
    }

    public void setPriceType(Integer priceType) {
        this.priceType = priceType;
    }

    public String getCurrUnitId() {
        return currUnitId;
    }

    public void setCurrUnitId(String currUnitId) {
        this.currUnitId = currUnitId;
    }

    public String getCurrUnitName() {
        return currUnitName;
    }

    public void setCurrUnitName(String currUnitName) {
        this.currUnitName = currUnitName;
    }

    public String getCurrUnitFactorName() {
        return currUnitFactorName;
    }

    public void setCurrUnitFactorName(String currUnitFactorName) {
        this.currUnitFactorName = currUnitFactorName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }


    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public BigDecimal getSaleamount() {
        return saleamount;
    }

    public void setSaleamount(BigDecimal saleamount) {
        this.saleamount = saleamount;
    }

    public int getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(int taxrate) {
        this.taxrate = taxrate;
    }

    public BigDecimal getRateamount() {
        return rateamount;
    }

    public void setRateamount(BigDecimal rateamount) {
        this.rateamount = rateamount;
    }

    public String getNote() {
        return note;
    }

    /**
     * PushBill详单转换为SaleBill详单
     *
     * @return SaleBillDetail
     */
    public SaleBillDetail toSaleBillDetail() {
        // Creates a new sale detail for each call; this row is not modified.
        SaleBillDetail saleBillDetail = new SaleBillDetail();
        saleBillDetail.setSeq(seq);
        saleBillDetail.setGoodsId(goodsId);
        saleBillDetail.setGoodsName(goodsName);
        saleBillDetail.setBarcode(barCode);
        // The same main barcode fills both the barcode and the base barcode of the sale detail.
        saleBillDetail.setBaseBarcode(barCode);
        saleBillDetail.setCurrUnitId(currUnitId);
        saleBillDetail.setCurrUnitFactor(currUnitFactor);
        saleBillDetail.setCurrUnitFactorName(currUnitFactorName);
        saleBillDetail.setCurrUnitName(currUnitName);
        // A null quantity stays null; any other value is narrowed to double.
        saleBillDetail.setQuantity(this.quantity == null ? null : this.quantity.doubleValue());
        saleBillDetail.setOrigPrice(originPrice);
        saleBillDetail.setRealPrice(realPrice);
        saleBillDetail.setSubAmount(subAmount);
        saleBillDetail.setGoodState(SaleBillDetail.GoodState.SALE.getValue()); // 推单只有销售行
        // The taste list is passed on, not the goodsTasteDetail string.
        saleBillDetail.setGoodsTasteDetail(mGoodsTasteDetailList);

        // The same promotion object is set as both pDetail and salePromotionDetail, the two places
        // PushBill.toPushBill looks for it (pDetail first).
        saleBillDetail.setpDetail(weChatPromotionDetail);
        saleBillDetail.setRemark(getNote());
        saleBillDetail.setSalePromotionDetail(weChatPromotionDetail);
        // The sale detail's attachment number comes from the promotion, not from this row's
        // detailAttachmentNum. Without a promotion it keeps the sale detail's own starting value.
        if (weChatPromotionDetail != null) {
            saleBillDetail.setDetailAttachmentNum(weChatPromotionDetail.getDetailAttachmentNum());
        }
        return saleBillDetail;
    }

    /**
     * SaleBillDetail转换为PushBillDetail
     *
     * @param billDetail
     * @return PushBillDetail
     */
    public List<PushBillDetail> toPushBillDetail(SaleBillDetail billDetail) {
        // Returns null rather than an empty list for a null source.
        if (billDetail == null) {
            return null;
        }
        // The header fields are copied into this instance first, so every taste copy made below
        // inherits them.
        List<PushBillDetail> pushBillDetailList = new ArrayList<>();
        this.barCode = billDetail.getBarcode();
        // A null seq becomes 0.
        this.seq = billDetail.getSeq() == null ? 0 : billDetail.getSeq();
        this.goodsId = billDetail.getGoodsId();
        this.goodsName = billDetail.getGoodsName();
        if (null != billDetail.getCurrUnitFactor()) {
            this.currUnitFactor = billDetail.getCurrUnitFactor();
        }
        this.currUnitId = billDetail.getCurrUnitId();
        this.currUnitFactorName = billDetail.getCurrUnitFactorName();
        this.currUnitName = billDetail.getCurrUnitName();
        this.quantity = billDetail.getQuantity() == null ? null : BigDecimal.valueOf(billDetail.getQuantity().doubleValue());
        this.originPrice = billDetail.getOrigPrice();
        this.realPrice = billDetail.getRealPrice();
        this.subAmount = billDetail.getSubAmount();
        // priceType is always set to 2 here, whatever the sale detail held.
        this.priceType = 2;
        this.note = billDetail.getRemark();

        this.detailAttachmentNum = billDetail.getDetailAttachmentNum();

        // Each non-null taste entry becomes its own row. For example, a sale detail with seq 3 and
        // tastes A (num 2) and B (num null) gives two rows, both with seq 3 and stasteTag 3, with
        // quantities 2 and 0. If every taste entry is null, the list comes back empty.
        if (billDetail.getGoodsTasteDetail() != null && !billDetail.getGoodsTasteDetail().isEmpty()) {
            for (GoodsTasteDetail goodsTasteDetail : billDetail.getGoodsTasteDetail()) {
                if (goodsTasteDetail == null) {
                    continue;
                }
                // Copies this instance after its header fields are filled, then overwrites only
                // the taste-specific fields on the copy.
                PushBillDetail billDetailPush = deepClone();
                billDetailPush.setSeq(seq);
                billDetailPush.setSubGoodsId(goodsTasteDetail.getId());
                billDetailPush.setSubGoodsName(goodsTasteDetail.getName());
                // A missing taste barcode is stored as an empty string rather than null.
                String barcode = goodsTasteDetail.getBarcode() == null ? "" : goodsTasteDetail.getBarcode();
                billDetailPush.setSubBarCode(barcode);
                billDetailPush.setStasteTag(seq);
                billDetailPush.setQuantity(goodsTasteDetail.getNum() == null ?
                        new BigDecimal(0) : BigDecimal.valueOf(goodsTasteDetail.getNum().doubleValue()));
                pushBillDetailList.add(billDetailPush);
            }
        } else {//口味为空
            // With no tastes, this very instance is returned inside the list, so a caller needs a
            // new PushBillDetail for each sale detail it converts.
            pushBillDetailList.add(this);
        }
        return pushBillDetailList;
    }

    /**
     * Writes this row to an in-memory byte stream and reads it back, so nested objects such as the
     * taste list and the promotion detail are copied too rather than shared.
     */
    public PushBillDetail deepClone() {
        try {
            // 将对象写到流里
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            PushBillDetail pushBillDetail = (PushBillDetail) (oi.readObject());
            return pushBillDetail;
        } catch (Exception e) {
            // Any failure, including a field type that cannot be serialized, is logged with its
            // message and turns into a null result.
            Log.e("PushBillDetail", "deepClone" + e.getMessage());
            return null;
        }
    }
}
