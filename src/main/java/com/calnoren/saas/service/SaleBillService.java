/*
 * Backs the sale-bill screens with local bill copying, payment arithmetic, credit-limit checks,
 * stock and production-date rules, and wrappers around many server requests. Reversed bills and
 * orders are cloned through a Gson JSON round trip into new local drafts, which get fresh bill
 * numbers from GeneralSeq and are stored through DAOs fetched once in the constructor. The money
 * methods read and write the TextViews held in a PayView, and each recomputes the dependent
 * amounts after one amount is edited. Debt limits come from values cached in SharedPreferences and
 * in the local consumer table. Network methods post through HttpUtils and reply by sending the
 * caller's Handler a Message whose what is one of the class constants, or Integer.MIN_VALUE when
 * there is no network. isOverStock fills the overStockList field, which getOverStockList returns
 * afterwards, so the two must be called in that order.
 */
package com.calnoren.saas.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.CommonOnClickListner;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.config.Constant;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.SalePromotionDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.dialogs.GoodsPriceGridDialog2;
import com.calnoren.saas.pojo.GoodsStock;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.ListTitleBean;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.BaseSelectGoods;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.ConsumerPrepay;
import com.calnoren.saas.pojo.server.CostAgreement;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsPresent;
import com.calnoren.saas.pojo.server.GoodsStockReq;
import com.calnoren.saas.pojo.server.MoveBillDetail;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.PreOrderStock;
import com.calnoren.saas.pojo.server.PromotionGoods;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.pojo.server.SubGoods;
import com.calnoren.saas.pojo.server.Warehouse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton through getInstance. The mutable fields tasteStockNumMap, serverStockMap,
 * overStockList and mIsShowIng therefore belong to that one shared instance and are seen by every
 * caller.
 */
public class SaleBillService {
    private static final String TAG = "SaleBillService";

    /**
     * Handler message codes only mean something for the request that sent them, because several
     * share a number: 12 is both GETPRESENTGOOODS_ERROR and GETPRICE_ERROR, 101 is both
     * CHECK_CAN_RED_ERROR and RESPONSE_CODE_FAIL, and 9/10 serve both left-back-quantity requests.
     */
    public static final int CHECK_CAN_RED_ERROR = 101;
    public static final int CHECK_CAN_RED_OK = 102;
    public static final int GETCONSUMERPREORDER_ERROR = 8;
    public static final int GETCONSUMERPREORDER_SUCCESS = 7;
    public static final int GETDELIVERYMAN_ERROR = 16;
    public static final int GETDELIVERYMAN_OK = 15;
    public static final int GETPRESENTGOOODS_ERROR = 12;
    public static final int GETPRESENTGOOODS_SUCCESS = 11;
    public static final int GETPRICE_ERROR = 12;
    public static final int GETPRICE_OK = 11;
    public static final int GETSALELEFTBACKQUANTITY_ERROR = 10;
    public static final int GETSALELEFTBACKQUANTITY_SUCCESS = 9;
    public static final int GETSALEORDERLEFTBACKQUANTITY_ERROR = 10;
    public static final int GETSALEORDERLEFTBACKQUANTITY_SUCCESS = 9;
    public static final int GETSTOCKQUANTITYBYONE_ERROR = 14;
    public static final int GETSTOCKQUANTITYBYONE_OK = 13;
    public static final int GETWORKOPERMORE_ERROR = 6;
    public static final int GETWORKOPERMORE_OK = 5;
    public static final int GET_ACCOUNT_MONEY_ERROR = 4;
    public static final int GET_ACCOUNT_MONEY_OK = 3;
    public static final int REDBILLBYID_ERROR = 14;
    public static final int REDBILLBYID_OK = 13;
    public static final int REJECT_SIGN_ERROR = 188;
    public static final int REJECT_SIGN_OK = 18;
    public static final int RESPONSE_CODE_FAIL = 101;
    public static final int RESPONSE_CODE_SUCCESS = 100;

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static SaleBillService mInstance;

    private SalePromotionDetailDao salePromotionDetailDao;
    private AccountDao accountDao;
    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private GoodsDao goodsDao;
    private WarehouseDao warehouseDao;
    private ConsumerDao consumerDao;
    private GeneralSeq generalSeq;//流水号生成器
    private Gson gson;
    private Context mContext;
    /**
     * Set true when the price grid dialog is shown and false when its click listener fires. While
     * it is true, showPriceDialog will not open a second dialog.
     */
    private boolean mIsShowIng = false;
    /**
     * Cleared and refilled by each getUnsumbitExistSaleBillDetailsTaste call. That method returns
     * this same map object, so a map a caller kept changes when the method runs again.
     */
    private Map<Long, Double> tasteStockNumMap = new HashMap<>();
    /**
     * Rebuilt by filterServerStockItems on each isOverStock call. Keys are goodsId and
     * productionDate concatenated with no separator.
     */
    private Map<String, GoodsStock> serverStockMap = null;
    /**
     * Replaced with a new list at the start of each isOverStock call. It holds at most one goods
     * name, because isOverStock returns at the first over-stock entry.
     */
    private List<String> overStockList = null;

    /**
     * Bundle keys under which redDash stores the extra error data it parses from a failed reversal
     * response.
     */
    public static final String RED_PREORDER_BILLBYID_ERROR = "RED_PREORDER_BILLBYID_ERROR";//冲销前检查
    public static final String RED_COST_PAY_BATCH_INFO = "RED_COST_PAY_BATCH_INFO";//费用返款批次
    public static final String RED_COST_PAY_BATCH_REMARKS = "RED_COST_PAY_BATCH_REMARKS";//冲销内容

    /**
     * These constants are the values of the company productionDateConfig. 1, 3 and 4 count as
     * virtual-date modes, 2 is strict entry and 0 turns dates off. Mode 3 applies only to orders,
     * as isOpenBillVirtualDateByBillType and getProductDateStatus show.
     */
    private static final int ALLOW_SALEBILL_ORDER_PRODUCTDATE = 3; // 3=各类订单单据都弹出虚拟生产日期
    private static final int ALLOW_SALEBILL_ALL_PRODUCTDATE = 4; // 4=各种单据都弹出虚拟生产日期

    private static final int PRODUCT_DATE_FORBID = 0; // 0=禁用生产日期

    public static final int PRODUCT_DATE_VIRTUAL = 1; // 1=虚拟生产日期

    public static final int PRODUCE_DATE_FORCE = 2; // 2=生产日期录入

    /**
     * Returns true only when the locally stored carry-on status string equals the SALE or REJECT
     * GoodState value written as text. An empty or any other value returns false.
     */
    public static boolean isCarryOnAddGood() {
        String carryOnState = CommonService.getLocal("CARRYON_BILL_STATUS");//结转状态：售出商品或退回商品
        if (!StringUtils.isEmpty(carryOnState)
                && (carryOnState.equals(String.valueOf(SaleBillDetail.GoodState.SALE.getValue())) || carryOnState
                .equals(String.valueOf(SaleBillDetail.GoodState.REJECT.getValue())))) {
            return true;
        }
        return false;
    }

    /**
     * Linear scan that returns true at the first detail whose goodsId equals the given id. A null
     * id, a null list or an empty list returns false. Details with a null goodsId never match.
     */
    public boolean isDuplicatedGood(Long promotionGoodsId, List<SaleBillDetail> details) {
        if (promotionGoodsId == null || details == null || details.size() == 0) {
            return false;
        }
        boolean res = false;
        for (SaleBillDetail detail : details) {
            if (detail.getGoodsId() != null && detail.getGoodsId().longValue() == promotionGoodsId.longValue()) {
                return true;
            }
        }
        return res;
    }

    /**
     * The Gson instance uses the "yyyy-MM-dd HH:mm:ss" date format. It is used for the JSON
     * round-trip clones in cloneSaleBill and cloneSaleBillDetail, so Date fields survive the copy
     * in that form.
     */
    protected SaleBillService() {
        this.mContext = MainApplication.getContext();
        this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        initDao();
    }

    /**
     * Lazy creation with no locking. The first caller builds the instance, and with it the DAOs
     * and the sequence generator.
     */
    public static SaleBillService getInstance() {
        if (mInstance == null) {
            mInstance = new SaleBillService();
        }
        return mInstance;
    }

    /**
     * Each DAO is fetched once from the shared DaoSession and kept for the life of the singleton.
     */
    private void initDao() {
        this.salePromotionDetailDao = DaoSessionUtil.getDaoSession().getSalePromotionDetailDao();
        this.accountDao = DaoSessionUtil.getDaoSession().getAccountDao();
        this.saleBillDetailDao = DaoSessionUtil.getDaoSession().getSaleBillDetailDao();
        this.goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
        this.warehouseDao = DaoSessionUtil.getDaoSession().getWarehouseDao();
        this.saleBillDao = DaoSessionUtil.getDaoSession().getSaleBillDao();
        this.consumerDao = DaoSessionUtil.getDaoSession().getConsumerDao();
        generalSeq = GeneralSeq.getInstance();
    }

    //冲销后复制出一张新的草稿单
    public boolean copyOnRedDashed(int billType, SaleBill saleBill, List<SaleBillDetail> details) {
        // Copies only when the reversed bill has details and no draft of this bill type already
        // holds details; otherwise nothing is written and false is returned. deleteDraft for the
        // type runs first, so the copy replaces any empty draft of that type.
        boolean isCopied = false;
        if (details != null && !details.isEmpty() && !hasDraftDetailList(billType)) {
            this.saleBillDao.deleteDraft(billType);
            // Both the bill and the details are cloned through a Gson JSON round trip. Edits below
            // therefore change the copies, not the objects of the reversed bill the caller still
            // holds.
            List<SaleBillDetail> newDetails = cloneSaleBillDetailList(details);
            SaleBill newSaleBill = cloneSaleBill(saleBill);
            //在线支付的订单复制后改为未付款账户
            if (billType == Constants.BillType.ORDER.getValue() && saleBill.getPayMode() == 1) {
                newSaleBill.setPay1AccountName(mContext.getString(R.string.lable_unpaid_account));
                newSaleBill.setPay1AccountType("");
                newSaleBill.setPay1Amount(saleBill.getWechatAmount());
                newSaleBill.setPay1AccountId(0L);
                newSaleBill.setPayMode(0);
                newSaleBill.setPayResult(0);
                newSaleBill.setWechatAmount(0.0);
                newSaleBill.setWechatAccountId(null);
                newSaleBill.setWechatAccountName(null);
            }
            //去掉券、红包和父单据信息，并重新计算金额
            if (billType == Constants.BillType.ORDER.getValue() && "5".equals(newSaleBill.getBillFrom())) {
                if (newSaleBill.getCouponAmount() > 0.0) {
                    newSaleBill.setDiscountAmount(newSaleBill.getDiscountAmount() - newSaleBill.getCouponAmount());
                    newSaleBill.setCouponAmount(0.0);
                    newSaleBill.setCouponId(null);
                    newSaleBill.setCouponName(null);
                    newSaleBill.setCouponReceiveId(null);
                }
                if (newSaleBill.getRmCouponId() != null || newSaleBill.getRmCouponReceiveId() != null) {
                    newSaleBill.setRmCouponId(null);
                    newSaleBill.setRmCouponReceiveId(null);
                }
                if (newSaleBill.getUseRedEnvelopeAmount() > 0.0) {
                    newSaleBill.setDiscountAmount(newSaleBill.getDiscountAmount() - newSaleBill.getUseRedEnvelopeAmount());
                    newSaleBill.setUseRedEnvelopeAmount(0.0);
                }
                if (newSaleBill.getParentBillId() != null || newSaleBill.getParentBillNo() != null) {
                    newSaleBill.setParentBillId(null);
                    newSaleBill.setParentBillNo(null);
                }
                newSaleBill.setNowDiscountAmount(newSaleBill.getDiscountAmount());
                newSaleBill.setAfterDiscountAmount(newSaleBill.getTotalAmount() - newSaleBill.getDiscountAmount());
                newSaleBill.setLeftAmount(newSaleBill.getAfterDiscountAmount() - newSaleBill.getPrepayAmount()
                        - newSaleBill.getPreOrderAmount());
                newSaleBill.setNowLeftAmount(newSaleBill.getLeftAmount());
                newSaleBill.setPay1Amount(newSaleBill.getLeftAmount());
            }
            // The type must be set before retsetSaleBill, because that method generates the new
            // bill number from getType.
            newSaleBill.setType(billType);
            // Clears lid, serid, red flag and server times, sets DRAFT and assigns a new bill
            // number and UUID, so the insert creates a separate local bill.
            retsetSaleBill(newSaleBill);
            this.saleBillDao.insert(newSaleBill);
            // Runs after the insert so that each detail's lbillId is taken from the bill after it
            // has been stored. The details also get the new bill number and null lids, so they are
            // inserted as new rows.
            retsetSaleBillDetailList(newDetails, newSaleBill);
            if (newDetails != null && !newDetails.isEmpty()) {
                for (SaleBillDetail detail : newDetails) {
                    if (detail == null) {
                        continue;
                    }
                    // A detail carrying a promotion row gets a fresh attachment number, the
                    // current maximum plus 1. The detail and the promotion row share that number,
                    // which links them. Example: if the maximum is 41, both get 42.
                    SalePromotionDetail promotionDetail = detail.getpDetail();
                    if (promotionDetail != null && promotionDetail.getDetailAttachmentNum() != null
                            && promotionDetail.getBillNo() != null) {
                        long attachmentNum = this.salePromotionDetailDao.getMaxDetailAttachmentNum() + 1L;
                        Long promotionSeq = promotionDetail.getPromotionSeq();
                        detail.setDetailAttachmentNum(attachmentNum);
                        Long detailId = this.saleBillDetailDao.insertOrReplace(detail);
                        // Clearing id and serId makes insertOrReplace create a new promotion row
                        // instead of overwriting the reversed bill's row. billId points at the id
                        // of the detail row just stored.
                        promotionDetail.setId(null);
                        promotionDetail.setSerId(null);
                        promotionDetail.setBillNo(newSaleBill.getBillNo());
                        promotionDetail.setCid(newSaleBill.getCid());
                        promotionDetail.setBillId(detailId);
                        promotionDetail.setDetailAttachmentNum(attachmentNum);
                        promotionDetail.setPromotionSeq(promotionSeq);
                        this.salePromotionDetailDao.insertOrReplace(promotionDetail);
                        continue;
                    }
                    this.saleBillDetailDao.insertOrReplace(detail);
                }
            }
            isCopied = true;
        }
        return isCopied;
    }

    //订单生成未签收草稿单
    public boolean copyOnUnSignOrder(SaleBill saleBill, int billType) {
        // Turns the passed order into an UNSIGN_ORDER draft in place, so the caller's SaleBill
        // object is changed and stored. Returns false without changes when the order has no
        // details.
        List<SaleBillDetail> details = saleBill.getDetails();
        if (details != null && !details.isEmpty()) {
            // A null settle method is passed as 1, which isMonthlySettlement treats as not
            // monthly, so payment slots are filled as a cash sale.
            countMoneyOnSignOrder(saleBill, saleBill.getSettleMethod() == null ? 1 : saleBill.getSettleMethod().intValue());
            // When isCalStock is 1, the car replaces the warehouse as the stock source of the
            // draft.
            if (saleBill.getIsCalStock().intValue() == 1) {
                saleBill.setWarehouseId(saleBill.getCarId());
                saleBill.setWarehouseName(saleBill.getCarName());
            }
            // The original order number and server id are kept as the order reference before the
            // bill number is replaced with a fresh one for billType.
            saleBill.setOrderBillNo(saleBill.getBillNo());
            saleBill.setOrderBillId(saleBill.getSerid());
            saleBill.setBillNo(generalSeq.getSeq(billType));
            saleBill.setType(Constants.BillType.UNSIGN_ORDER.getValue());
            saleBill.setUuid(Utils.getUUID());
            saleBill.setState(Constants.BillState.DRAFT.getValue());
            // Removes the previous unsigned-order draft, any draft with this bill's lid and that
            // lid's details before inserting. Without this, a second conversion of the same order
            // would leave duplicate rows.
            this.saleBillDao.deleteDraft(Constants.BillType.UNSIGN_ORDER.getValue());
            this.saleBillDao.deleteDraftByLid(saleBill.getLid());
            this.saleBillDetailDao.deleteBySaleBillId(String.valueOf(saleBill.getLid()));
            this.saleBillDao.insert(saleBill);
            retsetSaleBillDetailList(details, saleBill);
            List<SalePromotionDetail> promotionDetails = saleBill.getPromotionDetails();
            for (SaleBillDetail detail : details) {
                // When sale-bill dates are off, every detail gets the 1970-01-01 string, which
                // this file uses throughout as its no-date marker.
                if (!isOpenSaleBillDate()) {
                    detail.setProductionDate("1970-01-01");
                }
                if (promotionDetails != null) {
                    for (SalePromotionDetail promotionDetail : promotionDetails) {
                        // Promotion rows are matched to a detail by equal attachment number. Each
                        // match gets a new number, the maximum plus 1, on both sides, so the
                        // draft's links do not collide with the order's stored rows.
                        if (detail.getDetailAttachmentNum() != null && promotionDetail.getDetailAttachmentNum() != null
                                && detail.getDetailAttachmentNum().longValue()
                                == promotionDetail.getDetailAttachmentNum().longValue()) {
                            long attachmentNum = this.salePromotionDetailDao.getMaxDetailAttachmentNum() + 1L;
                            promotionDetail.setBillId(promotionDetail.getId());
                            promotionDetail.setBillNo(saleBill.getBillNo());
                            detail.setDetailAttachmentNum(attachmentNum);
                            promotionDetail.setDetailAttachmentNum(attachmentNum);
                            detail.setSalePromotionDetail(promotionDetail);
                            promotionDetail.setId(this.salePromotionDetailDao.insertOrReplace(promotionDetail));
                        }
                    }
                }
                // origNum records the taste quantity at conversion time. checkGoodsNumIsOk later
                // only counts tastes whose num still equals this snapshot.
                if (detail.getGoodsTasteDetail() != null) {
                    for (GoodsTasteDetail tasteDetail : detail.getGoodsTasteDetail()) {
                        tasteDetail.setOrigNum(tasteDetail.getNum());
                    }
                }
                // The id returned by insertOrReplace is written back so the in-memory detail
                // refers to its stored row.
                detail.setId(this.saleBillDetailDao.insertOrReplace(detail));
            }
            return true;
        }
        return false;
    }

    /**
     * Fills the two payment slots of a bill being signed from its prepay data and settle method,
     * then lets an online payment override slot 1.
     */
    private void countMoneyOnSignOrder(SaleBill saleBill, Integer settleMethod) {
        saleBill.getTotalAmount();
        saleBill.getPreOrderAmount();
        Double prepayAmount = saleBill.getPrepayAmount();
        String prepayAccountName = saleBill.getPrepayAccountName();
        Long prepayAccountId = saleBill.getPrepayAccountId();
        Double leftAmount = saleBill.getLeftAmount();
        Double discountAmount = saleBill.getDiscountAmount();
        Account cashAccount = BillService.getInstance().getAccount_cash();
        // A prepay counts only when the account name is non-empty and both its id and amount are
        // non-null.
        boolean hasPrepay = StringUtils.isNotEmpty(prepayAccountName) && prepayAccountId != null && prepayAmount != null;
        // Monthly settlement puts the prepay, if any, in slot 1 as type "pg", clears slot 2 and
        // leaves the bill's leftAmount as the outstanding amount.
        if (isMonthlySettlement(settleMethod)) {
            if (hasPrepay) {
                saleBill.setPay1AccountName(prepayAccountName);
                saleBill.setPay1AccountId(prepayAccountId);
                saleBill.setPay1AccountType("pg");
                saleBill.setPay1Amount(prepayAmount);
            }
            saleBill.setPay2AccountId(null);
            saleBill.setPay2AccountName(null);
            saleBill.setPay2AccountType(null);
            saleBill.setPay2Amount(null);
            saleBill.setNowLeftAmount(saleBill.getLeftAmount());
            saleBill.setNowDiscountAmount(discountAmount);
        } else {
            // Immediate settlement puts the leftAmount on the cash account and the prepay in slot
            // 2, and sets nowLeftAmount to 0. With no cash account it falls back to the name "现金",
            // type "c" and id 0.
            saleBill.setPay1AccountName(cashAccount == null ? "现金" : cashAccount.getName());
            saleBill.setPay1AccountType(cashAccount == null ? "c" : cashAccount.getType());
            saleBill.setPay1AccountId(cashAccount == null ? 0L : cashAccount.getId().longValue());
            saleBill.setPay1Amount(leftAmount);
            if (hasPrepay) {
                saleBill.setPay2AccountName(prepayAccountName);
                saleBill.setPay2AccountId(prepayAccountId);
                saleBill.setPay2Amount(prepayAmount);
                saleBill.setPay2AccountType("pg");
            }
            saleBill.setNowLeftAmount(0.0);
            saleBill.setNowDiscountAmount(discountAmount);
        }
        // Online payment (payMode 1) replaces slot 1 with the online account and amount and sets
        // nowLeftAmount to 0. wechatAccountId must hold a numeric string, because Long.parseLong
        // throws NumberFormatException otherwise.
        if (saleBill.getPayMode() == 1) {
            Account payAccount = this.accountDao.getPayAccounts(Long.valueOf(Long.parseLong(saleBill.getWechatAccountId())));
            if (payAccount != null) {
                saleBill.setPay1AccountType(payAccount.getType());
            }
            saleBill.setPay1AccountName(saleBill.getWechatAccountName());
            saleBill.setPay1AccountId(Long.parseLong(saleBill.getWechatAccountId()));
            saleBill.setPay1Amount(saleBill.getWechatAmount());
            saleBill.setNowLeftAmount(0.0);
        }
    }

