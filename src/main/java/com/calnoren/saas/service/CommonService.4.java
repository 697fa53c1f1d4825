package com.calnoren.saas.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.CostPay;
import com.calnoren.saas.pojo.server.ExpenditureBill;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.PushBill;
import com.calnoren.saas.pojo.server.PushBillDetail;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonService {

    /**
     * Shared by the nested gson parses below. Date fields in that JSON must match this pattern.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private GoodsDao mGoodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();

    /**
     * Maps the "bill" object of a sale response to a SaleBill. getJSONObject throws JSONException
     * when "bill" is missing.
     */
    private SaleBill parseBillResult(JSONObject jsonObject) throws Exception {
        JSONObject billJo = jsonObject.getJSONObject("bill");
        SaleBill bill = new SaleBill();

        bill.setWechatAccountId((billJo.optString("wechatAccountId")));
        bill.setWechatAccountName(billJo.optString("wechatAccountName"));

        // optDouble yields NaN when the key is missing or not numeric, and NaN > 0 is false, so a
        // missing, zero or negative amount leaves the bill's own default untouched. The red
        // envelope amount below follows the same rule.
        double wechatAmount = billJo.optDouble("wechatAmount");
        if(wechatAmount > 0){
            bill.setWechatAmount(wechatAmount);
        }

        double useRedEnvelopeAmount = billJo.optDouble("useRedEnvelopeAmount");
        if(useRedEnvelopeAmount > 0){
            bill.setUseRedEnvelopeAmount(useRedEnvelopeAmount);
        }

        bill.setPayMode(billJo.optInt("payMode"));
        bill.setPayResult(billJo.optInt("payResult"));

        bill.setId(JsonUtils.getLong(billJo, "id"));
        bill.setCid(JsonUtils.getLong(billJo, "cid"));
        bill.setSaleBillId(JsonUtils.getLong(billJo, "saleBillId"));
        // Defaults to null, not "", so an absent number stays distinguishable. uuid and
        // parentBillNo do the same.
        bill.setSaleBillNo(JsonUtils.getString(billJo, "saleBillNo", null));
        // The local serid always mirrors the server id.
        bill.setSerid(bill.getId());
        bill.setBillNo(JsonUtils.getString(billJo, "billNo", ""));
        bill.setLoanBillId(JsonUtils.getLong(billJo, "loanBillId"));
        // Server keys and setter names differ here and below: loanBillNum, customerAddress,
        // customerPhoneNumber, planBackTime.
        bill.setLoanBillNo(JsonUtils.getString(billJo, "loanBillNum"));
        bill.setCarId(JsonUtils.getLong(billJo, "carId"));
        bill.setCarName(JsonUtils.getString(billJo, "carName", ""));

        // -1 here and for settleMethod keeps an absent value apart from a real 0.
        bill.setIsCalStock(JsonUtils.getInt(billJo, "isCalStock", -1));

        bill.setApproveOperId(JsonUtils.getLong(billJo, "approveOperId"));
        bill.setUuid(JsonUtils.getString(billJo, "uuid", null));
        bill.setOrderBillNo(JsonUtils.getString(billJo, "orderBillNo", ""));
        bill.setOrderBillId(JsonUtils.getLong(billJo, "orderBillId"));
        bill.setDeptid(JsonUtils.getLong(billJo, "deptid"));
        bill.setDeptName(JsonUtils.getString(billJo, "deptName", ""));
        bill.setParentBillId(JsonUtils.getLong(billJo, "parentBillId"));
        bill.setParentBillNo(JsonUtils.getString(billJo, "parentBillNo", null));
        bill.setCouponId(JsonUtils.getLong(billJo, "couponId"));
        bill.setCouponAmount(JsonUtils.getDouble(billJo, "couponAmount", 0.0));
        bill.setCouponReceiveId(JsonUtils.getLong(billJo, "couponReceiveId"));
        bill.setOperTime(JsonUtils.getString(billJo, "operTime", ""));
        bill.setOperId(JsonUtils.getLong(billJo, "operId"));
        bill.setRemark(JsonUtils.getString(billJo, "remark", ""));
        bill.setConsumerId(JsonUtils.getLong(billJo, "consumerId"));
        bill.setConsumerName(JsonUtils.getString(billJo, "consumerName", ""));
        bill.setConsumerAddress(JsonUtils.getString(billJo, "customerAddress", ""));
        bill.setConsumerPhoneNumber(JsonUtils.getString(billJo, "customerPhoneNumber", ""));
        bill.setWarehouseName(JsonUtils.getString(billJo, "warehouseName", ""));
        bill.setSettleConsumerId(JsonUtils.getLong(billJo, "settleConsumerId"));
        bill.setSettleConsumerName(JsonUtils.getString(billJo, "settleConsumerName", ""));
        bill.setWorkOperId(JsonUtils.getLong(billJo, "workOperId"));
        bill.setWorkOperName(JsonUtils.getString(billJo, "workOperName", ""));
        bill.setWorkOperPhone(JsonUtils.getString(billJo, "workOperPhone", ""));
        bill.setWarehouseId(JsonUtils.getLong(billJo, "warehouseId"));

        bill.setTotalAmount(JsonUtils.getDouble(billJo, "totalAmount"));
        bill.setBackAmount(JsonUtils.getDouble(billJo, "backAmount"));
        bill.setDiscountAmount(JsonUtils.getDouble(billJo, "discountAmount"));
        bill.setLeftAmount(JsonUtils.getDouble(billJo, "leftAmount"));
        bill.setNowDiscountAmount(JsonUtils.getDouble(billJo, "nowDiscountAmount"));
        bill.setAfterDiscountAmount(JsonUtils.getDouble(billJo, "afterDiscountAmount"));
        bill.setNowLeftAmount(JsonUtils.getDouble(billJo, "nowLeftAmount"));
        bill.setPreOrderAmount(JsonUtils.getDouble(billJo, "preOrderAmount"));

        bill.setCashAccountId(JsonUtils.getLong(billJo, "cashAccountId"));
        bill.setCashAmount(JsonUtils.getDouble(billJo, "cashAmount"));

        bill.setBankAccountId(JsonUtils.getLong(billJo, "bankAccountId"));
        bill.setBankAmount(JsonUtils.getDouble(billJo, "bankAmount"));

        bill.setPaidAmount(JsonUtils.getDouble(billJo, "paidAmount"));
        bill.setNowPaidAmount(JsonUtils.getDouble(billJo, "nowPaidAmount"));

        bill.setPrepayAccountId(JsonUtils.getLong(billJo, "prepayAccountId"));
        bill.setPrepayAmount(JsonUtils.getDouble(billJo, "prepayAmount"));
        bill.setPrepayAccountName(JsonUtils.getString(billJo, "prepayAccountName", ""));

        bill.setPreOrderAccountId(JsonUtils.getLong(billJo, "preOrderAccountId"));
        bill.setPreOrderAmount(JsonUtils.getDouble(billJo, "preOrderAmount"));

        bill.setOtherAccountId(JsonUtils.getLong(billJo, "otherAccountId"));
        bill.setOtherAmount(JsonUtils.getDouble(billJo, "otherAmount"));

        bill.setWorkTime(JsonUtils.getString(billJo, "workTime", ""));
        bill.setExpectBackTime(JsonUtils.getString(billJo, "planBackTime", ""));

        bill.setDeliverId(JsonUtils.getLong(billJo, "deliverId"));
        bill.setDeliverName(JsonUtils.getString(billJo, "deliverName", ""));
        bill.setRedFlag(JsonUtils.getInt(billJo, "redFlag", 0));

        bill.setSettleMethod(JsonUtils.getInt(billJo, "settleMethod", -1));

        bill.setBillFrom(JsonUtils.getString(billJo, "billFrom", ""));

        bill.setPrepayLeftAmount(JsonUtils.getDouble(billJo, "prepayLeftAmount"));

        bill.setType(JsonUtils.getInt(billJo, "type", 0));
        bill.setAbortFlag(JsonUtils.getInt(billJo, "abortFlag", 0));
        bill.setApproveFlag(JsonUtils.getInt(billJo, "approveFlag", 0));

        bill.setHasReject(JsonUtils.getBoolean(billJo, "hasReject", false));
        bill.setPriceChangeFlag(JsonUtils.getBoolean(billJo, "priceChangeFlag", false));
        bill.setPriceChangeType(JsonUtils.getInt(billJo, "priceChangeType", 0));

        // These run after every header field above is filled and before any detail is parsed.
        doSetState(bill);
        doSetPayInfo(bill);

        bill.setAccounts(getAccounts(billJo));

        //销售明细
        List<SaleBillDetail> details = new ArrayList<SaleBillDetail>();
        // A missing or null "details" gives no loop, so the bill always gets a list, possibly
        // empty, never null.
        JSONArray detailJa = (JSONArray) JsonUtils.getObject(billJo, "details", null);
        if (detailJa != null && detailJa.length() > 0) {
            for (int i = 0; i < detailJa.length(); i++) {
                JSONObject detailJo = detailJa.getJSONObject(i);
                SaleBillDetail detail = new SaleBillDetail();
                detail.setSeq(JsonUtils.getInt(detailJo, "seq"));
                detail.setId(JsonUtils.getLong(detailJo, "id"));
                // -1 when the key is absent. The goods lookup below then uses that id.
                detail.setGoodsId(JsonUtils.getLong(detailJo, "goodsId", -1L));
                detail.setGoodsName(JsonUtils.getString(detailJo, "goodsName", ""));
                detail.setCurrUnitName(JsonUtils.getString(detailJo, "currUnitName", ""));
                detail.setBaseUnitName(JsonUtils.getString(detailJo, "baseUnitName", ""));
                detail.setRemark(JsonUtils.getString(detailJo, "remark", ""));
                detail.setRealPrice(JsonUtils.getDouble(detailJo, "realPrice", 0.0));
                // A missing unit factor defaults to 1.0 rather than 0.
                detail.setCurrUnitFactor(JsonUtils.getDouble(detailJo, "currUnitFactor", 1.0));
                detail.setCurrUnitFactorName(JsonUtils.getString(detailJo, "currUnitFactorName", ""));
                detail.setQuantity(JsonUtils.getDouble(detailJo, "quantity", 0.0));
                detail.setSubAmount(JsonUtils.getDouble(detailJo, "subAmount", 0.0));
                detail.setProductionDate(JsonUtils.getString(detailJo, "productionDate", ""));
                // Discount is set only when the key exists. Otherwise the detail keeps its own
                // default instead of taking 0.
                if(JsonUtils.hasProperty(detailJo, "discount")){
                    detail.setDiscount(JsonUtils.getInt(detailJo, "discount", 0));
                }
                detail.setGuidePrice(JsonUtils.getDouble(detailJo, "guidePrice"));
                // Kept after the realPrice, guidePrice and discount setters above.
                detail.setPriceDiscountRate();
                detail.setBaseBarcode(JsonUtils.getString(detailJo, "baseBarcode", ""));
                detail.setSpecifyDateOpt(JsonUtils.getString(detailJo, "specifyDateOpt", ""));
                detail.setSpecifyDateValue(JsonUtils.getString(detailJo, "specifyDateValue", ""));
                detail.setLeftQuantityFmt(JsonUtils.getString(detailJo, "leftQuantityFmt", ""));
                detail.setLeftQuantity(JsonUtils.getDouble(detailJo, "leftQuantity"));
                detail.setLoanBillDetailId(JsonUtils.getLong(detailJo, "loanBillDetailId"));
                detail.setAcceptAdjust(JsonUtils.getInt(detailJo, "acceptAdjust", 0));
                detail.productionDateSource = JsonUtils.getInt(detailJo, "productionDateSource", 0);
                detail.setProductionDateState(JsonUtils.getInt(detailJo, "productionDateState", 0));
                detail.setDetailAttachmentNum(JsonUtils.getLong(detailJo, "detailAttachmentNum"));
                detail.setIsBack(JsonUtils.getInt(detailJo, "isBack", 0));
                detail.setPreOrderBillId(JsonUtils.getLong(detailJo, "preOrderBillId"));
                detail.setPreOrderBillNo(JsonUtils.getString(detailJo, "preOrderBillNo", null));
                // Only a negative quantity marks a return. Zero counts as a sale.
                if (detail.getQuantity() < 0) {
                    detail.setGoodState(SaleBillDetail.GoodState.REJECT.getValue()); //退货
                } else {
                    detail.setGoodState(SaleBillDetail.GoodState.SALE.getValue()); //销售（到货）
                }

                // pdetail arrives as a JSON string inside the detail and is parsed on its own. An
                // empty string leaves pDetail unset.
                String pDetailStr = JsonUtils.getString(detailJo, "pdetail", "");
                if(StringUtils.isNotEmpty(pDetailStr)) {
                    detail.setpDetail(gson.fromJson(pDetailStr, SalePromotionDetail.class));
                }

                // origPrice is read as text so that a missing or empty value stays null rather
                // than becoming 0. Non-numeric text makes Double.valueOf throw
                // NumberFormatException, and that leaves the method.
                String origPriceStr = JsonUtils.getString(detailJo, "origPrice",null);
                if(StringUtils.isNotEmpty(origPriceStr)) {
                    detail.setOrigPrice(Double.valueOf(origPriceStr));
                } else {
                    detail.setOrigPrice(null);
                }

                detail.setPreOrderBillDetailId(JsonUtils.getLong(detailJo,"preOrderBillDetailId"));
                // When the key is absent, inoutFlag falls back to the sale value.
                detail.setInoutFlag(JsonUtils.getInt(detailJo, "inoutFlag", SaleBillDetail.GoodState.SALE.getValue()));

                detail.setCurrUnitId(JsonUtils.getString(detailJo, "currUnitId", ""));

                // If the goods are not in the local table, the server's productionDateState read
                // earlier is kept. Only a local match replaces it.
                Goods goods = mGoodsDao.load(detail.getGoodsId());
                if(goods != null){
                    detail.setProductionDateState(goods.getProductionDateState()); //生产日期状态以主数据为准
                }
                // Taste details are read from the detail object, not the bill.
                detail.setGoodsTasteDetail(getGoodsTasteDetail(detailJo));

                details.add(detail);
            }
        }
        bill.setDetails(details);

        //设置关联关系 销售明细 - 促销明细
        List<SalePromotionDetail> promotionDetails = new ArrayList<SalePromotionDetail>();
        JSONArray pdetailJa = (JSONArray) JsonUtils.getObject(billJo, "promotionDetails", null);
        if (pdetailJa != null && pdetailJa.length() > 0) {
            for (int i = 0; i < pdetailJa.length(); i++) {
                JSONObject pdetailJo = pdetailJa.getJSONObject(i);
                SalePromotionDetail saleDetail = gson.fromJson(pdetailJo.toString(), SalePromotionDetail.class);
                promotionDetails.add(saleDetail);

                // Each promotion is attached to every sale detail with the same
                // detailAttachmentNum. Details with no number are never matched. If several
                // promotions share a number, the last one in the array wins. This needs
                // bill.getDetails() to be filled first.
                for (SaleBillDetail item : bill.getDetails()) {
                    if(item.getDetailAttachmentNum() != null&&item.getDetailAttachmentNum().longValue() == saleDetail.getDetailAttachmentNum().longValue()){
                        item.setSalePromotionDetail(saleDetail);
                    }
                }
            }
        }
        bill.setPromotionDetails(promotionDetails);

        return bill;
    }

    /**
     * Parses the "accounts" JSON string. Returns null whenever jsonToObj gives null.
     */
    private List<Account> getAccounts(JSONObject billJo) {
        Type type = new TypeToken<List<Account>>() {}.getType();
        String accountsStr = JsonUtils.getString(billJo, "accounts", "");
        Object accounts = Utils.jsonToObj(accountsStr, type);
        if (accounts != null) {
            return (List<Account>) accounts;
        }
        return null;
    }

    /**
     * Takes any object holding a "goodsTasteDetail" JSON string. Returns null when nothing is
     * parsed.
     */
    public List<GoodsTasteDetail> getGoodsTasteDetail(JSONObject billJo) {
        Type goodsTasteDetailListType = new TypeToken<List<GoodsTasteDetail>>() {}.getType();
        String goodsTasteDetailStr = JsonUtils.getString(billJo, "goodsTasteDetail", "");
        Object goodsTasteDetailList = Utils.jsonToObj(goodsTasteDetailStr, goodsTasteDetailListType);
        if (goodsTasteDetailList != null) {
            return (List<GoodsTasteDetail>) goodsTasteDetailList;
        }
        return null;
    }

    /**
     * 订单推单解析
     */
    public PushBill parsePushBill(JSONObject orderRes) {
        // Returns null for null input or when gson yields no object.
        if (orderRes == null) {
            return null;
        }
        // A plain Gson is used here, not the shared instance, so dates follow Gson's default
        // parsing.
        PushBill pushBill = new Gson().fromJson(orderRes.toString(), PushBill.class);
        if (pushBill == null) {
            return null;
        }
        List<PushBillDetail> billDetails = pushBill.getBillDetails();
        if (billDetails != null) {
            for (PushBillDetail pushBillDetail : billDetails) {
                // goodsTasteDetail arrives as text. It is replaced by the parsed list only when
                // the text is non-empty and parses to a non-null list. Null entries are skipped.
                if (pushBillDetail != null && StringUtils.isNotEmpty(pushBillDetail.getGoodsTasteDetail())) {
                    Type goodsTasteDetailListType = new TypeToken<List<GoodsTasteDetail>>() {
                    }.getType();
                    Object goodsTasteDetails =
                            Utils.jsonToObj(pushBillDetail.getGoodsTasteDetail(),
                                    goodsTasteDetailListType);
                    if (goodsTasteDetails != null) {
                        pushBillDetail.setGoodsTasteDetail((List<GoodsTasteDetail>) goodsTasteDetails);
                    }
                }
            }
        }
        return pushBill;
    }

    /**
     * 费用报销单解析 费用报销单转换
     * 服务器数据转换为本地的中间Bean
     */
    private ExpenditureBill parseCostPayRusult(JSONObject jo) throws Exception {
        // Same as the sale path: a missing "bill" throws JSONException.
        JSONObject billJo = jo.getJSONObject("bill");
        ExpenditureBill bill = new ExpenditureBill();
        bill.setId(JsonUtils.getLong(billJo, "id", -1L));
        bill.setBillNo(JsonUtils.getString(billJo, "billNo", ""));
        bill.setWorkTime(JsonUtils.getString(billJo, "workTime", ""));
        // Amounts are kept as formatted text, not numbers, so no arithmetic can follow on these
        // fields.
        bill.setTotalAmount(NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(billJo, "totalAmount", 0.0)));
        bill.setPayAmount(NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(billJo, "payAmount", 0.0)));
        bill.setNowLeftAmount(NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(billJo, "nowLeftAmount", 0.0)));
        bill.setCsId(JsonUtils.getLong(billJo, "csId"));
        bill.setCsName(JsonUtils.getString(billJo, "csName"));
        bill.setSettleConsumerId(JsonUtils.getLong(billJo, "settleConsumerId"));
        bill.setSettleConsumerName(JsonUtils.getString(billJo, "settleConsumerName"));
        bill.setApproveFlag(JsonUtils.getInt(billJo, "approveFlag", 0));
        bill.setPayAmountId(JsonUtils.getLong(billJo, "payAmountId", -1L));
        bill.setPaymentAccountName(JsonUtils.getString(billJo, "paymentAccountName", ""));
        bill.setWorkOperId(JsonUtils.getLong(billJo, "workOperId", -1L));
        bill.setRedFlag(JsonUtils.getInt(billJo, "redFlag", 0));
        bill.setWorkOperName(JsonUtils.getString(billJo, "workOperName", ""));
        bill.setWorkOperPhone(JsonUtils.getString(billJo, "workOperPhone", ""));
        bill.setDeptid(JsonUtils.getLong(billJo, "deptid"));
        bill.setRemark(JsonUtils.getString(billJo, "remark", ""));
        bill.setUuid(JsonUtils.getString(billJo, "uuid", null));
        // Only approveFlag 1 counts as audited. Any other value, including the default 0, is
        // unaudited.
        if (bill.getApproveFlag() == 1) {
            bill.setState(Constants.BillState.SERVER_AUDIT.getValue());
        } else {
            bill.setState(Constants.BillState.SERVER_UNAUDIT.getValue());
        }

        List<CostPay> details = new ArrayList<CostPay>();
        // The list is attached before filling. The adds below go into the same list the bill
        // holds.
        bill.setDetails(details);

        // Unlike the sale path, a missing "details" array throws here instead of yielding an empty
        // list.
        JSONArray detailJa = billJo.getJSONArray("details");
        if (detailJa.length() > 0) {
            for (int i = 0; i < detailJa.length(); i++) {
                JSONObject detailJo = detailJa.getJSONObject(i);
                CostPay pay = new CostPay();
                pay.setCostTypeName(JsonUtils.getString(detailJo, "costTypeName", ""));
                pay.setExpenditureAmount(JsonUtils.getDouble(detailJo, "expenditureAmount", 0.0));
                pay.setRemark(JsonUtils.getString(detailJo, "remark", ""));
                pay.setConsumerName(JsonUtils.getString(detailJo, "consumerName", ""));
                pay.setCostcontractDetailId(JsonUtils.getLong(detailJo, "costcontractDetailId"));
                pay.setBillNo(JsonUtils.getString(detailJo, "billNo", ""));
                pay.setCostTypeId(JsonUtils.getLong(detailJo, "costTypeId"));
                pay.setConsumerId(JsonUtils.getLong(detailJo, "consumerId"));
                pay.setId(JsonUtils.getLong(detailJo, "id"));
                pay.setCid(JsonUtils.getLong(detailJo, "cid"));
                pay.setBillId(JsonUtils.getLong(detailJo, "billId"));
                pay.setSeq(JsonUtils.getLong(detailJo, "seq", 0L));
                details.add(pay);
            }
        }

        return bill;
    }

}
