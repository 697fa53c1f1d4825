/*
 * Singleton bill helper that extends SaleBillService. It normalizes and validates production
 * dates, maps bill types to price-query doc types, checks prices and stock occupancy against local
 * DAO data, and wraps server calls whose results reach callers as Handler messages (6000 success,
 * 6001 error) or as listener callbacks. The stock methods convert each unsubmitted local line to
 * base units with toBaseQuantity and match batches by date with isSamePD. The pay dialog stores
 * its arguments in instance fields, so loadSelectPayType, run after the account picker returns,
 * can rebuild it; showPayDialog must therefore run first.
 */
package com.calnoren.saas.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.CommonOnClickListner;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.paymethod.SelectPayAccountsActivity;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.MoveBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsPricePlan;
import com.calnoren.saas.pojo.server.GoodsRemark;
import com.calnoren.saas.pojo.server.PriceStructure;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.UnitPrice;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开单业务（销售、退货、订单、借还货等单据共用）。通用的单据逻辑在 SaleBillService 中，
 * 这里补充各单据界面另外用到的方法
 */
public class BillService extends SaleBillService {
    private static final String TAG = "BillService";

    /**
     * 查询结果的消息：成功 6000，失败 6001
     */
    private static final int MSG_OK = 6000;
    private static final int MSG_ERROR = 6001;

    /**
     * 单据价格查询的单据类型：销售类为 1，退货类为 2
     */
    private static final String DOC_TYPE_SALE = "1";
    private static final String DOC_TYPE_REJECT = "2";

    /**
     * Created on the first getInstance call and reused afterwards, so the pay-dialog fields below
     * are shared by every caller.
     */
    private static BillService mInstance;

    /**
     * Protected, so other callers go through getInstance while subclasses can still extend the
     * class.
     */
    protected BillService() {
        super();
    }

    public static BillService getInstance() {
        if (mInstance == null) {
            mInstance = new BillService();
        }
        return mInstance;
    }

    // ---------------- 生产日期 ----------------

    /**
     * 把输入的生产日期整理成 yyyyMMdd：去掉分隔符，6 位的 yyMMdd 补成 20yyMMdd；空串原样返回
     */
    public static String getPD_DATEFORMAT(String pd) {
        // Null yields the empty string rather than null, so callers can call equals on the result
        // safely.
        if (pd == null) {
            return "";
        }
        // Strips dashes, slashes, dots, whitespace and the year, month and day characters, without
        // checking that what remains is digits; for example, "12-34-56" becomes "123456".
        String digits = pd.trim().replaceAll("[-/.\\s年月日]", "");
        // Only a result of exactly six digits gets the "20" prefix, so "123456" becomes
        // "20123456". Results of seven or nine digits are returned as they are, for isValidPD to
        // reject.
        if (digits.length() == 6) {
            digits = "20" + digits;
        }
        return digits;
    }

    /**
     * 是否为有效的生产日期（yyyyMMdd 的真实日期）
     */
    public static boolean isValidPD(String pd) {
        // The regex requires exactly eight ASCII digits, so a six-digit yyMMdd input must go
        // through getPD_DATEFORMAT first.
        if (TextUtils.isEmpty(pd) || !pd.matches("\\d{8}")) {
            return false;
        }
        // A new formatter is created on every call, because SimpleDateFormat keeps internal state
        // and is not thread-safe, while this method is static.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects out-of-range parts such as month 13 or day 32 instead of
        // rolling them over into the next month or year.
        format.setLenient(false);
        try {
            format.parse(pd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 必须录入生产日期的商品要求有效日期，其他商品可不填，填了也须有效
     */
    public static boolean isValidPD(String pd, int billType, Integer productionDateState) {
        // The must-enter decision comes from the parent's hasStrictProductDateStatus through the
        // singleton, so this static method still depends on that instance.
        if (getInstance().isSaleBillMustInputPD(billType, productionDateState)) {
            return isValidPD(pd);
        }
        // When the date is optional, empty text is accepted, but any text that is entered must
        // still be a real date.
        return TextUtils.isEmpty(pd) || isValidPD(pd);
    }

    /**
     * 该单据类型下该商品是否必须录入生产日期
     */
    public boolean isSaleBillMustInputPD(int billType, Integer productionDateState) {
        return hasStrictProductDateStatus(billType, productionDateState);
    }

    /**
     * 生产日期输入框失去焦点时，把内容整理成 yyyyMMdd（"无生产日期" 不变）
     */
    public static void addOnFocusListener_FormatPD(final EditText etProductDate) {
        // A View holds only one OnFocusChangeListener, so this replaces any listener already set
        // on the field.
        etProductDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when focus is lost, so text is never reformatted while the user is
                // still typing.
                if (hasFocus) {
                    return;
                }
                String text = etProductDate.getText().toString();
                if (Constants.DEFAULT_PRODUCT_DATE_LITERAL.equals(text)) {
                    return;
                }
                String pd = getPD_DATEFORMAT(text);
                // setText is called only when the text actually changed, so an already normalized
                // value does not fire the field's text watchers again.
                if (!pd.equals(text)) {
                    etProductDate.setText(pd);
                }
            }
        });
    }

    /**
     * 虚拟生产日期时，输入框为空则预填该商品最近一次开单用的生产日期
     */
    public void initPD_default(Long goodsId, EditText etProductDate, int billType) {
        // Does nothing when the field already has text, so a date the user typed is never
        // overwritten.
        if (goodsId == null || etProductDate == null || etProductDate.getText().length() > 0) {
            return;
        }
        // Looks up the latest date for this goods and bill type in the local detail table; an
        // empty result leaves the field blank.
        String latestPD = DaoSessionUtil.getDaoSession().getSaleBillDetailDao().getLatestPD(goodsId, billType);
        if (StringUtils.isNotEmpty(latestPD)) {
            etProductDate.setText(latestPD);
        }
    }

    // ---------------- 单据类型 ----------------

    /**
     * 价格查询用的单据类型：退货类单据为 2，其他为 1
     */
    public String getDocTypeFromBillType(int billType) {
        // BACK_BILL is grouped with the two rejected types, so all three send docType "2". Every
        // other bill type, including unknown codes, sends "1".
        if (billType == Constants.BillType.REJECTED.getValue()
                || billType == Constants.BillType.REJECTED_ORDER.getValue()
                || billType == Constants.BillType.BACK_BILL.getValue()) {
            return DOC_TYPE_REJECT;
        }
        return DOC_TYPE_SALE;
    }

    /**
     * 价格查询用的单据类型：退货商品为 2，销售商品为 1
     */
    public String getDocTypeFromGoodSate(int goodState) {
        // Any state other than REJECT, including unknown codes, maps to "1".
        return goodState == SaleBillDetail.GoodState.REJECT.getValue() ? DOC_TYPE_REJECT : DOC_TYPE_SALE;
    }

    /**
     * 是否可以改价：销售、退货和订单按公司配置，其他单据可以改价
     */
    public static boolean isModPrice(int billType) {
        // Only these four bill types consult the company config. Any other type, such as
        // PURCHASE_ORDER, returns true.
        if (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.REJECTED.getValue()
                || billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.REJECTED_ORDER.getValue()) {
            // Reads the cached company config on every call rather than keeping its own copy of
            // the flag.
            return AppCache.getInstance().getCompanyConfig().isSupportModifyPrice();
        }
        return true;
    }

    // ---------------- 商品明细 ----------------