    /**
     * Resets identity and workflow fields so the bill can be inserted as a new local draft.
     * Calling it on null does nothing.
     */
    private void retsetSaleBill(SaleBill saleBill) {
        if (saleBill == null) {
            return;
        }
        saleBill.setLid(null);
        saleBill.setRedFlag(0);
        saleBill.setSerid(null);
        saleBill.setWorkTime(null);
        saleBill.setSubmitTime(null);
        saleBill.setApproveTime(null);
        saleBill.setOperTime(Utils.parseDate2(new Date()));
        saleBill.setState(Constants.BillState.DRAFT.getValue());
        saleBill.setType(saleBill.getType());
        saleBill.setBillNo(generalSeq.getSeq(saleBill.getType()));
        saleBill.setUuid(Utils.getUUID());
    }

    /**
     * Points every detail at the given bill's lid and bill number, and clears the detail lids so
     * the details are stored as new rows. Does nothing when the bill is null.
     */
    private void retsetSaleBillDetailList(List<SaleBillDetail> details, SaleBill saleBill) {
        if (saleBill == null) {
            return;
        }
        if (details != null && !details.isEmpty()) {
            for (SaleBillDetail detail : details) {
                detail.setLid(null);
                detail.setLbillId(saleBill.getLid());
                detail.setBillNo(saleBill.getBillNo());
            }
        }
    }

    /**
     * Returns null, not an empty list, when the input is null or empty. Callers such as
     * copyOnRedDashed check for null before iterating.
     */
    private List<SaleBillDetail> cloneSaleBillDetailList(List<SaleBillDetail> details) {
        if (details != null && !details.isEmpty()) {
            List<SaleBillDetail> newDetails = new ArrayList<>();
            for (SaleBillDetail detail : details) {
                newDetails.add(cloneSaleBillDetail(detail));
            }
            return newDetails;
        }
        return null;
    }

    /**
     * Deep copy through JSON. approveFlag is reset to 0 so the copy does not carry the source
     * bill's approval.
     */
    private SaleBill cloneSaleBill(SaleBill saleBill) {
        String json = gson.toJson(saleBill);
        SaleBill newSaleBill = gson.fromJson(json, SaleBill.class);
        newSaleBill.setApproveFlag(0);
        return newSaleBill;
    }

    /**
     * True only when a draft of this type exists and it has at least one stored detail. A draft
     * with no details counts as absent.
     */
    public boolean hasDraftDetailList(int billType) {
        SaleBill draft = this.saleBillDao.getDraft(billType);
        List<SaleBillDetail> details = draft != null ? this.saleBillDetailDao.loadByLbillId(draft.getLid()) : null;
        return details != null && !details.isEmpty();
    }

    /**
     * A null view returns false with no toast. An empty remark shows the required-remark toast and
     * returns false, so the caller can stop the reversal.
     */
    public boolean isRedRemark(TextView remarkView, Activity activity) {
        if (remarkView == null) {
            return false;
        }
        if (StringUtils.isEmpty(remarkView.getText().toString())) {
            Toast.makeText(activity, activity.getString(R.string.redflag_remark_be), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Sends CHECK_CAN_RED_OK with the raw ResultRsp in obj for every response, whether or not the
     * server allowed it. The handler must read rsp.isResult to decide. Only a transport failure
     * sends CHECK_CAN_RED_ERROR.
     */
    public void checkCanRedDash(Long billId, int billType, final Handler handler) {
        Map<String, String> params = new TreeMap<>();
        params.put("billId", String.valueOf(billId));
        params.put("billType", CommonService.getBillTypeStr(billType));
        HttpUtils.post(Api.ACTION.RED_CHECK_BY_ID_AND_TYPE, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                Message msg = Message.obtain();
                msg.what = CHECK_CAN_RED_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                Message msg = Message.obtain();
                msg.what = CHECK_CAN_RED_OK;
                msg.obj = rsp;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Success needs isResult true and a retData whose text is non-empty. obj then carries that
     * retData as a JSONObject. Every other outcome sends RESPONSE_CODE_FAIL with no obj.
     */
    public void getCollectionMoneyInfo(Long consumerId, Long billId, String billNo, final Handler handler) {
        Map<String, String> params = new TreeMap<>();
        params.put("consumerId", String.valueOf(consumerId));
        params.put("billId", String.valueOf(billId));
        params.put("billNo", billNo);
        HttpUtils.post(Api.ACTION.GET_COLLECTION_MONEY_INFO, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                Message msg = Message.obtain();
                msg.what = RESPONSE_CODE_FAIL;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                Message msg = Message.obtain();
                if (rsp != null && rsp.isResult()) {
                    Object retData = rsp.getRetData();
                    if (retData != null && !StringUtils.isEmpty(retData.toString())) {
                        msg.what = RESPONSE_CODE_SUCCESS;
                        msg.obj = (JSONObject) retData;
                        handler.sendMessage(msg);
                        return;
                    }
                    msg.what = RESPONSE_CODE_FAIL;
                    handler.sendMessage(msg);
                    return;
                }
                msg.what = RESPONSE_CODE_FAIL;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The message always carries the ResultRsp in obj and a Bundle holding "info" and "errorCode".
     * Failed reversals with certain error codes add parsed details under the RED_* keys.
     */
    public void redDash(Long billId, int billType, final String redRemark, final Handler handler) {
        Map<String, String> params = new TreeMap<>();
        params.put("billId", String.valueOf(billId));
        params.put("billType", CommonService.getBillTypeStr(billType));
        params.put("redRemark", String.valueOf(redRemark));
        HttpUtils.post(Api.ACTION.REDBILLBYID, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                Message msg = Message.obtain();
                msg.what = REDBILLBYID_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();
                String info = rsp.getInfo();
                if (rsp.isResult()) {
                    msg.what = REDBILLBYID_OK;
                } else {
                    msg.what = REDBILLBYID_ERROR;
                    // Error code 110008 has its retData string parsed into a key/value map. 110014
                    // has it parsed into a list of bill id and number pairs, and the submitted
                    // remark is echoed back alongside.
                    if (String.valueOf(110008).equals(rsp.getErrCode())) {
                        bundle.putSerializable(RED_PREORDER_BILLBYID_ERROR,
                                getPreorderErrorData(rsp.getRetData().toString()));
                    } else if (String.valueOf(110014).equals(rsp.getErrCode())) {
                        bundle.putParcelableArrayList(RED_COST_PAY_BATCH_INFO,
                                getRedDashTipInfo(rsp.getRetData().toString()));
                        bundle.putString(RED_COST_PAY_BATCH_REMARKS, redRemark);
                    }
                }
                bundle.putString("info", info);
                bundle.putString("errorCode", rsp.getErrCode());
                msg.obj = rsp;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Turns a flat JSON object string into a String-to-String map. Each value is cast to String.
     * Returns null when the text is not valid JSON.
     */
    private static HashMap<String, String> getPreorderErrorData(Object data) {
        try {
            JSONObject jsonObject = new JSONObject((String) data);
            Iterator<String> keys = jsonObject.keys();
            HashMap<String, String> errorData = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                errorData.put(key, (String) jsonObject.get(key));
            }
            return errorData;
        } catch (JSONException e) {
            Log.e(TAG, "error e=" + e.getMessage());
            return null;
        }
    }

    /**
     * Each array element becomes a ListTitleBean with the "id" as id and the "billNo" as title. An
     * empty array or invalid JSON returns null.
     */
    private static ArrayList<ListTitleBean> getRedDashTipInfo(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            if (jsonArray.length() > 0) {
                ArrayList<ListTitleBean> tipInfo = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ListTitleBean bean = new ListTitleBean();
                        bean.setId(jsonObject.getLong("id"));
                        bean.setTitle(jsonObject.getString("billNo"));
                        tipInfo.add(bean);
                    }
                }
                return tipInfo;
            }
        } catch (JSONException e) {
            Log.e(TAG, "error e=" + e.getMessage());
        }
        return null;
    }

    /**
     * REJECT_SIGN_OK is sent only when the server reports success. Both outcomes carry the
     * server's info text in the Bundle under "info".
     */
    public void rejectSign(Long billId, final Handler handler) {
        Map<String, String> params = new TreeMap<>();
        params.put("billId", String.valueOf(billId));
        HttpUtils.post(Api.ACTION.REJECTSIGNSALEORDER, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                Message msg = Message.obtain();
                msg.what = REJECT_SIGN_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                Message msg = Message.obtain();
                String info = rsp.getInfo();
                if (rsp.isResult()) {
                    msg.what = REJECT_SIGN_OK;
                } else {
                    msg.what = REJECT_SIGN_ERROR;
                }
                Bundle bundle = new Bundle();
                bundle.putString("info", info);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds an unsaved DRAFT with a fresh UUID, operation time and bill number from GeneralSeq.
     * Persisting it is left to the caller.
     */
    public SaleBill createNewSaleBill(int billType) {
        SaleBill saleBill = new SaleBill();
        saleBill.setUuid(Utils.getUUID());
        saleBill.setOperTime(Utils.parseDate2(new Date()));
        saleBill.setState(Constants.BillState.DRAFT.getValue());
        saleBill.setType(billType);
        String billNo = generalSeq.getSeq(billType);
        saleBill.setBillNo(billNo);
        Log.i(TAG, "create NewSaleBill billType:" + billType + ",billNo:" + billNo + ",uuid:" + saleBill.getUuid());
        return saleBill;
    }

    /**
     * Only a bill already stored (non-null lid) gets a new UUID and is written back. An unsaved
     * bill keeps its UUID and the call only logs.
     */
    public void updateSaleBillUuid(SaleBill saleBill) {
        if (saleBill == null) {
            return;
        }
        String oldUuid = saleBill.getUuid();
        if (saleBill.getLid() != null) {
            saleBill.setUuid(Utils.getUUID());
            this.saleBillDao.update(saleBill);
        }
        Log.i(TAG, "update bill uuid->" + saleBill.getBillNo() + ",new uuid:" + saleBill.getUuid() + ",old:" + oldUuid);
    }

    /**
     * Always shows the unpaid-account label, whatever the view held before.
     */
    public void setPayNameOnOrderBill(TextView payBName) {
        if (payBName == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(mContext.getString(R.string.lable_unpaid_account));
        payBName.setText(builder.toString());
    }

    /**
     * Copies the typed amount and the account id and type tags from the source view into payView's
     * second payment field, then recomputes the first payment. Returns early when any required
     * view is missing.
     */
    public void countPayMoneyOnOrderBill(TextView payBMoney, PayView payView) {
        if (payBMoney == null || payView == null || payView.getPayBMoney() == null
                || payView.getPayAMoney() == null) {
            return;
        }
        double payBMoneyValue = Utils.parseDouble(payBMoney.getText().toString());
        setPayValue(payView.getPayBMoney(), Utils.formatMoney(payBMoneyValue));
        view2TagInfo(payBMoney, payView.getPayBMoney());
        doCountPayMoneyOnOrderBill(payBMoney, payView);
    }

    /**
     * The account id and type travel as view tags, so copying the tags moves the chosen account
     * together with the amount.
     */
    private void view2TagInfo(TextView viewSrc, TextView viewDst) {
        viewDst.setTag(R.id.PAY_ACCOUNT_ID, viewSrc.getTag(R.id.PAY_ACCOUNT_ID));
        viewDst.setTag(R.id.PAY_ACCOUNT_TYPE, viewSrc.getTag(R.id.PAY_ACCOUNT_TYPE));

    }

    public void doCountPayMoneyOnOrderBill(TextView payBMoney, PayView payView) {
        //实收第一属性 = 总货款 - 实收第二属性 - 预售款 - 优惠 - 欠款
        double sumMoney = getPayValue(payView.getSumMoney());
        double discountMoney = getPayValue(payView.getDiscountMoney());
        double debtMoney = getPayValue(payView.getDebtMoney());
        double preMoney = getPayValue(payView.getPreOrderMoney());
        double payBMoneyValue = Utils.parseDouble(payBMoney.getText().toString());
        double value = Utils.addTwoDouble(payBMoneyValue, preMoney);
        value = Utils.addTwoDouble(value, discountMoney);
        value = Utils.addTwoDouble(value, debtMoney);
        double payAMoneyValue = Utils.subtract(sumMoney, value);
        setPayValue(payView.getPayAMoney(), Utils.formatMoney(payAMoneyValue));

    }

    // 实收 = 总货款 - 实收第二属性 - 预售款 - 优惠 - 欠款
    // 优惠改变时还要减去红包和券
    public void countMoney_saleorder_rejectorder(Constants.MoneyType type, PayView payView) {
        // Order-style bills keep the first payment as the balancing figure. PAY delegates to
        // doCountPayMoneyOnOrderBill. DEBT subtracts payB, pre-order, discount and debt. DISCOUNT
        // also subtracts red envelope and coupon. Example for DISCOUNT: total 300, discount 10,
        // red envelope 5, coupon 5, the rest 0 gives 280. Null type or view does nothing.
        if (type == null || payView == null) {
            return;
        }

        double totalPrice = getPayValue(payView.getSumMoney());
        double payBMoney = getPayValue(payView.getPayBMoney());
        double discountMoney = getPayValue(payView.getDiscountMoney());
        double redEnvelopeMoney = getPayValue(payView.getRedEnvelope());
        double couponMoney = getPayValue(payView.getCoupon());
        double debtMoney = getPayValue(payView.getDebtMoney());
        double preAmount = getPayValue(payView.getPreOrderMoney());
        if (type == Constants.MoneyType.PAY) {
            doCountPayMoneyOnOrderBill(payView.getPayBMoney(), payView);

        } else if (type == Constants.MoneyType.DEBT) {
            //欠款属性变化
            double payMoneyValue = totalPrice - (payBMoney + preAmount + discountMoney + debtMoney);
            setPayValue(payView.getPayAMoney(), Utils.formatMoney(payMoneyValue));

        } else if (type == Constants.MoneyType.DISCOUNT) {
            // 实收 = 总货款 - 实收第二属性 - 预售款 - 优惠 - 红包 - 券 - 欠款
            double payMoneyValue = totalPrice
                    - (payBMoney + preAmount + discountMoney + redEnvelopeMoney + couponMoney + debtMoney);
            setPayValue(payView.getPayAMoney(), Utils.formatMoney(payMoneyValue));
        }
    }


    // 欠款 = 总货款 - 实收 - 预售款 - 优惠
    public void countMoney_sale_reject(Constants.MoneyType type, PayView payView) {
        // On sale and reject bills the debt balances the bill when a payment changes, while a debt
        // or discount change pushes the remainder onto the payment fields. Example for PAY: total
        // 100, payA 60, payB 0, pre-order 0, discount 10 sets debt to 30.
        if (type == null || payView == null) {
            return;
        }
        double totalPrice = getPayValue(payView.getSumMoney());
        double payAMoney = getPayValue(payView.getPayAMoney());
        double payBMoney = getPayValue(payView.getPayBMoney());
        double discountMoney = getPayValue(payView.getDiscountMoney());
        double debtMoney = getPayValue(payView.getDebtMoney());
        double preAmount = getPayValue(payView.getPreOrderMoney());
        if (type == Constants.MoneyType.PAY) {
            //实收改变时：欠款 = 总货款 - 实收 - 预售款 - 优惠
            double debtMoneyValue = totalPrice - (payAMoney + payBMoney + preAmount + discountMoney);
            setPayValue(payView.getDebtMoney(), Utils.formatMoney(debtMoneyValue));

        } else if (type == Constants.MoneyType.DEBT) {

            // Example: total 100, debt 30, discount 10, pre-order 0, payB 20 gives afterPayA 70
            // and payMoneyValue 60, leaving 40 on the first payment. With debt 95 instead,
            // payMoneyValue is -5, so both payments become 0 and the discount is reset to 100 - 95
            // - 0 = 5.
            double aftetPayA = totalPrice - debtMoney;//总货款-欠款
            double payMoneyValue = aftetPayA - discountMoney - preAmount;//再减去优惠和预售款
            if (payMoneyValue < 0) {
                //剩余为负数时实收清零，多出部分计入优惠
                setPayValue(payView.getPayAMoney(), Utils.formatMoney(0.00));
                if (payView.getPayBMoney() != null) {
                    setPayValue(payView.getPayBMoney(), Utils.formatMoney(0.00));
                }
                setPayValue(payView.getDiscountMoney(), Utils.formatMoney(aftetPayA - preAmount));
            } else {
                // When payB already covers the remainder, payA becomes 0. payB is then cut to the
                // remainder, or the discount absorbs it when there is no second payment view.
                double leftMoney = payMoneyValue - payBMoney;
                if (leftMoney > 0) {
                    setPayValue(payView.getPayAMoney(), Utils.formatMoney(leftMoney));
                } else {
                    setPayValue(payView.getPayAMoney(), Utils.formatMoney(0.00));
                    if (payView.getPayBMoney() != null) {
                        setPayValue(payView.getPayBMoney(), Utils.formatMoney(payMoneyValue));
                    } else {
                        setPayValue(payView.getDiscountMoney(), Utils.formatMoney(aftetPayA - preAmount));

                    }
                }
            }

        } else if (type == Constants.MoneyType.DISCOUNT) {
            // 优惠改变时：先抵扣实收第一属性，再抵扣第二属性
            double payMoneyValue = totalPrice - debtMoney - discountMoney - preAmount;
            if (payMoneyValue < 0) {
                //剩余为负数时实收清零，欠款变为：总货款-优惠-预售款
                setPayValue(payView.getPayAMoney(), Utils.formatMoney(0.00));
                if (payView.getPayBMoney() != null) {
                    setPayValue(payView.getPayBMoney(), Utils.formatMoney(0.00));
                }
                setPayValue(payView.getDebtMoney(), Utils.formatMoney(totalPrice - discountMoney - preAmount));
            } else {
                double leftMoney = payMoneyValue - payBMoney;
                if (leftMoney > 0) {
                    setPayValue(payView.getPayAMoney(), Utils.formatMoney(leftMoney));
                } else {
                    setPayValue(payView.getPayAMoney(), Utils.formatMoney(0.00));
                    if (payView.getPayBMoney() != null) {
                        setPayValue(payView.getPayBMoney(), Utils.formatMoney(payMoneyValue));
                    } else {
                        setPayValue(payView.getDebtMoney(), Utils.formatMoney(totalPrice - discountMoney - preAmount));

                    }
                }
            }
        }
    }

    //默认常量结算方式
    public void countDefaultMoneyOnSettlement(final PayView payView, PayMoney payMoney, Integer settleMethod, int billType) {
        // Sets the initial amounts of a bill from a PayMoney snapshot. All deductions, including
        // pre-order, coupon and red envelope, are subtracted from the total. Only NORMAL and
        // REJECTED bills get the precision discount added. Monthly NORMAL or REJECTED bills put
        // the remainder in debt; every other case puts it in the first payment.
        final double totalPrice = payMoney.getSumMoney();//总货款
        double discount = payMoney.getPreOrderMoney() + payMoney.getDiscountMoney() + payMoney.getCouponMoney() + payMoney.getRedEnvelope();//优惠价格

        boolean isSaleOrRejectBill = billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.REJECTED.getValue();

        double precisionDiscount = 0.0;
        if (isSaleOrRejectBill) {
            precisionDiscount = getDiscountByPrecision(totalPrice, discount);
        }

        double leftMoney = Utils.subtract(totalPrice, Utils.addTwoDouble(discount, precisionDiscount));//欠款
        setPayValue(payView.getSumMoney(), Utils.formatMoney(totalPrice));
        // The discount field shows only the manual discount plus the precision adjustment;
        // pre-order, coupon and red envelope are shown elsewhere even though they were subtracted
        // above.
        setPayValue(payView.getDiscountMoney(), Utils.formatMoney(payMoney.getDiscountMoney() + precisionDiscount));
        // 如果是挂账
        if (isMonthlySettlement(settleMethod)
                && (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.REJECTED.getValue())) {
            setPayValue(payView.getDebtMoney(), Utils.formatMoney(leftMoney));
            setPayValue(payView.getPayAMoney(), Utils.formatMoney(0.00));
        } else {
            setPayValue(payView.getPayAMoney(), Utils.formatMoney(leftMoney));
            setPayValue(payView.getDebtMoney(), Utils.formatMoney(0.00));
        }

    }

    /**
     * Returns (total - discount) minus its Utils.roundPrecision value, which is the amount
     * rounding trims away, so it is added to the discount. Example: if roundPrecision turned 99.87
     * into 99.8, the result would be 0.07.
     */
    private double getDiscountByPrecision(double totalPrice, double discount) {

        double discountPrecision = Utils.roundPrecision(Utils.subtract(totalPrice, discount));

        double discountDiff1 = Utils.subtract(totalPrice, discountPrecision);

        double discountPrecision2 = Utils.subtract(discountDiff1, discount);

        return discountPrecision2;
    }

    /**
     * Shows the two-option settle dialog. Only the dialog's message 2 produces a reply: a message
     * with what 6000 and a Boolean obj that is true when the monthly row is marked. Other dialog
     * messages send nothing.
     */
    public void showPaySettleDialog(Integer settleMethod, final Activity activity, final Handler handler) {
        final boolean isMonthlySettleMent = isMonthlySettlement(settleMethod);

        final View view = createPaySettlementView(activity, isMonthlySettleMent);

        ViewUtils.showDialog(activity, "结算方式", "", view, 2, new MyHandler() {

            @Override
            public void onHandleMessage(Message msg) {
                Message message = handler.obtainMessage();
                if (msg.what == 2) {
                    message.what = 6000;
                    message.obj = isMonthlyOnChangeSettle(view);
                    handler.sendMessage(message);
                }

            }
        });
    }

    /**
     * The chosen option is found by scanning the rows for a visible mark. The last marked row
     * wins, and only the monthly row's id yields true.
     */
    private boolean isMonthlyOnChangeSettle(final View structureContainer) {
        boolean isMonthlyOnChangeSettle = false;

        LinearLayout llStructurelist = (LinearLayout) structureContainer
                .findViewById(R.id.ll_structurelist);
        int childCount = llStructurelist.getChildCount();
        int lastClickId = -1;

        for (int index = 0; index < childCount; index++) {
            final View child = llStructurelist.getChildAt(index);
            final ImageView markView = (ImageView) child.findViewById(R.id.iv_item);

            if (markView.getVisibility() == View.VISIBLE) {

                lastClickId = child.getId();

            }

        }
        if (lastClickId == R.id.bill_dialog_paySettlement_monthly) {

            isMonthlyOnChangeSettle = true;
        }
        return isMonthlyOnChangeSettle;
    }

    /**
     * Builds two rows, monthly ("挂账") and immediate ("现结"), with ids that isMonthlyOnChangeSettle
     * later checks. The starting mark follows isMonthly.
     */
    private View createPaySettlementView(Activity context, boolean isMonthly) {

        View structureContainerView = View.inflate(context, R.layout.dialog_pricestructurelist, null);
        LinearLayout llStructurelist = (LinearLayout) structureContainerView
                .findViewById(R.id.ll_structurelist);
        View leftView = View.inflate(context, R.layout.dialog_pricestructureitem, null);
        View rightView = View.inflate(context, R.layout.dialog_pricestructureitem, null);

        // 为结构添加点击事件
        leftView.setId(R.id.bill_dialog_paySettlement_monthly);
        rightView.setId(R.id.bill_dialog_paySettlement_timely);

        TextView leftMark = (TextView) leftView.findViewById(R.id.tv_item);
        TextView rightMark = (TextView) rightView.findViewById(R.id.tv_item);

        leftMark.setText("挂账");
        rightMark.setText("现结");

        llStructurelist.addView(leftView);
        llStructurelist.addView(rightView);

        ImageView iv_markLeft = (ImageView) leftView.findViewById(R.id.iv_item);
        ImageView iv_markRight = (ImageView) rightView.findViewById(R.id.iv_item);

        if (isMonthly) {
            iv_markLeft.setVisibility(View.VISIBLE);
        } else {
            iv_markRight.setVisibility(View.VISIBLE);
        }

        // 添加点击事件
        CommonOnClickListner commonOnClickListner = new CommonOnClickListner() {

            @Override
            protected void handleOnClick(View v) {

                // Both marks are hidden before the tapped row's mark is shown, so the two rows act
                // as a radio pair with exactly one marked.
                clearSel();
                ImageView mark = (ImageView) v.findViewById(R.id.iv_item);
                switch (v.getId()) {
                    case R.id.bill_dialog_paySettlement_monthly:

                        mark.setVisibility(View.VISIBLE);

                        break;

                    case R.id.bill_dialog_paySettlement_timely:

                        mark.setVisibility(View.VISIBLE);

                        break;

                    default:
                        break;

                }
            }

            private void clearSel() {

                ImageView iv_markLeft = (ImageView) leftView.findViewById(R.id.iv_item);
                ImageView iv_markRight = (ImageView) rightView.findViewById(R.id.iv_item);

                iv_markLeft.setVisibility(View.INVISIBLE);
                iv_markRight.setVisibility(View.INVISIBLE);

            }

        };
        leftView.setOnClickListener(commonOnClickListner);
        rightView.setOnClickListener(commonOnClickListner);

        return structureContainerView;
    }

    /**
     * Looks up the consumer's own settle method, where 2 means monthly. A null id or a consumer
     * missing from the local table returns false.
     */
    private boolean isMonthlySettlement(Long consumerId) {
        if (consumerId == null) {
            return false;
        }
        Consumer consumer = this.consumerDao.load(consumerId);
        if (consumer == null) {
            Log.i("bill settleMethod consumer is null:" + consumerId);
            return false;
        }
        boolean isMonthly = Integer.valueOf(2).equals(consumer.getSettleMethod());
        Log.i("bill settleMethod consumer is:" + consumer.getSettleMethod());
        return isMonthly;
    }

    /**
     * The bill's stored settle method wins when it is set; otherwise the consumer's setting from
     * the local table decides.
     */
    public boolean isMonthlySettlement(SaleBill saleBill, Long consumerId) {
        boolean isMonthly;
        if (saleBill != null && saleBill.getSettleMethod() != null) {
            Log.i("bill settleMethod is ->" + saleBill.getSettleMethod());
            isMonthly = isMonthlySettlement(saleBill.getSettleMethod());
        } else {
            Log.i("bill settleMethod is null");
            isMonthly = isMonthlySettlement(consumerId);
        }
        return isMonthly;
    }

    //结算方式2为挂账
    public boolean isMonthlySettlement(Integer settleMethod) {
        // A null settle method counts as not monthly.
        if (settleMethod == null) {
            return false;
        }
        return Integer.valueOf(2).equals(settleMethod);
    }

    /**
     * Reading and writing go through BillService, so all money fields in this class share its
     * parsing and formatting of view text.
     */
    private double getPayValue(TextView view) {
        return BillService.getPayValue_double(view);
    }

    private void setPayValue(TextView view, String value) {
        BillService.setPayValue(view, value);
    }

    /**
     * Fetches the consumer's debt and prepay data. No network sends Integer.MIN_VALUE. A null or 0
     * consumerId returns without any message, so the handler must not wait for a reply in that
     * case.
     */
    public void getAccountMoney(final Long consumerId, Long settleConsumerId, final Handler handler) {
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }
        if (consumerId == null || 0L == consumerId.longValue()) {
            Log.i("[getAccountMoney] consumerId is null");
            return;
        }
        // A settle consumer of null, 0 or -1 falls back to the consumer itself.
        if (settleConsumerId == null || 0L == settleConsumerId.longValue() || -1L == settleConsumerId.longValue()) {
            Log.i("settConsumerId 为空!!!! csid=" + consumerId + "直接使用consumerId；scsid=" + consumerId);
            settleConsumerId = consumerId;
        }
        if (settleConsumerId != null && settleConsumerId > 0L) {
            Map<String, String> params = new TreeMap<>();
            params.put("consumerId", String.valueOf(consumerId));
            params.put("settleConsumerId", String.valueOf(settleConsumerId));
            HttpUtils.post(Api.ACTION.GETCONSUMERMORE, params, new AbstractResult(MainApplication.getContext()) {
                @Override
                public void onFailure(Call call, Exception e) {
                    Message msg = Message.obtain();
                    msg.what = GET_ACCOUNT_MONEY_ERROR;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(ResultRsp rsp) {
                    Message msg = Message.obtain();
                    if (rsp.isResult() && rsp.getRetData() != null) {
                        // The id of the consumer whose debt was last fetched is remembered under
                        // "debtConsumerId" before the result is parsed.
                        SharedPreferenceUtil.putString(MainApplication.getContext(), "debtConsumerId",
                                String.valueOf(consumerId));
                        // A null result from parsing is reported as GET_ACCOUNT_MONEY_ERROR. On
                        // success the parsed data also updates the local consumer's debt fields.
                        GetConsumerMoreRetData data = doParseGetConsumerMore((JSONObject) rsp.getRetData());
                        if (data == null) {
                            msg.what = GET_ACCOUNT_MONEY_ERROR;
                        } else {
                            msg.what = GET_ACCOUNT_MONEY_OK;
                            msg.obj = data;
                            if (consumerId != null && consumerId > 0L) {
                                updateCustomerMaxDebt(consumerId, data);
                            }
                        }
                    } else {
                        msg.what = GET_ACCOUNT_MONEY_ERROR;
                    }
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * A missing maximum is stored as the string "null", which getConsumerAvailableDebt reads as no
     * limit. The current debt is stored as received.
     */
    private void updateCustomerMaxDebt(Long consumerId, GetConsumerMoreRetData data) {
        Consumer consumer = this.consumerDao.queryById(consumerId);
        if (consumer != null && data != null) {
            if (data.getMaxDebtAmount() == null) {
                consumer.setMaxDebtAmount("null");
            } else {
                consumer.setMaxDebtAmount(String.valueOf(data.getMaxDebtAmount()));
            }
            consumer.setDebtAmount(data.getDebtAmount());
            this.consumerDao.update(consumer);
        }
    }

    /**
     * Refreshes the salesperson's debt limit. The handler may be null, in which case the call just
     * updates the cached limit. No obj is attached to the reply.
     */
    public void getWorkOperMore(final CommonHandler handler) {
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            return;
        }
        HttpUtils.post(Api.ACTION.GETWORKOPERMORE, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                Message msg = Message.obtain();
                msg.what = GETWORKOPERMORE_ERROR;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                Message msg = Message.obtain();
                if (rsp.isResult() && rsp.getRetData() != null) {
                    // Parsing happens before the OK message is sent, so the handler can read the
                    // updated "userAvailableDebt" value right away.
                    doParseWorkOperMore((JSONObject) rsp.getRetData());
                    msg.what = GETWORKOPERMORE_OK;
                } else {
                    msg.what = GETWORKOPERMORE_ERROR;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * The consumer id comes from the view's tag. Returns true only when some limit applies and its
     * remaining amount is non-zero, so a limit already used up exactly also returns false.
     */
    public boolean hasSetDebt(TextView consumerView) {
        if (consumerView.getTag() == null) {
            return false;
        }
        String consumerId = consumerView.getTag().toString();
        Double availableDebt = getInstance().getAvailableDebt(consumerId);
        return availableDebt != null && availableDebt.doubleValue() != 0.0;
    }

    /**
     * A consumer view with no tag skips the check and counts as valid.
     */
    public boolean isValidDebt(TextView consumerView, TextView debtView, boolean showTip) {
        if (consumerView.getTag() == null) {
            return true;
        }
        return checkDebtAmount(consumerView.getTag().toString(), NumberUtils.parseDouble(debtView.getText().toString()), showTip);
    }

    /**
     * Names which limits apply, salesperson, consumer or both, for use in a message. Returns an
     * empty string when neither has a limit.
     */
    public String showDebtInfo(String consumerId) {
        Double userAvailableDebt = getUserAvailableDebt();
        Double consumerAvailableDebt = getConsumerAvailableDebt(consumerId);
        if (userAvailableDebt != null && consumerAvailableDebt != null) {
            return "当前客户和业务员";
        }
        if (userAvailableDebt != null) {
            return "当前业务员";
        }
        if (consumerAvailableDebt != null) {
            return "当前客户";
        }
        return "";
    }

    //业务员和客户剩余欠款额度中的较小值
    public Double getAvailableDebt(String consumerId) {
        // Example: salesperson remaining 500 and consumer remaining 300 gives 300. When only one
        // limit exists it is returned alone, and with neither the result is null, meaning
        // unlimited.
        Double userAvailableDebt = getUserAvailableDebt();
        Double consumerAvailableDebt = getConsumerAvailableDebt(consumerId);
        if (userAvailableDebt != null && consumerAvailableDebt != null) {
            return Math.min(userAvailableDebt.doubleValue(), consumerAvailableDebt.doubleValue());
        }
        if (userAvailableDebt != null) {
            return userAvailableDebt;
        }
        return consumerAvailableDebt;
    }

    /**
     * Returns the debt stored in the local consumer row, or null when the id is null or the
     * consumer is unknown.
     */
    public Double getConsumerTotalDebt(Long consumerId) {
        if (consumerId == null) {
            return null;
        }
        Consumer consumer = this.consumerDao.queryById(consumerId);
        if (consumer != null) {
            return consumer.getDebtAmount();
        }
        return null;
    }

    private Double getUserAvailableDebt() {
        // Written by doParseWorkOperMore. A stored value that is not a number makes Double.valueOf
        // throw.
        String userAvailableDebt = SharedPreferenceUtil.getString(MainApplication.getContext(), "userAvailableDebt", null);
        return StringUtils.isNotEmpty(userAvailableDebt) ? Double.valueOf(userAvailableDebt) : null;
    }

    private Double getConsumerAvailableDebt(String consumerId) {
        // A consumer id that is not a number returns null, the same as having no limit.
        Long id;
        try {
            id = Long.valueOf(consumerId);
        } catch (NumberFormatException e) {
            return null;
        }
        Consumer consumer = this.consumerDao.queryById(id);
        String maxDebtAmount = consumer != null ? consumer.getMaxDebtAmount() : null;
        Double availableDebt = null;
        // 同步时没有额度的客户记为 "null" (ConsumerSyncDataServiceImpl): 不限额
        if (StringUtils.isNotEmpty(maxDebtAmount) && !"null".equalsIgnoreCase(maxDebtAmount)) {
            availableDebt = Double.valueOf(maxDebtAmount);
            if (consumer.getDebtAmount() != null) {
                availableDebt = Utils.toBigDecimal(availableDebt)
                        .subtract(Utils.toBigDecimal(consumer.getDebtAmount())).doubleValue();
            }
        }
        return availableDebt;
    }

    public boolean checkDebtAmount(String consumerId, double debtAmount, boolean showTip) {
        // A zero debt always passes, even when a limit is already exceeded.
        if (debtAmount == 0.0) {
            return true;
        }
        Double userAvailableDebt = getUserAvailableDebt();
        Double consumerAvailableDebt = getConsumerAvailableDebt(consumerId);
        Log.i("userAvailableDebt=" + userAvailableDebt + ", consumerAvailableDebt=" + consumerAvailableDebt);
        // A missing limit is treated as Double.MAX_VALUE, so the smaller real limit decides.
        if (userAvailableDebt == null) {
            userAvailableDebt = Double.MAX_VALUE;
        }
        if (consumerAvailableDebt == null) {
            consumerAvailableDebt = Double.MAX_VALUE;
        }
        double minAvailableDebt = Math.min(userAvailableDebt.doubleValue(), consumerAvailableDebt.doubleValue());
        // Example: salesperson remaining 300, consumer remaining 800, debt 400 fails and the toast
        // names the salesperson limit of 300. When the two limits are equal, the consumer message
        // is shown.
        if (debtAmount > minAvailableDebt) {
            if (showTip) {
                if (userAvailableDebt < consumerAvailableDebt) {
                    ToastUtils.showShort("当前业务员剩余欠款额度为"
                            + NumberUtils.formatMin2WithSeparator(Double.valueOf(minAvailableDebt))
                            + "，不允许超过剩余欠款额度。");
                } else {
                    ToastUtils.showShort("当前客户剩余欠款额度为"
                            + NumberUtils.formatMin2WithSeparator(Double.valueOf(minAvailableDebt))
                            + "，不允许超过剩余欠款额度。");
                }
            }
            return false;
        }
        return true;
    }

    private void doParseWorkOperMore(JSONObject data) {
        // Missing fields default to -1. In that case the cached salesperson limit is removed,
        // which later means unlimited. Example: maximum 2000 and debt 500 stores "1500.0".
        double debtAmount = JsonUtils.getDouble(data, "debtAmount", -1.0);
        double maxDebtAmount = JsonUtils.getDouble(data, "maxDebtAmount", -1.0);
        if (maxDebtAmount >= 0.0 && debtAmount >= 0.0) {
            double availableDebt = Utils.subtract(maxDebtAmount, debtAmount);
            SharedPreferenceUtil.putString(MainApplication.getContext(), "userAvailableDebt", String.valueOf(availableDebt));
        } else {
            SharedPreferenceUtil.remove(MainApplication.getContext(), "userAvailableDebt");
        }
    }

    /**
     * True only when the id matches an account in the local pay-account list, so prepay entries on
     * unknown accounts are dropped.
     */
    private boolean isValidAccount(Long accountId) {
        if (accountId == null) {
            return false;
        }
        List<Account> payAccounts = this.accountDao.getPayAccounts();
        if (payAccounts != null && !payAccounts.isEmpty()) {
            for (Account account : payAccounts) {
                if (account.getId() != null && account.getId().longValue() == accountId.longValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Double.MIN_VALUE, the smallest positive double, is the sentinel for a missing debt amount
     * and for a missing prepay total. Any exception returns null, which getAccountMoney reports as
     * an error.
     */
    private GetConsumerMoreRetData doParseGetConsumerMore(JSONObject data) {
        try {
            Double debtAmount = JsonUtils.getDouble(data, "debtAmount", Double.MIN_VALUE);
            Double maxDebtAmount = JsonUtils.getDouble(data, "maxDebtAmount");
            String exceedMaxDebtDaysStr = JsonUtils.getString(data, "exceedMaxDebtDaysStr");
            // The consumer's remaining limit is cached under "consumerAvailableDebt" only when a
            // non-negative maximum and a real debt are both present; otherwise the key is removed.
            if (maxDebtAmount != null && maxDebtAmount >= 0.0 && debtAmount.doubleValue() != Double.MIN_VALUE) {
                double availableDebt = Utils.subtract(maxDebtAmount, debtAmount);
                SharedPreferenceUtil.putString(MainApplication.getContext(), "consumerAvailableDebt",
                        String.valueOf(availableDebt));
            } else {
                SharedPreferenceUtil.remove(MainApplication.getContext(), "consumerAvailableDebt");
            }
            List<ConsumerPrepay> allPrepayList = new ArrayList<>();
            double prepayAmount;
            JSONArray allPrepayArray;
            // Each allPrepayList entry on a known account becomes a ConsumerPrepay and is added to
            // the total. Without that array, the total stays at the Double.MIN_VALUE sentinel.
            if (JsonUtils.hasProperty(data, "allPrepayList")
                    && (allPrepayArray = data.getJSONArray("allPrepayList")).length() > 0) {
                prepayAmount = 0.0;
                for (int i = 0; i < allPrepayArray.length(); i++) {
                    JSONObject prepayInfo = (JSONObject) allPrepayArray.get(i);
                    Long accountId = JsonUtils.getLong(prepayInfo, "accountId", Long.MIN_VALUE);
                    if (isValidAccount(accountId)) {
                        Long cid = JsonUtils.getLong(prepayInfo, "cid", Long.MIN_VALUE);
                        Long consumerId = JsonUtils.getLong(prepayInfo, "consumerId", Long.MIN_VALUE);
                        double amount = JsonUtils.getDouble(prepayInfo, "amount", Double.MIN_VALUE);
                        ConsumerPrepay prepay = new ConsumerPrepay();
                        prepay.setCid(cid);
                        prepay.setConsumerId(consumerId);
                        prepay.setAccountId(accountId);
                        prepay.setAmount(amount);
                        allPrepayList.add(prepay);
                        if (!Utils.isTwoDoubleEquals(prepayAmount, Double.MIN_VALUE)) {
                            prepayAmount = Utils.addTwoDouble(prepayAmount, amount);
                        }
                    }
                }
            } else {
                prepayAmount = Double.MIN_VALUE;
            }
            // A non-empty "prepay" array resets the total to 0 and recounts it from that array,
            // overriding the allPrepayList sum. The ConsumerPrepay list built above is kept.
            if (JsonUtils.hasProperty(data, "prepay")) {
                JSONArray prepayArray = data.getJSONArray("prepay");
                if (prepayArray.length() > 0) {
                    prepayAmount = 0.0;
                    for (int i = 0; i < prepayArray.length(); i++) {
                        JSONObject prepayInfo = (JSONObject) prepayArray.get(i);
                        if (isValidAccount(JsonUtils.getLong(prepayInfo, "accountId", Long.MIN_VALUE))) {
                            double amount = JsonUtils.getDouble(prepayInfo, "amount", Double.MIN_VALUE);
                            if (!Utils.isTwoDoubleEquals(prepayAmount, Double.MIN_VALUE)) {
                                prepayAmount = Utils.addTwoDouble(prepayAmount, amount);
                            }
                        }
                    }
                }
            }
            GetConsumerMoreRetData retData = new GetConsumerMoreRetData();
            retData.setMaxDebtAmount(maxDebtAmount);
            retData.setDebtAmount(debtAmount);
            retData.setExceedMaxDebtDaysStr(exceedMaxDebtDaysStr);
            retData.setPrePayAmount(prepayAmount);
            retData.setAllPrepayList(allPrepayList);
            return retData;
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
            return null;
        }
    }

    /**
     * Plain amount holder. countDefaultMoneyOnSettlement reads it as the starting figures of a
     * bill.
     */
    public static class PayMoney {
        double sumMoney;//总货款
        double preOrderMoney;//预售款
        double debtMoney;//欠款
        double discountMoney;//优惠
        double payAMoney;//实收第一属性
        double payBMoney;//实收第二属性

        double redEnvelope;//红包
        double couponMoney;//券

        public double getCouponMoney() {
            return this.couponMoney;
        }

        public void setCouponMoney(double couponMoney) {
            this.couponMoney = couponMoney;
        }

        public double getRedEnvelope() {
            return this.redEnvelope;
        }

        public void setRedEnvelope(double redEnvelope) {
            this.redEnvelope = redEnvelope;
        }

        public double getDebtMoney() {
            return this.debtMoney;
        }

        public void setDebtMoney(double debtMoney) {
            this.debtMoney = debtMoney;
        }

        public double getDiscountMoney() {
            return this.discountMoney;
        }

        public void setDiscountMoney(double discountMoney) {
            this.discountMoney = discountMoney;
        }

        public double getPayAMoney() {
            return this.payAMoney;
        }

        public void setPayAMoney(double payAMoney) {
            this.payAMoney = payAMoney;
        }

        public double getPayBMoney() {
            return this.payBMoney;
        }

        public void setPayBMoney(double payBMoney) {
            this.payBMoney = payBMoney;
        }

        public double getPreOrderMoney() {
            return this.preOrderMoney;
        }

        public void setPreOrderMoney(double preOrderMoney) {
            this.preOrderMoney = preOrderMoney;
        }

        public double getSumMoney() {
            return this.sumMoney;
        }

        public void setSumMoney(double sumMoney) {
            this.sumMoney = sumMoney;
        }

    }

    /**
     * Holds the TextViews of the payment panel, which the count methods read and overwrite.
     */
    public static class PayView {
        TextView sumMoney;//总货款
        TextView preOrderMoney;//预售款
        TextView debtMoney;//欠款
        TextView discountMoney;//优惠
        TextView payAMoney;//实收第一属性
        TextView payBMoney;//实收第二属性
        TextView payA_accountName;//实收第一属性账户名
        TextView payB_accountName;//实收第二属性账户名
        TextView redEnvelope;//红包
        TextView coupon;//券
        TextView debt_lable;
        TextView discount_lable;

        public TextView getDebtMoney() {
            return this.debtMoney;
        }

        public void setDebtMoney(TextView debtMoney) {
            this.debtMoney = debtMoney;
        }

        public TextView getDiscountMoney() {
            return this.discountMoney;
        }

        public void setDiscountMoney(TextView discountMoney) {
            this.discountMoney = discountMoney;
        }

        public TextView getRedEnvelope() {
            return this.redEnvelope;
        }

        public void setRedEnvelope(TextView redEnvelope) {
            this.redEnvelope = redEnvelope;
        }

        public TextView getCoupon() {
            return this.coupon;
        }

        public void setCoupon(TextView coupon) {
            this.coupon = coupon;
        }

        public TextView getPayAMoney() {
            return this.payAMoney;
        }

        public void setPayAMoney(TextView payAMoney) {
            this.payAMoney = payAMoney;
        }

        public TextView getPayBMoney() {
            return this.payBMoney;
        }

        public void setPayBMoney(TextView payBMoney) {
            this.payBMoney = payBMoney;
        }

        public TextView getPreOrderMoney() {
            return this.preOrderMoney;
        }

        public void setPreOrderMoney(TextView preOrderMoney) {
            this.preOrderMoney = preOrderMoney;
        }

        public TextView getSumMoney() {
            return this.sumMoney;
        }

        public void setSumMoney(TextView sumMoney) {
            this.sumMoney = sumMoney;
        }

        public TextView getPayA_accountName() {
            return payA_accountName;
        }

        public void setPayA_accountName(
                TextView payA_accountName) {
            this.payA_accountName = payA_accountName;
        }

        public TextView getPayB_accountName() {
            return payB_accountName;
        }

        public void setPayB_accountName(
                TextView payB_accountName) {
            this.payB_accountName = payB_accountName;
        }

        public void setDebt_lable(TextView debt_lable) {
            this.debt_lable = debt_lable;
        }

        public void setDiscount_lable(TextView discount_lable) {
            this.discount_lable = discount_lable;
        }

        public TextView getDebt_lable() {
            return debt_lable;
        }

        public TextView getDiscount_lable() {
            return discount_lable;
        }
    }

    /**
     * Uses the new date UI when strict or virtual production dates are on. For a real warehouse id
     * (non-null, non-zero), a cloud warehouse turns it off.
     */
    public static boolean isNewGoodsDateUi(int billType, Long warehouseId) {
        boolean isNewUi = isOpenAllBillStrictDate() || isOpenBillVirtualDate();
        if (warehouseId != null && warehouseId.longValue() != 0L) {
            isNewUi = !getInstance().isCloudWarehouse(warehouseId) && isNewUi;
        }
        return isNewUi;
    }

    /**
     * Offline submission is refused when isNegativeStock returns true for the bill type and
     * warehouse, when an order is under strict dates, or when the consumer has a positive
     * maxDebtDays. A null maxDebtDays allows it.
     */
    public static boolean isSupportOfflineSubmitBill(Long warehouseId, int billType, Long consumerId) {
        if (getInstance().isNegativeStock(billType, warehouseId)) {
            return false;
        }
        if (billType == Constants.BillType.ORDER.getValue() && isOpenAllBillStrictDate()) {
            return false;
        }
        Integer maxDebtDays = DaoSessionUtil.getDaoSession().getConsumerDao().getMaxDebtDays(consumerId);
        return maxDebtDays == null || maxDebtDays.intValue() <= 0;
    }

    /**
     * Each of these reads the company productionDateConfig on every call, so a config change takes
     * effect without restarting.
     */
    public static boolean isCloseBillDate() {
        return AppCache.getInstance().getCompanyConfig().getProductionDateConfig() == PRODUCT_DATE_FORBID;
    }

    public static boolean isOpenAllBillStrictDate() {
        return AppCache.getInstance().getCompanyConfig().getProductionDateConfig() == PRODUCE_DATE_FORCE;
    }

    public static boolean isOpenBillVirtualDate() {

        int productDateFlag = AppCache.getInstance().getCompanyConfig().getProductionDateConfig();

        // Modes 1, 3 and 4 all count as virtual here, including 3, which applies to orders only.
        return productDateFlag == PRODUCT_DATE_VIRTUAL
                || productDateFlag == ALLOW_SALEBILL_ORDER_PRODUCTDATE
                || productDateFlag == ALLOW_SALEBILL_ALL_PRODUCTDATE;

    }

    /**
     * Modes 1, 4 and 2 open dates on sale bills. Mode 3 is left out because it only covers orders.
     */
    private boolean isOpenSaleBillDate() {

        int productDateFlag = AppCache.getInstance().getCompanyConfig().getProductionDateConfig();

        // 虚拟生产日期 || 各种单据都弹出虚拟生产日期 || 生产日期录入
        return productDateFlag == PRODUCT_DATE_VIRTUAL
                || productDateFlag == ALLOW_SALEBILL_ALL_PRODUCTDATE
                || productDateFlag == PRODUCE_DATE_FORCE;

    }

    public boolean isOpenBillVirtualDateByBillType(int billType) {

        int productDateFlag = AppCache.getInstance().getCompanyConfig().getProductionDateConfig();

        // && binds tighter than ||, so this reads as: sale, loan, back or reject bills under mode
        // 1 or 4, or orders under mode 3 or 4.
        boolean isOpenSaleBillDate = (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.LOAN_BILL.getValue() || billType == Constants.BillType.BACK_BILL.getValue() || billType == Constants.BillType.REJECTED.getValue())
                && (productDateFlag == PRODUCT_DATE_VIRTUAL || productDateFlag == ALLOW_SALEBILL_ALL_PRODUCTDATE)
                || (billType == Constants.BillType.ORDER.getValue())
                && (productDateFlag == ALLOW_SALEBILL_ORDER_PRODUCTDATE || productDateFlag == ALLOW_SALEBILL_ALL_PRODUCTDATE);

        return isOpenSaleBillDate;

    }

    /**
     * True when the status is strict (2) or virtual (1). A status of 0 or any product of
     * doGetProductDateStatus other than 1 or 2 returns false.
     */
    public boolean hasProductDateStatus(int billType, Integer productDate) {
        int productDateFlag = getProductDateStatus(billType, productDate);
        if (productDateFlag == 0) {
            return false;
        }
        return PRODUCE_DATE_FORCE == productDateFlag || PRODUCT_DATE_VIRTUAL == productDateFlag;
    }

    public boolean hasStrictProductDateStatus(int billType, Integer productDate) {
        int productDateFlag = getProductDateStatus(billType, productDate);
        return PRODUCE_DATE_FORCE == productDateFlag;
    }

    public int getProductDateStatus(int billType, Integer productDateState) {
        // Virtual modes return 1 for the bill types they cover. Everything else falls to
        // doGetProductDateStatus, where a null goods date state counts as 0.
        int productDateFlag = AppCache.getInstance().getCompanyConfig().getProductionDateConfig();

        boolean isOpenSaleBillDate = (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.LOAN_BILL.getValue() || billType == Constants.BillType.BACK_BILL.getValue()
                || billType == Constants.BillType.REJECTED.getValue())
                && (productDateFlag == PRODUCT_DATE_VIRTUAL || productDateFlag == ALLOW_SALEBILL_ALL_PRODUCTDATE);

        if (isOpenSaleBillDate) {
            return PRODUCT_DATE_VIRTUAL;
        } else {
            if (billType == Constants.BillType.ORDER.getValue()) {
                if (productDateFlag == ALLOW_SALEBILL_ORDER_PRODUCTDATE
                        || productDateFlag == ALLOW_SALEBILL_ALL_PRODUCTDATE) {
                    // 允许订单弹出虚拟生产日期
                    return PRODUCT_DATE_VIRTUAL;
                }
            }
            // 属于必须录入生产日期的单据才开启强校验
            return doGetProductDateStatus(billType, productDateFlag, productDateState == null ? 0 : productDateState);
        }

    }

    /**
     * Strict mode applies only to the listed bill types, and the result is the config value times
     * the goods date state. Example: mode 2, NORMAL bill, state 1 gives 2. State 0 gives 0, and
     * any other mode gives 0.
     */
    private int doGetProductDateStatus(int billType, int productDateFlag, int productDateState) {
        boolean isOpenBill = productDateFlag == PRODUCE_DATE_FORCE &&
                (Constants.BillType.NORMAL.getValue() == billType
                        || Constants.BillType.REJECTED.getValue() == billType
                        || Constants.BillType.MOVE.getValue() == billType
                        || Constants.BillType.PURCHASE_ORDER.getValue() == billType
                        || Constants.BillType.LOAN_BILL.getValue() == billType //增加：借货
                        || Constants.BillType.BACK_BILL.getValue() == billType
                        || Constants.BillType.ORDER.getValue() == billType
                        || Constants.BillType.REJECTED_ORDER.getValue() == billType
                );
        return isOpenBill ? productDateFlag * productDateState : 0;
    }

    /**
     * Returns the first stock entry whose Date equals the given one exactly, time included. An
     * empty list or a null date returns null; the list itself must not be null.
     */
    public StockInfo getStockInfoForProductionDate(List<StockInfo> stockInfos, Date productionDate) {

        if (stockInfos.isEmpty() || productionDate == null) {

            return null;
        }

        for (int index = 0; index < stockInfos.size(); index++) {
            if (stockInfos.get(index).getProductionDate().equals(productionDate)) {
                return stockInfos.get(index);

            }

        }

        return null;

    }

    /**
     * Sums, in base units, the quantities of unapproved sale-bill details held in
     * DataValue.UNAPPROVE_BILLDETAILS that draw on this loan detail. Each is converted with the
     * given goods' unit factors. A null loan detail id gives 0.
     */
    public double getLoanTakeUpByLocalDraft(Long loanBillDetailId, Goods goods) {

        double totalTakeup = 0;

        if (loanBillDetailId != null) {
            if (DataValue.UNAPPROVE_BILLDETAILS != null) {
                for (Object billDetail : DataValue.UNAPPROVE_BILLDETAILS) {
                    if (billDetail instanceof SaleBillDetail) {
                        SaleBillDetail saleBillDetail = (SaleBillDetail) billDetail;

                        if (loanBillDetailId.equals(saleBillDetail.getLoanBillDetailId())) {

                            double currentQuantityToBaseUnit = Utils.toBaseUnitQuantityByUnitId(saleBillDetail.getCurrUnitId(), saleBillDetail.getQuantity(), goods.getUnitFactor(), goods.getMidUnitFactor());

                            totalTakeup += currentQuantityToBaseUnit;
                        }
                    }
                }
            }
        } else {
            totalTakeup = 0;
        }
        return totalTakeup;

    }

    /**
     * 获取可用库存的时候要另外减去本地和当前单据占用的库存
     * 针对审核界面的校验
     *
     * @param goods       商品的库存
     * @param warehouseId 商品的仓库
     * @return 返回已占用的库存
     */
    public Double getTakeupStockByAuditDraftUnApprove(boolean fromModifyBill, Goods goods, Long warehouseId, boolean isOpenVirtualDate, int billType) {

        // A null warehouse means nothing is taken up. Otherwise the total across all dates comes
        // from BillService.
        if (warehouseId == null) {
            return 0.00;
        }
        return BillService.getInstance().getUnApproveBillTakeUpQuanlity(goods, warehouseId.longValue());

    }

    /**
     * 获取未审核单据占用的库存，有生产日期时按生产日期统计
     */
    public Double getTakeupStockByAuditDraftUnApproveWithPD(boolean fromModifyBill, Goods goods, Long warehouseId, boolean isOpenVirtualDate, int billType, String productionDate) {

        Double stock = 0.00;

        if (warehouseId == null) {
            return stock;
        }
        // A non-empty date is parsed and reformatted before the per-date lookup. An empty date
        // falls back to the all-dates total.
        if (!TextUtils.isEmpty(productionDate)) {
            String date = Utils.parseDate_DATE_FORMAT_NOSTRIP(Utils.parseStr2(productionDate));
            stock = BillService.getInstance().getUnApproveBillTakeUpQuanlity(goods, date, warehouseId.longValue());

        } else {
            stock = BillService.getInstance().getUnApproveBillTakeUpQuanlity(goods, warehouseId.longValue());
        }
        return stock;

    }

    /**
     * 针对商品不同批次的，扣减本地草稿的库存
     *
     * @param serverStocks
     * @param goods
     * @param productionId
     * @return
     */

    public Double getRemainPDStockByServerReduceTakeup(List<StockInfo> serverStocks, Goods goods, String productionId, long wareHouseId) {

        // Remaining batch stock is the server quantity for that date minus what local unapproved
        // bills take up. Example: server 20, take-up 5 gives 15. A null server list gives 0.
        if (serverStocks == null) {

            return 0.00;
        }
        Double serverStockNum = BillService.getInstance().getServerStockForPD(serverStocks, goods.getId(), productionId);

        Double takeupStockNum = BillService.getInstance().getUnApproveBillTakeUpQuanlity(goods, productionId, wareHouseId);

        return serverStockNum - takeupStockNum;

    }

    /**
     * Maps the total-stock JSON onto a StockInfo with a fresh Gson. A null object returns null.
     */
    public StockInfo getStockTotal(JSONObject totalStock) {

        StockInfo stockInfo = null;
        if (totalStock != null) {

            stockInfo = new Gson().fromJson(totalStock.toString(), StockInfo.class);
            return stockInfo;
        }

        return stockInfo;
    }

    /**
     * Drops entries whose date formats to the no-date marker, leaving only real batches.
     */
    public List<StockInfo> getStocksExclude(List<StockInfo> stockInfos) {

        List<StockInfo> stockList = new ArrayList<>();
        for (int i = 0; i < stockInfos.size(); i++) {
            if (!"1970-01-01".equals(Utils.parseDate(stockInfos.get(i).getProductionDate(), "yyyy-MM-dd"))) {
                stockList.add(stockInfos.get(i));
            }
        }
        return stockList;
    }

    /**
     * Entries with no production date are skipped. An unparsable date becomes the no-date marker
     * Date but keeps its original text for display. A missing availableQuantity becomes NaN
     * through optDouble.
     */
    public List<StockInfo> getStocks(JSONArray stocks) {

        List<StockInfo> stockInfos = new ArrayList<>();
        try {
            for (int index = 0; index < stocks.length(); index++) {
                JSONObject goodsInfo = (JSONObject) stocks.get(index);
                String productionDate = goodsInfo.optString("productionDate");
                if (StringUtils.isNotEmpty(productionDate)) {
                    Date tempProductionDate = Utils.parseDateFormat(productionDate, "yyyy-MM-dd");
                    if (tempProductionDate == null) {
                        tempProductionDate = Utils.parseDateFormat(
                                "1970-01-01", "yyyy-MM-dd");
                    }
                    Double quantity = goodsInfo.optDouble("availableQuantity");
                    String quantityStr = goodsInfo.optString("availableQuantityStr");
                    StockInfo stockInfo = new StockInfo();
                    stockInfo.setDisplayProductionDate(productionDate);
                    stockInfo.setDisplayQuantity(quantityStr);
                    stockInfo.setQuantity(quantity);
                    stockInfo.setProductionDate(tempProductionDate);
                    stockInfos.add(stockInfo);

                }

            }
            // StockInfo itself serves as the Comparator. On an exception the list built so far is
            // returned, possibly unsorted.
            stockInfos = doSortStock(stockInfos);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stockInfos;

    }

    private List<StockInfo> doSortStock(List<StockInfo> stockInfos) {

        Collections.sort(stockInfos, new StockInfo());
        return stockInfos;
    }


    public boolean validateInputProductDate(String productDate) {

        return BillService.isValidPD(productDate);

    }

    /**
     * Parsed with Constant.TimeFormat.format_5. An empty or unparsable value returns false. The
     * comparison is against the current moment, time of day included.
     */
    public boolean validateInputProductIsAfterToday(String productDate) {

        boolean afterCurrentDate = false;

        if (TextUtils.isEmpty(productDate)) {
            return false;
        }
        Date intputProductDate = TimeUtils.string2Date(productDate, Constant.TimeFormat.format_5);

        if (intputProductDate == null) {
            return false;
        }

        Date currentDate = new Date();

        afterCurrentDate = intputProductDate.after(currentDate);

        return afterCurrentDate;
    }

    /**
     * Keeps the local "pg" accounts that some prepay entry refers to, in prepay-list order. It
     * sets each kept account's amount to that prepay amount on the Account object itself. Missing
     * accounts or prepays give an empty list.
     */
    public List<Account> getPreAccountByConsumerList(List<ConsumerPrepay> consumerPrepayList) {

        List<Account> accountPrepayList = new ArrayList<>();
        List<Account> accountList = this.accountDao.getPayAccounts("pg");

        boolean isAccountListInValid = accountList == null || accountList.size() == 0
                || consumerPrepayList == null || consumerPrepayList.size() <= 0;
        if (isAccountListInValid) {
            return accountPrepayList;
        }

        for (int i = 0; i < consumerPrepayList.size(); i++) {
            ConsumerPrepay consumerPrepay = consumerPrepayList.get(i);

            for (int j = 0; j < accountList.size(); j++) {
                Account account = accountList.get(j);

                boolean isCanAdd = account != null && consumerPrepay != null && account.getId() != null && consumerPrepay.getAccountId() != null &&
                        account.getId().longValue() == consumerPrepay.getAccountId().longValue();
                if (isCanAdd) {
                    account.setAmount(consumerPrepay.getAmount());
                    accountPrepayList.add(account);
                }
            }
        }

        return accountPrepayList;
    }

    public String getTotalQuantity(List<SaleBillDetail> details) {
        // Passes -10 as the bill type, so the label prefix is "销:" unless a BillType value equals
        // -10.
        return getTotalQuantity(details, -10);
    }

    /**
     * 获取单据商品的总量（售出和退回分开统计）
     *
     * @param details
     * @return
     */
    public String getTotalQuantity(List<SaleBillDetail> details, int billType) {
        // Quantities are grouped by unit prefix, P, M or B, and by sale versus any other state.
        // Sale P and M quantities are added with their sign, while base sale quantities and all
        // returned quantities use absolute values. Details with no unit factor or unit id are
        // skipped. Example: 2 P and 3 B sold plus 1 P returned gives the bill-type prefix, the pkg
        // 2 and base 3 texts, then "，退:" and the pkg 1 text.
        if (details == null || details.size() == 0) {
            return "";
        }

        double baseSaleQuantity = 0;
        double pkgSaleQuantity = 0;
        double midSaleQuantity = 0;
        double baseRejectQauntity = 0;
        double pkgRejectQauntity = 0;
        double midRejectQauntity = 0;
        for (SaleBillDetail detail : details) {
            if (detail != null && detail.getCurrUnitFactor() != null) {
                if (!StringUtils.isEmpty(detail.getCurrUnitId())) {
                    if (detail.getCurrUnitId().startsWith("B")) {
                        if (detail.getGoodState() == SaleBillDetail.GoodState.SALE.getValue()) {
                            baseSaleQuantity += Math.abs(detail.getQuantity().doubleValue());
                        } else {
                            baseRejectQauntity += Math.abs(detail.getQuantity().doubleValue());
                        }
                    }
                    if (detail.getCurrUnitId().startsWith("P")) {
                        if (detail.getGoodState() == SaleBillDetail.GoodState.SALE.getValue()) {
                            pkgSaleQuantity += detail.getQuantity();
                        } else {
                            pkgRejectQauntity += Math.abs(detail.getQuantity().doubleValue());
                        }
                    }
                    if (detail.getCurrUnitId().startsWith("M")) {
                        if (detail.getGoodState() == SaleBillDetail.GoodState.SALE.getValue()) {
                            midSaleQuantity += detail.getQuantity();
                        } else {
                            midRejectQauntity += Math.abs(detail.getQuantity().doubleValue());
                        }
                    }
                }
            }
        }

        String saleLabel = "";
        if (pkgSaleQuantity > 0) {
            saleLabel += mContext.getString(R.string.lable_totalpkgquantity,
                    Utils.formatQuantity(pkgSaleQuantity));
        }

        if (midSaleQuantity > 0) {
            saleLabel += mContext.getString(R.string.lable_totalmidquantity,
                    Utils.formatQuantity(midSaleQuantity));
        }
        if (baseSaleQuantity > 0) {
            saleLabel += mContext.getString(R.string.lable_totalbasequantity,
                    Utils.formatQuantity(baseSaleQuantity));
        }

        String rejectLabel = "";
        if (pkgRejectQauntity > 0) {
            rejectLabel += mContext.getString(R.string.lable_totalpkgquantity, Utils.formatQuantity(pkgRejectQauntity));
        }
        if (midRejectQauntity > 0) {
            rejectLabel += mContext.getString(R.string.lable_totalmidquantity, Utils.formatQuantity(midRejectQauntity));
        }
        if (baseRejectQauntity > 0) {
            rejectLabel += mContext.getString(R.string.lable_totalbasequantity, Utils.formatQuantity(baseRejectQauntity));
        }

        String billLabel;
        if (billType == Constants.BillType.BACK_BILL.getValue()) {
            billLabel = "还:";
        } else if (billType == Constants.BillType.LOAN_BILL.getValue()) {
            billLabel = "借:";
        } else {
            billLabel = "销:";
        }

        // With only returned goods the text starts with "退:" and carries no bill-type prefix.
        if (StringUtils.isEmpty(saleLabel) && StringUtils.isEmpty(rejectLabel)) {
            return "";
        }
        if (StringUtils.isEmpty(rejectLabel)) {
            return billLabel + saleLabel;
        }
        if (StringUtils.isEmpty(saleLabel)) {
            return "退:" + rejectLabel;
        }
        return billLabel + saleLabel + "，退:" + rejectLabel;
    }

    public Map<Long, Double> getUnsumbitExistSaleBillDetailsTaste(boolean isCleanBillCache, Long goodsId, String productionDate, boolean isHavePrice, int saleType, Long warehouseId, Long carId) {

        // String.valueOf turns a null date into the text "null" before the DAO query. The shared
        // map is cleared, then filled with per-taste base-unit totals.
        List<SaleBillDetail> unsubmitExistSaleBillDetails = this.saleBillDetailDao.getUnsumbitExistSaleBillDetails(isCleanBillCache, goodsId, String.valueOf(productionDate), isHavePrice, saleType, warehouseId, carId);

        this.tasteStockNumMap.clear();
        for (SaleBillDetail detail : unsubmitExistSaleBillDetails) {
            getGoodsTasteQuantity(detail.getGoodsTasteDetail(), detail.getCurrUnitId());
        }
        return tasteStockNumMap;
    }

    //处理口味
    private void getGoodsTasteQuantity(List<GoodsTasteDetail> goodsTasteDetails, String currUnitId) {
        // Each taste id is looked up as a goods row to get its unit factors, and tastes with no
        // such row are skipped. The taste quantity is converted from the detail's unit to base
        // units and added to that id's running total.
        if (goodsTasteDetails == null) {
            return;
        }

        if (goodsTasteDetails.isEmpty()) {
            return;
        }

        for (GoodsTasteDetail goodsTasteDetail : goodsTasteDetails) {
            long id = goodsTasteDetail.getId() == null ? 0L : goodsTasteDetail.getId();
            Goods goods = this.goodsDao.load(id);

            double goodsTasteNum = goodsTasteDetail.getNum();

            if (goods != null) {
                goodsTasteNum = Utils.toBaseUnitQuantityByUnitId(currUnitId, goodsTasteNum, goods.getUnitFactor(), goods.getMidUnitFactor());

                double temp = tasteStockNumMap.get(id) == null ? 0.00 : tasteStockNumMap.get(id);

                temp = Utils.addTwoDouble(goodsTasteNum, temp);
                tasteStockNumMap.put(id, temp);
            }
        }
    }

    /**
     * @param goodsId 商品ID
     * @return 返回已占用的商品件数
     */
    public double getTotalQuantityByBaseUnit(Long goodsId, String productionDate, int billType) {

        return getBaseUnitQuantityByProductDate(this.saleBillDetailDao.getUnsumbitSaleBillDetails(goodsId, billType), goodsId, productionDate);
    }

    /**
     * Only sale rows of this goods whose stored date equals the normalised date are counted.
     * "无生产日期" maps to the no-date marker, and other input is read as yyyyMMdd and written as
     * yyyy-MM-dd. Base quantities add as they are, and P and M quantities are multiplied by their
     * unit factor. Example: 2 pkgs of factor 12 plus 5 base gives 29.
     */
    private double getBaseUnitQuantityByProductDate(
            List<SaleBillDetail> unsubmitExistSaleBillDetails, Long goodsId, String productionDate) {


        double pkgQuantity = 0;
        double midQuantity = 0;
        double baseQuantity = 0;

        double totalQuantity = 0;

        if (unsubmitExistSaleBillDetails != null && unsubmitExistSaleBillDetails.size() != 0
                && goodsId != null) {
            // An empty date normalises to "", which only matches details whose stored date is also
            // the empty string.
            String formatProductionDate = StringUtils.isNotEmpty(productionDate) ?
                    (productionDate.equals("无生产日期") ? "1970-01-01" : Utils.parseDate(Utils.parseDateFormat(productionDate, "yyyyMMdd"), "yyyy-MM-dd"))
                    : "";
            for (SaleBillDetail detail : unsubmitExistSaleBillDetails) {
                if (detail != null && detail.getCurrUnitFactor() != null) {

                    if (StringUtils.isNotEmpty(detail.getCurrUnitId()) && detail.getCurrUnitFactor() != null
                            && detail.getQuantity() != null
                            && detail.getGoodsId() != null
                            && goodsId.equals(detail.getGoodsId())
                            && detail.getGoodState() == SaleBillDetail.GoodState.SALE.getValue()
                            && detail.getProductionDate() != null && detail.getProductionDate().equals(formatProductionDate)) {

                        if (detail.getCurrUnitId().startsWith("B")) {
                            baseQuantity += detail.getQuantity();
                        } else if (detail.getCurrUnitId().startsWith("P")) {
                            pkgQuantity += detail.getQuantity() * detail.getCurrUnitFactor();
                        } else if (detail.getCurrUnitId().startsWith("M")) {
                            midQuantity += detail.getQuantity() * detail.getCurrUnitFactor();
                        }
                    }
                }
            }
            totalQuantity = baseQuantity + pkgQuantity + midQuantity;
        }
        return totalQuantity;
    }

    /**
     * @param goodsId 商品ID
     * @return 返回已占用的商品件数
     */
    public double getTotalQuantityByBaseUnit(Long goodsId) {
        return getTotalQuantityByBaseUnit(goodsId, Constants.BillType.NORMAL.getValue());
    }

    /**
     * @param goodsId 商品ID
     * @return 返回已占用的商品件数
     */
    public double getTotalQuantityByBaseUnit(Long goodsId, int saleType) {

        return doGetTotalQuantityByBaseUnit(this.saleBillDetailDao.getUnsumbitSaleBillDetails(goodsId, saleType), goodsId);
    }

    /**
     * Same base-unit sum as getBaseUnitQuantityByProductDate but across all dates. A null goods id
     * or an empty list gives 0.
     */
    private double doGetTotalQuantityByBaseUnit(
            List<SaleBillDetail> unsubmitExistSaleBillDetails, Long goodsId) {


        double pkgQuantity = 0;
        double midQuantity = 0;
        double baseQuantity = 0;

        if (unsubmitExistSaleBillDetails != null && unsubmitExistSaleBillDetails.size() != 0
                && goodsId != null) {
            for (SaleBillDetail detail : unsubmitExistSaleBillDetails) {
                if (detail != null && detail.getCurrUnitFactor() != null) {
                    if (StringUtils.isNotEmpty(detail.getCurrUnitId()) && detail.getCurrUnitFactor() != null
                            && detail.getQuantity() != null
                            && detail.getGoodsId() != null
                            && goodsId.equals(detail.getGoodsId())
                            && detail.getGoodState() == SaleBillDetail.GoodState.SALE.getValue()) {

                        if (detail.getCurrUnitId().startsWith("B")) {
                            baseQuantity += detail.getQuantity();
                        } else if (detail.getCurrUnitId().startsWith("P")) {
                            pkgQuantity += detail.getQuantity() * detail.getCurrUnitFactor();
                        } else if (detail.getCurrUnitId().startsWith("M")) {
                            midQuantity += detail.getQuantity() * detail.getCurrUnitFactor();
                        }
                    }
                }
            }
        }
        return baseQuantity + pkgQuantity + midQuantity;
    }

    /**
     * A null agreement detail takes up nothing. Otherwise BillService counts what unapproved bills
     * hold against it in this warehouse.
     */
    public double getTakeupStockPromotionQuantity(CostAgreementDetail costAgrDetail, Goods goods, int billType, long warehouseId) {

        if (costAgrDetail == null) {
            return 0.00;
        }
        double temp = BillService.getInstance().getUnApprovePromotionBillTakeUpQuanlity(costAgrDetail, goods, warehouseId);

        return temp + 0.0;
    }

    //判断是否隐藏显示库存(针对售货单和订单)
    public boolean isHideStockNum(Long warehouseId) {
        // Stock is hidden only when the user's warehouse list has this warehouse with
        // operStockReport 0. A missing list, a missing id or any other flag shows it.
        List<Warehouse> warehouseList = AppCache.getInstance().getUser().getWarehouseList();

        //如果没有仓库信息，则默认显示真实库存
        if (warehouseList == null || warehouseList.isEmpty()) {
            return false;
        }

        for (Warehouse warehouse : warehouseList) {
            if (warehouse.getId() != null && warehouseId != null && warehouse.getOperStockReport() != null) {
                if (warehouse.getId().longValue() == warehouseId.longValue() && warehouse.getOperStockReport().intValue() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only a null bill counts as new; any bill object returns false.
     */
    public boolean isNewBill(SaleBill saleBill) {
        if (saleBill == null) {

            return true;
        }

        return false;
    }

    public boolean isPostToServer(SaleBill saleBill) {

        if (saleBill == null) {
            return false;
        }

        // True when the bill is approved (flag 1) or its state is SUBMIT, SERVER_AUDIT,
        // SERVER_UNAUDIT or DRAFT. Any other state, or a null state without approval, gives false.
        if (saleBill.getApproveFlag() == 1
                || (saleBill.getState() != null && (saleBill
                .getState().equals(Constants.BillState.SUBMIT.getValue())
                || saleBill.getState().equals(Constants.BillState.SERVER_AUDIT.getValue())
                || saleBill.getState().equals(Constants.BillState.SERVER_UNAUDIT.getValue())
                || saleBill.getState()
                .equals(Constants.BillState.DRAFT.getValue())))) {

            return true;
        }

        return false;

    }

    public boolean isPostToServer(PurchaseBill purchaseBill) {

        if (purchaseBill == null) {
            return false;
        }

        // Same rule as the SaleBill overload, applied to a purchase bill.
        if (purchaseBill.getApproveFlag().intValue() == 1
                || (purchaseBill.getState() != null && (purchaseBill
                .getState().equals(Constants.BillState.SUBMIT.getValue())
                || purchaseBill.getState().equals(Constants.BillState.SERVER_AUDIT.getValue())
                || purchaseBill.getState().equals(Constants.BillState.SERVER_UNAUDIT.getValue())
                || purchaseBill.getState()
                .equals(Constants.BillState.DRAFT.getValue())))) {

            return true;
        }

        return false;

    }


    //查找促销明细对应的费用协议明细
    public CostAgreementDetail getCostAgreementDetail(boolean isCurrent, SalePromotionDetail saleDetail, Long detailAttachmentNum, List<BaseSelectGoods> selParentObjs) {

        // For the bill being edited, the passed promotion detail is used. Otherwise the stored
        // rows with this attachment number are used, falling back to the passed one. Its
        // cost-contract detail id is then searched for in the details of the selected cost
        // agreements, and the first match is returned.
        CostAgreementDetail costAgreementDetail = null;
        if (selParentObjs == null || selParentObjs.isEmpty()) {

            return costAgreementDetail;
        }
        SalePromotionDetail salePromotionDetail;
        List<SalePromotionDetail> salePromotionDetails;
        if (isCurrent) {
            salePromotionDetail = saleDetail;
        } else {
            salePromotionDetails = this.salePromotionDetailDao.getByDetailAttachmentNum(detailAttachmentNum);
            if (salePromotionDetails.isEmpty()) {
                salePromotionDetail = saleDetail;
            } else {
                salePromotionDetail = salePromotionDetails.get(0);
            }
        }

        Long costcontractDetailId = salePromotionDetail.getCostcontractDetailId();
        Log.i("modify cost agreement，cDetailsId:" + costcontractDetailId + ",billNo:" +
                saleDetail.getBillNo() + ",numIndex:" + detailAttachmentNum);
        if (costcontractDetailId == null) {

            return costAgreementDetail;
        }

        for (BaseSelectGoods selObj : selParentObjs) {
            if (selObj.getClass().equals(CostAgreement.class)) {
                CostAgreement costAgreement = (CostAgreement) selObj;
                costAgreementDetail = getCostAgreementDetailByLId(costcontractDetailId, costAgreement.getDetails());
                if (costAgreementDetail != null) {

                    break;
                }

            }
        }
        return costAgreementDetail;
    }

    //0：非赠品，1：促销，2：费用协议
    public int getPresentType(SaleBillDetail detail) {
        // The attached promotion detail falls back to pDetail. Both a promotion detail and an
        // attachment number are needed for a gift; a non-empty promotion name marks a promotion
        // gift (1), otherwise it is a cost-agreement gift (2).
        SalePromotionDetail salePromotionDetail = detail.getSalePromotionDetail();
        if (salePromotionDetail == null) {
            salePromotionDetail = detail.getpDetail();
        }
        if (salePromotionDetail != null && detail.getDetailAttachmentNum() != null) {
            if (StringUtils.isNotEmpty(salePromotionDetail.getPromotionName())) {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Promotion gifts use the selected promotion's name matched by promotionId, falling back to
     * the stored promotion name. Cost gifts use the selected agreement's cost type name, falling
     * back to the stored costTypeName or "".
     */
    public String getPresentTypeStrForServer(SaleBillDetail detail, List<BaseSelectGoods> selParentObjs) {
        SalePromotionDetail salePromotionDetail = detail.getSalePromotionDetail();
        if (salePromotionDetail == null) {
            salePromotionDetail = detail.getpDetail();
        }
        String typeName = "";
        if (salePromotionDetail != null && detail.getDetailAttachmentNum() != null) {
            String promotionName;
            if (StringUtils.isNotEmpty(salePromotionDetail.getPromotionName())) {
                if (selParentObjs != null) {
                    typeName = getPromotionName(salePromotionDetail.getPromotionId(), selParentObjs);
                }
                if (StringUtils.isNotEmpty(typeName)) {
                    return typeName;
                }
                promotionName = salePromotionDetail.getPromotionName();
            } else {
                if (selParentObjs != null) {
                    promotionName = getCostTypeName(salePromotionDetail.getCostcontractId(), selParentObjs);
                } else {
                    promotionName = "";
                }
                if (!StringUtils.isNotEmpty(promotionName)) {
                    if (!TextUtils.isEmpty(salePromotionDetail.getCostTypeName())) {
                        typeName = salePromotionDetail.getCostTypeName();
                    }
                    return typeName;
                }
            }
            typeName = promotionName;
        }
        return typeName;
    }

    public String getPresentTypeStr(SaleBillDetail detail, List<BaseSelectGoods> selParentObjs) {
        Long detailAttachmentNum = detail.getDetailAttachmentNum();
        // A gift label needs selected parent objects and an attachment number, unless the
        // promotion detail is a new-style promotion.
        boolean hasPresent = selParentObjs != null && !selParentObjs.isEmpty() && detailAttachmentNum != null;
        SalePromotionDetail salePromotionDetail = detail.getSalePromotionDetail();
        if (salePromotionDetail != null && salePromotionDetail.isNewSalePromotion()) {
            hasPresent = true;
        }
        String typeName = "";
        if (!hasPresent) {
            return "";
        }
        // The first stored promotion row for the attachment number decides. Special price returns
        // its promotion name. A non-promotion row with no promotion sequence (null or 0) is
        // treated as a cost agreement. Anything else is named as a promotion.
        List<SalePromotionDetail> salePromotionDetails = this.salePromotionDetailDao.getByDetailAttachmentNum(detailAttachmentNum);
        if (!salePromotionDetails.isEmpty()) {
            SalePromotionDetail promotionDetail = salePromotionDetails.get(0);
            if (promotionDetail.isSpecialPrice()) {
                return promotionDetail.getPromotionName();
            }
            if (!Integer.valueOf(1).equals(promotionDetail.getIsPromotion())
                    && (promotionDetail.getPromotionSeq() == null || promotionDetail.getPromotionSeq().longValue() == 0L)) {
                Long costcontractId = promotionDetail.getCostcontractId();
                typeName = selParentObjs != null ? getCostTypeName(costcontractId, selParentObjs) : promotionDetail.getCostTypeName();
            } else {
                Long promotionId = promotionDetail.getPromotionId();
                String promotionName;
                if (selParentObjs != null) {
                    promotionName = getPromotionName(promotionId, selParentObjs);
                } else {
                    promotionName = promotionDetail.getPromotionName();
                }
                typeName = TextUtils.isEmpty(promotionName) ? promotionDetail.getPromotionName() : promotionName;
            }
        }
        return typeName;
    }

    /**
     * Only PromotionGoods entries are compared, by exact class. Returns "" when no promotion id
     * matches.
     */
    private String getPromotionName(Long promotionId, List<BaseSelectGoods> selParentObjs) {
        for (BaseSelectGoods selObj : selParentObjs) {
            if (!selObj.getClass().equals(PromotionGoods.class)) {
                continue;
            }
            PromotionGoods promotionGoods = (PromotionGoods) selObj;
            if (promotionGoods.getId().equals(promotionId)) {
                return promotionGoods.getName();
            }
        }
        return "";
    }

    /**
     * Only CostAgreement entries are compared, by exact class. Returns "" when none has this id.
     */
    public String getCostTypeName(Long costcontractId, List<BaseSelectGoods> selParentObjs) {
        for (BaseSelectGoods selObj : selParentObjs) {
            if (!selObj.getClass().equals(CostAgreement.class)) {
                continue;
            }
            CostAgreement costAgreement = (CostAgreement) selObj;
            if (costAgreement.getId().equals(costcontractId)) {
                return costAgreement.getCostTypeName();
            }
        }
        return "";
    }

    /**
     * costcontractDetailId is compared with each detail's lid, which parsePresent fills from the
     * server's detail "id".
     */
    private CostAgreementDetail getCostAgreementDetailByLId(Long costcontractDetailId, List<CostAgreementDetail> costAgreementDetails) {

        CostAgreementDetail costAgreementDetail = null;

        for (CostAgreementDetail detail : costAgreementDetails) {
            if (detail.getLid().equals(costcontractDetailId)) {

                costAgreementDetail = detail;
                break;
            }
        }
        return costAgreementDetail;
    }


    /**
     * True only when the detail's attached promotion row has isCostcontract 1.
     */
    public boolean isContactSalePromotionDetail(SaleBillDetail saleDetail) {


        return (saleDetail != null
                && saleDetail.getSalePromotionDetail() != null
                && saleDetail.getSalePromotionDetail().getIsCostcontract() != null && saleDetail.getSalePromotionDetail().getIsCostcontract().intValue() == 1);
    }


    /**
     * True only when at least one stored row has this attachment number and every such row has
     * isCostcontract 1.
     */
    public boolean isContactSalePromotionDetail(Long numAttachment) {

        if (numAttachment == null) {
            return false;
        }
        List<SalePromotionDetail> salePromotionDetails = DaoSessionUtil.getDaoSession().getSalePromotionDetailDao().getByDetailAttachmentNum(numAttachment);
        int temp = 0;
        for (SalePromotionDetail detail : salePromotionDetails) {
            if (detail.getIsCostcontract().intValue() == 1) {
                temp += 1;
            }
        }

        return (temp == salePromotionDetails.size()) && !salePromotionDetails.isEmpty();
    }

    /**
     * 判断售货单或订单中的明细是否为退货商品
     *
     * @param detail
     * @return
     */
    public boolean isRejectGoodOnSale(SaleBillDetail detail, int saleType) {

        // Only NORMAL, ORDER and PRE_ORDER bills can hold returned lines. A line counts as
        // returned when its state is REJECT or its quantity is negative.
        Double quantity = detail.getQuantity();

        return (saleType == Constants.BillType.NORMAL.getValue() || saleType == Constants.BillType.ORDER.getValue() || saleType == Constants.BillType.PRE_ORDER.getValue()) && (detail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue() || (quantity != null && quantity < 0));
    }

    public boolean isNegativeStock(int saleType, Long costGoodsId, Long warehouseId) {

        // Combines the warehouse's isNegativeStock flag with the goods kind. For orders in a cloud
        // warehouse, only goods without sub goods take the flag and goods with sub goods get
        // false. Elsewhere, goods with sub goods take the flag only when their stock is not
        // counted by taste.
        boolean negativeStock = false;

        if (costGoodsId == null || warehouseId == null) {
            negativeStock = false;
        } else {

            //负库存开关
            boolean OperSelStockConfig = SaleBillService.getInstance().isNegativeStock(saleType, warehouseId);

            //口味取总库存开关
            boolean isCountByTaste = SaleBillService.getInstance().isCountStockByTaste(costGoodsId);
            boolean isSpecificationGoods = SaleBillService.getInstance().getSpecificationGoods(costGoodsId).isHasSub();
            if (SaleBillService.getInstance().isCloudWarehouse(warehouseId) && (saleType == Constants.BillType.ORDER.getValue())) {
                if (!isSpecificationGoods) {
                    negativeStock = OperSelStockConfig;
                }

            } else {
                if (!isSpecificationGoods) {
                    negativeStock = OperSelStockConfig;
                } else {
                    if (!isCountByTaste) {
                        negativeStock = OperSelStockConfig;
                    }
                }

            }
        }
        return negativeStock;
    }

    /**
     * negativeStockMerge is a bit mask. The result is true when the bill type's bit is absent:
     * NORMAL and BACK_BILL test the SALE bit, MOVE the MOVE bit and ORDER the ORDER bit. Other
     * bill types and unknown warehouses give false.
     */
    public boolean isNegativeStock(int saleType, Long warehouseId) {
        Warehouse warehouse = this.warehouseDao.load(warehouseId);
        if (warehouse == null) {
            return false;
        }
        boolean allowNegativeStock = false;
        //先判断单据类型，在判断是否允许负库存
        if (saleType == Constants.BillType.NORMAL.getValue()) {

            allowNegativeStock = (warehouse.getNegativeStockMerge() & Warehouse.NegativeStock.SALE
                    .getValue()) != Warehouse.NegativeStock.SALE
                    .getValue();

        } else if (saleType == Constants.BillType.MOVE.getValue()) {

            allowNegativeStock = (warehouse.getNegativeStockMerge() & Warehouse.NegativeStock.MOVE
                    .getValue()) != Warehouse.NegativeStock.MOVE
                    .getValue();

        } else if (saleType == Constants.BillType.ORDER.getValue()) {

            allowNegativeStock = (warehouse.getNegativeStockMerge() & Warehouse.NegativeStock.ORDER
                    .getValue()) != Warehouse.NegativeStock.ORDER
                    .getValue();

        }else if (saleType == Constants.BillType.BACK_BILL.getValue()) {
            allowNegativeStock = (warehouse.getNegativeStockMerge() & Warehouse.NegativeStock.SALE
                    .getValue()) != Warehouse.NegativeStock.SALE
                    .getValue();

        }

        return allowNegativeStock;
    }

    /**
     * Reserve stock needs the company switch equal to 1 and one of the five listed bill types.
     */
    public static boolean isReserveStock(int saleType) {
        return AppCache.getInstance().getCompanyConfig().getUseReserveStock() ==
                1 && (saleType == Constants.BillType.NORMAL.getValue() || saleType == Constants.BillType.ORDER.getValue() || saleType == Constants.BillType.MOVE.getValue() || saleType == Constants.BillType.PURCHASE_ORDER.getValue() || saleType == Constants.BillType.BACK_BILL.getValue());
    }

    public boolean isCountStock(Long costGoodsId) {

        return BillService.getInstance().isCountStock(costGoodsId);

    }

    public boolean isCountStockByTaste(Long costGoodsId) {

        return BillService.getInstance().isCountStockByTaste(costGoodsId);
    }

    /**
     * The sub goods of the given goods form its tastes; hasSub is true when that list is
     * non-empty. The DAO list must not be null, because hasSpecification calls size on it.
     */
    public SpecificationGoods getSpecificationGoods(Long costGoodsId) {
        SpecificationGoods specifisGoods = new SpecificationGoods();

        List<Goods> goods = this.goodsDao.getSubGoodList(
                costGoodsId);
        //口味的来源是子商品，子商品数量小于等于0则不显示口味，否则显示
        specifisGoods.setGoods(goods);
        specifisGoods.setHasSub(hasSpecification(goods));
        return specifisGoods;

    }

    /**
     * Reply codes are 7 with a goods-id-to-price map, or 8 on a failed or unparsable response. No
     * network sends Integer.MIN_VALUE, and a missing company id returns without any message. The
     * ids are sent as one JSON array string.
     */
    public void getGoodsGuidePrice(final List<String> goodsIdList, final Handler handler) {
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }
        Long cId = AppCache.getInstance().getUser().getCid();

        if (cId == null) {
            return;
        }
        Map<String, String> params = new TreeMap<>();
        params.put("cid", cId.toString());
        params.put("goodsId", new Gson().toJson(goodsIdList));
        params.put("type", "sale");

        HttpUtils.post(Api.ACTION.getGoodsGuidePrice, params,
                new AbstractResult(MainApplication.getContext()) {

                    @Override
                    public void onResponse(ResultRsp rsp) {

                        Message msg = Message.obtain();
                        msg.what = 8;
                        if (rsp.isResult()) {
                            try {

                                JSONObject data = (JSONObject) rsp.getRetData();
                                HashMap<String, AddGoodsDialog.SpecifGuidePriceBean> guidePrice = resolveGuidePrice(goodsIdList, data);
                                msg.what = 7;
                                msg.obj = guidePrice;

                            } catch (Exception e) {

                                Log.e(TAG, "error = " + e.getMessage());
                            }
                        }
                        handler.sendMessage(msg);
                    }
                });

    }

    /**
     * Ids with no object in the response are left out of the map. Each unit price is null when its
     * key is absent or empty; a value that is not a number becomes NaN through optDouble.
     */
    private HashMap<String, AddGoodsDialog.SpecifGuidePriceBean> resolveGuidePrice(List<String> goodsIdList, JSONObject data) {

        HashMap<String, AddGoodsDialog.SpecifGuidePriceBean> guidePriceMap = new HashMap<>();
        if (goodsIdList == null || goodsIdList.isEmpty() || data == null) {

            return guidePriceMap;

        }

        for (String goodsId : goodsIdList) {

            JSONObject goodsInfo = data.optJSONObject(goodsId);
            if (goodsInfo == null) {

                continue;

            }
            AddGoodsDialog.SpecifGuidePriceBean guidePriceBean = new AddGoodsDialog.SpecifGuidePriceBean();

            String pkgGuidePrice = goodsInfo.optString("pkgGuidePrice");
            String midGuidePrice = goodsInfo.optString("midGuidePrice");
            String baseGuidePrice = goodsInfo.optString("baseGuidePrice");

            if (StringUtils.isEmpty(pkgGuidePrice)) {
                guidePriceBean.pkgGuidePrice = null;
            } else {
                guidePriceBean.pkgGuidePrice = goodsInfo.optDouble("pkgGuidePrice");
            }

            if (StringUtils.isEmpty(midGuidePrice)) {
                guidePriceBean.midGuidePrice = null;
            } else {
                guidePriceBean.midGuidePrice = goodsInfo.optDouble("midGuidePrice");
            }

            if (StringUtils.isEmpty(baseGuidePrice)) {
                guidePriceBean.baseGuidePrice = null;
            } else {
                guidePriceBean.baseGuidePrice = goodsInfo.optDouble("baseGuidePrice") ;
            }

            guidePriceMap.put(goodsId, guidePriceBean);
        }
        return guidePriceMap;

    }

    public boolean isSpecificationGoods(Long costGoodsId) {

        List<Goods> goods = this.goodsDao.getSubGoodList(
                costGoodsId);
        //口味的来源是子商品，子商品数量小于等于0则不显示口味，否则显示

        return hasSpecification(goods);

    }

    /**
     * Inner, non-static class, so it can only be created through a SaleBillService instance, as
     * getSpecificationGoods does.
     */
    public class SpecificationGoods {

        private List<Goods> goods;
        private boolean hasSub;

        public List<Goods> getGoods() {
            return goods;
        }

        public void setGoods(List<Goods> goods) {
            this.goods = goods;
        }

        public boolean isHasSub() {
            return hasSub;
        }

        public void setHasSub(boolean hasSub) {
            this.hasSub = hasSub;
        }

    }

    private boolean hasSpecification(List<Goods> goods) {

        return goods.size() > 0;
    }


    /**
     * Details without tastes pass through unchanged. A detail with tastes is replaced by one clone
     * per taste, so the result can be longer than the input. An empty input gives an empty list.
     */
    public List<SaleBillDetail> getSaleBillDetailsOnTaste(List<SaleBillDetail> goodOnSaleBillDetail) {
        List<SaleBillDetail> newSaleBillDetails = new ArrayList<>();

        if (goodOnSaleBillDetail.size() <= 0) {
            return newSaleBillDetails;
        }


        for (SaleBillDetail saleBillDetail : goodOnSaleBillDetail) {
            List<GoodsTasteDetail> detailsOnTaste = saleBillDetail.getGoodsTasteDetail();

            if (detailsOnTaste == null || detailsOnTaste.size() == 0) {

                newSaleBillDetails.add(saleBillDetail);
                continue;
            }

            List<SaleBillDetail> newDetails = createSaleBillDetailByTaste(saleBillDetail, detailsOnTaste);

            if (newDetails.size() > 0) {
                newSaleBillDetails.addAll(newDetails);
            }
        }
        return newSaleBillDetails;
    }

    private List<SaleBillDetail> createSaleBillDetailByTaste(SaleBillDetail saleBillDetail, List<GoodsTasteDetail> detailsOnTaste) {

        List<SaleBillDetail> newDetailsOnTaste = new ArrayList<>();
        for (GoodsTasteDetail tasteDetail : detailsOnTaste) {

            // Each clone takes the taste's id, name, barcode and quantity, and its subtotal is
            // realPrice times that quantity. Example: price 3.5 and quantity 4 gives 14.
            SaleBillDetail newSaleBillDetail = cloneSaleBillDetail(saleBillDetail);
            newSaleBillDetail.setBarcode(tasteDetail.getBarcode());
            newSaleBillDetail.setGoodsName(tasteDetail.getName());
            newSaleBillDetail.setQuantity(tasteDetail.getNum());
            newSaleBillDetail.setGoodsId(tasteDetail.getId());
            Double subAmount = countSubAmount(newSaleBillDetail);
            newSaleBillDetail.setSubAmount(subAmount);
            newDetailsOnTaste.add(newSaleBillDetail);
        }
        return newDetailsOnTaste;
    }

    /**
     * JSON round trip through the shared Gson, giving a separate object with the same serialised
     * fields.
     */
    public SaleBillDetail cloneSaleBillDetail(SaleBillDetail saleBillDetail) {
        String json = gson.toJson(saleBillDetail);
        SaleBillDetail newSaleBillDetail = gson.fromJson(json, SaleBillDetail.class);
        return newSaleBillDetail;
    }

    private Double countSubAmount(SaleBillDetail saleBillDetail) {
        Double.valueOf(0.0);
        return Utils.multiply(saleBillDetail.getRealPrice(), saleBillDetail.getQuantity());
    }

    /**
     * Any non-zero company setting allows returns inside a sale bill.
     */
    public boolean isAllowRejectInSale() {

        int allowRejectInSaleConf = AppCache.getInstance().getCompanyConfig().getAllowRejectInSale();

        return allowRejectInSaleConf != 0;
    }

    /**
     * Builds the server stock map, then checks each entry against local take-up. It returns true
     * at the first goods whose available quantity minus take-up falls below 0 and records that
     * goods' name. Example: quantity 10 and take-up 12 gives true.
     */
    public boolean isOverStock(List<GoodsStock> stocks, Long warehouseId, int billType) {

        Map<String, GoodsStock> serverStockMap = filterServerStockItems(stocks);

        Iterator<Map.Entry<String, GoodsStock>> iterator = serverStockMap.entrySet().iterator();
        overStockList = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, GoodsStock> entry = iterator.next();

            // A null entry or a null stock ends the whole check with false, so the entries after
            // it are never examined. Goods missing from the local table are skipped.
            if (entry == null) {
                return false;
            }

            GoodsStock goodsStock = entry.getValue();

            if (goodsStock == null) {
                return false;
            }


            Goods goods = DaoSessionUtil.getDaoSession().getGoodsDao().getGoodsById(String.valueOf(goodsStock.getGoodsId()));

            if (goods == null) {
                continue;
            }

            Double takeupNum = 0.0;
            AppCache.getInstance().getCompanyConfig().getProductionDateConfig();

            // Batch stock uses the per-date take-up, but only when virtual dates are off and the
            // stock entry has a date. Otherwise the all-dates take-up is used.
            if (!isOpenBillVirtualDate() && !TextUtils.isEmpty(goodsStock.getProductionDate())) {//批次库存
                takeupNum = SaleBillService.getInstance().getTakeupStockByAuditDraftUnApproveWithPD(false,
                        goods, warehouseId, goods.isBack(), billType, goodsStock.getProductionDate());
                //加载草稿，本地还可用库存=右面的可用库存 - 左边的已占用库存
            } else {//总库存
                takeupNum = SaleBillService.getInstance().getTakeupStockByAuditDraftUnApprove(false,
                        goods, warehouseId, false, billType);
            }

            Double totalNum = goodsStock.getQuantity();
            if (totalNum == null && takeupNum > 0) {
                overStockList.add(goodsStock.getGoodsName());
                return true;
            } else {
                if (takeupNum > 0 && (totalNum - takeupNum) < 0) {//超出库存
                    overStockList.add(goods.getName());
                    return true;
                }
            }

        }

        return false;
    }

    public List<String> getOverStockList() {
        return overStockList;
    }

    /**
     * Builds the server stock query for the bill's lines. Returned lines are never queried, and
     * when checkDate is set, neither are lines that do not need a date check. Lines that fall back
     * to the no-date marker have that marker written into the detail itself as well as into the
     * request.
     */
    public GoodsStockReq createGoodsStockReq(String warehouseId, List<SaleBillDetail> details, boolean checkDate) {
        GoodsStockReq stockReq = new GoodsStockReq();
        stockReq.setWarehouseId(Long.valueOf(warehouseId));
        List<GoodsStockReq.GoodsStockItem> stockItems = new ArrayList<>();
        boolean isCloudWarehouse = false;
        if (checkDate) {
            WarehouseDao dao = DaoSessionUtil.getDaoSession().getWarehouseDao();
            if (dao != null) {
                isCloudWarehouse = dao.isWarehouseCloud(Utils.parseLong(warehouseId));
            }
        }
        for (SaleBillDetail detail : details) {
            if (checkDate && !detail.isNeedCheckGoodsDate() || detail.getGoodState() != null
                    && detail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
                continue;
            }
            List<GoodsTasteDetail> goodsTasteDetails = detail.getGoodsTasteDetail();
            //云仓的口味商品按子商品查询库存
            if (isCloudWarehouse && goodsTasteDetails != null && !goodsTasteDetails.isEmpty()) {
                for (GoodsTasteDetail tasteDetail : goodsTasteDetails) {
                    GoodsStockReq.GoodsStockItem item = stockReq.new GoodsStockItem();
                    item.setGoodsId(tasteDetail.getId());
                    if (!StringUtils.isEmpty(detail.getProductionDate()) && !isOpenBillVirtualDate()) {
                        item.setProductionDate(detail.getProductionDate());
                    } else {
                        item.setProductionDate("1970-01-01");
                        detail.setProductionDate("1970-01-01");
                    }
                    stockItems.add(item);
                }
                continue;
            }
            GoodsStockReq.GoodsStockItem item = stockReq.new GoodsStockItem();
            item.setGoodsId(detail.getGoodsId());
            // Under strict dates, a line whose date state is 1 but has no date yet is left out of
            // the query.
            if (isOpenAllBillStrictDate() && detail.getProductionDateState() != null
                    && detail.getProductionDateState().intValue() == 1
                    && StringUtils.isEmpty(detail.getProductionDate())) {
                continue;
            }
            if (!StringUtils.isEmpty(detail.getProductionDate()) && !isOpenBillVirtualDate() && !isCloseBillDate()) {
                item.setProductionDate(detail.getProductionDate());
            } else {
                item.setProductionDate("1970-01-01");
                detail.setProductionDate("1970-01-01");
            }
            stockItems.add(item);
        }
        stockReq.setGoods(stockItems);
        return stockReq;
    }

    /**
     * Key is goodsId, "_", then the date or the no-date marker. Entries with a null goods id are
     * skipped. The first non-zero quantity for a key is kept: quantities 0 then 8 keep 8, and 8
     * then 5 keep 8.
     */
    public static Map<String, Double> transStockToMap(List<GoodsStock> stocks) {
        Map<String, Double> stockMap = new HashMap<>();
        for (GoodsStock stock : stocks) {
            if (stock.getGoodsId() == null) {
                continue;
            }
            String key = stock.getGoodsId() + "_"
                    + (StringUtils.isEmpty(stock.getProductionDate()) ? "1970-01-01" : stock.getProductionDate());
            Double quantity = stockMap.get(key);
            if (quantity != null && quantity.doubleValue() != 0.0) {
                continue;
            }
            stockMap.put(key, stock.getQuantity());
        }
        return stockMap;
    }

    /**
     * Sums base-unit quantities, quantity times currUnitFactor, per key, skipping returned lines
     * and lines with no goods. Example: 2 pkgs of factor 12 and 6 base of factor 1 under the same
     * key give 30.
     */
    public static Map<String, Double> transSaleBillDetailToMap(List<SaleBillDetail> details) {
        Map<String, Double> quantityMap = new HashMap<>();
        for (SaleBillDetail detail : details) {
            if (detail.getGoodsId() == null || detail.getGoodState() != null
                    && detail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
                continue;
            }
            String key = getKeyByIdAndDate(detail.getGoodsId(), detail.getProductionDate());
            Double quantity = quantityMap.get(key);
            if (quantity != null && quantity.doubleValue() != 0.0) {
                quantityMap.put(key, quantity + detail.getQuantity() * detail.getCurrUnitFactor());
                continue;
            }
            quantityMap.put(key, detail.getQuantity() * detail.getCurrUnitFactor());
        }
        return quantityMap;
    }

    /**
     * Same base-unit sum as transSaleBillDetailToMap for move-bill lines, with no state filter.
     */
    public static Map<String, Double> transMoveBillDetailToMap(List<MoveBillDetail> details) {
        Map<String, Double> quantityMap = new HashMap<>();
        for (MoveBillDetail detail : details) {
            if (detail.getGoodsId() == null) {
                continue;
            }
            String key = getKeyByIdAndDate(detail.getGoodsId(), detail.getProductionDate());
            Double quantity = quantityMap.get(key);
            if (quantity != null && quantity.doubleValue() != 0.0) {
                quantityMap.put(key, quantity + detail.getQuantity() * detail.getCurrUnitFactor());
                continue;
            }
            quantityMap.put(key, detail.getQuantity() * detail.getCurrUnitFactor());
        }
        return quantityMap;
    }

    //商品ID_生产日期，未开启强制生产日期时统一用1970-01-01
    public static String getKeyByIdAndDate(Long goodsId, String productionDate) {
        // Outside strict-date mode every line maps to the no-date key, so quantities of all
        // batches of one goods are added together.
        String date = !isOpenAllBillStrictDate() || !StringUtils.isNotEmpty(productionDate) ? "1970-01-01" : productionDate;
        return goodsId + "_" + date;
    }

    /**
     * Key is goodsId and productionDate joined with no separator. Stocks with a null quantity are
     * dropped, and a later stock with the same key replaces the earlier one. The map is also
     * stored in the serverStockMap field.
     */
    private Map<String, GoodsStock> filterServerStockItems(List<GoodsStock> stocks) {
        serverStockMap = new HashMap<>();
        for (GoodsStock stock : stocks) {
            addServerStockMap(stock.getGoodsId() + stock.getProductionDate(), stock, serverStockMap);
        }
        return serverStockMap;
    }

    private void addServerStockMap(String key, GoodsStock stock, Map<String, GoodsStock> stockMap) {
        if (stock.getQuantity() != null) {
            stockMap.put(key, stock);
        }
    }

    /**
     * Result of doParseGetConsumerMore. prePayAmount holds Double.MIN_VALUE when the response had
     * no prepay list, and a null maxDebtAmount means no limit.
     */
    public static class GetConsumerMoreRetData {
        public List<ConsumerPrepay> getAllPrepayList() {
            return allPrepayList;
        }

        public void setAllPrepayList(List<ConsumerPrepay> allPrepayList) {
            this.allPrepayList = allPrepayList;
        }

        List<ConsumerPrepay> allPrepayList;

        Double debtAmount;

        double prePayAmount;//取预存款列表的金额

        Double maxDebtAmount;
        String exceedMaxDebtDaysStr;
        private List<PreOrderStock> preOrderStockList;

        public Double getDebtAmount() {
            return debtAmount;
        }

        public void setDebtAmount(Double debtAmount) {
            this.debtAmount = debtAmount;
        }


        public double getPrePayAmount() {
            return prePayAmount;
        }

        public void setPrePayAmount(double prePayAmount) {
            this.prePayAmount = prePayAmount;
        }

        public Double getMaxDebtAmount() {
            return maxDebtAmount;
        }

        public void setMaxDebtAmount(Double maxDebtAmount) {
            this.maxDebtAmount = maxDebtAmount;
        }

        public String getExceedMaxDebtDaysStr() {
            return exceedMaxDebtDaysStr;
        }

        public void setExceedMaxDebtDaysStr(String exceedMaxDebtDaysStr) {
            this.exceedMaxDebtDaysStr = exceedMaxDebtDaysStr;
        }
    }

    //获取生成的预售单详情
    public void getConsumerPreOrder(final String consumerId, final Long settleConsumerId, final String queryText, final int newPage, final Handler handler) {
        // Same request without filtering by a pre-order bill.
        getConsumerPreOrder(consumerId, settleConsumerId, queryText, null, newPage, handler);
    }

    public void getConsumerPreOrder(final String consumerId, final Long settleConsumerId, final String queryText, final Long preOrderBillId, final int newPage, final Handler handler) {


        // No network sends Integer.MIN_VALUE. A null consumer or company id returns without any
        // message. An invalid settle consumer (null or not positive) falls back to the consumer
        // id.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }
        Long cId = AppCache.getInstance().getUser().getCid();

        if (consumerId == null || cId == null) {
            return;
        }
        //settleConsumerId无效时使用consumerId作为结算客户
        final String settleMoneyConsumerId = (settleConsumerId != null && settleConsumerId > 0) ? String.valueOf(settleConsumerId) : consumerId;
        Map<String, String> params = new TreeMap<>();
        params.put("cid", cId.toString());
        params.put("consumerId", consumerId);
        params.put("settleConsumerId", settleMoneyConsumerId);

        if (queryText != null && !queryText.equals("")) {//搜索
            params.put("queryText", queryText);
        }

        if (preOrderBillId != null && preOrderBillId != 0) {
            params.put("orderBillId", String.valueOf(preOrderBillId));
        }

        //分页获取
        if (newPage != -1) {
            params.put("page", String.valueOf(newPage));
            params.put("rows", "50");
        }

        HttpUtils.post(Api.ACTION.GETCONSUMERPREORDER, params,
                new AbstractResult(MainApplication.getContext()) {

                    @Override
                    public void onResponse(ResultRsp rsp) {

                        Message msg = Message.obtain();
                        msg.what = GETCONSUMERPREORDER_ERROR;
                        if (rsp.isResult()) {
                            try {
                                JSONArray data = (JSONArray) rsp.getRetData();
                                // An empty array still yields GETCONSUMERPREORDER_SUCCESS but with
                                // a null obj, because the parser returns null for an empty array.
                                List<OrderGoods> orderGoodses = parseConsumerProOrder(data);
                                msg.what = GETCONSUMERPREORDER_SUCCESS;
                                msg.obj = orderGoodses;

                            } catch (Exception e) {

                                Log.e(TAG, "error = " + e.getMessage());
                            }

                        }
                        handler.sendMessage(msg);
                    }
                });
    }


    /**
     * Missing numeric fields get Long.MIN_VALUE or Double.MIN_VALUE sentinels, except unit
     * factors, which default to 0.0, and preOrderBillDetailId, which defaults to 0. Any exception,
     * like an empty array, returns null with nothing logged.
     */
    private List<OrderGoods> parseConsumerProOrder(JSONArray data) {
        if (data == null) {
            return null;
        }
        try {
            if (data != null && data.length() > 0) {
                List<OrderGoods> orderGoodsList = new ArrayList<OrderGoods>();
                for (int i = 0; i < data.length(); i++) {
                    OrderGoods goods = new OrderGoods();
                    JSONObject jsonInfo = (JSONObject) data.get(i);
                    goods.setId(JsonUtils.getLong(jsonInfo, "id", Long.MIN_VALUE));
                    goods.setCid(JsonUtils.getLong(jsonInfo, "cid", Long.MIN_VALUE));
                    goods.setMidUnitName(JsonUtils.getString(jsonInfo, "midUnitName", ""));
                    goods.setDisplayLeftQuantity(JsonUtils.getString(jsonInfo, "displayLeftQuantity", ""));
                    goods.setTotalQuantity(JsonUtils.getDouble(jsonInfo, "totalQuantity", Double.MIN_VALUE));
                    goods.setGoodsId(JsonUtils.getLong(jsonInfo, "goodsId", Long.MIN_VALUE));
                    goods.setBaseUnitName(JsonUtils.getString(jsonInfo, "baseUnitName", ""));
                    goods.setSaleAmount(JsonUtils.getDouble(jsonInfo, "saleAmount", Double.MIN_VALUE));
                    goods.setMidUnitFactor(JsonUtils.getDouble(jsonInfo, "midUnitFactor", 0.0));
                    goods.setRemark(JsonUtils.getString(jsonInfo, "remark", ""));
                    goods.setPkgUnitName(JsonUtils.getString(jsonInfo, "pkgUnitName", ""));
                    goods.setPkgUnitFactor(JsonUtils.getDouble(jsonInfo, "pkgUnitFactor", 0.0));
                    goods.setLeftAmount(JsonUtils.getDouble(jsonInfo, "leftAmount", Double.MIN_VALUE));
                    goods.setPkgPrice(JsonUtils.getDouble(jsonInfo, "pkgPrice", Double.MIN_VALUE));
                    goods.setConsumerId(JsonUtils.getLong(jsonInfo, "consumerId", Long.MIN_VALUE));
                    goods.setPreOrderBillNo(JsonUtils.getString(jsonInfo, "preOrderBillNo", ""));
                    goods.setPrice(JsonUtils.getDouble(jsonInfo, "price", Double.MIN_VALUE));
                    goods.setPreOrderBillId(JsonUtils.getLong(jsonInfo, "preOrderBillId", Long.MIN_VALUE));
                    goods.setSaleQuantity(JsonUtils.getDouble(jsonInfo, "saleQuantity", Double.MIN_VALUE));
                    goods.setMidPrice(JsonUtils.getDouble(jsonInfo, "midPrice", Double.MIN_VALUE));
                    goods.setTotalAmount(JsonUtils.getDouble(jsonInfo, "totalAmount", Double.MIN_VALUE));
                    goods.setLeftQuantity(JsonUtils.getDouble(jsonInfo, "leftQuantity", Double.MIN_VALUE));
                    goods.setGoodsName(JsonUtils.getString(jsonInfo, "goodsName", ""));
                    goods.setWorkTime(JsonUtils.getString(jsonInfo, "workTime", ""));
                    goods.setPreOrderBillDetailId(JsonUtils.getLong(jsonInfo, "preOrderBillDetailId", 0L));
                    goods.setOccupiedQuantity(JsonUtils.getString(jsonInfo, "occupiedQuantity", ""));
                    //配置化参考价
                    Double pkgGuidePrice = JsonUtils.getDouble(jsonInfo, "pkgGuidePrice");
                    Double midGuidePrice = JsonUtils.getDouble(jsonInfo, "midGuidePrice");
                    Double baseGuidePrice = JsonUtils.getDouble(jsonInfo, "baseGuidePrice");
                    goods.setPkgGuidePrice(pkgGuidePrice);
                    goods.setMidGuidePrice(midGuidePrice);
                    goods.setBaseGuidePrice(baseGuidePrice);
                    orderGoodsList.add(goods);
                }
                return orderGoodsList;
            }
        } catch (Exception e) {

        }

        return null;
    }


    //获取销售订单剩余可退数量
    public void getSaleOrderLeftBackQuantity(final String billId, final Handler handler) {

        // Same flow as getSaleLeftBackQuantity, but for a sale order. Here retData is a JSON
        // string that is parsed before the shared parser runs. A null bill or company id returns
        // without any message.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }
        Long cId = AppCache.getInstance().getUser().getCid();

        if (billId == null || cId == null) {
            return;
        }

        Map<String, String> params = new TreeMap<>();
        params.put("cid", cId.toString());
        params.put("billId", billId);

        HttpUtils.post(Api.ACTION.GETSALEORDERLEFTBACKQUANTITY, params,
                new AbstractResult(MainApplication.getContext()) {

                    @Override
                    public void onResponse(ResultRsp rsp) {

                        Message msg = Message.obtain();
                        msg.what = GETSALEORDERLEFTBACKQUANTITY_ERROR;
                        if (rsp.isResult()) {
                            try {
                                String jsonStr = (String) rsp.getRetData();
                                JSONArray data = new JSONArray(jsonStr);
                                List<OrderGoods> orderGoodses = parseConsumerProOrder(data);
                                msg.what = GETSALEORDERLEFTBACKQUANTITY_SUCCESS;
                                msg.obj = orderGoodses;

                            } catch (Exception e) {

                                Log.e(TAG, "error = " + e.getMessage());
                            }

                        }
                        handler.sendMessage(msg);
                    }
                });
    }

    //获取销售单剩余可退数量
    public void getSaleLeftBackQuantity(final String billId, final Handler handler) {

        // Same flow as getSaleOrderLeftBackQuantity with the sale-bill action. Both send codes 9
        // and 10, so the handler must know which request it issued.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }
        Long cId = AppCache.getInstance().getUser().getCid();

        if (billId == null || cId == null) {
            return;
        }

        Map<String, String> params = new TreeMap<>();
        params.put("cid", cId.toString());
        params.put("billId", billId);

        HttpUtils.post(Api.ACTION.GETSALELEFTBACKQUANTITY, params,
                new AbstractResult(MainApplication.getContext()) {

                    @Override
                    public void onResponse(ResultRsp rsp) {

                        Message msg = Message.obtain();
                        msg.what = GETSALELEFTBACKQUANTITY_ERROR;
                        if (rsp.isResult()) {
                            try {
                                String jsonStr = (String) rsp.getRetData();
                                JSONArray data = new JSONArray(jsonStr);
                                List<OrderGoods> orderGoodses = parseConsumerProOrder(data);
                                msg.what = GETSALELEFTBACKQUANTITY_SUCCESS;
                                msg.obj = orderGoodses;

                            } catch (Exception e) {

                                Log.e(TAG, "error = " + e.getMessage());
                            }

                        }
                        handler.sendMessage(msg);
                    }
                });
    }

    //获取促销和费用协议赠品
    public void getPresentGoods(final String goodsName, final String consumerId, final String
            priceType, final int billType, final Handler handler) {

        // The goods name is sent as queryText and the price type only when non-empty. billType is
        // used when parsing, to drop cost agreements for PUSH bills. A null consumer or company id
        // returns without any message.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }
        Long cId = AppCache.getInstance().getUser().getCid();

        if (consumerId == null || cId == null) {
            return;
        }


        Map<String, String> params = new TreeMap<>();
        params.put("cid", cId.toString());
        params.put("consumerId", consumerId);

        if (StringUtils.isNotEmpty(goodsName)) {
            params.put("queryText", goodsName);
        }
        if (StringUtils.isNotEmpty(priceType)) {
            params.put("priceType", priceType);
        }

        HttpUtils.post(Api.ACTION.GETPRESENTS, params,
                new AbstractResult(MainApplication.getContext()) {

                    @Override
                    public void onResponse(ResultRsp rsp) {

                        Message msg = Message.obtain();
                        msg.what = GETPRESENTGOOODS_ERROR;
                        if (rsp.isResult()) {
                            try {
                                JSONObject data = (JSONObject) rsp.getRetData();
                                List<BaseSelectGoods> baseSelectGoods = parsePresent(billType, data);
                                msg.what = GETPRESENTGOOODS_SUCCESS;
                                msg.obj = baseSelectGoods;

                            } catch (Exception e) {

                                Log.e(TAG, "error = " + e.getMessage());
                            }

                        }
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * Promotions become PromotionGoods with special-price items in goodsList and gifts in
     * goodsPresent. Cost agreements become CostAgreement objects with their details. On an
     * exception the list built so far is returned, so a partly parsed result can reach the handler
     * as a success.
     */
    private List<BaseSelectGoods> parsePresent(int billType, JSONObject data) {
        if (data == null) {
            return null;
        }
        List<BaseSelectGoods> selParentObjs = null;
        try {
            Object promotionPresentList = JsonUtils.getObject(data, "promotionList", null);
            Object costContractList = JsonUtils.getObject(data, "costContractList", null);
            JSONArray promotionPresentJsonArray = promotionPresentList != null ? (JSONArray) promotionPresentList : null;
            JSONArray costContractJsonArray = costContractList != null ? (JSONArray) costContractList : null;
            selParentObjs = new ArrayList<>();
            //---------------------特价和赠送
            if (promotionPresentJsonArray != null && promotionPresentJsonArray.length() > 0) {
                for (int i = 0; i < promotionPresentJsonArray.length(); i++) {
                    JSONObject jsonObject = promotionPresentJsonArray.getJSONObject(i);
                    //特价
                    PromotionGoods goods = new PromotionGoods();
                    List<SubGoods> subGoodses = new ArrayList<>();
                    List<GoodsPresent> goodsPresents = new ArrayList<>();
                    //------------------包括PromotionGoods的字段
                    goods.setId(JsonUtils.getLong(jsonObject, "promotionId", 0L));
                    goods.setOperId(JsonUtils.getLong(jsonObject, "operId", 0L));
                    goods.setStartDate(JsonUtils.getString(jsonObject, "startDate", ""));
                    goods.setCreateTime(JsonUtils.getString(jsonObject, "createTime", ""));
                    goods.setUpdateTime(JsonUtils.getString(jsonObject, "updateTime", ""));
                    goods.setRemark(JsonUtils.getString(jsonObject, "remark", ""));
                    goods.setPromotionNo(JsonUtils.getString(jsonObject, "promotionNo", ""));
                    goods.setName(JsonUtils.getString(jsonObject, "name", ""));
                    goods.setOperTime(JsonUtils.getString(jsonObject, "operTime", ""));
                    goods.setEndDate(JsonUtils.getString(jsonObject, "endDate", ""));
                    goods.setCid(JsonUtils.getLong(jsonObject, "cid", 0L));
                    goods.setSaleRemark(JsonUtils.getString(jsonObject, "saleRemark", ""));
                    //------------------包括SubGoods的字段
                    JSONArray goodsJsonArray = jsonObject.getJSONArray("goodsList");
                    for (int j = 0; j < goodsJsonArray.length(); j++) {
                        //特价子单
                        JSONObject gJsonObject = goodsJsonArray.getJSONObject(j);
                        SubGoods subGoods = new SubGoods();
                        subGoods.setCurrUnitName(JsonUtils.getString(gJsonObject, "currUnitName", ""));
                        subGoods.setGoodsId(JsonUtils.getLong(gJsonObject, "goodsId", 0L));
                        subGoods.setCurrUnitFactor(JsonUtils.getDouble(gJsonObject, "currUnitFactor", 0.0));
                        subGoods.setRemark(JsonUtils.getString(gJsonObject, "remark", ""));
                        subGoods.setPromotionNo(JsonUtils.getString(gJsonObject, "promotionNo", ""));
                        subGoods.setCurrUnitFactorName(JsonUtils.getString(gJsonObject, "currUnitFactorName", ""));
                        subGoods.setCid(JsonUtils.getLong(gJsonObject, "cid", 0L));
                        subGoods.setPromotionId(JsonUtils.getLong(gJsonObject, "promotionId", 0L));
                        subGoods.setId(JsonUtils.getLong(gJsonObject, "id", 0L));
                        subGoods.setCurrUnitId(JsonUtils.getString(gJsonObject, "currUnitId", ""));
                        subGoods.setSeq(JsonUtils.getLong(gJsonObject, "seq", 0L));
                        subGoods.setSalePrice(JsonUtils.getDouble(gJsonObject, "salePrice"));
                        subGoods.setRealPrice(JsonUtils.getDouble(gJsonObject, "salePrice"));
                        subGoods.setQuantity(JsonUtils.getDouble(gJsonObject, "quantity", 0.0));//特价单对应的数量
                        subGoods.setGoodsName(JsonUtils.getString(gJsonObject, "goodsName", ""));
                        subGoods.setBarcode(JsonUtils.getString(gJsonObject, "barcode", ""));
                        subGoods.setPromotionPriceType(JsonUtils.getInt(gJsonObject, "promotionPriceType", 2));
                        //拼装商品折扣
                        Goods origGoods = goodsDao.getGoodsById(JsonUtils.getString(gJsonObject, "goodsId", "0"));
                        subGoods.setDiscount(origGoods.getDiscount());


                        Double pkgGuidePrice = JsonUtils.getDouble(gJsonObject, "pkgGuidePrice");
                        Double midGuidePrice = JsonUtils.getDouble(gJsonObject, "midGuidePrice");
                        Double baseGuidePrice = JsonUtils.getDouble(gJsonObject, "baseGuidePrice");

                        // The guide price is picked by unit prefix. Special-price items get
                        // goodsDiscount = salePrice / guidePrice when the guide price is non-zero;
                        // example: 8 over 10 gives 0.8.
                        String subUnitId = subGoods.getCurrUnitId();
                        if (subUnitId.startsWith("P")) {//整包
                            subGoods.setGuidePrice(pkgGuidePrice);
                        } else if (subUnitId.startsWith("M")) {
                            subGoods.setGuidePrice(midGuidePrice);
                        } else if (subUnitId.startsWith("B")) {
                            subGoods.setGuidePrice(baseGuidePrice);
                        }

                        if (subGoods.getGuidePrice() != null && subGoods.getGuidePrice().doubleValue() != 0.0
                                && subGoods.getSalePrice() != null) {
                            subGoods.setGoodsDiscount(subGoods.getSalePrice() / subGoods.getGuidePrice());
                        }


                        subGoodses.add(subGoods);
                    }
                    goods.setGoodsList(subGoodses);
                    //------------------包括GoodsPresent的字段

                    JSONArray goodsPresentJsonArray = jsonObject.getJSONArray("goodsPresent");
                    for (int k = 0; k < goodsPresentJsonArray.length(); k++) {
                        //赠送
                        JSONObject gPJsonObject = goodsPresentJsonArray.getJSONObject(k);
                        GoodsPresent goodsPresent = new GoodsPresent();
                        goodsPresent.setCurrUnitName(JsonUtils.getString(gPJsonObject, "currUnitName", ""));
                        goodsPresent.setGoodsId(JsonUtils.getLong(gPJsonObject, "goodsId", 0L));
                        goodsPresent.setCurrUnitFactor(JsonUtils.getDouble(gPJsonObject, "currUnitFactor",
                                0.0));
                        goodsPresent.setRemark(JsonUtils.getString(gPJsonObject, "remark", ""));
                        goodsPresent.setPromotionNo(JsonUtils.getString(gPJsonObject, "promotionNo", ""));
                        goodsPresent.setCurrUnitFactorName(JsonUtils.getString(gPJsonObject,
                                "currUnitFactorName", ""));
                        goodsPresent.setPromotionId(JsonUtils.getLong(gPJsonObject, "promotionId",
                                0L));
                        goodsPresent.setId(JsonUtils.getLong(gPJsonObject, "id", 0L));
                        goodsPresent.setCurrUnitId(JsonUtils.getString(gPJsonObject, "currUnitId", ""));
                        goodsPresent.setQuantity(JsonUtils.getDouble(gPJsonObject, "quantity", 0.0));
                        goodsPresent.setGoodsName(JsonUtils.getString(gPJsonObject, "goodsName", ""));
                        goodsPresent.setBarcode(JsonUtils.getString(gPJsonObject, "barcode", ""));
                        //拼装商品折扣
                        Goods origGoods = goodsDao.getGoodsById(JsonUtils.getString(gPJsonObject, "goodsId", "0"));
                        goodsPresent.setDiscount(origGoods.getDiscount());

                        Double pkgGuidePrice = JsonUtils.getDouble(gPJsonObject, "pkgGuidePrice");
                        Double midGuidePrice = JsonUtils.getDouble(gPJsonObject, "midGuidePrice");
                        Double baseGuidePrice = JsonUtils.getDouble(gPJsonObject, "baseGuidePrice");

                        String uniId = goodsPresent.getCurrUnitId();
                        if (uniId.startsWith("P")) {//整包
                            goodsPresent.setGuidePrice(pkgGuidePrice);
                        } else if (uniId.startsWith("M")) {
                            goodsPresent.setGuidePrice(midGuidePrice);
                        } else if (uniId.startsWith("B")) {
                            goodsPresent.setGuidePrice(baseGuidePrice);
                        }


                        // Gifts always carry a goods discount of 0.
                        goodsPresent.setGoodsDiscount(0.00);//赠送0.00
                        goodsPresents.add(goodsPresent);
                    }
                    goods.setGoodsPresentsList(goodsPresents);
                    selParentObjs.add(goods);

                }

            }
            if (costContractJsonArray == null) {
                return selParentObjs;
            }
            //----------------------------------
            //费用协议
            if (costContractJsonArray.length() > 0) {
                // PUSH bills get promotions only; all cost agreements are dropped.
                if (billType == Constants.BillType.PUSH.getValue()) {
                    return selParentObjs;
                }
                for (int i = 0; i < costContractJsonArray.length(); i++) {
                    CostAgreement agreement = new CostAgreement();
                    List<CostAgreementDetail> costAgreements = new ArrayList<>();
                    JSONObject insideJsonObject = (JSONObject) costContractJsonArray.get(i);
                    agreement.setOperId(JsonUtils.getLong(insideJsonObject, "operId", 0L));
                    agreement.setCreateTime(JsonUtils.getString(insideJsonObject, "createTime", ""));
                    agreement.setRemark(JsonUtils.getString(insideJsonObject, "remark", ""));
                    agreement.setSaleRemark(JsonUtils.getString(insideJsonObject, "saleRemark", ""));
                    agreement.setSubmitTime(JsonUtils.getString(insideJsonObject, "submitTime", ""));
                    agreement.setState(JsonUtils.getInt(insideJsonObject, "state", 0));
                    agreement.setOperTime(JsonUtils.getString(insideJsonObject, "operTime", ""));
                    agreement.setMgrId(JsonUtils.getLong(insideJsonObject, "mgrId", 0L));
                    agreement.setCostTypeName(JsonUtils.getString(insideJsonObject, "costTypeName", ""));
                    agreement.setConsumerName(JsonUtils.getString(insideJsonObject, "consumerName", ""));
                    agreement.setId(JsonUtils.getLong(insideJsonObject, "id", 0L));
                    agreement.setBillTypeFlag(JsonUtils.getInt(insideJsonObject, "billTypeFlag", 0));
                    agreement.setBillNo(JsonUtils.getString(insideJsonObject, "billNo", ""));
                    agreement.setUserId(JsonUtils.getLong(insideJsonObject, "userId", 0L));
                    agreement.setUserName(JsonUtils.getString(insideJsonObject, "userName", ""));
                    agreement.setIsFromMgr(JsonUtils.getInt(insideJsonObject, "isFromMgr", 0));
                    agreement.setYear(JsonUtils.getString(insideJsonObject, "year", ""));
                    agreement.setBillType(JsonUtils.getInt(insideJsonObject, "billType", 0));
                    agreement.setApproveFlag(JsonUtils.getInt(insideJsonObject, "approveFlag", 0));
                    agreement.setApproveOperName(JsonUtils.getString(insideJsonObject, "approveOperName", ""));
                    agreement.setApproveOperId(JsonUtils.getLong(insideJsonObject, "approveOperId", 0L));
                    agreement.setUseType(JsonUtils.getInt(insideJsonObject, "useType", 0));
                    agreement.setUpdateTime(JsonUtils.getString(insideJsonObject, "updateTime", ""));
                    agreement.setCostTypeId(JsonUtils.getLong(insideJsonObject, "costTypeId", 0L));
                    agreement.setCid(JsonUtils.getLong(insideJsonObject, "cid", 0L));
                    agreement.setConsumerId(JsonUtils.getLong(insideJsonObject, "consumerId", 0L));
                    agreement.setApproveTime(JsonUtils.getString(insideJsonObject, "approveTime", ""));
                    //---------------------费用协议明细
                    JSONArray arrayList = insideJsonObject.getJSONArray("details");
                    for (int j = 0; j < arrayList.length(); j++) {
                        JSONObject ja = arrayList.getJSONObject(j);
                        CostAgreementDetail costAgreementDetail = new CostAgreementDetail();
                        costAgreementDetail.setGoodsId(JsonUtils.getLong(ja, "goodsId", 0L));
                        costAgreementDetail.setRemark(JsonUtils.getString(ja, "remark", ""));
                        costAgreementDetail.setPkgWholesale(JsonUtils.getDouble(ja, "pkgWholesale", 0.0));
                        costAgreementDetail.setAmount(JsonUtils.getDouble(ja, "amount", 0.0));
                        costAgreementDetail.setMidWholesale(JsonUtils.getDouble(ja, "midWholesale", 0.0));
                        costAgreementDetail.setBillNo(JsonUtils.getString(ja, "billNo", ""));
                        costAgreementDetail.setQuantity(JsonUtils.getDouble(ja, "quantity", 0.0));
                        costAgreementDetail.setLeftQuantity(JsonUtils.getDouble(ja, "leftQuantity", 0.0));
                        costAgreementDetail.setBaseWholesale(JsonUtils.getDouble(ja, "baseWholesale", 0.0));
                        costAgreementDetail.setBarcode(JsonUtils.getString(ja, "barcode", ""));
                        costAgreementDetail.setBaseUnitFactor(JsonUtils.getDouble(ja, "baseUnitFactor", 0.0));
                        costAgreementDetail.setCid(JsonUtils.getLong(ja, "cid", 0L));
                        costAgreementDetail.setCurrUnitId(JsonUtils.getString(ja, "currUnitId", ""));
                        costAgreementDetail.setUsedQuantity(JsonUtils.getDouble(ja, "usedQuantity", 0.0));
                        costAgreementDetail.setMonth(JsonUtils.getInt(ja, "month", 0));
                        costAgreementDetail.setYear(agreement.getYear());
                        costAgreementDetail.setUnitFactorName(JsonUtils.getString(ja, "unitFactorName", ""));
                        costAgreementDetail.setGoodsName(JsonUtils.getString(ja, "goodsName", ""));
                        costAgreementDetail.setMidUnitName(JsonUtils.getString(ja, "midUnitName", ""));
                        costAgreementDetail.setCurrUnitName(JsonUtils.getString(ja, "currUnitName", ""));
                        costAgreementDetail.setBaseUnitName(JsonUtils.getString(ja, "baseUnitName", ""));
                        costAgreementDetail.setCurrUnitFactor(JsonUtils.getDouble(ja, "currUnitFactor", 0.0));
                        costAgreementDetail.setBaseUnitId(JsonUtils.getString(ja, "baseUnitId", ""));
                        costAgreementDetail.setLeftAmount(JsonUtils.getDouble(ja, "leftAmount", 0.0));
                        // The server's detail "id" is stored as lid, which is the value
                        // getCostAgreementDetailByLId matches against.
                        costAgreementDetail.setLid(JsonUtils.getLong(ja, "id", 0L));
                        costAgreementDetail.setUsedAmount(JsonUtils.getDouble(ja, "usedAmount", 0.0));
                        costAgreementDetail.setPkgBarcode(JsonUtils.getString(ja, "pkgBarcode", ""));
                        costAgreementDetail.setBillId(JsonUtils.getLong(ja, "billId", 0L));
                        costAgreementDetail.setMidUnitFactor(JsonUtils.getDouble(ja, "midUnitFactor", 0.0));
                        costAgreementDetail.setPkgUnitName(JsonUtils.getString(ja, "pkgUnitName", ""));
                        costAgreementDetail.setBaseBarcode(JsonUtils.getString(ja, "baseBarcode", ""));
                        costAgreementDetail.setCurrUnitFactorName(JsonUtils.getString(ja,
                                "currUnitFactorName", ""));
                        costAgreementDetail.setPkgUnitFactor(JsonUtils.getDouble(ja, "pkgUnitFactor", 0.0));
                        costAgreementDetail.setMidBarcode(JsonUtils.getString(ja, "midBarcode", ""));
                        costAgreementDetail.setPkgUnitId(JsonUtils.getString(ja, "pkgUnitId", ""));
                        costAgreementDetail.setSeq(JsonUtils.getLong(ja, "seq", 0L));
                        costAgreementDetail.setMidUnitId(JsonUtils.getString(ja, "midUnitId", ""));
                        costAgreementDetail.setLeftQuantityStr(JsonUtils.getString(ja, "leftQuantityStr", ""));
                        costAgreementDetail.setOccupiedQuantity(JsonUtils.getString(ja, "occupiedQuantity", ""));
                        costAgreementDetail.setSaleRemark(agreement.getSaleRemark());
                        costAgreementDetail.setGuidePrice(JsonUtils.getDouble(ja, "guidePrice"));

                        costAgreementDetail.setDiscount(0.00);//费用0.00
                        costAgreements.add(costAgreementDetail);
                    }
                    agreement.setDetails(costAgreements);
                    selParentObjs.add(agreement);
                }
            }
            //----------------------------------
            return selParentObjs;
        } catch (Exception e) {

            Log.e(TAG, "error = " + e.getMessage());
        }
        return selParentObjs;
    }

    /**
     * True when any account with a positive amount has no id or id 0. Accounts with no or zero
     * amount are ignored, and a null or empty list returns false.
     */
    public boolean checkAccountIdIsNull(List<Account> accounts) {
        if (accounts == null || accounts.size() <= 0) {
            return false;
        }
        for (Account account : accounts) {
            if (account.getAmount() != null && account.getAmount() > 0) {
                if (account.getId() == null || account.getId() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each detail with tastes, taste quantities are summed until the first taste whose num
     * differs from origNum; tastes with a null num or origNum are skipped. The first detail with a
     * positive sum different from its quantity is returned. Example: unchanged tastes 3 and 2
     * against quantity 6 flags the detail. A detail whose first taste changed sums 0 and is not
     * flagged.
     */
    public SaleBillDetail checkGoodsNumIsOk(List<SaleBillDetail> details) {
        if (details == null) {
            return null;
        }
        for (SaleBillDetail detail : details) {
            if (detail.getGoodsTasteDetail() == null || detail.getGoodsTasteDetail().size() <= 0) {
                continue;
            }
            double totalTasteNum = 0;
            for (GoodsTasteDetail tasteDetail : detail.getGoodsTasteDetail()) {
                //编辑的时候origNum数据不能有null
                if(tasteDetail.getNum() == null || tasteDetail.getOrigNum() == null){
                    continue;
                }
                if (!tasteDetail.getNum().equals(tasteDetail.getOrigNum())) {
                    break;
                }
                totalTasteNum += tasteDetail.getNum();
            }
            if (totalTasteNum > 0 && totalTasteNum != detail.getQuantity().doubleValue()) {
                return detail;
            }
        }
        return null;
    }


    /**
     * 获取单个商品的库存（1.展示仓库和日期的库存 2.根据仓库和日期计算库存）
     *
     * @param warehouseId
     * @param goodsId
     * @param notSaleOrderId(可空)
     */
    public void getStockQuantityByOne(final String warehouseId, final String goodsId, final Long notSaleOrderId, final int billType, final int from, final CommonHandler handler) {
        // The warehouse is sent only when non-empty, and the excluded order id only when positive.
        // On success obj is a map with the total, the available and display quantities, the
        // per-batch StockInfo list and the total StockInfo. The finally block sends exactly one
        // message per response.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }

        Map<String, String> params = new TreeMap<>();
        if (StringUtils.isNotEmpty(warehouseId)) {
            params.put("warehouseId", warehouseId);
        }

        if (notSaleOrderId != null && notSaleOrderId > 0) {
            params.put("notSaleOrderIds", String.valueOf(notSaleOrderId));
        }

        params.put("goodsId", goodsId);

        HttpUtils.post(Api.ACTION.GETSTOCKQUANTITYBYONE, params,
                new AbstractResult(MainApplication.getContext()) {

                    /**
                     * 获取商品库存请求失败
                     */
                    @Override
                    public void onFailure(Call arg0, Exception arg1) {

                        Message msg = Message.obtain();
                        msg.what = GETSTOCKQUANTITYBYONE_ERROR;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(ResultRsp rsp) {
                        Message msg = Message.obtain();
                        msg.what = GETSTOCKQUANTITYBYONE_ERROR;
                        try {
                            if (rsp != null && rsp.isResult() && rsp.getRetData() != null) {

                                JSONObject data = (JSONObject) rsp.getRetData();

                                JSONObject totalStock = data.getJSONObject("stockTotal");
                                double quantity = JsonUtils.getDouble(totalStock, "quantity", 0.00);
                                String displayQuantity = JsonUtils.getString(totalStock, "displayQuantity", "");
                                double availableQuantity = JsonUtils.getDouble(totalStock, "availableQuantity", 0.00);
                                String availableQuantityStr = JsonUtils.getString(totalStock, "availableQuantityStr", "");

                                JSONArray stocks = data.getJSONArray("stockList");

                                List<StockInfo> tempStockInfos = getInstance().getStocks(stocks);
                                StockInfo total = getInstance().getStockTotal(totalStock);
                                Map<String, Object> info = new HashMap<>();
                                info.put("goodsId", goodsId);
                                info.put("availableQuantity", availableQuantity);
                                info.put("quantity", quantity);
                                info.put("displayQuantity", displayQuantity);
                                info.put("availableQuantityStr", availableQuantityStr);
                                info.put("stockList", tempStockInfos);//获取商品的各个批次库存
                                info.put("stockTotal", total);
                                msg.what = GETSTOCKQUANTITYBYONE_OK;
                                msg.obj = info;
                            }
                        } catch (Exception e) {
                            msg.what = GETSTOCKQUANTITYBYONE_ERROR;
                        } finally {
                            handler.sendMessage(msg);
                        }

                    }
                });
    }


    /**
     * On success obj is a list of Deliveryman built from the response array. Any parse error, or a
     * response without data, sends GETDELIVERYMAN_ERROR.
     */
    public void getDeliveryman(final CommonHandler handler) {
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }
        HttpUtils.post(Api.ACTION.GETDELIVERYMAN, new AbstractResult(MainApplication.getContext()) {

            /**
             * 获取送货员请求失败
             */
            @Override
            public void onFailure(Call arg0, Exception arg1) {

                Message msg = Message.obtain();
                msg.what = GETDELIVERYMAN_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                Message msg = Message.obtain();
                msg.what = GETDELIVERYMAN_ERROR;
                try {
                    if (rsp != null && rsp.isResult() && rsp.getRetData() != null) {
                        List<Deliveryman> deliveryAccounts = new ArrayList<Deliveryman>();
                        JSONArray data = (JSONArray) rsp.getRetData();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonInfo = (JSONObject) data.get(i);
                            Deliveryman deliveryman = parseDeliveryman(jsonInfo);
                            deliveryAccounts.add(deliveryman);
                        }
                        msg.what = GETDELIVERYMAN_OK;
                        msg.obj = deliveryAccounts;
                    }
                } catch (Exception e) {
                    msg.what = GETDELIVERYMAN_ERROR;
                } finally {
                    handler.sendMessage(msg);
                }

            }

        });
    }

    /**
     * Missing fields default to id 0 and empty name and phone.
     */
    private Deliveryman parseDeliveryman(JSONObject jsonInfo) {
        long id = JsonUtils.getLong(jsonInfo, "id", 0L);
        String name = JsonUtils.getString(jsonInfo, "name", "");
        String phone = JsonUtils.getString(jsonInfo, "phone", "");
        Deliveryman deliveryman = new Deliveryman();
        deliveryman.setId(id);
        deliveryman.setName(name);
        deliveryman.setPhone(phone);
        return deliveryman;
    }

    public static class Deliveryman {
        long id = 0;
        String name = "";
        String phone = "";

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    public boolean isTasteGoodOnCloud(int billType, Long costGoodsId, Long warehouseId) {


        // True for orders, reject orders and purchase orders whose goods has sub goods and whose
        // warehouse is a cloud warehouse. A null goods or warehouse id gives false.
        return (costGoodsId != null && warehouseId != null && (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.REJECTED_ORDER.getValue() ||
                billType == Constants.BillType.PURCHASE_ORDER.getValue()) &&
                getSpecificationGoods(costGoodsId).isHasSub() && isCloudWarehouse(warehouseId));
    }

    /**
     * @param warehouseType 仓库类型，2、5、6为云仓
     * @return true: 云仓
     */
    public static boolean isCloudhouse(Integer warehouseType) {
        // A null type is not cloud.
        if (warehouseType == null) {
            return false;
        }
        if (warehouseType.equals(2)) {
            return true;
        }

        if (warehouseType.equals(5)) {
            return true;
        }

        if (warehouseType.equals(6)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the warehouse list held by CommonService. An id that is not in the list gives false,
     * and so does a missing list.
     */
    public boolean isCloudWarehouse(Long costWarehouseId) {
        List<Warehouse> warehouseList = CommonService.getInstance().getWarehouseList();
        if (warehouseList == null) {
            return false;
        }
        for (Warehouse warehouse : warehouseList) {
            if (warehouse == null) continue;
            if (warehouse.getId().equals(costWarehouseId)) {
                if (warehouse.getType().equals(2)) {
                    return true;
                }

                if (warehouse.getType().equals(5)) {
                    return true;
                }

                if (warehouse.getType().equals(6)) {
                    return true;
                }
            }

        }
        return false;
    }


    /**
     * 条件是 指定生产日期配置==1，且单据是云仓的销售订单或调拨类单据
     *
     * @return
     */
    public boolean isShowSpecifyDateConfig(int billType, Long costWarehouseId) {
        // Warehouse ids null, -1 and 0 mean no real warehouse and give false.
        if (costWarehouseId == null || costWarehouseId == -1 || costWarehouseId == 0) {
            return false;
        }
        return (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.MOVE.getValue()
                || billType == Constants.BillType.MOVE_SHIP.getValue() || billType == Constants.BillType.MOVE_STOCK.getValue())
                && getInstance().isCloudWarehouse(costWarehouseId)
                && AppCache.getInstance().getCompanyConfig().getSpecifyDateConfig() == 1;
    }

    /**
     * Formats the goods' unit factor name into the unit-factor label resource. Returns "" for a
     * null goods or an empty name.
     */
    public String getUnifactorLable(Goods goods) {
        if (goods == null) {
            return "";
        }

        String currUnitName = goods.getUnitFactorName();

        if (goods != null && !StringUtils.isEmpty(currUnitName)) {
            String text = mContext.getString(R.string.lable_unifactor, currUnitName);
            return text;
        }

        return "";
    }

    public String getUnifactorLable(String unitFactorName) {
        if (StringUtils.isEmpty(unitFactorName)) {
            return "";
        }
        return mContext.getString(R.string.lable_unifactor,  unitFactorName);

    }

    /**
     * Keeps each promotion row as only one kind. Gift rows lose their cost and promotion fields,
     * and promotion rows lose their cost and gift fields. The flags are read before any change, so
     * a row also marked as a cost agreement then loses its promotion and gift fields as well.
     */
    public void removePromotionDetailsPropertyValue(List<SalePromotionDetail> saleDetails) {

        if (saleDetails == null || saleDetails.isEmpty()) {
            return;
        }

        for (SalePromotionDetail salePromotionDetail : saleDetails) {

            Integer isPromotion = salePromotionDetail.getIsPromotion();
            Integer isCostcontract = salePromotionDetail.getIsCostcontract();
            Integer isPresent = salePromotionDetail.getIsPresent();

            if (isPresent != null && isPresent == 1) {

                salePromotionDetail.setCostcontractId(null);
                salePromotionDetail.setCostcontractDetailId(null);
                salePromotionDetail.setIsCostcontract(null);
                salePromotionDetail.setIsPromotion(null);
                salePromotionDetail.setPromotionGoodsId(null);

            } else if (isPromotion != null && isPromotion == 1) {

                salePromotionDetail.setCostcontractId(null);
                salePromotionDetail.setCostcontractDetailId(null);
                salePromotionDetail.setIsCostcontract(null);
                salePromotionDetail.setIsPresent(null);
                salePromotionDetail.setPresentGoodsId(null);

            }

            if (isCostcontract != null && isCostcontract == 1) {
                salePromotionDetail.setPromotionSeq(null);
                salePromotionDetail.setPromotionId(null);
                salePromotionDetail.setIsPromotion(null);
                salePromotionDetail.setPromotionGoodsId(null);
                salePromotionDetail.setIsPresent(null);
                salePromotionDetail.setPresentGoodsId(null);

            }

        }
    }

    /**
     * Serializable because the price list is passed to the dialog inside a Bundle. The display
     * strings are rebuilt from amount on each getter call.
     */
    public static class PriceItem implements Serializable{

        private String name;

        private double amount;

        private String amountStr;

        private String amountStrByUnit;

        private String currUnitId;

        private String currUnitName;

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getAmountStr() {
            this.amountStr = Utils.formatMoneyByCutZero_4Decimal(this.amount);
            return this.amountStr;
        }

        public String getAmountStrByUnit() {

            this.amountStrByUnit = MainApplication.getContext().getString(R.string.amount_dialog_selectprice, Utils.formatMoneyByCutZero_4Decimal(Double.valueOf(this.amount)), this.currUnitName);

            return this.amountStrByUnit;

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
    }


    @SuppressLint("HandlerLeak")
    public void getPriceList(final String goodsUnitFlag, final String goodsUnitName, final Long goodsId, final Long consumerId, final Handler handler) {

        // Codes other than 6000 from the grid request, such as failure 6001 and the after-request
        // 6003, are forwarded with the same what and no obj. On 6000 each JSON item becomes a
        // PriceItem, skipping items with no price, and the list is sent as obj.
        final List<PriceItem> goodsPrices = new ArrayList<PriceItem>();

        getGoodsPriceGrid(goodsUnitFlag, goodsUnitName, goodsId, consumerId, new MyHandler() {

            @Override
            public void onHandleMessage(final Message msg) {

                if (msg.what != 6000) {
                    Message message = handler.obtainMessage(msg.what);
                    handler.sendMessage(message);
                } else {
                    final List<JSONObject> obj = (List<JSONObject>) msg.obj;

                    for (JSONObject item : obj) {
                        String name = JsonUtils.getString(item, "priceName", "");
                        String currUnitName = JsonUtils.getString(item, "unitName", "");
                        final Double price = JsonUtils.getDouble(item, "price");
                        // Every item gets the requested unit flag as its unit id, while the unit
                        // name comes from the item itself.
                        addPrice(name, price, goodsUnitFlag, currUnitName, goodsPrices);
                    }

                    Message message = handler.obtainMessage(msg.what, goodsPrices);
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 获得货品的基本、中包、整包价格
     *
     * @param handler
     */
    private void getGoodsPriceGrid(final String goodsUnitFlag, final String goodsUnitName, final Long goodsId, final Long consumerId, final Handler handler) {
        // Reply codes are 6000 with a list of JSONObject prices, 6001 on failure, no network or a
        // bad response, and 6003 from onAfter. A single request can therefore produce two
        // messages.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            handler.sendMessage(handler.obtainMessage(6001));
            return;
        }

        TreeMap<String, Object> params = new TreeMap<String, Object>();

        params.put("goodsId", goodsId);
        params.put("consumerId", consumerId);
        // Only the single-letter unit prefix is sent, or "" when the unit id has none.
        params.put("unitFlag", getCurrUnitId_Prefix(goodsUnitFlag));
        params.put("unitName", goodsUnitName);
        HttpUtils.postNew(Api.ACTION.GET_GOODSPRICE_GRID, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onAfter() {
                super.onAfter();
                Message msg = handler.obtainMessage(6003);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                super.onFailure(call, e);
                Message msg = handler.obtainMessage(6001);
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                Message msg = handler.obtainMessage(6001);
                try {
                    Object retData = rsp.getRetData();
                    if (rsp.isResult() && retData != null) {
                        JSONArray prices = (JSONArray) retData;
                        List<JSONObject> jsons = new ArrayList<JSONObject>();
                        for (int i = 0; i < prices.length(); i++) {
                            JSONObject item = prices.getJSONObject(i);

                            jsons.add(item);
                        }
                        msg = handler.obtainMessage(6000);
                        msg.obj = jsons;

                    }

                } catch (Exception e) {

                } finally {
                    handler.sendMessage(msg);
                }

            }

        }, null, false, null);
    }

    /**
     * 根据单位ID取单位前缀：整包P，中包M，基本B
     *
     * @return
     */
    private String getCurrUnitId_Prefix(String currUnitId) {
        if (StringUtils.isNotEmpty(currUnitId)) {
            if (currUnitId.startsWith("B")) {
                return "B";
            }
            if (currUnitId.startsWith("M")) {
                return "M";
            }
            if (currUnitId.startsWith("P")) {
                return "P";
            }
        }
        return "";
    }

    private void addPrice(String name, Double amount, String currUnitId, String currUnitName, List<PriceItem> goodsPrices) {
        if (amount == null) {
            return;
        }
        PriceItem priceItem = new PriceItem();
        priceItem.setName(name);
        priceItem.setAmount(amount);
        priceItem.setCurrUnitId(currUnitId);
        priceItem.setCurrUnitName(currUnitName);
        goodsPrices.add(priceItem);

    }


    @SuppressLint("HandlerLeak")
    public void showPriceDialog(final String goodsUnitFlag, final String goodsUnitName, final Long goodsId, final Long consumerId, final Context context, final int billType, final Handler handler) {

        // An empty price list shows "暂无价格". While a dialog is already showing, a new list is
        // ignored. Choosing a price sends GETPRICE_OK with the PriceItem, and a callback with a
        // null view sends nothing. 6001 shows an error toast.
        getPriceList(goodsUnitFlag, goodsUnitName, goodsId, consumerId, new MyHandler() {

            @Override
            public void onHandleMessage(final Message msg) {
                switch (msg.what) {
                    case 6000: {
                        List<PriceItem> goodsPrices = (List<PriceItem>) msg.obj;
                        if (goodsPrices == null || goodsPrices.isEmpty()) {
                            ToastUtils.showShort("暂无价格");
                            return;
                        }
                        if (mIsShowIng) {
                            return;
                        }
                        GoodsPriceGridDialog2 dialog = new GoodsPriceGridDialog2();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) goodsPrices);

                        dialog.setArguments(bundle);
                        mIsShowIng = true;
                        dialog.showFast(context);
                        dialog.setOnIViewClickListener((v, objs) -> {
                            mIsShowIng = false;
                            if (v == null) {
                                return;
                            }

                            PriceItem priceItem = (PriceItem) objs[0];

                            Message message = Message.obtain();
                            message.what = GETPRICE_OK;
                            message.obj = priceItem;
                            handler.sendMessage(message);
                        });
                    }
                    break;

                    case 6001:
                        ToastUtils.showShort(MainApplication.getContext().getString(R.string.error_getGoodsPriceGrid));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //更新销售单明细列表
    public void updateSaleBillDetailList(List<SaleBillDetail> editDetails) {
        // A null or empty list does nothing. Otherwise all details are updated in one DAO
        // transaction call.
        if (editDetails == null) {
            return;
        }

        if (editDetails.isEmpty()) {
            return;
        }
        this.saleBillDetailDao.updateInTx(editDetails);
    }

    /**
     * Updates only when a row with this lid already exists, so an unsaved detail is never written
     * here.
     */
    public void updateSaleBillDetail(SaleBillDetail editDetail) {
        if (editDetail == null) {
            return;
        }

        SaleBillDetail load = this.saleBillDetailDao.load(editDetail.getLid());
        if (load == null) {
            return;
        }

        this.saleBillDetailDao.update(editDetail);
    }


}