    /**
     * 商品备注的可选项：用户设置的备注，最后为 "其它"；没有设置时用默认的几项
     */
    public String[] getGoodRemark() {
        // Label for the catch-all option, which is kept as the final entry of a user-defined list.
        String other = "\u5176\u5b83";
        List<String> names = new ArrayList<>();
        User user = AppCache.getInstance().getUser();
        // A missing user and a missing remark list both lead to the default options below.
        List<GoodsRemark> remarks = user == null ? null : user.getGoodsRemark();
        if (remarks != null) {
            for (GoodsRemark remark : remarks) {
                // Skips empty names and duplicates, so the options keep the order in which they
                // were first seen, without repeats.
                if (StringUtils.isNotEmpty(remark.getName()) && !names.contains(remark.getName())) {
                    names.add(remark.getName());
                }
            }
        }
        if (names.isEmpty()) {
            // Fixed defaults, used only when no usable user remark exists; their last entry is the
            // same catch-all label.
            return new String[]{"\u7279\u4ef7", "\u6253\u6298", "\u9648\u5217", other};
        }
        // Prevents a second catch-all entry when the user has already defined one with exactly
        // that name.
        if (!names.contains(other)) {
            names.add(other);
        }
        return names.toArray(new String[0]);
    }

    /**
     * 第一条没有价格的商品明细（赠品除外），都有价格时返回 null
     */
    public static SaleBillDetail isPriceNone(List<SaleBillDetail> details) {
        if (details == null) {
            return null;
        }
        for (SaleBillDetail detail : details) {
            if (detail.getSalePromotionDetail() != null) {
                continue;
            }
            // Only null counts as a missing price, so a line priced at 0 passes this check.
            if (detail.getRealPrice() == null) {
                return detail;
            }
        }
        return null;
    }

    /**
     * 第一条成交价低于该商品该单位最低售价的销售明细，都不低于时返回 null
     */
    public static SaleBillDetail isUnderCheapestPrice(List<SaleBillDetail> details) {
        if (details == null) {
            return null;
        }
        for (SaleBillDetail detail : details) {
            // Returned goods are skipped, as are lines with no price, a non-positive price or no
            // goods id, so a line priced at 0 is never reported here.
            if (detail.getGoodState() != null && detail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) {
                continue;
            }
            Double price = detail.getRealPrice();
            if (price == null || price <= 0 || detail.getGoodsId() == null) {
                continue;
            }
            // Loads the goods from the local DAO once per line; a goods that is not stored locally
            // is skipped.
            Goods goods = DaoSessionUtil.getDaoSession().getGoodsDao().load(detail.getGoodsId());
            if (goods == null) {
                continue;
            }
            // The floor depends on the line's current unit, and a null floor means there is no
            // limit. For example, a price of 4.5 against a floor of 5.0 returns this line.
            Double cheapest = goods.getCheapestByUnit(detail.getCurrUnitId());
            if (cheapest != null && price < cheapest) {
                return detail;
            }
        }
        return null;
    }

    // ---------------- 账户与收款 ----------------

    /**
     * 预收款是否允许收成负数（公司配置为 1 时允许）
     */
    public boolean isAllowNegativePrepayment() {
        // Only the value 1 allows a negative prepayment; 0 or any other code does not.
        return AppCache.getInstance().getCompanyConfig().getAllowNegativePrepayment() == 1;
    }

    /**
     * 现金账户（类型 c 的第一个），没有时返回 null
     */
    public Account getAccount_cash() {
        // Takes the first account of type code "c" in whatever order the DAO returns them.
        List<Account> accounts = DaoSessionUtil.getDaoSession().getAccountDao().getPayAccounts("c");
        return accounts == null || accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * 本地的预收款账户
     */
    public List<Account> getPreGiveList() {
        List<Account> accounts = DaoSessionUtil.getDaoSession().getAccountDao().getPayAccounts("pg");
        // Never returns null, so callers can iterate over the result directly.
        return accounts == null ? new ArrayList<Account>() : accounts;
    }

    /**
     * 客户有余额的预收款账户（金额为客户在该账户的预收余额）
     */
    public List<Account> getAccountList_prepay(GetConsumerMoreRetData consumerMoreRetData) {
        if (consumerMoreRetData == null) {
            return new ArrayList<>();
        }
        // Delegates to the parent's getPreAccountByConsumerList; a null consumer result gives an
        // empty, mutable list.
        return getPreAccountByConsumerList(consumerMoreRetData.getAllPrepayList());
    }

    /**
     * 收款金额框中的金额，空或不是数字时为 0
     */
    public static double getPayValue_double(TextView view) {
        if (view == null) {
            return 0;
        }
        // Thousands separators are removed before parsing, so "1,234.50" gives 1234.5. Anything
        // that Utils.parseDouble returns null for becomes 0.
        Double value = Utils.parseDouble(view.getText().toString().replace(",", "").trim());
        return value == null ? 0 : value;
    }

    public static void setPayValue(TextView view, String value) {
        if (view != null) {
            view.setText(value);
        }
    }

    /**
     * 收款框记下收款账户（PAY_ACCOUNT_ID / PAY_ACCOUNT_TYPE）
     */
    public void setPayViewTag(PayView payView, Long pay1AccountId, String pay1AccountType,
                              Long pay2AccountId, String pay2AccountType) {
        if (payView == null) {
            return;
        }
        // Each side is tagged only if its money view exists. The tags use resource-id keys, so
        // they sit alongside any plain tag the view already has.
        if (payView.getPayAMoney() != null) {
            payView.getPayAMoney().setTag(R.id.PAY_ACCOUNT_ID, pay1AccountId);
            payView.getPayAMoney().setTag(R.id.PAY_ACCOUNT_TYPE, pay1AccountType);
        }
        if (payView.getPayBMoney() != null) {
            payView.getPayBMoney().setTag(R.id.PAY_ACCOUNT_ID, pay2AccountId);
            payView.getPayBMoney().setTag(R.id.PAY_ACCOUNT_TYPE, pay2AccountType);
        }
    }

    /**
     * 客户未还的借货金额：handler 收到 6000（obj 为 Double 金额）或 6001
     */
    public void getConsumerLoanLeftAmount(long consumerId, final Handler handler) {
        Map<String, String> params = new TreeMap<>();
        params.put("consumerId", String.valueOf(consumerId));
        HttpUtils.post(Api.ACTION.GET_CONSUMER_LOAN_LEFT_AMOUNT, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                // A transport failure sends 6001 with no obj, so the handler cannot tell it apart
                // from a refusal by the server.
                handler.sendEmptyMessage(MSG_ERROR);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                Message msg = Message.obtain();
                if (rsp != null && rsp.isResult() && rsp.getRetData() != null) {
                    // retData is read through toString and then parsed; a value that cannot be
                    // parsed still reports 6000, with an amount of 0.
                    Double amount = Utils.parseDouble(rsp.getRetData().toString());
                    msg.what = MSG_OK;
                    msg.obj = amount == null ? 0d : amount;
                } else {
                    msg.what = MSG_ERROR;
                }
                handler.sendMessage(msg);
            }
        });
    }

    // ---------------- 单据 ----------------

    /**
     * 删除本地单据及其明细（服务器上已删除后调用）
     */
    public void deleteBill(Long lid, int billType, int flag) {
        // A null lid does nothing. The detail rows are deleted before the header, and the detail
        // query takes the id as a string.
        if (lid == null) {
            return;
        }
        DaoSessionUtil.getDaoSession().getSaleBillDetailDao().deleteBySaleBillId(String.valueOf(lid));
        DaoSessionUtil.getDaoSession().getSaleBillDao().deleteByKey(lid);
        // billType and flag are only written to the log; they do not change what gets deleted.
        Log.i(TAG, "delete bill lid:" + lid + ",billType:" + billType + ",flag:" + flag);
    }

    /**
     * 负单前先检查库存是否够撤回；够则负单，结果交给 handler（成功为 REDBILLBYID_OK）
     */
    public void checkStockForRedByBillID(Context context, final Long billId, final int billType,
                                         final String redRemark, final Handler handler) {
        Map<String, String> params = new TreeMap<>();
        params.put("billId", String.valueOf(billId));
        // The bill type is sent as the string from CommonService.getBillTypeStr, not as the int
        // code.
        params.put("billType", CommonService.getBillTypeStr(billType));
        HttpUtils.post(Api.ACTION.CHECKSTOCK4REDBILLBYID, params, new AbstractResult(context) {
            @Override
            public void onFailure(Call call, Exception e) {
                // A network failure reports the generic bill_error text rather than the exception
                // message.
                sendRedError(handler, MainApplication.getContext().getString(R.string.bill_error));
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                if (rsp != null && rsp.isResult()) {
                    // The red-flush call runs only after a successful stock check, and redDash
                    // receives the same handler, so the results of both steps arrive there.
                    redDash(billId, billType, redRemark, handler);
                } else {
                    // A refused check passes on the server's info text; a null response passes an
                    // empty string.
                    sendRedError(handler, rsp == null ? "" : rsp.getInfo());
                }
            }
        });
    }

    /**
     * 采购单负单（或冲改）：先检查库存是否够撤回，再负单。成功时 listener 收到
     * 1002（冲改，需复制单据）或 1000（负单，附提示），失败收到 0 和提示
     */
    public void checkStockForRedByPurchase(Activity activity, final boolean isCopy, Long billId, PurchaseBill purchaseBill,
                                           String reason, final OnPresenterCallBackListener listener) {
        // The stock check runs as a PURCHASE_ORDER bill, and the handler below turns its message
        // into listener calls.
        checkStockForRedByBillID(activity, billId, Constants.BillType.PURCHASE_ORDER.getValue(), reason, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                // The text comes from the Bundle key "info", which sendRedError writes; a message
                // with no data gives an empty string.
                String info = msg.getData() == null ? "" : msg.getData().getString("info", "");
                if (msg.what == REDBILLBYID_OK) {
                    listener.onStateSuccess(isCopy ? 1002 : 1000, info);
                } else {
                    listener.onStateFail(0, info);
                }
            }
        });
    }

    /**
     * Puts the text under the "info" key, which checkStockForRedByPurchase reads back.
     */
    private void sendRedError(Handler handler, String info) {
        Message msg = Message.obtain();
        msg.what = REDBILLBYID_ERROR;
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("info", info);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    // ---------------- 价格 ----------------

    /**
     * 查询一个商品对该客户的售价：handler 收到 6000（obj 为 商品id -> UnitPrice）或 6001
     */
    public void getPriceForSelectedGoodsMap(Long consumerId, Long goodsId, String priceType, String docType,
                                            final Handler handler) {
        // Wraps the single id in a list, so one request path serves both one and many goods; keys
        // in the resulting map are goods ids as strings.
        List<Long> goodsIds = new ArrayList<>();
        goodsIds.add(goodsId);
        getPriceForSelectedGoodsMapOnLine(consumerId, goodsIds, priceType, docType, handler);
    }

    /**
     * 查询多个商品对该客户的售价：handler 收到 6000（obj 为 商品id -> UnitPrice）或 6001
     */
    public void getPriceForSelectedGoodsMapOnLine(Long consumerId, List<Long> goodsIds, String priceType,
                                                  String docType, final Handler handler) {
        HttpUtils.post(Api.ACTION.GETPRICE_FORSELECTEDGOODSMAP, buildPriceParams(consumerId, goodsIds, priceType, docType),
                new AbstractResult(MainApplication.getContext()) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        handler.sendEmptyMessage(MSG_ERROR);
                    }

                    @Override
                    public void onResponse(ResultRsp rsp) {
                        // parsePriceMap returns null on any failure, which becomes 6001; a valid
                        // but empty JSON object still sends 6000 with an empty map.
                        Map<String, UnitPrice> map = parsePriceMap(rsp);
                        Message msg = Message.obtain();
                        msg.what = map == null ? MSG_ERROR : MSG_OK;
                        msg.obj = map;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 查询商品的特价信息，listener 收到服务器返回的 JSONObject（商品id -> 价格信息）
     */
    public void querySpecialPriceInfo(Long consumerId, List<Long> goodsIds, String priceType, String docType,
                                      final OnPresenterCallBackListener listener) {
        // Uses the same endpoint and parameters as the price-map query, but passes on the raw
        // JSONObject without parsing it.
        HttpUtils.post(Api.ACTION.GETPRICE_FORSELECTEDGOODSMAP, buildPriceParams(consumerId, goodsIds, priceType, docType),
                new AbstractResult(MainApplication.getContext()) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        // getMessage can itself be null, in which case the listener receives null.
                        listener.onStateFail(0, e == null ? "" : e.getMessage());
                    }

                    @Override
                    public void onResponse(ResultRsp rsp) {
                        if (rsp != null && rsp.isResult() && rsp.getRetData() instanceof JSONObject) {
                            listener.onStateSuccess(0, rsp.getRetData());
                        } else {
                            listener.onStateFail(0, rsp == null ? "" : rsp.getInfo());
                        }
                    }
                });
    }

    /**
     * 取商品对该客户的售价：先向服务器取，取不到时按客户的价格方案和商品批发价在本地算。
     * 同步请求，不可在主线程调用
     */
    public Map<String, UnitPrice> getPriceOnOffLine(Long consumerId, List<Long> goodsIds, String priceType) {
        // Always queries with sale docType "1", whatever kind of bill is being edited, and blocks
        // the calling thread until the response arrives.
        ResultRsp rsp = HttpUtils.postsync(Api.ACTION.GETPRICE_FORSELECTEDGOODSMAP,
                buildPriceParams(consumerId, goodsIds, priceType, DOC_TYPE_SALE), null, false, null);
        Map<String, UnitPrice> map = parsePriceMap(rsp);
        // An empty map also counts as no answer, so a server that knows none of the goods triggers
        // the local fallback too.
        if (map != null && !map.isEmpty()) {
            return map;
        }
        return getPriceOffLine(consumerId, goodsIds);
    }

    /**
     * Builds prices from local data only. Each goods found starts from its wholesale prices, and
     * then any non-null price in the consumer's plan overrides that unit. For example, a base
     * wholesale price of 10 with a plan base price of 9 gives 9, while a null plan mid price keeps
     * the mid wholesale price. Goods that are not stored locally are left out of the map.
     */
    private Map<String, UnitPrice> getPriceOffLine(Long consumerId, List<Long> goodsIds) {
        Map<String, UnitPrice> map = new HashMap<>();
        if (goodsIds == null) {
            return map;
        }
        // Stays null when the consumer id is null, the consumer is not stored locally, or the
        // consumer has no price plan; in those cases only wholesale prices are used.
        Long pricePlanId = null;
        Consumer consumer = consumerId == null ? null : DaoSessionUtil.getDaoSession().getConsumerDao().load(consumerId);
        if (consumer != null && consumer.getPricePlan() != null) {
            pricePlanId = consumer.getPricePlan().getId();
        }
        GoodsPricePlanDao planDao = DaoSessionUtil.getDaoSession().getGoodsPricePlanDao();
        for (Long goodsId : goodsIds) {
            Goods goods = DaoSessionUtil.getDaoSession().getGoodsDao().load(goodsId);
            if (goods == null) {
                continue;
            }
            UnitPrice unitPrice = new UnitPrice();
            unitPrice.setBaseGoodsPrice(goods.getBaseWholesale());
            unitPrice.setMidGoodsPrice(goods.getMidWholesale());
            unitPrice.setPkgGoodsPrice(goods.getPkgWholesale());
            if (pricePlanId != null) {
                List<GoodsPricePlan> plans = planDao.queryBuilder()
                        .where(GoodsPricePlanDao.Properties.goodsId.eq(goodsId),
                                GoodsPricePlanDao.Properties.pricePlanId.eq(pricePlanId))
                        .list();
                if (plans != null && !plans.isEmpty()) {
                    // If several plan rows match, only the first one is used.
                    GoodsPricePlan plan = plans.get(0);
                    if (plan.getBasePlanPrice() != null) {
                        unitPrice.setBaseGoodsPrice(plan.getBasePlanPrice());
                    }
                    if (plan.getMidPlanPrice() != null) {
                        unitPrice.setMidGoodsPrice(plan.getMidPlanPrice());
                    }
                    if (plan.getPkgPlanPrice() != null) {
                        unitPrice.setPkgGoodsPrice(plan.getPkgPlanPrice());
                    }
                }
            }
            // Keyed by the id as a string, the same key form as the server map, so callers look up
            // both maps the same way.
            map.put(String.valueOf(goodsId), unitPrice);
        }
        return map;
    }

    private Map<String, String> buildPriceParams(Long consumerId, List<Long> goodsIds, String priceType, String docType) {
        Map<String, String> params = new TreeMap<>();
        // String.valueOf on a null id sends the text "null" rather than leaving the key out.
        params.put("consumerId", String.valueOf(consumerId));
        // Ids are joined with commas, so [3, 8] gives "3,8"; a null list sends an empty string.
        params.put("goodsIds", TextUtils.join(",", goodsIds == null ? new ArrayList<Long>() : goodsIds));
        // priceType and docType are left out of the request entirely when they are null.
        if (priceType != null) {
            params.put("priceType", priceType);
        }
        if (docType != null) {
            params.put("docType", docType);
        }
        return params;
    }

    private Map<String, UnitPrice> parsePriceMap(ResultRsp rsp) {
        // Only a successful response whose retData is a JSONObject gets parsed; anything else,
        // including a JSONArray, gives null.
        if (rsp == null || !rsp.isResult() || !(rsp.getRetData() instanceof JSONObject)) {
            return null;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic Map<String, UnitPrice> type, so
            // Gson builds UnitPrice values rather than plain maps.
            Type type = new TypeToken<Map<String, UnitPrice>>() {
            }.getType();
            return Utils.jsonToObj(rsp.getRetData().toString(), type);
        } catch (Exception e) {
            Log.e(TAG, "parse price error:" + e.getMessage());
            return null;
        }
    }

    /**
     * 登录人可用的价格体系：handler 收到 6000（obj 为 List<PriceStructure>）或 6001
     */
    public void getPriceStructureList(final Handler handler) {
        HttpUtils.post(Api.ACTION.GET_PRICESTRUCTURE_LIST, new TreeMap<String, String>(), new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                handler.sendEmptyMessage(MSG_ERROR);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                Message msg = Message.obtain();
                // Starts as the error code and becomes 6000 only after a successful parse, so
                // every failing branch sends 6001 with a null obj.
                msg.what = MSG_ERROR;
                if (rsp != null && rsp.isResult() && rsp.getRetData() instanceof JSONArray) {
                    try {
                        List<PriceStructure> list = Utils.jsonToObj(rsp.getRetData().toString(),
                                new TypeToken<List<PriceStructure>>() {
                                }.getType());
                        msg.what = MSG_OK;
                        msg.obj = list;
                    } catch (Exception e) {
                        Log.e(TAG, "parse price structure error:" + e.getMessage());
                    }
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 价格体系单选对话框，当前体系打勾；确定后 handler 收到 6000（obj 为选中的 PriceStructure）
     */
    public void showPriceStructureListDialog(final List<PriceStructure> list, String priceType,
                                             Activity activity, final Handler handler) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Rows are added to itemViews in list order, so the index of a ticked row maps straight
        // back to the same index in list.
        final View containerView = View.inflate(activity, R.layout.dialog_pricestructurelist, null);
        final LinearLayout llStructurelist = (LinearLayout) containerView.findViewById(R.id.ll_structurelist);
        final List<View> itemViews = new ArrayList<>();
        CommonOnClickListner listener = new CommonOnClickListner() {
            @Override
            protected void handleOnClick(View v) {
                // Single selection: the tapped row shows its tick and every other row hides its
                // own.
                for (View item : itemViews) {
                    item.findViewById(R.id.iv_item).setVisibility(item == v ? View.VISIBLE : View.INVISIBLE);
                }
            }
        };
        // The first tick compares each structure id as text with priceType, so "5" matches id 5;
        // if nothing matches, no row starts ticked.
        for (PriceStructure structure : list) {
            View item = View.inflate(activity, R.layout.dialog_pricestructureitem, null);
            ((TextView) item.findViewById(R.id.tv_item)).setText(structure.getName());
            ((ImageView) item.findViewById(R.id.iv_item)).setVisibility(
                    String.valueOf(structure.getId()).equals(priceType) ? View.VISIBLE : View.INVISIBLE);
            item.setOnClickListener(listener);
            llStructurelist.addView(item);
            itemViews.add(item);
        }
        ViewUtils.showDialog(activity, "价格体系", "", containerView, 2, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                // Any message other than 2 counts as not confirmed and is ignored.
                if (msg.what != 2) {
                    return;
                }
                // Sends the first ticked structure; if no row is ticked, the handler gets no
                // message at all.
                for (int i = 0; i < itemViews.size(); i++) {
                    if (itemViews.get(i).findViewById(R.id.iv_item).getVisibility() == View.VISIBLE) {
                        Message message = handler.obtainMessage();
                        message.what = MSG_OK;
                        message.obj = list.get(i);
                        handler.sendMessage(message);
                        return;
                    }
                }
            }
        });
    }

    /**
     * 促销活动满赠的商品信息，listener 收到服务器返回的数据
     */
    public void getPromotionGoodsInfo(List<Long> goodsIds, Long promotionId, final OnPresenterCallBackListener listener) {
        Map<String, String> params = new TreeMap<>();
        // goodsIds must not be null here, because it goes straight into TextUtils.join, unlike
        // buildPriceParams, which substitutes an empty list.
        params.put("goodsIds", TextUtils.join(",", goodsIds));
        params.put("promotionId", String.valueOf(promotionId));
        HttpUtils.post(Api.ACTION.GET_PROMOTION_GOODS_INFO_LIST, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                listener.onStateFail(0, e == null ? "" : e.getMessage());
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                if (rsp != null && rsp.isResult()) {
                    listener.onStateSuccess(0, rsp.getRetData());
                } else {
                    listener.onStateFail(0, rsp == null ? "" : rsp.getInfo());
                }
            }
        });
    }

    // ---------------- 收款对话框 ----------------

    /**
     * 当前收款对话框的参数，选择收款账户返回后用来重新显示对话框
     */
    private Activity payActivity;
    private PayView payPayView;
    private Map<String, Object> payParams;
    private Handler payHandler;
    /**
     * All five fields are overwritten by each showPayDialog call and read back by
     * loadPayDialog_sale_reject, so a later dialog opened from another screen replaces the saved
     * state.
     */
    private boolean payIsOrder;

    /**
     * 销售单、退货单的收款：改收款金额或优惠时按 "欠款 = 总货款 - 实收 - 预售款 - 优惠" 重算欠款。
     * 确定后金额和收款账户写回 payView，handler 收到 6000
     */
    public void showPayDialog_sale_reject(Activity activity, PayView payView, Map<String, Object> params, Handler handler) {
        // Passes null accounts, so the dialog starts from payView's current accounts and amounts
        // without recalculating them.
        showPayDialog(activity, payView, params, handler, false, null);
    }

    /**
     * 订单、退货订单的收款：改欠款、优惠或第二收款时按 "实收 = 总货款 - 第二收款 - 预售款 - 优惠 - 欠款" 重算实收
     */
    public void showPayDialog_saleOrder_rejectOrder(Activity activity, PayView payView, Map<String, Object> params, Handler handler) {
        showPayDialog(activity, payView, params, handler, true, null);
    }

    /**
     * 选择收款账户返回后，用选中的账户（前两个）重新显示销售单的收款对话框
     */
    public void loadPayDialog_sale_reject(Activity activity, List<Long> accountIds) {
        // Needs an earlier showPayDialog call: with no saved payPayView, or with no ids, nothing
        // happens.
        if (payPayView == null || accountIds == null || accountIds.isEmpty()) {
            return;
        }
        // Accounts come back in the DAO's order, and showPayDialog uses only the first two.
        List<Account> accounts = DaoSessionUtil.getDaoSession().getAccountDao().getPayAccounts(accountIds);
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        // Reuses the saved view, params, handler and mode, but with the activity passed in now.
        showPayDialog(activity, payPayView, payParams, payHandler, payIsOrder, accounts);
    }

    /**
     * 选择收款账户界面的返回（selectedIdJson 为所选账户 id 的 JSON 列表）
     */
    public void loadSelectPayType(Activity activity, Intent data) {
        if (data == null) {
            return;
        }
        // The picker returns a JSON array of account ids under "selectedIdJson"; the request code
        // is not checked here.
        String json = data.getStringExtra("selectedIdJson");
        if (StringUtils.isEmpty(json)) {
            return;
        }
        List<Long> ids = Utils.jsonToObj(json, new TypeToken<List<Long>>() {
        }.getType());
        loadPayDialog_sale_reject(activity, ids);
    }

    /**
     * 上传单据到小票通
     */
    public boolean upToTicketPass(Context context, String billId, String billType) {
        // 小票通服务不在本应用内，也没有它的接口，返回 false 由调用方提示单据错误
        return false;
    }

    private void showPayDialog(final Activity activity, final PayView payView, final Map<String, Object> params,
                               final Handler handler, final boolean isOrder, List<Account> accounts) {
        // Saved first, so the select-account link can reopen this dialog later with the same
        // inputs.
        payActivity = activity;
        payPayView = payView;
        payParams = params;
        payHandler = handler;
        payIsOrder = isOrder;

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = Utils.dip2px(activity, 16);
        content.setPadding(pad, pad / 2, pad, 0);

        // 对话框里的金额框组成一个 PayView，用 SaleBillService 的算法联动
        final PayView dialogPay = new PayView();
        // The total row is read-only. The pre-order, red-envelope and coupon amounts are copied
        // into detached TextViews, which take part in the calculation but are never shown.
        dialogPay.setSumMoney(addPayRow(content, "应收合计", payView.getSumMoney(), false));
        dialogPay.setPreOrderMoney(copyView(activity, payView.getPreOrderMoney()));
        dialogPay.setRedEnvelope(copyView(activity, payView.getRedEnvelope()));
        dialogPay.setCoupon(copyView(activity, payView.getCoupon()));
        // With newly picked accounts, the first two fill sides A and B; without them, side A keeps
        // the account name that payView shows.
        Account accountA = accounts != null ? accounts.get(0) : null;
        Account accountB = accounts != null && accounts.size() > 1 ? accounts.get(1) : null;
        String nameA = accountA != null ? accountA.getName() : textOf(payView.getPayA_accountName());
        // A blank name for A falls back to the first cash account, whose id and type then become
        // A's tags.
        if (StringUtils.isEmpty(nameA) && getAccount_cash() != null) {
            accountA = getAccount_cash();
            nameA = accountA.getName();
        }
        final EditText etPayA = addPayRow(content, nameA, payView.getPayAMoney(), true);
        copyTag(payView.getPayAMoney(), etPayA, accountA);
        dialogPay.setPayAMoney(etPayA);
        EditText etPayB = null;
        // Side B appears when a second account was picked, or, on the first show, when payView's B
        // field already has an account id tag. A pick with only one account drops side B.
        if (accountB != null || (accounts == null && payView.getPayBMoney() != null
                && payView.getPayBMoney().getTag(R.id.PAY_ACCOUNT_ID) != null)) {
            String nameB = accountB != null ? accountB.getName() : textOf(payView.getPayB_accountName());
            etPayB = addPayRow(content, nameB, payView.getPayBMoney(), true);
            copyTag(payView.getPayBMoney(), etPayB, accountB);
            if (accountB != null) {
                // A newly picked B account starts at 0.00 rather than at the previous B amount.
                etPayB.setText(Utils.formatMoney(0.00));
            }
        }
        dialogPay.setPayBMoney(etPayB);
        final EditText etDiscount = addPayRow(content, activity.getString(R.string.text_youhui), payView.getDiscountMoney(), true);
        dialogPay.setDiscountMoney(etDiscount);
        // Debt can be edited only for orders; for sale and reject bills it is shown but always
        // derived.
        final EditText etDebt = addPayRow(content, activity.getString(R.string.text_qiank), payView.getDebtMoney(), isOrder);
        dialogPay.setDebtMoney(etDebt);
        // Recalculates once right after a new account pick, so the derived amount matches the
        // reset B value; the first show keeps payView's numbers as they are.
        if (accounts != null) {
            if (isOrder) {
                countMoney_saleorder_rejectorder(Constants.MoneyType.PAY, dialogPay);
            } else {
                countMoney_sale_reject(Constants.MoneyType.PAY, dialogPay);
            }
        }

        // 输入时联动：销售/退货单改收款和优惠时重算欠款；订单改欠款、优惠、第二收款时重算实收
        final boolean[] counting = {false};
        // All watchers share one counting flag, held in a one-element array so the inner class can
        // change it. A null type gives a field no watcher, which is how A is excluded in order
        // mode and debt in sale mode.
        watchPay(etPayA, isOrder ? null : Constants.MoneyType.PAY, dialogPay, isOrder, counting);
        watchPay(etPayB, Constants.MoneyType.PAY, dialogPay, isOrder, counting);
        watchPay(etDiscount, Constants.MoneyType.DISCOUNT, dialogPay, isOrder, counting);
        watchPay(etDebt, isOrder ? Constants.MoneyType.DEBT : null, dialogPay, isOrder, counting);

        TextView tvSelect = new TextView(activity);
        tvSelect.setText("选择其它收款账户");
        tvSelect.setPadding(0, pad / 2, 0, pad / 2);
        tvSelect.setTextColor(0xFF3F8CFF);
        content.addView(tvSelect);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity)
                .setTitle(R.string.text_pay)
                .setView(content)
                .setNegativeButton(R.string.text_cancel, null)
                .setPositiveButton(R.string.text_sure, (d, which) -> {
                    // On confirm, amounts pass through getPayValue_double, so text that cannot be
                    // parsed is written back as formatMoney(0).
                    setPayValue(payView.getPayAMoney(), Utils.formatMoney(getPayValue_double(etPayA)));
                    copyTag(etPayA, payView.getPayAMoney(), null);
                    // The account name is read from the row's tag, the label TextView that
                    // addPayRow stored there.
                    setPayValue(payView.getPayA_accountName(), textOf(((TextView) ((View) etPayA.getParent()).getTag())));
                    // Only when payView has a B field: the dialog's B amount and tags are copied
                    // over, or, when the dialog had no B row, B is written as 0 and its account
                    // tags are cleared.
                    if (payView.getPayBMoney() != null) {
                        TextView payB = dialogPay.getPayBMoney();
                        setPayValue(payView.getPayBMoney(), Utils.formatMoney(getPayValue_double(payB)));
                        if (payB != null) {
                            copyTag(payB, payView.getPayBMoney(), null);
                            setPayValue(payView.getPayB_accountName(), textOf(((TextView) ((View) payB.getParent()).getTag())));
                        } else {
                            payView.getPayBMoney().setTag(R.id.PAY_ACCOUNT_ID, null);
                            payView.getPayBMoney().setTag(R.id.PAY_ACCOUNT_TYPE, null);
                        }
                    }
                    setPayValue(payView.getDiscountMoney(), Utils.formatMoney(getPayValue_double(etDiscount)));
                    setPayValue(payView.getDebtMoney(), Utils.formatMoney(getPayValue_double(etDebt)));
                    // Sends 6000 only after every field has been written back.
                    handler.sendEmptyMessage(MSG_OK);
                })
                .create();
        // The link closes this dialog and opens the account picker, passing the consumer's prepay
        // list as JSON; the picker's result comes back under request code 29999.
        tvSelect.setOnClickListener(v -> {
            dialog.dismiss();
            String prepayJson = "";
            // If params holds no GetConsumerMoreRetData, the picker receives an empty prepay
            // string.
            Object consumerMore = params == null ? null : params.get(Constants.Pay.PARAMS_GETCONSUMERMORERETDATA);
            if (consumerMore instanceof GetConsumerMoreRetData) {
                prepayJson = new com.google.gson.Gson().toJson(((GetConsumerMoreRetData) consumerMore).getAllPrepayList());
            }
            activity.startActivityForResult(SelectPayAccountsActivity.getSelectaPayAccountIntent(activity, "", prepayJson), 29999);
        });
        dialog.show();
    }

    /**
     * 对话框中的一行 "名称 + 金额"，返回金额框（行视图的 tag 为名称框）
     */
    private EditText addPayRow(LinearLayout content, String label, TextView source, boolean editable) {
        Context context = content.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        TextView tvLabel = new TextView(context);
        tvLabel.setText(label);
        // Label and amount split the row evenly, each with width 0 and weight 1.
        row.addView(tvLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        EditText et = new EditText(context);
        // The input type allows decimals and a minus sign, so negative amounts can be typed.
        et.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
                | android.text.InputType.TYPE_NUMBER_FLAG_SIGNED);
        // Starts from the source view's amount, normalized through formatMoney; a null source
        // starts at 0.
        et.setText(Utils.formatMoney(getPayValue_double(source)));
        et.setEnabled(editable);
        row.addView(et, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // The label is kept as the row's tag, so the confirm handler can read the name back
        // through the amount field's parent.
        row.setTag(tvLabel);
        content.addView(row);
        return et;
    }

    private void watchPay(EditText et, final Constants.MoneyType type, final PayView dialogPay,
                          final boolean isOrder, final boolean[] counting) {
        // A null field or a null type gets no watcher; this is how fields that must not trigger a
        // recalculation are left out.
        if (et == null || type == null) {
            return;
        }
        et.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // 联动时改的是别的金额框，不再触发联动
                if (counting[0]) {
                    return;
                }
                counting[0] = true;
                if (isOrder) {
                    countMoney_saleorder_rejectorder(type, dialogPay);
                } else {
                    countMoney_sale_reject(type, dialogPay);
                }
                // Reset after the calculation, so the user's next edit triggers a recalculation
                // again.
                counting[0] = false;
            }
        });
    }

    /**
     * 收款账户标签：有新选的账户时用它，否则沿用原收款框的标签
     */
    private void copyTag(TextView from, TextView to, Account account) {
        if (to == null) {
            return;
        }
        // A given account takes priority over copying; with neither an account nor a source view,
        // the target's tags are left as they were.
        if (account != null) {
            to.setTag(R.id.PAY_ACCOUNT_ID, account.getId());
            to.setTag(R.id.PAY_ACCOUNT_TYPE, account.getType());
        } else if (from != null) {
            to.setTag(R.id.PAY_ACCOUNT_ID, from.getTag(R.id.PAY_ACCOUNT_ID));
            to.setTag(R.id.PAY_ACCOUNT_TYPE, from.getTag(R.id.PAY_ACCOUNT_TYPE));
        }
    }

    /**
     * Detached TextView holding the normalized amount; it is never added to any layout.
     */
    private TextView copyView(Context context, TextView source) {
        TextView view = new TextView(context);
        view.setText(Utils.formatMoney(getPayValue_double(source)));
        return view;
    }

    private static String textOf(TextView view) {
        return view == null ? "" : view.getText().toString();
    }

    // ---------------- 更换客户 ----------------

    /**
     * 更换客户时处理特价商品：返回 true 表示已把特价绑定到该明细
     */
    public interface SpecialGoodsDealTask {
        boolean bindSpecialGoodsToDetails(SaleBillDetail detail, Goods.SpecialPriceBean sp);
    }

    /**
     * 已选商品时更换客户：确认后按新客户重新取价并更新各明细的价格和金额。
     * handler 收到 6002（已按新价格更新）或 6001（取价失败，不可更换客户）
     */
    public void showDialogOnChangeConsumer(final Long consumerId, final String priceType, final String docType,
                                           final List<SaleBillDetail> details, final SaleBillAdaptor adapter,
                                           final Handler handler, Activity activity, final SpecialGoodsDealTask task) {
        ViewUtils.showDialog(activity, "更换客户", "更换客户后将按新客户重新取商品价格，是否继续？", 2, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (msg.what != 2) {
                    return;
                }
                // Collects distinct goods ids, so each goods is priced once even when it appears
                // on several lines; null ids are skipped.
                List<Long> goodsIds = new ArrayList<>();
                for (SaleBillDetail detail : details) {
                    if (detail.getGoodsId() != null && !goodsIds.contains(detail.getGoodsId())) {
                        goodsIds.add(detail.getGoodsId());
                    }
                }
                getPriceForSelectedGoodsMapOnLine(consumerId, goodsIds, priceType, docType, new MyHandler() {
                    @Override
                    public void onHandleMessage(Message priceMsg) {
                        // Any price failure stops the change with 6001 and leaves every detail
                        // untouched.
                        if (priceMsg.what != MSG_OK) {
                            handler.sendEmptyMessage(MSG_ERROR);
                            return;
                        }
                        Map<String, UnitPrice> priceMap = (Map<String, UnitPrice>) priceMsg.obj;
                        for (SaleBillDetail detail : details) {
                            // Promotion lines keep their current prices.
                            if (detail.getSalePromotionDetail() != null) {
                                continue;
                            }
                            // A goods missing from the response keeps its old price.
                            UnitPrice unitPrice = priceMap.get(String.valueOf(detail.getGoodsId()));
                            if (unitPrice == null) {
                                continue;
                            }
                            // If the task binds a special price, that line belongs to the task; if
                            // the task declines or is absent, the regular unit price is applied.
                            if (task != null && unitPrice.specialPriceInfo != null
                                    && task.bindSpecialGoodsToDetails(detail, unitPrice.specialPriceInfo)) {
                                continue;
                            }
                            updateDetailPrice(detail, unitPrice);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // 6002 is sent only after all lines are updated and the adapter has been
                        // refreshed.
                        handler.sendEmptyMessage(6002);
                    }
                });
            }
        });
    }

    private void updateDetailPrice(SaleBillDetail detail, UnitPrice unitPrice) {
        String unitId = detail.getCurrUnitId();
        if (StringUtils.isEmpty(unitId)) {
            return;
        }
        Double price = null;
        Double guidePrice = null;
        // The unit id prefix picks the price level: "P" uses the package prices, "M" the mid
        // prices and "B" the base prices. Any other prefix leaves both prices null, so the line's
        // prices and amount are cleared.
        if (unitId.startsWith("P")) {
            price = unitPrice.getPkgGoodsPrice();
            guidePrice = unitPrice.getPkgGuidePrice();
        } else if (unitId.startsWith("M")) {
            price = unitPrice.getMidGoodsPrice();
            guidePrice = unitPrice.getMidGuidePrice();
        } else if (unitId.startsWith("B")) {
            price = unitPrice.getBaseGoodsPrice();
            guidePrice = unitPrice.getBaseGuidePrice();
        }
        // Both the original and the real price are reset, so any manual price change on the line
        // is lost.
        detail.setOrigPrice(price);
        detail.setRealPrice(price);
        detail.setGuidePrice(guidePrice);
        // The amount is price times quantity in BigDecimal, rounded half-up to two places; for
        // example, 0.125 × 3 = 0.375 becomes 0.38.
        if (price != null && detail.getQuantity() != null) {
            detail.setSubAmount(Utils.toBigDecimal(price).multiply(Utils.toBigDecimal(detail.getQuantity()))
                    .setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue());
        } else {
            detail.setSubAmount(null);
        }
    }

    /**
     * 生产日期库存列表中一行的点击；列表取到库存后 onStockInfoRresult 收到 生产日期 -> 库存
     */
    public static abstract class SelectProductDate_OnClickListener implements View.OnClickListener {

        /**
         * onClick only forwards to onHandleClick. The stock dialog passes the tapped row, whose
         * child TextViews carry the ids tv_product_date and tv_product_stock.
         */
        @Override
        public void onClick(View v) {
            onHandleClick(v);
        }

        public abstract void onHandleClick(View v);

        public abstract void onStockInfoRresult(Map<String, String> params);
    }

    /**
     * 该仓库该商品各生产日期的可用库存（减去本地未提交单据的占用，修改时加回本行原数量），
     * 以列表对话框显示，点一行交给 listener；取到库存后 listener.onStockInfoRresult 收到
     * 生产日期 -> "显示数量_基本单位数量"
     */
    public void showDialog_stockListOfProductDate(final Long warehouseId, final String goodId, final Activity activity,
                                                  final SelectProductDate_OnClickListener listener,
                                                  final double curBaseQuantity, final String curBasePD,
                                                  final int operType, int billType) {
        // Asks the parent's getStockQuantityByOne for this warehouse and goods. The dialog is
        // built only when that call reports GETSTOCKQUANTITYBYONE_OK and the activity is not
        // finishing.
        getStockQuantityByOne(String.valueOf(warehouseId), goodId, null, billType, 0, new CommonHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != GETSTOCKQUANTITYBYONE_OK || activity.isFinishing()) {
                    Log.i(TAG, "stock of product date failed, operType:" + operType);
                    return;
                }
                Map<String, Object> info = (Map<String, Object>) msg.obj;
                // The list must be stored under "stockList". A missing list, or goods that are not
                // stored locally, ends the call silently, with no dialog and no onStockInfoRresult
                // call.
                List<StockInfo> stockInfos = (List<StockInfo>) info.get("stockList");
                Goods goods = DaoSessionUtil.getDaoSession().getGoodsDao().load(Utils.parseLong(goodId));
                if (stockInfos == null || goods == null) {
                    return;
                }
                Map<String, String> params = new java.util.LinkedHashMap<>();
                LinearLayout list = new LinearLayout(activity);
                list.setOrientation(LinearLayout.VERTICAL);
                int pad = Utils.dip2px(activity, 12);
                final android.app.AlertDialog[] dialog = new android.app.AlertDialog[1];
                for (StockInfo stockInfo : stockInfos) {
                    String pd = Utils.parseDate(stockInfo.getProductionDate(), "yyyyMMdd");
                    double quantity = stockInfo.getQuantity() == null ? 0 : stockInfo.getQuantity();
                    // For each date, the server quantity minus the local unsubmitted sale
                    // occupancy, with curBaseQuantity added back for the batch being edited. For
                    // example, server 50 with 12 occupied, 5 of them by this line, gives 50 - 12 +
                    // 5 = 43.
                    quantity = quantity - getUnApproveBillTakeUpQuanlity(goods, pd, warehouseId);
                    if (isSamePD(pd, curBasePD)) {
                        quantity += curBaseQuantity;
                    }
                    // The batch with no date shows the literal label and the others show
                    // yyyy-MM-dd. This text is also the map key, so two batches that format to the
                    // same text overwrite each other.
                    String dateStr = Constants.DEFAULT_PRODUCT_DATE_NOSTRIP.equals(pd)
                            ? Constants.DEFAULT_PRODUCT_DATE_LITERAL
                            : Utils.parseDate(stockInfo.getProductionDate(), "yyyy-MM-dd");
                    String display = Utils.parseQuantityWithUnit(quantity, goods.getUnitFactor(), goods.getMidUnitFactor(),
                            goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
                    // Each value is the display text, an underscore, then the base quantity as a
                    // double, such as "<display>_43.0".
                    params.put(dateStr, display + "_" + quantity);

                    LinearLayout row = new LinearLayout(activity);
                    row.setPadding(pad, pad, pad, pad);
                    TextView tvDate = new TextView(activity);
                    tvDate.setId(R.id.tv_product_date);
                    tvDate.setText(dateStr);
                    // The date text is stored as the tag, so the click listener can read which
                    // date was picked; the stock view carries the base quantity under
                    // SELECTED_PD_STOCK.
                    tvDate.setTag(dateStr);
                    row.addView(tvDate, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    TextView tvStock = new TextView(activity);
                    tvStock.setId(R.id.tv_product_stock);
                    tvStock.setText(display);
                    tvStock.setTag(R.id.SELECTED_PD_STOCK, quantity);
                    row.addView(tvStock);
                    // Closes the dialog before forwarding the click. dialog is a one-element array
                    // because the dialog is created only after all the rows.
                    row.setOnClickListener(v -> {
                        if (dialog[0] != null) {
                            dialog[0].dismiss();
                        }
                        listener.onClick(v);
                    });
                    list.addView(row);
                }
                // Called before the dialog is shown, with entries in the order the server returned
                // them.
                listener.onStockInfoRresult(params);
                android.widget.ScrollView scrollView = new android.widget.ScrollView(activity);
                scrollView.addView(list);
                dialog[0] = new android.app.AlertDialog.Builder(activity)
                        .setTitle("生产日期库存")
                        .setView(scrollView)
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    // ---------------- 库存占用 ----------------

    /**
     * 该商品是否计算库存：口味子商品只在上级商品按口味计算库存时计算，其它商品都计算
     */
    @Override
    public boolean isCountStock(Long costGoodsId) {
        // A null id, or goods that are not stored locally, means stock is not counted.
        Goods goods = costGoodsId == null ? null : DaoSessionUtil.getDaoSession().getGoodsDao().load(costGoodsId);
        if (goods == null) {
            return false;
        }
        // A child goods, whose parent id is set and differs from its own id, is counted only when
        // its parent counts by taste; a goods whose parentId equals its own id is treated as
        // top-level.
        if (goods.getParentId() != null && !goods.getParentId().equals(goods.getId())) {
            return isCountStockByTaste(goods.getParentId());
        }
        return true;
    }

    /**
     * 该商品的口味是否按口味（子商品）计算库存
     */
    @Override
    public boolean isCountStockByTaste(Long costGoodsId) {
        return DaoSessionUtil.getDaoSession().getGoodsDao().isCalGoodsTasteByChild(costGoodsId);
    }

    /**
     * 本地未提交（草稿、待审）销售单中该商品在该仓库占用的数量（基本单位）
     */
    public double getUnApproveBillTakeUpQuanlity(Goods goods, long warehouseId) {
        return getUnApproveBillTakeUpQuanlity(goods, null, warehouseId);
    }

    /**
     * 同上，只统计该生产日期（yyyyMMdd）的批次；日期为空时不按日期过滤
     */
    public double getUnApproveBillTakeUpQuanlity(Goods goods, String productionDate, long warehouseId) {
        if (goods == null || goods.getId() == null) {
            return 0;
        }
        // Copied into a new list, so the ORDER details can be added without altering the list the
        // DAO returned.
        List<SaleBillDetail> details = new ArrayList<>(DaoSessionUtil.getDaoSession().getSaleBillDetailDao()
                .getUnsumbitExistSaleBillDetails(false, goods.getId(), String.valueOf(warehouseId), false,
                        Constants.BillType.NORMAL.getValue(), null));
        // Order drafts count only when isReserveStock is true for the ORDER bill type.
        if (isReserveStock(Constants.BillType.ORDER.getValue())) {
            details.addAll(DaoSessionUtil.getDaoSession().getSaleBillDetailDao()
                    .getUnsumbitExistSaleBillDetails(false, goods.getId(), String.valueOf(warehouseId), false,
                            Constants.BillType.ORDER.getValue(), null));
        }
        double total = 0;
        for (SaleBillDetail detail : details) {
            // Only lines in SALE state occupy stock; lines in any other state, or with no state,
            // are skipped.
            if (detail.getGoodState() == null || detail.getGoodState() != SaleBillDetail.GoodState.SALE.getValue()) {
                continue;
            }
            // The date filter applies only when a date is given, and it compares through isSamePD
            // so that different spellings of the same date match.
            if (StringUtils.isNotEmpty(productionDate) && !isSamePD(detail.getProductionDate(), productionDate)) {
                continue;
            }
            // For example, 2 of a "P" unit with factor 12 plus 5 of a "B" unit add up to 29.
            total += toBaseQuantity(detail.getQuantity(), detail.getCurrUnitId(), detail.getCurrUnitFactor());
        }
        return total;
    }

    /**
     * 本地未提交销售单中关联该费用合同明细的商品占用的数量（基本单位）
     */
    public double getUnApprovePromotionBillTakeUpQuanlity(CostAgreementDetail costAgreementDetail, Goods goods, long warehouseId) {
        if (costAgreementDetail == null || goods == null || goods.getId() == null) {
            return 0;
        }
        // Unlike the plain occupancy, only NORMAL drafts are read, and a line counts only when its
        // promotion points at this cost agreement detail's lid.
        List<SaleBillDetail> details = DaoSessionUtil.getDaoSession().getSaleBillDetailDao()
                .getUnsumbitExistSaleBillDetails(false, goods.getId(), String.valueOf(warehouseId), false,
                        Constants.BillType.NORMAL.getValue(), null);
        double total = 0;
        for (SaleBillDetail detail : details) {
            SalePromotionDetail promotion = detail.getSalePromotionDetail();
            if (promotion == null || promotion.getCostcontractDetailId() == null
                    || !promotion.getCostcontractDetailId().equals(costAgreementDetail.getLid())) {
                continue;
            }
            total += toBaseQuantity(detail.getQuantity(), detail.getCurrUnitId(), detail.getCurrUnitFactor());
        }
        return total;
    }

    /**
     * 本地未提交调拨单中该商品占用的数量（基本单位）
     */
    public double getUnApproveMoveBillTakeUpQuanlity(Goods goods) {
        return getUnApproveMoveBillTakeUpQuanlity(goods, null);
    }

    /**
     * 同上，只统计该生产日期的批次；日期为空时不按日期过滤
     */
    public double getUnApproveMoveBillTakeUpQuanlity(Goods goods, String productionDate) {
        if (goods == null || goods.getId() == null) {
            return 0;
        }
        // Reads move-bill lines for this goods in DRAFT state, with no warehouse filter.
        List<MoveBillDetail> details = DaoSessionUtil.getDaoSession().getMoveBillDetailDao()
                .getMoveBillDetails(goods.getId(), Constants.BillState.DRAFT.getValue());
        double total = 0;
        for (MoveBillDetail detail : details) {
            if (StringUtils.isNotEmpty(productionDate) && !isSamePD(detail.getProductionDate(), productionDate)) {
                continue;
            }
            total += toBaseQuantity(detail.getQuantity(), detail.getCurrUnitId(), detail.getCurrUnitFactor());
        }
        return total;
    }

    /**
     * 服务器库存中该生产日期批次的数量，日期为空时取 "无生产日期" 的批次
     */
    public Double getServerStockForPD(List<StockInfo> stockInfos, Long goodsId, String productionDate) {
        // Returns 0, not null, when the list or the goods id is missing, even though the return
        // type is boxed.
        double total = 0;
        if (stockInfos == null || goodsId == null) {
            return total;
        }
        // A blank date is matched against the no-date constant, so the sum covers the batch that
        // has no production date.
        String pd = StringUtils.isEmpty(productionDate) ? Constants.DEFAULT_PRODUCT_DATE_NOSTRIP : productionDate;
        for (StockInfo stockInfo : stockInfos) {
            // Entries with a null quantity are skipped; the server date is first reformatted to
            // yyyyMMdd before the comparison.
            if (stockInfo.getQuantity() != null && isSamePD(Utils.parseDate(stockInfo.getProductionDate(), "yyyyMMdd"), pd)) {
                total += stockInfo.getQuantity();
            }
        }
        return total;
    }

    /**
     * 各批次库存减去本地未提交销售单的占用；productDate 批次加回本次输入的数量 inputNum（已计入占用）
     */
    public void updatePDStockListByReduceTakeupForSale(List<StockInfo> stockInfos, Goods goods, double inputNum,
                                                      Long warehouseId, String productDate) {
        if (stockInfos == null || goods == null || warehouseId == null) {
            return;
        }
        for (StockInfo stockInfo : stockInfos) {
            String pd = Utils.parseDate(stockInfo.getProductionDate(), "yyyyMMdd");
            double takeup = getUnApproveBillTakeUpQuanlity(goods, pd, warehouseId);
            // The batch being entered is reduced by takeup minus inputNum. For example, a takeup
            // of 10 that includes this line's 4 reduces that batch by 6, while every other batch
            // is reduced by its full takeup.
            reduceStock(stockInfo, goods, isSamePD(pd, productDate) ? takeup - inputNum : takeup);
        }
    }

    /**
     * 各批次库存减去本地未提交调拨单的占用；productDate 批次加回本次输入的数量 inputNum
     */
    public void updatePDStockListByReduceTakeupForMove(List<StockInfo> stockInfos, Goods goods, double inputNum,
                                                      String productDate) {
        if (stockInfos == null || goods == null) {
            return;
        }
        for (StockInfo stockInfo : stockInfos) {
            String pd = Utils.parseDate(stockInfo.getProductionDate(), "yyyyMMdd");
            double takeup = getUnApproveMoveBillTakeUpQuanlity(goods, pd);
            reduceStock(stockInfo, goods, isSamePD(pd, productDate) ? takeup - inputNum : takeup);
        }
    }

    private void reduceStock(StockInfo stockInfo, Goods goods, double takeup) {
        if (stockInfo.getQuantity() != null) {
            // Both the quantity and the available quantity are reduced by the same takeup, each
            // only if it is present, and their display texts are rebuilt from the goods' unit
            // factors and names.
            double quantity = Utils.subtract(stockInfo.getQuantity(), takeup);
            stockInfo.setQuantity(quantity);
            stockInfo.setDisplayQuantity(Utils.parseQuantityWithUnit(quantity, goods.getUnitFactor(), goods.getMidUnitFactor(),
                    goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName()));
        }
        if (stockInfo.getAvailableQuantity() != null) {
            double available = Utils.subtract(stockInfo.getAvailableQuantity(), takeup);
            stockInfo.setAvailableQuantity(available);
            stockInfo.setAvailableQuantityStr(Utils.parseQuantityWithUnit(available, goods.getUnitFactor(), goods.getMidUnitFactor(),
                    goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName()));
        }
    }

    /**
     * 两个生产日期是否相同（yyyyMMdd、yyyy-MM-dd 或 "无生产日期" 均可）
     */
    private static boolean isSamePD(String pd1, String pd2) {
        // An empty date never matches anything, not even another empty date.
        if (StringUtils.isEmpty(pd1) || StringUtils.isEmpty(pd2)) {
            return false;
        }
        // Both sides go through Utils.getPD_literal2valueNoStrip and then getPD_DATEFORMAT, which
        // drops separators and widens six digits to eight, before the string comparison.
        return getPD_DATEFORMAT(Utils.getPD_literal2valueNoStrip(pd1))
                .equals(getPD_DATEFORMAT(Utils.getPD_literal2valueNoStrip(pd2)));
    }

    /**
     * 换算成基本单位数量：大、中单位乘以单位换算系数
     */
    private static double toBaseQuantity(Double quantity, String currUnitId, Double currUnitFactor) {
        if (quantity == null || StringUtils.isEmpty(currUnitId)) {
            return 0;
        }
        // Base units count one for one; for example, 3 of a "P" unit with factor 24 gives 72.
        if (currUnitId.startsWith("B")) {
            return quantity;
        }
        if ((currUnitId.startsWith("P") || currUnitId.startsWith("M")) && currUnitFactor != null) {
            return quantity * currUnitFactor;
        }
        // An unknown prefix, or a missing factor, contributes 0, so such a line adds nothing to
        // the occupancy.
        return 0;
    }
}
