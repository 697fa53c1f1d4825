/*
 * Serves the screens of a sales app as one lazily created instance. It posts requests through
 * HttpUtils, parses the JSON replies into bill, goods, consumer, stock, area and summary objects,
 * and hands each result back as an android.os.Message with a fixed what code sent to the caller's
 * Handler. Many requests check the network first, and some start a timer through listnerTimeout
 * that races the reply using the CommonHandler's done and timeout flags. Warehouse lists for each
 * bill kind are rebuilt from the cached user or the local DAO on every getter call and sorted by
 * bit flags in each warehouse's billOperType. It also prunes old submitted bills from the local
 * SQLite database, converts quantities and prices between package, middle and base units, and
 * downloads print pictures while recording their update time in local storage.
 */
package com.calnoren.saas.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.calnoren.common.utils.BuglyPostException;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.RouteDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.pojo.DeliverAndSignEntity;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.Warehouse;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;
import android.text.TextUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.okhttp.Result;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import okhttp3.Request;
import org.json.JSONException;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.ConsumerPaidBillDetail;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.CostPay;
import com.calnoren.saas.pojo.server.ExpenditureBill;
import com.calnoren.saas.pojo.server.PushBill;
import com.calnoren.saas.pojo.server.PushBillDetail;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import java.lang.reflect.Type;
import android.os.Bundle;
import com.calnoren.saas.pojo.GoodsStock;
import com.calnoren.saas.pojo.server.CostAgreement;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.GoodsStockReq;
import com.calnoren.saas.pojo.server.MoveBill;
import com.calnoren.saas.pojo.server.PayAdvance;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.PurchaseBillDetail;
import java.util.HashMap;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.pojo.server.Route;
import java.util.Date;
import android.widget.TextView;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.helper.AppFileHelper;
import com.calnoren.saas.pojo.ChartVo;
import com.calnoren.saas.pojo.server.TreeNode;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map.Entry;
import java.util.Set;
import com.calnoren.saas.right.RightManger;

/**
 * 功能描述：共公服务
 */
public class CommonService {
    private static final String TAG = "CommonService";
    /**
     * Same literal key that setLocalOnConsummerFiles writes the source activity's class name
     * under, so readers of that preference can use this constant.
     */
    public static final String SOURCE_ACTIVITY = "sourceActivity";

    /**
     * Same literal key that setLocalOnConsummerFiles writes the target activity's class name
     * under.
     */
    public static final String TARGET_ACTIVITY = "targetActivity";
    // 业务员列表获取成功
    public static final int GETSALESMANLIST_OK = 1;
    // 业务员列表获取失败
    public static final int GETSALESMANLIST_ERROR = 2;

    // 单据信息查询成功
    public static final int GETBILLLISTBYTYPE_OK = 3;
    // 单据信息查询失败
    public static final int GETBILLLISTBYTYPE_ERROR = 4;

    // 单据信息查询成功
    public static final int GETBILLINFO_OK = 5;
    // 单据信息查询失败
    public static final int GETBILLINFO_ERROR = 6;
    // 单据已删除
    public static final int GETBILLINFO_DELETE = -1;

    // 商品历史价格信息获取成功
    public static final int GETGOODSPRICES_OK = 7;
    // 商品历史价格信息获取失败
    public static final int GETGOODSPRICES_ERROR = 8;

    // 商品信息获取成功
    public static final int GETGOODSBYID_OK = 9;

    /**
     * A today-summary type code read by getTodaySummaryType, not a message code, although it has
     * the same value 8 as GETGOODSPRICES_ERROR; getTodaySummaryTypeId returns 8 for the matching
     * code string.
     */
    public static final int FYZC = 8;//付款--支出

    // 商品信息获取失败
    public static final int GETGOODSBYID_ERROR = 10;

    // 客户信息获取成功
    public static final int GETCONSUMERBYID_OK = 11;
    // 客户信息获取失败
    public static final int GETCONSUMERBYID_ERROR = 12;
    // 获取消息
    public static final int GET_TODAYSUMMARY_DETAIL_FINISH = 13;
    // 读取商品库存成功
    public static final int GETGOODSSTOCK_SUCCESS = 14;
    // 读取商品库存失败
    public static final int GETGOODSSTOCK_FAIL = 15;
    // 读取商品换货记录成功
    public static final int GETMOVEBYSTOCK_SUCCESS = 16;
    // 读取商品换货记录失败
    public static final int GETMOVEBYSTOCK_FAIL = 17;
    // 读取商品
    public static final int GETTOPNGOODS_OK = 18;
    // 读取商品
    public static final int GETTOPNGOODS_ERROR = 19;
    // 读取商品
    public static final int GETSTOCKQUANTITYBYONE_OK = 20;
    // 读取商品
    public static final int GETSTOCKQUANTITYBYONE_ERROR = 21;

    // 客户信息获取成功
    public static final int GETCONSUMERDISABLEDTIP_OK = 22;
    // 客户信息获取失败
    public static final int GETCONSUMERDISABLEDTIP_ERROR = 23;
    // 读区区域信息成功
    public static final int GETAREALIST_OK = 30;

    /**
     * Sent by deleteSalebillFromServer when the server accepts a deletion; OPERATION_SUCCEED
     * reuses this value, so a handler cannot tell the two apart by what alone.
     */
    public static final int DELETE_BILL_OK = 35;//删除单据成功
    /**
     * Sent by deleteSalebillFromServer on a transport failure or a server refusal, with obj
     * holding either a fixed message or the server's info text.
     */
    public static final int DELETE_BILL_FAIL = 36;//删除单据失败
    // 操作成功/失败（与删除单据的结果码相同）
    public static final int OPERATION_SUCCEED = DELETE_BILL_OK;
    /**
     * Shares the value 36 with DELETE_BILL_FAIL, as OPERATION_SUCCEED shares 35 with
     * DELETE_BILL_OK.
     */
    public static final int OPERATION_FAILED = DELETE_BILL_FAIL;

    /**
     * Sent by getInspectionScripts; on success obj carries the JSONArray returned by the server.
     */
    public static final int GET_INSPECTION_OK = 42;// 盘点审核信息获取成功
    /**
     * Sent by getInspectionScripts both when the request fails and when the server reports no
     * result.
     */
    public static final int GET_INSPECTION_FAIL = 43;//盘点审核信息获取失败
    // 读区区域信息失败
    public static final int GETAREALIST_ERROR = 31;
    // 读区权限信息成功
    public static final int GETRIGHTS_OK = 40;
    // 读区权限信息失败
    public static final int GETRIGHTS_ERROR = 41;

    /**
     * Page size constant; the list requests here send only a page number, so the server decides
     * the rows per page.
     */
    public static final int pageSize = 20;
    // 商品调价记录获取成功
    public static final int GET_PURCHASEPRICE_SUCC = 65;
    // 商品调价记录获取失败
    public static final int GET_PURCHASEPRICE_FAIL = 66;

    /**
     * Today-summary type codes: getTodaySummaryType turns each number into its code string,
     * getTodaySummaryTypeId turns the strings back into these same numbers, and
     * getTodaySummaryDetails picks its row parser by the string.
     */
    public static final int XSSP = 3; // 销售商品
    public static final int XSTHSK = 10; // 销售退货-退款
    public static final int THSP = 4; // 退货商品
    public static final int ZSSP = 5; // 赠送商品
    public static final int SQK = 6; // 收欠款
    public static final int YSK = 7; // 收预收款
    public static final int SDHK = 9; //收到货款
    /**
     * The codes run from 1 to 10 with no gaps once FYZC (8) is counted, and getTodaySummaryType
     * returns an empty string for any other number.
     */
    public static final int XSSK = 1; // 销售收款
    public static final int THK = 2; // 退货款
    // 获取服务器参数设置超时值
    public static final int GET_SERVERINFO_TIMEOUT = 100000;
    // 获取服务器参数设置参数错误
    public static final int GET_SERVERINFO_PARAMS_ERROR = 99999;
    /**
     * Sent only by deleteSalebillFromServer when no network is available; other requests in this
     * class report that case with Integer.MIN_VALUE instead.
     */
    public static final int NETWORK_ERROR = 37;
    /**
     * The single shared instance; getInstance creates it on first use and returns it afterwards.
     */
    private static CommonService mInstance;
    /**
     * Delay in milliseconds before listnerTimeout reports GET_SERVERINFO_TIMEOUT; it is a mutable
     * static read each time a timer is armed, so changing it affects only later requests.
     */
    public static int TIMEOUT = 3000;// 本地超时时间
    /**
     * Per-bill-kind warehouse lists, refilled by loadWarehouseOnOffline from warehouseList; each
     * getter returns the live list object, so the next getter call clears and refills a list a
     * caller may still be holding.
     */
    private List<Warehouse> salebillWarehouses = new ArrayList<>();
    private List<Warehouse> rejectbillWarehouses = new ArrayList<>();
    private List<Warehouse> orderbillWarehouses = new ArrayList<>();
    private List<Warehouse> rejectorderbillWarehouses = new ArrayList<>();
    private List<Warehouse> movebillWarehouses = new ArrayList<>();
    private List<Warehouse> queryWarehouses = new ArrayList<>();
    private List<Warehouse> inventorybillWarehouses = new ArrayList<>();
    /**
     * All warehouses available to the user; null until the first getter call, then filled from the
     * cached user or, when that gives nothing, replaced by the DAO's list.
     */
    private List<Warehouse> warehouseList = null;

    /**
     * Warehouses whose billOperType has bit 256 set; backBill below holds those with bit 512.
     */
    private List<Warehouse> loanBill = new ArrayList<>();
    private List<Warehouse> backBill = new ArrayList<>();
    /**
     * Shared parser for replies that contain dates; several parsers below build a fresh new Gson()
     * instead and so do not use this date format.
     */
    private Gson gson;
    private AccountDao accountDao;
    private WarehouseDao warehouseDao;
    private RouteDao routeDao;
    private GoodsDao mGoodsDao;
    /**
     * Private so that getInstance is the only way to obtain the service.
     */
    private CommonService() {
        // Dates are read and written in the "yyyy-MM-dd HH:mm:ss" form only through this instance.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        // The four DAOs are fetched once here, so DaoSessionUtil must already hold a session
        // before the first getInstance call.
        accountDao = DaoSessionUtil.getDaoSession().getAccountDao();
        warehouseDao = DaoSessionUtil.getDaoSession().getWarehouseDao();
        routeDao = DaoSessionUtil.getDaoSession().getRouteDao();
        mGoodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();

    }
    
    /**
     * Creates the instance lazily on the first call and returns the same one afterwards; that
     * first call also fetches the DAOs in the constructor.
     */
    public static CommonService getInstance() {
        if (mInstance == null) {
            mInstance = new CommonService();
        }
        return mInstance;
    }

    /**
     * 删除上个月的单据
     * @param handler
     */
    public void deletePreMonthBillData(Handler handler ) {
        // Removes submitted sale bills, move bills and stock reports older than the cutoff from
        // Utils.getPreMonthDate, together with their detail rows, in one transaction, then always
        // sends the handler one message: what 1000 on success, 999 on any exception.
        Log.i(TAG,"deletePreMonthBillData");
        SQLiteDatabase database = DaoSessionUtil.getDaoSession().getDatabase();
        Message msg = new Message();
        Cursor cursor = null;
        try {
            List<String> saleBillList = new ArrayList<>();
            // The cutoff string is bound as a parameter and compared with WORKTIME and SUBMITTIME,
            // so those columns must hold times that compare correctly with the string
            // Utils.parseDate2 returns.
            String preMonthDate = Utils.parseDate2(Utils.getPreMonthDate());
            // All deletions share this transaction: if any step throws, setTransactionSuccessful
            // is never reached and endTransaction in the finally block rolls every table back
            // together.
            database.beginTransaction();
            // Header ids are collected before the header rows are deleted, because the same query
            // would return nothing afterwards and the detail rows could not be found.
            cursor = database.rawQuery("select LID from T_SALEBILL where WORKTIME < ? and state=?",new String[]{preMonthDate,String.valueOf(Constants.BillState.SUBMIT.getValue())});
            while (cursor.moveToNext()) {
                saleBillList.add(cursor.getString(0));
            }
            // Closed here because the same cursor variable is reassigned by the next query; the
            // finally block only closes a cursor left open by an exception.
            cursor.close();
            // The detail delete runs only when ids were found, which also keeps the SQL from
            // ending up with an empty "in ()" list.
            if(saleBillList.size() > 0) {
                database.execSQL("delete from T_SALEBILL where WORKTIME < ? and state=?",
                        new String[]{preMonthDate,String.valueOf(Constants.BillState.SUBMIT.getValue())});
                // Builds a comma-separated id list: ids 11 and 12 give "where LBILLID in (11,12)"
                // once the closing parenthesis is added.
                StringBuilder LIds = new StringBuilder("where LBILLID in (");
                for(int i=0;i<saleBillList.size();i++){
                    if(i==0){
                        LIds.append(saleBillList.get(i));
                    }else{
                        LIds.append(",").append(saleBillList.get(i));
                    }
                }
                String s = LIds.toString();
                LIds = new StringBuilder(s).append(")");
                // Sale bill details link to their header through LBILLID; the ids read from the
                // LID column are joined into the statement as text rather than bound as
                // parameters.
                database.execSQL("delete from T_SALEBILLDETAIL " + LIds.toString());
            }
//            2.转移单据
            List<String> moveBillList = new ArrayList<>();
            // Same pattern for move bills, whose details link through the BILLID column.
            cursor = database.rawQuery("select LID from T_MOVEBILL where WORKTIME < ? and state=?",new String[]{preMonthDate,String.valueOf(Constants.BillState.SUBMIT.getValue())});
            while (cursor.moveToNext()) {
                moveBillList.add(cursor.getString(0));
            }
            cursor.close();
            if(moveBillList.size() > 0) {
                database.execSQL("delete from T_MOVEBILL where WORKTIME < ? and state=?",
                        new String[]{preMonthDate,String.valueOf(Constants.BillState.SUBMIT.getValue())});
                StringBuilder LIds = new StringBuilder("where BILLID in (");
                for(int i=0;i<moveBillList.size();i++){
                    if(i==0){
                        LIds.append(moveBillList.get(i));
                    }else{
                        LIds.append(",").append(moveBillList.get(i));
                    }
                }
                String s = LIds.toString();
                LIds = new StringBuilder(s).append(")");
                database.execSQL("delete from T_MOVEBILLDETAIL " + LIds.toString());
            }
//            3.盘点单
            List<String> inventoryBillList = new ArrayList<>();
            // Stock reports use different columns: ID for the key, SUBMITTIME for the date and
            // BILLSTATE for the state.
            cursor = database.rawQuery("select ID from T_STOCK_REPORT where SUBMITTIME < ? and BILLSTATE=?",new String[]{preMonthDate,String.valueOf(Constants.BillState.SUBMIT.getValue())});
            while (cursor.moveToNext()) {
                inventoryBillList.add(cursor.getString(0));
            }
            cursor.close();
            if(inventoryBillList.size() > 0) {
                database.execSQL("delete from T_STOCK_REPORT where SUBMITTIME < ? and BILLSTATE=?",
                        new String[]{preMonthDate,String.valueOf(Constants.BillState.SUBMIT.getValue())});
                // The leading space is needed because the detail table name below is concatenated
                // without a trailing space, giving "T_STOCK_REPORT_DETAIL where STOCKRPORTID in
                // (...)".
                StringBuilder LIds = new StringBuilder(" where STOCKRPORTID in (");
                for(int i=0;i<inventoryBillList.size();i++){
                    if(i==0){
                        LIds.append(inventoryBillList.get(i));
                    }else{
                        LIds.append(",").append(inventoryBillList.get(i));
                    }
                }
                String s = LIds.toString();
                LIds = new StringBuilder(s).append(")");
                database.execSQL("delete from T_STOCK_REPORT_DETAIL" + LIds.toString());
            }
            // Reached only when all three deletions succeeded; it marks the transaction for commit
            // at endTransaction.
            database.setTransactionSuccessful();
            // The handler reads 1000 as success; the catch block sets 999 instead.
            msg.what = 1000;
        } catch (Exception e) {
            msg.what = 999;
            Log.e(TAG,"error = " + e.getMessage());
        } finally {
            // Runs on both paths, committing or rolling back depending on whether
            // setTransactionSuccessful ran.
            database.endTransaction();
            // Closes a cursor that an exception left open mid-iteration.
            if(cursor!=null && !cursor.isClosed()) {
                cursor.close();
            }
            // Sent in finally so the caller gets exactly one message whatever happened.
            handler.sendMessage(msg);
        }
    }

    /**
     * 根据单据类型获取各单据统计（单据列表）
     *
     * @param billTypeStr 单据类型
     * @param workOperId  业务员id
     * @param dateStart   开始日期2017-07-25
     * @param dateEnd     结束日期2017-07-25 查看当前日期的结果请传入当前日期
     *                    单据统计
     */
    public void getBillListByType(String billTypeStr, Long workOperId,
                                  String dateStart, String dateEnd, int page, String consumerId, String supplierId,Handler handler) {
        // Guards the public entry: a null type or handler only logs and returns, so the caller
        // receives no message at all in those cases.
        if (billTypeStr == null) {
            Log.d("","getBillListByType failed because param billType is null");
            return;
        }

        if (handler == null) {
            Log.d("","getBillListByType failed because param handler is null");
            return;
        }
        // Passes the caller's date range through unchanged; empty dates are left out of the
        // request by doGetBillListByType.
        doGetBillListByType(billTypeStr, workOperId, dateStart, dateEnd, page, consumerId, supplierId, handler);
    }

    /**
     * Same as getBillListByType but with the range fixed to yesterday for both the start and end
     * date.
     */
    public void getYestodayBillListByType(String billTypeStr, Long workOperId, int page, String consumerId, String supplierId, Handler handler) {
        if (billTypeStr == null) {
            Log.d("","getYestodayBillListByType failed because param billType is null");
            return;
        }

        if (handler == null) {
            Log.d("","getYestodayBillListByType failed because param handler is null");
            return;
        }

        // Moving the calendar back one day and formatting it as yyyy-MM-dd gives a single-day
        // range, so start and end are the same string.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        String yesterday = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
        doGetBillListByType(billTypeStr, workOperId, yesterday, yesterday, page, consumerId, supplierId, handler);
    }

    /**
     * Same as getBillListByType with both dates set to today.
     */
    public void getTodayBillListByType(String billTypeStr, Long workOperId, int page, String consumerId, String supplierId, Handler handler) {
        if (billTypeStr == null) {
            Log.d("","getTodayBillListByType failed because param billType is null");
            return;
        }

        if (handler == null) {
            Log.d("","getTodayBillListByType failed because param handler is null");
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // Adding zero days leaves the calendar at now, so today's date is used for both ends of
        // the range.
        calendar.add(Calendar.DATE, 0);
        String today = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
        doGetBillListByType(billTypeStr, workOperId, today, today, page, consumerId, supplierId, handler);
    }

    /**
     * Requests one page of a consumer's bills of one type within a date range and sends
     * GETBILLLISTBYTYPE_OK with a BillList, GETBILLLISTBYTYPE_ERROR otherwise, or an empty
     * Integer.MIN_VALUE message when offline.
     */
    public void doGetHistoryBillByConsumer(int page, String consumerId,
                                           String billTypeStr, String start, String end, final Handler mHandler) {
        if (!com.calnoren.saas.commons.Utils.checkNetWork(MainApplication.getContext())) {
            mHandler.sendEmptyMessage(Integer.MIN_VALUE);
            return;
        }

        // A TreeMap keeps the parameters sorted by key; unlike doGetBillListByType, empty dates
        // are still sent here.
        Map<String, String> map = new TreeMap<>();
        map.put("consumerId", consumerId);
        map.put("billType", billTypeStr);
        map.put("dateStart", start);
        map.put("dateEnd", end);
        map.put("page", String.valueOf(page));
        // Only onResponse is overridden, so a transport failure sends nothing from this callback
        // beyond whatever AbstractResult itself does.
        HttpUtils.post(Api.ACTION.GETHISTORYBILLBYCONSUMER, map, new AbstractResult(MainApplication.getContext()) {
            public void onResponse(ResultRsp resultRsp) {
                Message msg = Message.obtain();
                // A reply that is successful but has no retData, or whose parsing throws, falls
                // through to the error message below.
                if (resultRsp.isResult()) {
                    try {
                        if (resultRsp.getRetData() != null) {
                            // The type string is converted to its int form because
                            // doParseGetBillList uses it to decide the warehouse and
                            // cost-agreement handling.
                            int billType = getBillType(billTypeStr);
                            msg.what = GETBILLLISTBYTYPE_OK;
                            msg.obj = doParseGetBillList((JSONObject) resultRsp.getRetData(), billType);
                            mHandler.sendMessage(msg);
                            return;
                        }
                    } catch (Exception e) {
                        Log.e(TAG,"error = " + e.getMessage());
                    }
                }
                // Reached on server failure, missing data or a parsing exception.
                msg.what = GETBILLLISTBYTYPE_ERROR;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts the bill-list query for every summary type except the delivery ones and parses the
     * reply into a BillList; inventory bills use their own parser. Results arrive as
     * GETBILLLISTBYTYPE_OK or GETBILLLISTBYTYPE_ERROR, and an offline device gets
     * Integer.MIN_VALUE.
     */
    protected void doGetBillListByType(final String billTypeStr, Long workOperId,
                                       String dateStart, String dateEnd, int page, String consumersId, String supplierId, final Handler handler) {

        // 配送单（未签收/已签收）不在此处查询
        if (StringUtils.isNotEmpty(billTypeStr)
                && (billTypeStr.equals(Constants.BillSummaryType.UNSIGN_ORDER
                .getValue()) || billTypeStr
                .equals(Constants.BillSummaryType.SIGNED_ORDER.getValue()))) {
            // Unsigned and signed delivery bills are served by doGetDeliverBillListByType; this
            // method returns without sending any message for them.
            return;
        }
        if (!com.calnoren.saas.commons.Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }
        // Optional filters are added only when present, so an empty date or null operator id
        // widens the query instead of sending an empty value.
        Map<String, String> map = new TreeMap<>();
        map.put("billType", billTypeStr);
        if (workOperId != null)
            map.put("workOperId", String.valueOf(workOperId));
        if (StringUtils.isNotEmpty(dateStart))
            map.put("dateStart", dateStart);
        if (StringUtils.isNotEmpty(dateEnd))
            map.put("dateEnd", dateEnd);
        // Purchase orders filter by supplier and every other type filters by consumer; the one id
        // that does not fit the type is silently dropped.
        if (!Constants.BillSummaryType.PURCHASE_ORDER.getValue().equals(billTypeStr) && StringUtils.isNotEmpty(consumersId)) {
            map.put("consumerId", consumersId);
        }
        if (Constants.BillSummaryType.PURCHASE_ORDER.getValue().equals(billTypeStr) && StringUtils.isNotEmpty(supplierId)) {
            map.put("supplierId", supplierId);
        }
        // The page number is always sent; the page size is left to the server.
        map.put("page", String.valueOf(page));
        HttpUtils.post(Api.ACTION.GETBILLLISTBYTYPE, map,
                new AbstractResult(MainApplication.getContext()) {
                    // A transport failure still calls the base handling first, then reports
                    // GETBILLLISTBYTYPE_ERROR to the caller.
                    @Override
                    public void onFailure(okhttp3.Call call, Exception e) {
                        super.onFailure(call, e);
                        Message msg = Message.obtain();
                        msg.what = GETBILLLISTBYTYPE_ERROR;
                        handler.sendMessage(msg);
                    }

                    public void onResponse(ResultRsp resultRsp) {
                        Message msg = Message.obtain();
                        if (resultRsp.isResult()) {
                            try {
                                // The instanceof check keeps a non-object retData from reaching
                                // the casts; such a reply falls through to the error message.
                                if (resultRsp.getRetData() != null && resultRsp.getRetData() instanceof JSONObject) {
                                    int billType = getBillType(billTypeStr);
                                    msg.what = GETBILLLISTBYTYPE_OK;
                                    // Inventory bills carry fewer fields and are parsed by
                                    // doParseInventorBillList; all other types go through
                                    // doParseGetBillList with the int type.
                                    msg.obj =
                                            billType == Constants.BillType.INVENTORY.getValue() ? doParseInventorBillList((JSONObject) resultRsp.getRetData())
                                                    : doParseGetBillList((JSONObject) resultRsp.getRetData(), billType);
                                    handler.sendMessage(msg);
                                    return;
                                }
                            } catch (Exception e) {
                                // Parsing failures are printed and reported to the crash reporter
                                // before the error message below is sent.
                                e.printStackTrace();
                                CrashReport.postCatchedException(new BuglyPostException(e));
                            }
                        }
                        msg.what = GETBILLLISTBYTYPE_ERROR;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * Builds a BillList from an inventory reply, keeping only the fields an inventory row has; any
     * exception is swallowed and the rows parsed so far are returned.
     */
    private BillList doParseInventorBillList(JSONObject jsonObject) {
        BillList billList = new BillList();
        // A reply without "total" leaves Integer.MIN_VALUE, which callers can tell apart from a
        // real count of zero.
        billList.setTotal(JsonUtils.getInt(jsonObject, "total", Integer.MIN_VALUE));
        JSONArray jsonArray = null;
        try {
            // org.json throws when "rows" is missing, which lands in the empty catch and returns
            // the list with no rows.
            jsonArray = jsonObject.getJSONArray("rows");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject saleBillObject = (JSONObject) jsonArray.get(i);
                    SaleBill saleBill = new SaleBill();
                    saleBill.setLid(JsonUtils.getLong(saleBillObject, "id"));
                    saleBill.setBillNo(JsonUtils.getString(saleBillObject, "billNo", ""));
                    saleBill.setWorkOperName(JsonUtils.getString(saleBillObject, "workOperName", ""));
                    saleBill.setWarehouseName(JsonUtils.getString(saleBillObject, "warehouseName", ""));
                    saleBill.setWorkTime(JsonUtils.getString(saleBillObject, "workTime", ""));
                    saleBill.setApproveFlag(JsonUtils.getInt(saleBillObject, "approveFlag", 0));
                    // Shortens the bill number to its last six characters after it has been read.
                    saleBill.setBillNo(getSuffixBillno(saleBill.getBillNo()));
                    saleBill.setBillFrom(JsonUtils.getString(saleBillObject, "billFrom", ""));
                    billList.getSaleBillList().add(saleBill);
                }
            }
        } catch (Exception e) {
        }

        return billList;
    }

    // 实体类
    public static class BillList {
        // 总数
        private int total = 0;
        // 单据总金额
        private Double totalAmount;

        // 当前页的数据
        private List<SaleBill> saleBillList = new ArrayList<>();
        // 当前页面的未回款金额
        private Double noBackAmount;

        /**
         * Holds Integer.MIN_VALUE when a reply had no total, because both list parsers use that
         * default.
         */
        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Null unless a parser sets it: doParseGetBillList puts 0.0 when the footer is missing,
         * while doParseInventorBillList never sets it.
         */
        public Double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(Double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public Double getNoBackAmount() {
            return noBackAmount;
        }

        public void setNoBackAmount(Double noBackAmount) {
            this.noBackAmount = noBackAmount;
        }

        /**
         * Parsers append rows straight into this list, so it starts empty rather than null.
         */
        public List<SaleBill> getSaleBillList() {
            return saleBillList;
        }

        public void setSaleBillList(List<SaleBill> saleBillList) {
            this.saleBillList = saleBillList;
        }
    }

    /**
     * Posts the delivery bill query with the device position and turns the reply into a
     * DeliverList, sending GETBILLLISTBYTYPE_OK or GETBILLLISTBYTYPE_ERROR, or Integer.MIN_VALUE
     * when offline.
     */
    public void doGetDeliverBillListByType(Double longitude, Double latitude,
                                          final String billTypeStr, Long workOperId, String dateStart,
                                          String dateEnd, int page, String consumersId, String supplierId, final Handler handler) {
        if (!com.calnoren.saas.commons.Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }
        // A Map of Object values lets signStateScope and the coordinates keep their own types
        // instead of being turned into strings.
        Map<String, Object> map = new TreeMap<>();
        // Unsigned orders query scope 0 and every other type queries scope 1; billTypeStr must not
        // be null here because equals is called on it.
        if (billTypeStr.equals(Constants.BillSummaryType.UNSIGN_ORDER
                .getValue())) {
            map.put("signStateScope", 0);
        } else {
            map.put("signStateScope", 1);
        }
        if (workOperId != null)
            map.put("workOperId", String.valueOf(workOperId));
        // Coordinates are always put, even when null, unlike the optional filters around them.
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        // This endpoint names its date keys startDate and endDate, not the dateStart and dateEnd
        // used by doGetBillListByType.
        if (StringUtils.isNotEmpty(dateStart))
            map.put("startDate", dateStart);
        if (StringUtils.isNotEmpty(dateEnd))
            map.put("endDate", dateEnd);
        if (StringUtils.isNotEmpty(consumersId)) {
            map.put("consumerId", consumersId);
        }
        map.put("page", String.valueOf(page));
        HttpUtils.postNew(Api.ACTION.GETDELIVERORDERLIST, map, new AbstractResult(
                MainApplication.getContext()) {

            // Replaces the base failure handling completely and only reports
            // GETBILLLISTBYTYPE_ERROR.
            @Override
            public void onFailure(Call call, Exception e) {
                Message msg = Message.obtain();
                msg.what = GETBILLLISTBYTYPE_ERROR;
                handler.sendMessage(msg);
            }

            public void onResponse(ResultRsp resultRsp) {
                Message msg = Message.obtain();
                if (resultRsp.isResult()) {
                    try {
                        // The cast in doParseDeliverBillList throws if retData is not an object;
                        // the catch then logs it and the error message is sent.
                        if (resultRsp.getRetData() != null) {
                            getBillType(billTypeStr);
                            msg.what = GETBILLLISTBYTYPE_OK;
                            msg.obj = doParseDeliverBillList((JSONObject) resultRsp
                                    .getRetData());
                            handler.sendMessage(msg);
                            return;
                        }
                    } catch (Exception e) {
                        Log.e(TAG,"error = " + e.getMessage());
                    }
                }
                msg.what = GETBILLLISTBYTYPE_ERROR;
                handler.sendMessage(msg);
            }

        }, null, false, null);
    }

    /**
     * Result holder for one page of delivery bills; it is an inner class, so
     * doParseDeliverBillList creates it through the current service instance.
     */
    public class DeliverList {
        // 总数
        private int total = 0;
        // 单据总金额
        private Double totalAmount = 0.0d;
        // 当前页的数据
        private List<DeliverAndSignEntity> mDeliverList = new ArrayList<>();

        /**
         * Zero when the reply had no total, because doParseDeliverBillList defaults it that way.
         */
        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Returns the list object held by the holder, which is the Gson-built list set by
         * doParseDeliverBillList.
         */
        public List<DeliverAndSignEntity> getDeliverList() {
            return mDeliverList;
        }

        public void setDeliverList(List<DeliverAndSignEntity> mDeliverList) {
            this.mDeliverList = mDeliverList;
        }

        /**
         * Starts at 0.0 and is replaced by the footer's totalAmount when the reply has one.
         */
        public Double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(Double totalAmount) {
            this.totalAmount = totalAmount;
        }
    }

    /**
     * Turns a delivery reply into a DeliverList: the rows go through the shared Gson instance,
     * while the total and the footer amount are read field by field.
     */
    private DeliverList doParseDeliverBillList(JSONObject dataObject) {
        DeliverList entity = new DeliverList();
        List<DeliverAndSignEntity> list = new ArrayList<>();
        JSONObject foot;
        // Gson maps each row object onto DeliverAndSignEntity by field name, so rows do not need
        // the manual mapping used for sale bills.
        list = this.gson.fromJson(JsonUtils.getJSONArray(dataObject, "rows").toString(),
                new TypeToken<List<DeliverAndSignEntity>>() {
                }.getType());
        entity.setDeliverList(list);
        entity.setTotal(JsonUtils.getInt(dataObject, "total", 0));
        // The footer holds the page-wide totalAmount, which defaults to 0.0 when the key is
        // absent.
        foot = JsonUtils.getJSONObject(dataObject, "footer");
        entity.setTotalAmount(JsonUtils.getDouble(foot, "totalAmount", 0.0d));
        return entity;
    }



	/**
	 * 解析单据列表数据
	 * 
	 * @param object
	 * @param billType
	 * @return
	 * @throws JSONException
	 */
	private BillList doParseGetBillList(JSONObject object, int billType)
			throws JSONException {
		// Turns a generic bill-list reply into a BillList, copying each row into a SaleBill and
		// adding warehouse and cost-agreement details by bill type; a missing "rows" array makes
		// getJSONArray throw the JSONException to the caller.
		BillList list = new BillList();
		// Like the inventory parser, a missing total leaves Integer.MIN_VALUE.
		list.setTotal(JsonUtils.getInt(object, "total", Integer.MIN_VALUE));
		JSONObject footer = JsonUtils.getJSONObject(object, "footer");
		Double zero = 0.0;
		// The page total comes from the footer object; with no footer the BillList gets 0.0 rather
		// than null.
		list.setTotalAmount(footer != null ? Double.valueOf(JsonUtils.getDouble(footer, "totalAmount", 0.0)) : zero);
		JSONArray rowArray = object.getJSONArray("rows");
		if (rowArray != null) {
			for (int i = 0; i < rowArray.length(); i++) {
				JSONObject obj = (JSONObject) rowArray.get(i);
				SaleBill bill = new SaleBill();
				bill.setLid(JsonUtils.getLong(obj, "id"));
				bill.setSaleBillId(JsonUtils.getLong(obj, "saleBillId"));
				bill.setSaleBillNo(JsonUtils.getString(obj, "saleBillNo", null));
				bill.setBillFrom(JsonUtils.getString(obj, "billFrom", null));
				bill.setType(JsonUtils.getInt(obj, "type", -1));
				bill.setBillNo(JsonUtils.getString(obj, "billNo", ""));
				bill.setConsumerName(JsonUtils.getString(obj, "consumerName", ""));
				bill.setConsumerAddress(JsonUtils.getString(obj, "consumerAddress", ""));
				bill.setConsumerPhoneNumber(JsonUtils.getString(obj, "consumerPhoneNumber", ""));
				bill.setSupplierName(JsonUtils.getString(obj, "supplierName", ""));
				bill.setWorkOperName(JsonUtils.getString(obj, "workOperName", ""));
				bill.setCarId(JsonUtils.getLong(obj, "carId"));
				bill.setCarName(JsonUtils.getString(obj, "carName", ""));
				bill.setIsCalStock(JsonUtils.getInt(obj, "isCalStock", -1));
				bill.setWorkTime(JsonUtils.getString(obj, "workTime", ""));
				bill.setSignTime(JsonUtils.getString(obj, "signTime", ""));
				bill.setApproveTime(JsonUtils.getString(obj, "approveTime", ""));
				bill.setDiscountAmount(JsonUtils.getDouble(obj, "discountAmount", 0.0));
				bill.setTotalAmount(JsonUtils.getDouble(obj, "totalAmount", 0.0));
				bill.setPayAmount(JsonUtils.getDouble(obj, "payAmount", 0.0));
				bill.setApproveFlag(JsonUtils.getInt(obj, "approveFlag", 0));
				bill.setSignState(JsonUtils.getInt(obj, "signState", 0));
				bill.setRemark(JsonUtils.getString(obj, "remark", ""));
				bill.setPaidAccountName(JsonUtils.getString(obj, "paidAccountName", ""));
				bill.setPrepayAccountName(JsonUtils.getString(obj, "prepayAccountName", ""));
				bill.setPaidAmount(JsonUtils.getDouble(obj, "paidAmount", 0.0));
				bill.setPrepayAmount(JsonUtils.getDouble(obj, "prepayAmount", 0.0));
				bill.setHasReject(JsonUtils.getBoolean(obj, "hasReject", false));
				bill.setPriceChangeFlag(JsonUtils.getBoolean(obj, "priceChangeFlag", false));
				bill.setPriceChangeType(JsonUtils.getInt(obj, "priceChangeType", 0));
				bill.setMpState(JsonUtils.getInt(obj, "mpState"));
				bill.setAfterDiscountAmount(JsonUtils.getDouble(obj, "afterDiscountAmount"));
				// The full bill number is read first and then cut to its last six characters for
				// display.
				bill.setBillNo(getSuffixBillno(bill.getBillNo()));
				// For move bills warehouseCloud is true when either end is a cloud warehouse, and
				// inWarehouseCloud records whether it is the receiving end; for example an
				// ordinary inbound side with a cloud outbound side gives warehouseCloud true and
				// inWarehouseCloud false.
				if (billType == Constants.BillType.MOVE.getValue()) {
					if (!warehouseDao.isWarehouseCloud(JsonUtils.getLong(obj, "inWarehouseId"))
							&& !warehouseDao.isWarehouseCloud(JsonUtils.getLong(obj, "outWarehouseId"))) {
						bill.setWarehouseCloud(false);
					} else {
						// Checked only when at least one side is a cloud warehouse, so
						// inWarehouseCloud is left unset for moves between two ordinary
						// warehouses.
						if (warehouseDao.isWarehouseCloud(JsonUtils.getLong(obj, "inWarehouseId"))) {
							bill.setInWarehouseCloud(true);
						} else {
							bill.setInWarehouseCloud(false);
						}
						bill.setWarehouseCloud(true);
					}
				}
				// Purchase orders have a single warehouseId, and the flag simply follows whether
				// the DAO reports it as cloud.
				if (billType == Constants.BillType.PURCHASE_ORDER.getValue()) {
					if (warehouseDao.isWarehouseCloud(JsonUtils.getLong(obj, "warehouseId"))) {
						bill.setWarehouseCloud(true);
					} else {
						bill.setWarehouseCloud(false);
					}
				}
				// Cost agreements name their operator and time differently, so userName and
				// operTime overwrite the values read above and the row's own state is kept.
				if (billType == Constants.BillType.COST_AGREE.getValue()) {
					bill.setWorkOperName(JsonUtils.getString(obj, "userName", ""));
					bill.setWorkTime(JsonUtils.getString(obj, "operTime", ""));
					bill.setState(JsonUtils.getInt(obj, "state", 0));
				}
				list.getSaleBillList().add(bill);
			}
		}
		return list;
	}

	/**
	 * 取单号的后6位
	 */
	private String getSuffixBillno(String billNo) {
		// Keeps the last six characters when the number is at least six long: "ABC1234567" gives
		// "234567", while "12345" is returned whole; the list parsers pass "" as the default,
		// never null.
		int start = billNo.length() - 6;
		return start >= 0 ? billNo.substring(start) : billNo;
	}

	/**
	 * 获取业务员列表
	 * 
	 * @param handler
	 */
	public void getSalesmanList(final Handler handler) {
		// Loads all salesmen with no filter and sends GETSALESMANLIST_OK with a List of Salesman,
		// or GETSALESMANLIST_ERROR, or Integer.MIN_VALUE when offline.
		if (!Utils.checkNetWork(MainApplication.getContext())) {
			Message message = Message.obtain();
			message.what = Integer.MIN_VALUE;
			handler.sendMessage(message);
			return;
		}

		// No query parameters are sent; the overload taking a condition string adds queryText.
		TreeMap<String, String> params = new TreeMap<String, String>();
		HttpUtils.post(Api.ACTION.GETSALESMANLIST, params, new AbstractResult(
				MainApplication.getContext()) {

			@Override
			public void onResponse(ResultRsp msg) {
				Message message = Message.obtain();
				try {
					// A failed reply, missing data or a parsing exception all end at
					// GETSALESMANLIST_ERROR below.
					if (msg.isResult() && msg.getRetData() != null) {
						JSONObject jsonObject = (JSONObject) msg.getRetData();
						// One row missing id, name or phone makes the parser throw, so the whole
						// list is reported as an error rather than returned partly.
						List<Salesman> list = doParseGetSalesmanList(jsonObject);
						message.what = GETSALESMANLIST_OK;
						message.obj = list;
						handler.sendMessage(message);
						return;
					}
				} catch (Exception e) {
					Log.e("CommonService", "error = " + e.getMessage());
				}
				message.what = GETSALESMANLIST_ERROR;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 获取历史价
	 * 
	 * @param consumerId
	 * @param goodsId
	 * @param handler
	 */
	public void getGoodsPrices(String consumerId, String goodsId,
			final CommonHandler handler) {
		// Fetches a consumer's historic wholesale prices for one goods item and races the reply
		// against a TIMEOUT-millisecond timer: whichever comes first marks the CommonHandler, and
		// the later one is ignored.
		Message message = null;
		if (!Utils.checkNetWork(MainApplication.getContext())) {
			message = Message.obtain();
			message.what = Integer.MIN_VALUE;
			handler.sendMessage(message);
			return;
		}

		// Missing consumer or goods ids, or a user with no cid, are reported as
		// GET_SERVERINFO_PARAMS_ERROR before any request is made; getUser() itself is expected to
		// be non-null.
		if (StringUtils.isEmpty(consumerId) || StringUtils.isEmpty(goodsId)
				|| AppCache.getInstance().getUser().getCid() == null) {
			message = Message.obtain();
			message.what = GET_SERVERINFO_PARAMS_ERROR;
			handler.sendMessage(message);
			return;
		}

		Map<String, String> params = new TreeMap<String, String>();
		params.put("cid", AppCache.getInstance().getUser().getCid().toString());
		params.put("consumerId", consumerId);
		params.put("goodsId", goodsId);

		// Alongside the result, the caller receives 6001 from onFailure and 6003 from onAfter, and
		// those two are sent whether or not the timer has already fired.
		HttpUtils.post(Api.ACTION.GETGOODSPRICES, params,
				new AbstractResult(MainApplication.getContext()) {

					@Override
					public void onFailure(Call call, Exception e) {
						Message message = handler.obtainMessage();
						message.what = 6001;
						handler.sendMessage(message);
					}

					@Override
					public void onAfter() {
						Message message = handler.obtainMessage();
						message.what = 6003;
						handler.sendMessage(message);
					}

					// The timeout check comes first so that a reply arriving after
					// GET_SERVERINFO_TIMEOUT has been sent produces no second result.
					@Override
					public void onResponse(ResultRsp msg) {
						Message message = Message.obtain();
						if (handler.isTimeout()) {
							return;
						}
						// Marking the handler done before parsing stops the pending timer from
						// sending a timeout, even if parsing then fails and GETGOODSPRICES_ERROR
						// is sent.
						handler.setDone(true);
						try {
							if (msg.isResult() && msg.getRetData() != null) {

								JSONObject jsonObject = (JSONObject) msg
										.getRetData();
								// getJSONObject throws when historyPrices is missing, which ends
								// in the catch and the error message.
								JSONObject historyPrices = jsonObject
										.getJSONObject("historyPrices");

								// The three unit levels are copied into a HistoryPrices holder,
								// each read as a Double from the nested object.
								HistoryPrices historyPrices2 = new HistoryPrices();
								historyPrices2
										.setPkgWholesale(JsonUtils.getDouble(
												historyPrices, "pkgWholesale"));
								historyPrices2
										.setMidWholesale(JsonUtils.getDouble(
												historyPrices, "midWholesale"));
								historyPrices2
										.setBaseWholesale(JsonUtils.getDouble(
												historyPrices,
												"baseWholesale"));

								message.what = GETGOODSPRICES_OK;
								message.obj = historyPrices2;
								handler.sendMessage(message);
								return;
							}
						} catch (Exception e) {
							Log.e("CommonService", "error = " + e.getMessage());
						}

						// Reached on server failure, no data or a parsing exception, but only when
						// the timer had not fired first.
						message.what = GETGOODSPRICES_ERROR;
						handler.sendMessage(message);
					}
				});
		// Armed after the request is queued; the reply and the timer both run on handler threads,
		// so only the done and timeout flags decide which of them reports.
		this.listnerTimeout(handler, TIMEOUT);
	}

	/**
	 * Posts a one-shot task that, after time milliseconds, sends GET_SERVERINFO_TIMEOUT and sets
	 * the handler's timeout flag unless the reply already set done.
	 */
	private void listnerTimeout(final CommonHandler handler, int time) {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, normally the main thread.
		final Handler timer = new Handler();
		// The anonymous class extends the nested CommonService.TimerTask Runnable, not
		// java.util.TimerTask.
		timer.postDelayed(new TimerTask() {
			@Override
			public void run() {
				try {
					// Returns quietly when the reply has already arrived; the finally block still
					// runs.
					if (handler.isDone()) {
						return;
					}
					// Setting the flag before sending makes any later onResponse return at its
					// isTimeout check.
					handler.setTimeout(true);
					Message message = Message.obtain();
					message.what = GET_SERVERINFO_TIMEOUT;
					handler.sendMessage(message);
				} finally {
					// Removing itself after running is harmless cleanup, since a posted Runnable
					// runs once anyway.
					timer.removeCallbacks(this);
				}
			}
		}, time);
	}

	/**
	 * 解析业务员列表数据
	 * 
	 * @param object
	 * @return
	 * @throws JSONException
	 */
	private List<Salesman> doParseGetSalesmanList(JSONObject object)
			throws JSONException {

		// Builds Salesman objects from the "rows" array; getString throws for any missing id, name
		// or phone, and the exception goes to the caller.
		List<Salesman> list = new ArrayList<Salesman>();
		JSONArray rowArray = object.getJSONArray("rows");
		Salesman salesman;
		if (rowArray != null) {
			salesman = new Salesman();
			for (int i = 0; i < rowArray.length(); i++) {
				salesman = new Salesman();
				JSONObject obj = (JSONObject) rowArray.get(i);
				salesman.setId(obj.getString("id"));
				salesman.setName(obj.getString("name"));
				salesman.setPhone(obj.getString("phone"));
				list.add(salesman);
			}
		}
		return list;
	}

	/**
	 * 获取最后使用的预付款账户ID
	 * @param consumerId
	 * @param handler
	 */
	public void getLastUsedPrepayAccount(Long consumerId, final Handler handler) {
		// Asks the server which prepay account the consumer used last and sends what 1 with that
		// id in obj, or what 0 with no obj when the reply failed.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("consumerId", String.valueOf(consumerId));

		HttpUtils.post(Api.ACTION.GET_LAST_USED_PREPAYACCOUNT, params,
				new AbstractResult(MainApplication.getContext()) {

			// These overrides only call the base class, so loading and failure handling are
			// whatever AbstractResult does; no message reaches the handler on a transport failure.
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);

			}

			@Override
			public void onAfter() {
				super.onAfter();
			}

			@Override
			public void onFailure(Call call, Exception e) {
				super.onFailure(call, e);
			}

			@Override
			public void onResponse(ResultRsp msg) {
				Message message = handler.obtainMessage();
				// Defaults to 0 so that a failed reply still produces a message the caller can
				// treat as "no account".
				message.what = 0;
				if (msg.isResult() && msg.getRetData() != null) {
					JSONObject jsonObject = (JSONObject) msg.getRetData();
					// A reply without lastestAccountId yields -1L, which still goes out with what
					// 1.
					message.obj = JsonUtils.getLong(jsonObject, "lastestAccountId", -1L);
					message.what = 1;
				}
				handler.sendMessage(message);
			}
		});
	}

	/**
     * 查询可用优惠券
     * */
    public void getMayUseCoupon(final SaleBill saleBill, Result handler) {
        // Uses the HttpUtils overload that serializes the bill as the body and delivers the reply
        // straight to the given Result, without any parsing here.
        HttpUtils.post(Api.ACTION.GET_MAY_USE_COUPON,handler, saleBill);
    }

    /**
	 * 从服务器上拉取单据最新数据
	 * @param billId
	 * @param billTypeStr
	 * @param handler
	 */
	public void getBillInfoFromServer(Long billId, final String billTypeStr, final Handler handler) {
		// Fetches one bill's latest data and sends GETBILLINFO_OK with a parsed object,
		// GETBILLINFO_DELETE when the server says the bill is gone, or GETBILLINFO_ERROR with a
		// message; onAfter then always sends an extra message with what 0.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("billType", billTypeStr);
		params.put("billId", String.valueOf(billId));
		
		HttpUtils.post(Api.ACTION.GETBILLINFOBYID, params, new AbstractResult(MainApplication.getContext()) {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			// Sends a bare message with what 0 and no obj after every request, so handlers receive
			// it in addition to the result.
			@Override
			public void onAfter() {
				Message message = Message.obtain();
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(ResultRsp msg) {
				Message message = Message.obtain();
				try {
					if(msg.isResult()) {
						if (msg.getRetData() != null) {
							JSONObject jsonObject = (JSONObject) msg.getRetData();
							
							// Defaults to true, so a reply that does not mention existence is
							// parsed normally.
							boolean isBillExist = JsonUtils.getBoolean(jsonObject, "isBillExist", true);
							// A deleted bill is reported with GETBILLINFO_DELETE (-1) and a fixed
							// text in obj, and no parsing is attempted.
							if(!isBillExist) {
								message.what = GETBILLINFO_DELETE;
								message.obj = "单据不存在";
								handler.sendMessage(message);
								return;
							}
							// Sale, return, order, return-order, pre-order, loan and back bills
							// share the SaleBill layout and all go through parseBillResult; the
							// other types each have their own parser.
							if (Constants.BillSummaryType.NORMAL.getValue().equals(
									billTypeStr)) {
								message.obj = parseBillResult(jsonObject);
							} else if (Constants.BillSummaryType.REJECTED.getValue()
									.equals(billTypeStr)) {
								message.obj = parseBillResult(jsonObject);
							} else if (Constants.BillSummaryType.ORDER.getValue()
									.equals(billTypeStr)) {
								message.obj = parseBillResult(jsonObject);
							} else if (Constants.BillSummaryType.PAID.getValue()
									.equals(billTypeStr)) {
								// Payment bills use a SaleBill too, but with paid-bill detail rows
								// instead of goods rows.
								message.obj = parsePaidBillResult(jsonObject);
							} else if (Constants.BillSummaryType.COST.getValue()
									.equals(billTypeStr)) {
								// Cost bills become an ExpenditureBill whose amounts are stored as
								// formatted strings.
								message.obj = parseCostPayRusult(jsonObject);
							} else if (Constants.BillSummaryType.REJECTED_ORDER
									.getValue().equals(billTypeStr)) {
								message.obj = parseBillResult(jsonObject);
							} else if (Constants.BillSummaryType.PRE_ORDER
									.getValue().equals(billTypeStr)) {
								message.obj = parseBillResult(jsonObject);
							} else if (Constants.BillSummaryType.COST_AGREE
									.getValue().equals(billTypeStr)) {
								// Cost agreements are mapped field by field into a CostAgreement
								// with its detail rows.
								message.obj = parseCostAgreementResult(jsonObject);
							} else if (Constants.BillSummaryType.MOVE
									.getValue().equals(billTypeStr)) {
								// Move bills are mapped by Gson in parseMoveBillResult.
								message.obj = parseMoveBillResult(jsonObject);
							}else if (Constants.BillSummaryType.PAY_ADVANCE
									.getValue().equals(billTypeStr)) {
								// Advance payments are mapped by Gson in parsePayAdvanceResult.
								message.obj = parsePayAdvanceResult(jsonObject);
							} else if (Constants.BillSummaryType.PURCHASE_ORDER
									.getValue().equals(billTypeStr)) {
								// Purchase orders are mapped by Gson, with -1 prices and amounts
								// turned into null.
								message.obj = parsePurchaseOrderResult(jsonObject);
							}else if (Constants.BillSummaryType.LOAN_BILL
									.getValue().equals(billTypeStr) 
									|| Constants.BillSummaryType.BACK_BILL
									.getValue().equals(billTypeStr)) {
								// Loan and back bills share the sale-bill layout.
								message.obj = parseBillResult(jsonObject);
							}
							// A type that matched none of the branches still gets GETBILLINFO_OK,
							// with obj left null.
							message.what = GETBILLINFO_OK;
							handler.sendMessage(message);
							return;
						}
					}  else {
				        // A refused request passes the server's info text through so the screen
				        // can show it.
				        message.what = GETBILLINFO_ERROR;
				        message.obj = msg.getInfo();
				        handler.sendMessage(message);
				    }
				} catch (Exception e) {
					// Any parser exception, including a missing "bill" object, becomes
					// GETBILLINFO_ERROR with a fixed message in obj.
					Log.e("CommonService", "error = "+e.getMessage());
					message.what = GETBILLINFO_ERROR;
					message.obj = "数据解析错误";
					handler.sendMessage(message);
				}
			}
			
		});
	}

	/**
	 * Loads one goods record from the server through Gson and races it against the TIMEOUT timer
	 * like getGoodsPrices, sending GETGOODSBYID_OK with a Goods or GETGOODSBYID_ERROR.
	 */
	public void getGoodsById(String id, final CommonHandler handler) {
		if (!Utils.checkNetWork(MainApplication.getContext())) {
			Message message = Message.obtain();
			message.what = Integer.MIN_VALUE;
			handler.sendMessage(message);
			return;
		}

		// The company id comes from the cached user; without it, or without a goods id,
		// GET_SERVERINFO_PARAMS_ERROR is sent and no request is made.
		Long cid = AppCache.getInstance().getUser().getCid();
		if (id == null || cid == null) {
			Message message = Message.obtain();
			message.what = GET_SERVERINFO_PARAMS_ERROR;
			handler.sendMessage(message);
			return;
		}

		Map<String, String> params = new TreeMap<String, String>();
		params.put("id", id);
		params.put("cid", cid.toString());

		HttpUtils.post(Api.ACTION.GETGOODSBYID, params, new AbstractResult(
				MainApplication.getContext()) {

			@Override
			public void onResponse(ResultRsp msg) {
				Message message = Message.obtain();
				// A reply after the timeout is dropped; otherwise done is set first so the timer
				// stays silent.
				if (handler.isTimeout()) {
					return;
				}
				handler.setDone(true);
				try {
					if (msg.isResult() && msg.getRetData() != null) {
						// retData is turned back into text and parsed by the shared Gson instance,
						// so its date format applies to Goods.
						Goods goods = gson.fromJson(msg.getRetData().toString(),
								new TypeToken<Goods>() {
								}.getType());

						message.what = GETGOODSBYID_OK;
						message.obj = goods;
						handler.sendMessage(message);
						return;
					}
				} catch (Exception e) {
					Log.e("CommonService", "error = "+e.getMessage());
				}
				message.what = GETGOODSBYID_ERROR;
				handler.sendMessage(message);
			}
		});
		this.listnerTimeout(handler, TIMEOUT);
	}

	/**
	 * Loads one consumer from the server and races the reply against the TIMEOUT timer, sending
	 * GETCONSUMERBYID_OK with a Consumer, what -1 with the server text for one specific error
	 * code, or GETCONSUMERBYID_ERROR.
	 */
	public void getConsumerById(String id, final CommonHandler handler) {
		if (!Utils.checkNetWork(MainApplication.getContext())) {
			Message message = Message.obtain();
			message.what = Integer.MIN_VALUE;
			handler.sendMessage(message);
			return;
		}

		Long cid = AppCache.getInstance().getUser().getCid();
		// Unlike getGoodsById, missing ids are reported as GETCONSUMERBYID_ERROR rather than
		// GET_SERVERINFO_PARAMS_ERROR.
		if (id == null || cid == null) {
			Message message = Message.obtain();
			message.what = GETCONSUMERBYID_ERROR;
			handler.sendMessage(message);
			return;
		}

		Map<String, String> params = new TreeMap<String, String>();
		params.put("id", id);
		params.put("cid", cid.toString());
		HttpUtils.post(Api.ACTION.GETCONSUMERBYID, params,
				new AbstractResult(MainApplication.getContext()) {
					@Override
					public void onResponse(ResultRsp msg) {
						Message message = Message.obtain();
						if (handler.isTimeout()) {
							return;
						}
						handler.setDone(true);

						try {
							if (msg.isResult() && msg.getRetData() != null) {
								JSONObject jsonObject = (JSONObject) msg.getRetData();
								// Parsed with the shared Gson instance, after which the two time
								// fields are cleared before the object is handed on.
								Consumer consumer = gson.fromJson(
										jsonObject.toString(),
										new TypeToken<Consumer>() {
										}.getType());
								// 此处把时间过滤掉
								consumer.setUpdateTime(null);
								consumer.setSubmitTime(null);

								message.obj = consumer;
								message.what = GETCONSUMERBYID_OK;
								handler.sendMessage(message);
								return;
							} else {
								// Only errCode "110011" is passed through with the server's info
								// text; any other refusal falls to the generic error below.
								if (!TextUtils.isEmpty(msg.getErrCode())
										&& msg.getErrCode()
												.equals("110011")) {

									message.what = -1;
									message.obj = msg.getInfo();
									handler.sendMessage(message);
									return;
								}
							}
						} catch (Exception e) {
							Log.e("CommonService", "error = "+e.getMessage());
						}
						// Reached on a refusal with another code, on no data, or on a parsing
						// exception.
						message.what = GETCONSUMERBYID_ERROR;
						handler.sendMessage(message);
					}
				});
		this.listnerTimeout(handler, TIMEOUT);
	}

	/**
	 * Reads the warehouse list held by the cached user, which may be null.
	 */
	private List<Warehouse> getCachedUserWarehouse() {

		return AppCache.getInstance().getUser().getWarehouseList();
	}

	/**
	 * Sorts each warehouse into the per-bill lists by the bits of its billOperType; it only
	 * appends, so removeWarehouseByBill must run first or entries would be doubled.
	 */
	private void addWarehouseByBill() {
		if (warehouseList != null && !warehouseList.isEmpty()) {
			for (Warehouse warehouse : warehouseList) {
				// Bit 1 is needed for the sale list, and cloud warehouses and types 3 and 4 are
				// left out of it even when that bit is set.
				if (isWarehouse(1, warehouse)) {
					// cloud warehouses and types 3 and 4 are not used for sale bills
					if (!SaleBillService.isCloudhouse(warehouse.getType()) && warehouse.getType() != 3
					     && warehouse.getType() != 4) {
						salebillWarehouses.add(warehouse);
					}
				}
				// Bits 2, 4, 8 and 16 feed the return, order, return-order and move lists with no
				// further filter.
				if (isWarehouse(2, warehouse))
					rejectbillWarehouses.add(warehouse);
				if (isWarehouse(4, warehouse))
					orderbillWarehouses.add(warehouse);
				if (isWarehouse(8, warehouse))
					rejectorderbillWarehouses.add(warehouse);
				if (isWarehouse(16, warehouse))
					movebillWarehouses.add(warehouse);
				// 31 is not a single bit: isWarehouse treats it as "any of bits 1, 2, 4 or 8", so
				// the query list holds every warehouse usable for any of those four bill kinds.
				if (isWarehouse(31, warehouse))
					queryWarehouses.add(warehouse);
				// Bit 128 feeds the inventory list; bits 256 and 512 below feed the loan and back
				// lists.
				if (isWarehouse(128, warehouse))
					inventorybillWarehouses.add(warehouse);
				if (isWarehouse(256, warehouse)) {
					loanBill.add(warehouse);
				}
				if (isWarehouse(512, warehouse)) {
					backBill.add(warehouse);
				}
			}
		}
	}

	/**
	 * Empties every per-bill list in place so addWarehouseByBill can refill them; warehouseList
	 * itself is left alone.
	 */
	private void removeWarehouseByBill() {
		salebillWarehouses.clear();
		rejectbillWarehouses.clear();
		orderbillWarehouses.clear();
		rejectorderbillWarehouses.clear();
		movebillWarehouses.clear();
		queryWarehouses.clear();
		inventorybillWarehouses.clear();
		loanBill.clear();
		backBill.clear();
	}

	/**
	 * Rebuilds the warehouse lists on every call: the cached user's list when it has entries, else
	 * every list is loaded straight from the DAO without the bit sorting.
	 */
	private void loadWarehouseOnOffline() {
		if (warehouseList == null) {
			warehouseList = new ArrayList<Warehouse>();
		}
		// Cleared in place before copying, so a list returned earlier by getWarehouseList changes
		// under its holder.
		warehouseList.clear();
		// getCachedUserWarehouse is read twice; a null result just leaves the list empty and leads
		// to the DAO branch.
		if (getInstance().getCachedUserWarehouse() != null)
			warehouseList.addAll(getInstance().getCachedUserWarehouse());
		if (warehouseList.isEmpty()) {
			// In the DAO branch each of these seven fields gets its own loadAll result, while the
			// inventory, loan and back lists keep whatever they held before.
			warehouseList = warehouseDao.loadAll((byte) 0);
			salebillWarehouses = warehouseDao.loadAll((byte) 0);
			rejectbillWarehouses = warehouseDao.loadAll((byte) 0);
			orderbillWarehouses = warehouseDao.loadAll((byte) 0);
			rejectorderbillWarehouses = warehouseDao.loadAll((byte) 0);
			movebillWarehouses = warehouseDao.loadAll((byte) 0);
			queryWarehouses = warehouseDao.loadAll((byte) 0);
		} else {
			// With a cached list available, the per-bill lists are emptied and re-sorted from it.
			removeWarehouseByBill();
			addWarehouseByBill();
		}
	}

	/**
	 * Only delegates to loadWarehouseOnOffline; every getter below calls it, so each getter call
	 * rebuilds all lists.
	 */
	private void loadWarehouseOnError() {
		loadWarehouseOnOffline();
	}

	/**
	 * Returns the move-bill list after a fresh rebuild; the other list getters follow the same
	 * pattern.
	 */
	public List<Warehouse> getMovebillWarehouses() {
		loadWarehouseOnError();
		return movebillWarehouses;
	}

	public List<Warehouse> getRejectbillWarehouses() {
		loadWarehouseOnError();
		return rejectbillWarehouses;
	}

	public List<Warehouse> getRejectorderbillWarehouses() {
		loadWarehouseOnError();
		return rejectorderbillWarehouses;
	}

	public List<Warehouse> getSalebillWarehouses() {
		loadWarehouseOnError();
		return salebillWarehouses;
	}

	public List<Warehouse> getInventoryWarehouses() {
		loadWarehouseOnError();
		return inventorybillWarehouses;
	}

	public List<Warehouse> getOrderbillWarehouses() {
		loadWarehouseOnError();
		return orderbillWarehouses;
	}

	public List<Warehouse> getWarehouseList() {
		loadWarehouseOnError();
		return warehouseList;
	}

	public List<Warehouse> getQueryWarehouses() {
		loadWarehouseOnError();
		return queryWarehouses;
	}

	/**
	 * Returns the query list, the warehouses with any of bits 1, 2, 4 or 8 set.
	 */
	public List<Warehouse> getPurchaseOrderWarehouses() {
		loadWarehouseOnError();
		return queryWarehouses;
	}

	public List<Warehouse> getBackBillWarehouse() {
		loadWarehouseOnError();
		return backBill;
	}

	public List<Warehouse> getLoanBillWarehouse() {
		loadWarehouseOnError();
		return loanBill;
	}

	/**
	 * Finds a warehouse by id in the list for the given bill type; unlisted types, a null id or an
	 * id not in that list give null.
	 */
	public Warehouse getWarehouse(Long warehouseId, int billType) {
		loadWarehouseOnError();
		List<Warehouse> warehouses = null;
		
		// The checks are separate ifs, so if two bill types shared a value the later list would
		// win; unsigned orders use the sale list like normal sales.
		if (billType == Constants.BillType.NORMAL.getValue())
		    warehouses = salebillWarehouses;
		
		if (billType == Constants.BillType.UNSIGN_ORDER.getValue())
        {
            warehouses = salebillWarehouses;
        }
		
		if (billType == Constants.BillType.ORDER.getValue()
				|| billType == Constants.BillType.PUSH.getValue())
			warehouses = orderbillWarehouses;
		if (billType == Constants.BillType.LOAN_BILL.getValue())
		{
			warehouses = loanBill;
			
		}
		if (billType == Constants.BillType.BACK_BILL.getValue())
			 warehouses = backBill;
		if (billType == Constants.BillType.REJECTED_ORDER.getValue())
			warehouses = rejectorderbillWarehouses;
		if (billType == Constants.BillType.REJECTED.getValue())
			warehouses = rejectbillWarehouses;
		if (billType == Constants.BillType.MOVE.getValue())
			warehouses = movebillWarehouses;
		// Stays null for types with no list, such as purchase orders, and the method then returns
		// null.
		if (warehouses != null) {
			for (Warehouse warehouse : warehouses) {
				// Compared with Long.equals, so a null warehouseId never matches and the first
				// warehouse with the same id is returned.
				if (warehouse.getId().equals(warehouseId))
					return warehouse;
			}
		}
		return null;
	}

	/***
	 * 获取某种类型的车仓列表
	 */
	List<Warehouse> getWareCarList(int billType){
		// Returns the warehouses of type 1 from the list for the given bill type; loan, back and
		// unsigned types have no branch here and give an empty result.
		loadWarehouseOnError();
		// Starts as an empty list so unmatched bill types skip the loop rather than meeting null.
		List<Warehouse> warehouses = new ArrayList<Warehouse>();
		List<Warehouse> result = new ArrayList<Warehouse>();
		if (billType == Constants.BillType.NORMAL.getValue())
		    warehouses = salebillWarehouses;
		if (billType == Constants.BillType.ORDER.getValue()
				|| billType == Constants.BillType.PUSH.getValue())
			warehouses = orderbillWarehouses;
		if (billType == Constants.BillType.REJECTED_ORDER.getValue())
			warehouses = rejectorderbillWarehouses;
		if (billType == Constants.BillType.REJECTED.getValue())
			warehouses = rejectbillWarehouses;
		if (billType == Constants.BillType.MOVE.getValue())
			warehouses = movebillWarehouses;
		if (warehouses != null && !warehouses.isEmpty()) {
			for (Warehouse warehouse : warehouses) {
				// Only type 1 is kept; the type is compared as a number here, while
				// getNoWareCarList treats a null type as 0.
				if (warehouse.getType() == 1) {
					result.add(warehouse) ;
				}
			}
		}
		return result;
	}

	/***
	 * 获取某种类型的非车仓列表
	 */
	List<Warehouse> getNoWareCarList(int billType){
		// Complement of getWareCarList for the same bill types, but it also drops type 4, so types
		// 1 and 4 appear in neither result.
		loadWarehouseOnError();
		List<Warehouse> warehouses = new ArrayList<Warehouse>();
		List<Warehouse> result = new ArrayList<Warehouse>();
		if (billType == Constants.BillType.NORMAL.getValue())
		    warehouses = salebillWarehouses;
		if (billType == Constants.BillType.ORDER.getValue()
				|| billType == Constants.BillType.PUSH.getValue())
			warehouses = orderbillWarehouses;
		if (billType == Constants.BillType.REJECTED_ORDER.getValue())
			warehouses = rejectorderbillWarehouses;
		if (billType == Constants.BillType.REJECTED.getValue())
			warehouses = rejectbillWarehouses;
		if (billType == Constants.BillType.MOVE.getValue())
			warehouses = movebillWarehouses;
		if (warehouses != null && !warehouses.isEmpty()) {
			for (Warehouse warehouse : warehouses) {
				// A null type counts as 0 and is therefore kept.
				int tpye = warehouse.getType() == null?0:warehouse.getType();
				if (tpye != 1 && tpye != 4) {//不添加类型为1和4的仓库
					result.add(warehouse) ;
				}
			}
		}
		return result;
	}

	/**
	 * Tests a warehouse's billOperType bit mask: for example a value of 6 passes for 2 and 4,
	 * fails for 1, and passes the special 31 query test.
	 */
	private boolean isWarehouse(int billOper, Warehouse warehouse) {
		// Zero or negative masks never match, whatever bits a negative number would set.
		if(warehouse.getBillOperType() <= 0) return false;
		// 31 is handled apart because a plain mask test would demand all five low bits; here any
		// one of 1, 2, 4 or 8 is enough.
		if(billOper == 31) { // Query
			return (warehouse.getBillOperType() & 1) == 1
					|| (warehouse.getBillOperType() & 2) == 2
					|| (warehouse.getBillOperType() & 4) == 4
					|| (warehouse.getBillOperType() & 8) == 8;
		} else {
			// For single-bit arguments this is an ordinary bit test; a multi-bit argument would
			// require every one of its bits.
			return (warehouse.getBillOperType() & billOper) == billOper;
		}
	}

	/**
	 * Maps the server's approveFlag onto the local state: 1 gives SERVER_AUDIT and any other value
	 * SERVER_UNAUDIT.
	 */
	private void doSetState(SaleBill bill) throws Exception {
		if (bill.getApproveFlag() == 1)
			bill.setState(Constants.BillState.SERVER_AUDIT.getValue());
		else
			bill.setState(Constants.BillState.SERVER_UNAUDIT.getValue());

	}

	/**
	 * Spreads up to two of the bill's cash, bank, prepay and other accounts into the pay1 and pay2
	 * slots in that order, then looks up each slot's name and type locally.
	 */
	private void doSetPayInfo(SaleBill bill) throws Exception {
		// -1 and null both mean no account; for example a bill with cash and prepay accounts gets
		// pay1 = cash with type "c" and pay2 = prepay with type "pp".
		if (bill.getCashAccountId() != null && bill.getCashAccountId() != -1l) {
			// Slot 1 counts as free while pay1Amount is null; once it is taken, every later
			// account writes slot 2, so with three accounts the last one ends up there.
			if (bill.getPay1Amount() == null) {
				bill.setPay1Amount(bill.getCashAmount());
				bill.setPay1AccountId(bill.getCashAccountId());

				bill.setPay1AccountType("c");
			} else {
				bill.setPay2Amount(bill.getCashAmount());
				bill.setPay2AccountId(bill.getCashAccountId());

				bill.setPay2AccountType("c");
			}
		}
		if (bill.getBankAccountId() != null && bill.getBankAccountId() != -1l) {
			if (bill.getPay1Amount() == null) {
				bill.setPay1Amount(bill.getBankAmount());
				bill.setPay1AccountId(bill.getBankAccountId());

				bill.setPay1AccountType("b");
			} else {
				bill.setPay2Amount(bill.getBankAmount());
				bill.setPay2AccountId(bill.getBankAccountId());

				bill.setPay2AccountType("b");
			}
		}
		// Prepay accounts use the type letters "pp"; the other account uses "o".
		if (bill.getPrepayAccountId() != null
				&& bill.getPrepayAccountId() != -1l) {
			if (bill.getPay1Amount() == null) {
				bill.setPay1Amount(bill.getPrepayAmount());
				bill.setPay1AccountId(bill.getPrepayAccountId());
				bill.setPay1AccountType("pp");
			} else {
				bill.setPay2Amount(bill.getPrepayAmount());
				bill.setPay2AccountId(bill.getPrepayAccountId());
				bill.setPay2AccountType("pp");
			}
		}
		if (bill.getOtherAccountId() != null && bill.getOtherAccountId() != -1l) {
			if (bill.getPay1Amount() == null) {
				bill.setPay1Amount(bill.getOtherAmount());
				bill.setPay1AccountId(bill.getOtherAccountId());
				bill.setPay1AccountType("o");
			} else {
				bill.setPay2Amount(bill.getOtherAmount());
				bill.setPay2AccountId(bill.getOtherAccountId());
				bill.setPay2AccountType("o");
			}
		}

		// The local account, when found, supplies the display name and replaces the type letters
		// set above; otherwise the name is left as an empty string.
		Account account = accountDao.load(bill.getPay1AccountId());
		bill.setPay1AccountName("");
		if (account != null) {
			bill.setPay1AccountName(account.getName());
			bill.setPay1AccountType(account.getType());
		}

		Account account2 = accountDao.load(bill.getPay2AccountId());
		bill.setPay2AccountName("");
		if (account2 != null) {
			bill.setPay2AccountName(account2.getName());
			bill.setPay2AccountType(account2.getType());
		}

	}

	/**
	 * Builds a SaleBill for a payment bill from the "bill" object, with ConsumerPaidBillDetail
	 * rows for the paid sale bills; a missing "bill" or "details" makes org.json throw to
	 * getBillInfoFromServer.
	 */
	private SaleBill parsePaidBillResult(JSONObject resultObj) throws Exception {
		JSONObject billObj = resultObj.getJSONObject("bill");
		SaleBill saleBill = new SaleBill();
		saleBill.setCarId(JsonUtils.getLong(billObj, "carId"));
		saleBill.setCarName(JsonUtils.getString(billObj, "carName", ""));
		saleBill.setIsCalStock(JsonUtils.getInt(billObj, "isCalStock", -1));
		saleBill.setId(JsonUtils.getLong(billObj, "id"));
		saleBill.setBillNo(JsonUtils.getString(billObj, "billNo", ""));
		saleBill.setUuid(JsonUtils.getString(billObj, "uuid", null));
		saleBill.setOperTime(JsonUtils.getString(billObj, "operTime", ""));
		saleBill.setOperId(JsonUtils.getLong(billObj, "operId"));
		saleBill.setRemark(JsonUtils.getString(billObj, "remark", ""));
		saleBill.setConsumerId(JsonUtils.getLong(billObj, "consumerId"));
		saleBill.setConsumerName(JsonUtils.getString(billObj, "consumerName", ""));
		saleBill.setSettleConsumerId(JsonUtils.getLong(billObj, "settleConsumerId"));
		saleBill.setSettleConsumerName(JsonUtils.getString(billObj, "settleConsumerName", ""));
		// The settlement consumer stands in for the consumer when the bill has none, for both the
		// id and the name.
		if (saleBill.getConsumerId() == null){
			saleBill.setConsumerId(saleBill.getSettleConsumerId());
		}
		if (StringUtils.isEmpty(saleBill.getConsumerName())) {
			saleBill.setConsumerName(saleBill.getSettleConsumerName());
		}
		saleBill.setWarehouseName(JsonUtils.getString(billObj, "warehouseName",
				""));
		saleBill.setWarehouseId(JsonUtils.getLong(billObj, "warehouseId"));
		saleBill.setTotalAmount(JsonUtils.getDouble(billObj, "totalAmount"));
		saleBill.setNowPaidAmount(JsonUtils
				.getDouble(billObj, "nowPaidAmount"));
		saleBill.setNowDiscountAmount(JsonUtils.getDouble(billObj,
				"nowDiscountAmount"));
		
		saleBill.setNowLeftAmount(JsonUtils.getDouble(
				billObj, "nowLeftAmount"));
		saleBill.setPreOrderAmount(JsonUtils.getDouble(
				billObj, "preOrderAmount"));
		saleBill.setLeftAmount(JsonUtils.getDouble(billObj, "leftAmount"));

		
		
		saleBill.setWorkOperId(JsonUtils.getLong(billObj, "workOperId"));
		saleBill.setWorkOperName(JsonUtils.getString(billObj, "workOperName",
				null));
		saleBill.setWorkOperPhone(JsonUtils.getString(billObj, "workOperPhone",
				null));
		saleBill.setCashAccountId(JsonUtils.getLong(billObj, "cashAccountId"));
		saleBill.setCashAmount(JsonUtils.getDouble(billObj, "cashAmount"));
		saleBill.setOtherAccountId(JsonUtils.getLong(billObj, "otherAccountId"));
		saleBill.setOtherAmount(JsonUtils.getDouble(billObj, "otherAmount"));
		saleBill.setBankAccountId(JsonUtils.getLong(billObj, "bankAccountId"));
		saleBill.setBankAmount(JsonUtils.getDouble(billObj, "bankAmount"));
		saleBill.setPrepayAmount(JsonUtils.getDouble(billObj, "prepayAmount"));
		saleBill.setPrepayAccountId(JsonUtils.getLong(billObj,
				"prepayAccountId"));

		saleBill.setApproveFlag(JsonUtils.getInt(billObj, "approveFlag", 0));
		saleBill.setWorkTime(JsonUtils.getString(billObj, "workTime", null));
		saleBill.setDeptidForPaid(JsonUtils.getLong(billObj, "deptid"));
		saleBill.setSubmitTime(JsonUtils.getString(billObj, "submitTime", null));

		saleBill.setRedFlag(JsonUtils.getInt(billObj, "redFlag", 0));

		saleBill.setOrigLeftAmount(JsonUtils.getDouble(billObj,
				"origLeftAmount"));
		saleBill.setOrigDiscountAmount(JsonUtils.getDouble(billObj,
				"origDiscountAmount"));
		saleBill.setOrigPaidAmount(JsonUtils.getDouble(billObj,
				"origPaidAmount"));
		saleBill.setOrigTotalAmount(JsonUtils.getDouble(billObj,
				"origTotalAmount"));

		// State is set from approveFlag once the flag has been read above.
		doSetState(saleBill);

		List<ConsumerPaidBillDetail> list = new ArrayList<ConsumerPaidBillDetail>();
		saleBill.setPaidBillDetails(list);
		// The detail list is attached to the bill before it is filled, so the bill carries an
		// empty list when there are no details.
		JSONArray detailArr = billObj.getJSONArray("details");
		if (detailArr != null && detailArr.length() > 0) {
			for (int i = 0; i < detailArr.length(); i++) {
				JSONObject obj = detailArr.getJSONObject(i);
				ConsumerPaidBillDetail detail = new ConsumerPaidBillDetail();
				detail.setId(JsonUtils.getLong(obj, "id"));
				detail.setCid(JsonUtils.getLong(obj, "cid"));
				detail.setShowBillid(JsonUtils.getString(obj, "saleBillNo", ""));
				detail.setBillNo(JsonUtils.getString(obj, "billNo", null));
				detail.setBillId(JsonUtils.getLong(obj, "billId"));
				detail.setBillDate(JsonUtils.getString(obj, "workTime", null));
				detail.setOrderBillId(JsonUtils.getLong(obj, "saleOrderBillId"));
				detail.setOrderBillNo(JsonUtils.getString(obj, "saleOrderBillNo",
						""));
				detail.setOrigTotalAmount(JsonUtils.getDouble(obj,
						"origTotalAmount"));
				detail.setOrigLeftAmount(JsonUtils.getDouble(obj,
						"origLeftAmount"));
				detail.setOrigDiscountAmount(JsonUtils.getDouble(obj,
						"origDiscountAmount"));
				detail.setOrigPaidAmount(JsonUtils.getDouble(obj,
						"origPaidAmount"));
				detail.setNowPaidAmount(JsonUtils.getDouble(obj,
						"nowPaidAmount"));
				detail.setNowDiscountAmount(JsonUtils.getDouble(obj,
						"nowDiscountAmount"));
				detail.setLeftAmount(JsonUtils.getDouble(obj, "leftAmount"));
				// leftAmount2 starts with the same value as leftAmount.
				detail.setLeftAmount2(JsonUtils.getDouble(obj, "leftAmount"));
				detail.setSaleBillType(JsonUtils.getInt(obj, "saleBillType", -1));
				detail.setSaleBillId(JsonUtils.getLong(obj, "saleBillId"));
				detail.setSaleBillNo(JsonUtils.getString(obj, "saleBillNo", null));
				// The related order type is derived from the sale bill number: a normal sale maps
				// to ORDER, a return to REJECTED_ORDER, and any other type leaves orderBillType
				// unset.
				int billType = Constants.getBillTypeInt(detail.getSaleBillNo());
				if (billType == Constants.BillType.NORMAL.getValue()) {
					detail.setOrderBillType(Constants.BillType.ORDER.getValue());
				} else if (billType == Constants.BillType.REJECTED.getValue()) {
					detail.setOrderBillType(Constants.BillType.REJECTED_ORDER
							.getValue());
				}

				detail.setRemark(JsonUtils.getString(obj, "remark", ""));
				detail.setSeq(JsonUtils.getInt(obj, "seq", -1));
				detail.setConsumerId(JsonUtils.getLong(obj, "consumerId"));
				detail.setWorkTime(JsonUtils.getString(obj, "workTime", null));
				list.add(detail);
			}
		}

		return saleBill;
	}

    /**
     * Builds a SaleBill with goods details and promotion links from the "bill" object for
     * sale-type bills; parse errors go up to getBillInfoFromServer.
     */
    private SaleBill parseBillResult(JSONObject jsonObject) throws Exception {
        JSONObject billJo = jsonObject.getJSONObject("bill");
        SaleBill bill = new SaleBill();

        // optString gives an empty string for a missing key, so these two fields are never null.
        bill.setWechatAccountId((billJo.optString("wechatAccountId")));
        bill.setWechatAccountName(billJo.optString("wechatAccountName"));

        // optDouble gives NaN for a missing key, and NaN > 0 is false, so absent or non-positive
        // amounts leave the field unset.
        double wechatAmount = billJo.optDouble("wechatAmount");
        if(wechatAmount > 0){
            bill.setWechatAmount(wechatAmount);
        }

        double useRedEnvelopeAmount = billJo.optDouble("useRedEnvelopeAmount");
        if(useRedEnvelopeAmount > 0){
            bill.setUseRedEnvelopeAmount(useRedEnvelopeAmount);
        }

        // optInt gives 0 for a missing key.
        bill.setPayMode(billJo.optInt("payMode"));
        bill.setPayResult(billJo.optInt("payResult"));

        bill.setId(JsonUtils.getLong(billJo, "id"));
        bill.setCid(JsonUtils.getLong(billJo, "cid"));
        bill.setSaleBillId(JsonUtils.getLong(billJo, "saleBillId"));
        bill.setSaleBillNo(JsonUtils.getString(billJo, "saleBillNo", null));
        // The server id is also stored as serid on the local bill.
        bill.setSerid(bill.getId());
        bill.setBillNo(JsonUtils.getString(billJo, "billNo", ""));
        bill.setLoanBillId(JsonUtils.getLong(billJo, "loanBillId"));
        bill.setLoanBillNo(JsonUtils.getString(billJo, "loanBillNum"));
        bill.setCarId(JsonUtils.getLong(billJo, "carId"));
        bill.setCarName(JsonUtils.getString(billJo, "carName", ""));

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

        // Both run after every amount and account field is filled, because doSetPayInfo reads the
        // cash, bank, prepay and other accounts set above.
        doSetState(bill);
        doSetPayInfo(bill);

        // Null when the bill has no accounts string or it cannot be converted.
        bill.setAccounts(getAccounts(billJo));

        //销售明细
        List<SaleBillDetail> details = new ArrayList<SaleBillDetail>();
        // getObject with a null default lets a bill without details produce an empty details list
        // instead of an exception.
        JSONArray detailJa = (JSONArray) JsonUtils.getObject(billJo, "details", null);
        if (detailJa != null && detailJa.length() > 0) {
            for (int i = 0; i < detailJa.length(); i++) {
                JSONObject detailJo = detailJa.getJSONObject(i);
                SaleBillDetail detail = new SaleBillDetail();
                detail.setSeq(JsonUtils.getInt(detailJo, "seq"));
                detail.setId(JsonUtils.getLong(detailJo, "id"));
                detail.setGoodsId(JsonUtils.getLong(detailJo, "goodsId", -1L));
                detail.setGoodsName(JsonUtils.getString(detailJo, "goodsName", ""));
                detail.setCurrUnitName(JsonUtils.getString(detailJo, "currUnitName", ""));
                detail.setBaseUnitName(JsonUtils.getString(detailJo, "baseUnitName", ""));
                detail.setRemark(JsonUtils.getString(detailJo, "remark", ""));
                detail.setRealPrice(JsonUtils.getDouble(detailJo, "realPrice", 0.0));
                detail.setCurrUnitFactor(JsonUtils.getDouble(detailJo, "currUnitFactor", 1.0));
                detail.setCurrUnitFactorName(JsonUtils.getString(detailJo, "currUnitFactorName", ""));
                detail.setQuantity(JsonUtils.getDouble(detailJo, "quantity", 0.0));
                detail.setSubAmount(JsonUtils.getDouble(detailJo, "subAmount", 0.0));
                detail.setProductionDate(JsonUtils.getString(detailJo, "productionDate", ""));
                // Discount is set only when the key exists, so an absent discount keeps the
                // SaleBillDetail's own default instead of 0.
                if(JsonUtils.hasProperty(detailJo, "discount")){
                    detail.setDiscount(JsonUtils.getInt(detailJo, "discount", 0));
                }
                detail.setGuidePrice(JsonUtils.getDouble(detailJo, "guidePrice"));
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
                // A negative quantity marks the row as returned goods and anything else as sold
                // goods.
                if (detail.getQuantity() < 0) {
                    detail.setGoodState(SaleBillDetail.GoodState.REJECT.getValue()); //退货
                } else {
                    detail.setGoodState(SaleBillDetail.GoodState.SALE.getValue()); //销售（到货）
                }

                // The promotion detail arrives as an embedded JSON string and is parsed with the
                // shared Gson instance only when non-empty.
                String pDetailStr = JsonUtils.getString(detailJo, "pdetail", "");
                if(StringUtils.isNotEmpty(pDetailStr)) {
                    detail.setpDetail(gson.fromJson(pDetailStr, SalePromotionDetail.class));
                }

                // origPrice is read as a string: empty or missing gives null, and a non-numeric
                // value makes Double.valueOf throw and fails the whole parse.
                String origPriceStr = JsonUtils.getString(detailJo, "origPrice",null);
                if(StringUtils.isNotEmpty(origPriceStr)) {
                    detail.setOrigPrice(Double.valueOf(origPriceStr));
                } else {
                    detail.setOrigPrice(null);
                }

                detail.setPreOrderBillDetailId(JsonUtils.getLong(detailJo,"preOrderBillDetailId"));
                detail.setInoutFlag(JsonUtils.getInt(detailJo, "inoutFlag", SaleBillDetail.GoodState.SALE.getValue()));

                detail.setCurrUnitId(JsonUtils.getString(detailJo, "currUnitId", ""));

                // When the goods exists locally, its productionDateState replaces the value read
                // from the server.
                Goods goods = mGoodsDao.load(detail.getGoodsId());
                if(goods != null){
                    detail.setProductionDateState(goods.getProductionDateState()); //生产日期状态以主数据为准
                }
                // Taste details are parsed from this row's own goodsTasteDetail string.
                detail.setGoodsTasteDetail(getGoodsTasteDetail(detailJo));

                details.add(detail);
            }
        }
        bill.setDetails(details);

        //设置关联关系 销售明细 - 促销明细
        List<SalePromotionDetail> promotionDetails = new ArrayList<SalePromotionDetail>();
        // Each promotion detail is attached to every sale detail with the same
        // detailAttachmentNum; for example a promotion with number 3 links to the rows whose
        // number is 3.
        JSONArray pdetailJa = (JSONArray) JsonUtils.getObject(billJo, "promotionDetails", null);
        if (pdetailJa != null && pdetailJa.length() > 0) {
            for (int i = 0; i < pdetailJa.length(); i++) {
                JSONObject pdetailJo = pdetailJa.getJSONObject(i);
                SalePromotionDetail saleDetail = gson.fromJson(pdetailJo.toString(), SalePromotionDetail.class);
                promotionDetails.add(saleDetail);

                // This loop reads bill.getDetails(), so setDetails above must run before the
                // promotion pass.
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
     * Converts the bill's "accounts" JSON string into a List of Account and returns null when
     * Utils.jsonToObj yields nothing.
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
     * Converts a row's "goodsTasteDetail" JSON string into a List of GoodsTasteDetail, or null
     * when Utils.jsonToObj yields nothing.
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
        // Maps a pushed order onto PushBill with Gson, then turns each detail's goodsTasteDetail
        // string into a typed list; null input or a null Gson result gives null.
        if (orderRes == null) {
            return null;
        }
        // A fresh Gson is used here, so the shared date format does not apply.
        PushBill pushBill = new Gson().fromJson(orderRes.toString(), PushBill.class);
        if (pushBill == null) {
            return null;
        }
        List<PushBillDetail> billDetails = pushBill.getBillDetails();
        if (billDetails != null) {
            for (PushBillDetail pushBillDetail : billDetails) {
                // Null details and empty strings are skipped; a string that does not convert
                // leaves the detail unchanged.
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
        // Builds an ExpenditureBill from the "bill" object; amounts are stored as formatted
        // strings, and a missing "details" array makes getJSONArray throw.
        JSONObject billJo = jo.getJSONObject("bill");
        ExpenditureBill bill = new ExpenditureBill();
        bill.setId(JsonUtils.getLong(billJo, "id", -1L));
        bill.setBillNo(JsonUtils.getString(billJo, "billNo", ""));
        bill.setWorkTime(JsonUtils.getString(billJo, "workTime", ""));
        // NumberUtils.formatMin2WithSeparator turns each amount into display text, so the numeric
        // values are not kept on this bill.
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
        // Same approval mapping as doSetState, written out because ExpenditureBill is not a
        // SaleBill.
        if (bill.getApproveFlag() == 1) {
            bill.setState(Constants.BillState.SERVER_AUDIT.getValue());
        } else {
            bill.setState(Constants.BillState.SERVER_UNAUDIT.getValue());
        }

        List<CostPay> details = new ArrayList<CostPay>();
        bill.setDetails(details);

        // The details list was attached empty above and is filled in place here.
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

	/**
	 * Maps the whole "bill" object onto MoveBill with a fresh Gson, then fills lid and serid from
	 * the server id.
	 */
	private MoveBill parseMoveBillResult(JSONObject jobject) throws Exception {
		JSONObject bill = jobject.getJSONObject("bill");

		// lid falls back to -1L when the reply has no id.
		Long lid = JsonUtils.getLong(bill, "id", -1L);
		MoveBill body = new Gson().fromJson(String.valueOf(bill), MoveBill.class);
		body.setLid(lid);
		// serid copies the id that Gson mapped, so it is null if the reply lacked one.
		body.setSerid(body.getId());

		return body;
	}

	/**
	 * Maps the "bill" object onto PayAdvance with a fresh Gson and copies its id into serid.
	 */
	private PayAdvance parsePayAdvanceResult(JSONObject jobject) throws Exception {
		JSONObject bill = jobject.getJSONObject("bill");

		PayAdvance body = new Gson().fromJson(String.valueOf(bill), PayAdvance.class);
		body.setSerid(body.getId());

		return body;
	}

	/**
	 * Builds a CostAgreement field by field with defaults for missing keys; details are attached
	 * only when the array has rows, and a missing "details" array makes getJSONArray throw.
	 */
	private CostAgreement parseCostAgreementResult(JSONObject jobject) throws Exception {
		JSONObject bill = jobject.getJSONObject("bill");

		CostAgreement agreement = new CostAgreement();
		agreement.setOperId(JsonUtils.getLong(bill, "operId", 0L));
		agreement.setCreateTime(JsonUtils.getString(bill, "createTime", ""));
		agreement.setRemark(JsonUtils.getString(bill, "remark", ""));
		agreement.setSaleRemark(JsonUtils.getString(bill, "saleRemark", ""));
		agreement.setSubmitTime(JsonUtils.getString(bill, "submitTime", ""));
		agreement.setState(JsonUtils.getInt(bill, "state", 0));
		agreement.setOperTime(JsonUtils.getString(bill, "operTime", ""));
		agreement.setMgrId(JsonUtils.getLong(bill, "mgrId", 0L));
		agreement.setCostTypeName(JsonUtils.getString(bill, "costTypeName", ""));
		agreement.setConsumerName(JsonUtils.getString(bill, "consumerName", ""));
		agreement.setConsumerPhoneNumber(JsonUtils.getString(bill, "consumerPhoneNumber", ""));
		agreement.setWorkOperName(JsonUtils.getString(bill, "workOperName", ""));
		agreement.setWorkOperPhone(JsonUtils.getString(bill, "workOperPhone", ""));
		agreement.setUuid(JsonUtils.getString(bill, "uuid", null));
		agreement.setId(JsonUtils.getLong(bill, "id", 0L));
		agreement.setBillTypeFlag(JsonUtils.getInt(bill, "billTypeFlag", 0));
		agreement.setBillNo(JsonUtils.getString(bill, "billNo", ""));
		agreement.setUserId(JsonUtils.getLong(bill, "userId", 0L));
		agreement.setUserName(JsonUtils.getString(bill, "userName", ""));
		agreement.setIsFromMgr(JsonUtils.getInt(bill, "isFromMgr", 0));
		agreement.setYear(JsonUtils.getString(bill, "year", ""));
		agreement.setBillType(JsonUtils.getInt(bill, "billType", 0));
		agreement.setApproveFlag(JsonUtils.getInt(bill, "approveFlag", 0));
		agreement.setApproveFlagName(JsonUtils.getString(bill, "approveFlagName", ""));
		agreement.setApproveOperName(JsonUtils.getString(bill, "approveOperName", ""));
		agreement.setApproveOperId(JsonUtils.getLong(bill, "approveOperId", 0L));
		agreement.setUseType(JsonUtils.getInt(bill, "useType", 0));
		agreement.setUpdateTime(JsonUtils.getString(bill, "updateTime", ""));
		agreement.setCostTypeId(JsonUtils.getLong(bill, "costTypeId", 0L));
		agreement.setCid(JsonUtils.getLong(bill, "cid", 0L));
		agreement.setConsumerId(JsonUtils.getLong(bill, "consumerId", 0L));
		agreement.setApproveTime(JsonUtils.getString(bill, "approveTime", ""));
		agreement.setDeptid(JsonUtils.getLong(bill, "deptid"));

		// 解析details
		JSONArray details = bill.getJSONArray("details");
		// With an empty array setDetails is never called, so the agreement keeps whatever details
		// value CostAgreement starts with.
		if (details.length() > 0) {
			List<CostAgreementDetail> datas = new ArrayList<CostAgreementDetail>();
			for (int i = 0; i < details.length(); i++) {
				JSONObject detail = details.getJSONObject(i);
				CostAgreementDetail data = new CostAgreementDetail();
				data.setGoodsId(JsonUtils.getLong(detail, "goodsId", 0L));
				data.setRemark(JsonUtils.getString(detail, "remark", ""));
				data.setPkgWholesale(JsonUtils.getDouble(detail, "pkgWholesale", 0.0));
				data.setAmount(JsonUtils.getDouble(detail, "amount"));
				data.setMidWholesale(JsonUtils.getDouble(detail, "midWholesale", 0.0));
				data.setBillNo(JsonUtils.getString(detail, "billNo", ""));
				data.setQuantity(JsonUtils.getDouble(detail, "quantity", 0.0));
				data.setLeftQuantity(JsonUtils.getDouble(detail, "leftQuantity", 0.0));
				data.setBaseWholesale(JsonUtils.getDouble(detail, "baseWholesale", 0.0));
				data.setBarcode(JsonUtils.getString(detail, "barcode", ""));
				data.setBaseUnitFactor(JsonUtils.getDouble(detail, "baseUnitFactor", 0.0));
				data.setCid(JsonUtils.getLong(detail, "cid", 0L));
				data.setCurrUnitId(JsonUtils.getString(detail, "currUnitId", ""));
				data.setUsedQuantity(JsonUtils.getDouble(detail, "usedQuantity", 0.0));
				data.setMonth(JsonUtils.getInt(detail, "month", 0));
				// Detail rows carry no year of their own, so they take the agreement's year.
				data.setYear(agreement.getYear());
				data.setUnitFactorName(JsonUtils.getString(detail, "unitFactorName", ""));
				data.setGoodsName(JsonUtils.getString(detail, "goodsName", ""));
				data.setMidUnitName(JsonUtils.getString(detail, "midUnitName", ""));
				data.setCurrUnitName(JsonUtils.getString(detail, "currUnitName", ""));
				data.setBaseUnitName(JsonUtils.getString(detail, "baseUnitName", ""));
				data.setCurrUnitFactor(JsonUtils.getDouble(detail, "currUnitFactor", 0.0));
				data.setBaseUnitId(JsonUtils.getString(detail, "baseUnitId", ""));
				data.setLeftAmount(JsonUtils.getDouble(detail, "leftAmount"));
				// The server's detail id is stored as lid.
				data.setLid(JsonUtils.getLong(detail, "id", 0L));
				data.setUsedAmount(JsonUtils.getDouble(detail, "usedAmount"));
				data.setPkgBarcode(JsonUtils.getString(detail, "pkgBarcode", ""));
				data.setBillId(JsonUtils.getLong(detail, "billId", 0L));
				data.setMidUnitFactor(JsonUtils.getDouble(detail, "midUnitFactor", 0.0));
				data.setPkgUnitName(JsonUtils.getString(detail, "pkgUnitName", ""));
				data.setBaseBarcode(JsonUtils.getString(detail, "baseBarcode", ""));
				data.setCurrUnitFactorName(JsonUtils.getString(detail, "currUnitFactorName", ""));
				data.setPkgUnitFactor(JsonUtils.getDouble(detail, "pkgUnitFactor", 0.0));
				data.setMidBarcode(JsonUtils.getString(detail, "midBarcode", ""));
				data.setPkgUnitId(JsonUtils.getString(detail, "pkgUnitId", ""));
				data.setSeq(JsonUtils.getLong(detail, "seq", 0L));
				data.setMidUnitId(JsonUtils.getString(detail, "midUnitId", ""));
				datas.add(data);
			}
			agreement.setDetails(datas);
		}

		return agreement;
	}

	/**
	 * Maps the "bill" object onto PurchaseBill with a fresh Gson and turns a realPrice or
	 * subAmount of exactly -1 into null on each detail.
	 */
	private PurchaseBill parsePurchaseOrderResult(JSONObject jobject) throws Exception {
		JSONObject bill = jobject.getJSONObject("bill");
		PurchaseBill body = new Gson().fromJson(String.valueOf(bill), PurchaseBill.class);
		if (body.getDetails() != null) {
			for (PurchaseBillDetail item : body.getDetails()) {
				// Only the exact value -1 is cleared; other negative values are kept.
				if (item.getRealPrice() != null && item.getRealPrice() == -1) {
					item.setRealPrice(null);
				}
				if (item.getSubAmount() != null && item.getSubAmount() == -1) {
					item.setSubAmount(null);
				}
			}
		}
		return body;
	}

	/**
	 * 获取单据类型
	 */
	public static String getBillTypeStr(int type) {
		// Delegates to Constants.getType, the reverse of getBillType below.
		return Constants.getType(type);
	}

	/**
	 * 通过单据字符串获取单据类型
	 */
	public static int getBillType(String type) {
		// Delegates to Constants.getBillTypeInt, which the list parsers use to choose their
		// branches.
		return Constants.getBillTypeInt(type);
	}

	/**
	 * 获取商品库存集合
	 * 
	 * @param handler
	 * @param goodsStockReq
	 */
	public void getGoodsStock(final CommonHandler handler, GoodsStockReq goodsStockReq, Long notSaleOrderId,
			final int billTypeFlag, final int id) {

		// Fetches stock for the company and sends GETGOODSSTOCK_SUCCESS with a List of GoodsStock,
		// GETGOODSSTOCK_FAIL with the server text in the "info" Bundle entry, or Integer.MIN_VALUE
		// when offline or on a transport failure.
		if (!Utils.checkNetWork(MainApplication.getContext())) {
			Message msg = Message.obtain();
			msg.what = Integer.MIN_VALUE;
			handler.sendMessage(msg);
			return;
		}
		// Without a company id no request is made and GET_SERVERINFO_PARAMS_ERROR is sent.
		if (AppCache.getInstance().getUser().getCid() == null) {
			Message msg = Message.obtain();
			msg.what = GET_SERVERINFO_PARAMS_ERROR;
			handler.sendMessage(msg);
			return;
		}

		Map<String, String> params = new TreeMap<String, String>();
		params.put("cid", AppCache.getInstance().getUser().getCid().toString());
		// Only a positive order id is sent as notSaleOrderIds; null or non-positive values leave
		// the filter out.
		if (notSaleOrderId != null && notSaleOrderId > 0)
			params.put("notSaleOrderIds", String.valueOf(notSaleOrderId));
		// goodsStockReq is passed as the last argument of this HttpUtils overload along with the
		// parameters.
		HttpUtils.post(Api.ACTION.GETGOODSSTOCK, params, new AbstractResult(MainApplication.getContext()) {
			@Override
			public void onAfter() {
			}

			@Override
			public void onFailure(Call call, Exception e) {
				Message msg = Message.obtain();
				msg.what = Integer.MIN_VALUE;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(ResultRsp result) {

				// The bill type that decides between quantity and availableQuantity comes from the
				// handler's id.
				int billType = handler.getId();
				Message msg = Message.obtain();
				if (result.isResult()) {
					// A successful reply is expected to carry an array; parseGoodsStock returns
					// null for an empty one, and that null is sent as obj with the success code.
					JSONArray dataList = (JSONArray) result.getRetData();

					List<GoodsStock> datas = parseGoodsStock(dataList, billType);

					msg.what = GETGOODSSTOCK_SUCCESS;
					msg.obj = datas;
				} else {
					msg.what = GETGOODSSTOCK_FAIL;
					Bundle data = new Bundle();
					data.putString("info", result.getInfo());
					msg.setData(data);
				}
				handler.sendMessage(msg);
			}
		}, null, false, goodsStockReq);
	}

	/**
	 * Converts stock rows into GoodsStock objects and returns null for null or empty input or any
	 * parse error, never a partial list.
	 */
	public List<GoodsStock> parseGoodsStock(JSONArray dataList, int billType) {

		if (dataList == null || dataList.length() == 0) {
			return null;
		}

		List<GoodsStock> datas = new ArrayList<GoodsStock>();

		try {
			for (int i = 0; i < dataList.length(); ++i) {
				JSONObject goodsStockObj = dataList.getJSONObject(i);

				GoodsStock goodsStock = new GoodsStock();
				goodsStock.setProductionDate(JsonUtils.getString(goodsStockObj, "productionDate", ""));
				goodsStock.setGoodsId(JsonUtils.getLong(goodsStockObj, "goodsId", 0L));
				goodsStock.setProductionDateState(JsonUtils.getInt(goodsStockObj, "productionDateState", 0));
				goodsStock.setWarehouseId(JsonUtils.getLong(goodsStockObj, "warehouseId", 0L));

				double quantity =  JsonUtils.getDouble(goodsStockObj, "quantity", 0.0);
				double availableQuantity =  JsonUtils.getDouble(goodsStockObj, "availableQuantity", 0.0);
				// With reserve stock switched on, sales, orders and pushes see availableQuantity
				// and every other bill type sees quantity; for example quantity 10 and available 7
				// give 7 on a normal sale and 10 on a move.
				if(AppCache.getInstance().getCompanyConfig().getUseReserveStock() == 1 && (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue())){
					goodsStock.setQuantity(availableQuantity);
				}else{
					goodsStock.setQuantity(quantity);
				}
				
				datas.add(goodsStock);
			}

		} catch (Exception ex) {
			return null;
		}
		return datas;
	}

	/**
	 * Same conversion as parseGoodsStock, but keyed by goods id joined with the production date.
	 */
	public Map<String, GoodsStock> parseGoodsStockToMap(JSONArray dataList, int billType) {

		if (dataList == null || dataList.length() == 0) {
			return null;
		}

		Map<String, GoodsStock> datas = new HashMap<String, GoodsStock>();
		try {
			for (int i = 0; i < dataList.length(); ++i) {
				JSONObject goodsStockObj = dataList.getJSONObject(i);

				GoodsStock goodsStock = new GoodsStock();
				goodsStock.setProductionDate(JsonUtils.getString(goodsStockObj, "productionDate", ""));
				goodsStock.setGoodsId(JsonUtils.getLong(goodsStockObj, "goodsId", 0L));
				goodsStock.setProductionDateState(JsonUtils.getInt(goodsStockObj, "productionDateState", 0));
				goodsStock.setWarehouseId(JsonUtils.getLong(goodsStockObj, "warehouseId", 0L));

				double quantity = JsonUtils.getDouble(goodsStockObj, "quantity", 0.0);
				double availableQuantity = JsonUtils.getDouble(goodsStockObj, "availableQuantity", 0.0);
				if(AppCache.getInstance().getCompanyConfig().getUseReserveStock() == 1 && (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue())){
					goodsStock.setQuantity(availableQuantity);
				}else{
					goodsStock.setQuantity(quantity);
				}
				
				// Key example: goods 15 with no date gives "15"; rows sharing goods and date
				// collapse, the later one replacing the earlier.
				datas.put(goodsStock.getGoodsId() + goodsStock.getProductionDate(), goodsStock);
			}
		} catch (Exception ex) {
			// Any parse failure discards the whole map and returns null.
			return null;
		}
		return datas;
	}

	/**
	 * 不带其他查询条件的今日总结明细
	 */
	public void getTodaySummaryDetails(final CommonHandler handler, String type) {
		// Passes a fresh map so the two-argument version can add cid and type without touching
		// caller state.
		getTodaySummaryDetails(new HashMap<String, String>(), handler, type);
	}

	/**
	 * Loads the detail rows for one today-summary type and sends what 7 with a list of row maps
	 * plus a Bundle total, or what 8 for no data or failure; GET_TODAYSUMMARY_DETAIL_FINISH
	 * follows after every request.
	 */
	public void getTodaySummaryDetails(Map params, final CommonHandler handler, String type) {

		if (!Utils.checkNetWork(MainApplication.getContext())) {
			Message msg = Message.obtain();
			msg.what = Integer.MIN_VALUE;
			handler.sendMessage(msg);
			return;
		}
		if (AppCache.getInstance().getUser().getCid() == null) {
			Message msg = Message.obtain();
			msg.what = GET_SERVERINFO_PARAMS_ERROR;
			handler.sendMessage(msg);
			return;
		}

		// cid and type are written into the caller's own map, so a reused map carries them into
		// later calls.
		params.put("cid", AppCache.getInstance().getUser().getCid().toString());
		params.put("type", type);
		// The summary type string is sent to the server, while the parser is chosen from the
		// handler's id in onResponse.
		HttpUtils.postNew(Api.ACTION.GETTODAYSUMMARYDETAIL, params, new AbstractResult(MainApplication.getContext()) {
			// Sent after the result message on every request, so screens can stop their loading
			// state in one place.
			@Override
			public void onAfter() {
				Message msg = Message.obtain();
				msg.what = GET_TODAYSUMMARY_DETAIL_FINISH;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(ResultRsp result) {
				Message msg = Message.obtain();
				if (result.isResult()) {
					List<HashMap<String, String>> datas = null;
					try {
						// A successful reply with no data is treated the same as no rows, what 8.
						if(result.getRetData() == null ){
							msg.what = 8;
							handler.sendMessage(msg);
							return;
						}
						
						// An id outside 1 to 10 maps to an empty string, so no parser matches,
						// datas stays null and what 8 is sent.
						String currType = getTodaySummaryType(handler.getId());
						JSONObject dataList = (JSONObject) result.getRetData();
						Bundle data = new Bundle();
						if ("XSSK".equals(currType)) {
							datas = doParseTodaySummarySaleCollect(dataList);
						} else if ("THK".equals(currType)) {
							datas = doParseTodaySummaryRtnGoods(dataList);
						} else if ("SQK".equals(currType)) {
							datas = doParseTodaySummaryCollectDeBts(dataList);
						} else if ("YSK".equals(currType)) {
							datas = doParseTodaySummaryPreCollect(dataList);
						} else if ("FYZC".equals(currType)) {
							datas = doParseTodaySummaryCostPay(dataList);
						} else if ("XSSP".equals(currType)) {
							datas = doParseTodaySummarySaleGoods(dataList);
						} else if ("THSP".equals(currType)) {
							datas = doParseTodaySummaryReturnGoods(dataList);
						} else if ("ZSSP".equals(currType)) {
							datas = doParseTodaySummaryGivenGoods(dataList);
						} else if ("SDHK".equals(currType)) {
							datas = doParseTodaySummaryPreOrder(dataList);
						} else if ("XSTHSK".equals(currType)) {
							datas = doParseTodaySummarySaleReturn(dataList);
						}
						// Every parser returns null for an empty rows array, so an empty day
						// reports what 8 as well.
						if (datas != null) {

							// The Bundle's "totle" entry holds the total that fits the type:
							// payAmount for costs, subAmount (with "summary") for the three goods
							// types, prepayAmount for prepayments, and nowPaidAmount for the rest.
							if ("FYZC".equals(currType)) {
								data.putString("totle", JsonUtils.getString(dataList, "payAmount", ""));
							} else if ("XSSP".equals(currType) || "THSP".equals(currType) || "ZSSP".equals(currType)) {
								data.putString("totle", JsonUtils.getString(dataList, "subAmount", ""));
								data.putString("summary", JsonUtils.getString(dataList, "summary", ""));
							} else if ("YSK".equals(currType)) {
								data.putString("totle", JsonUtils.getString(dataList, "prepayAmount", ""));
							} else {
								data.putString("totle", JsonUtils.getString(dataList, "nowPaidAmount", ""));

							}
							// The handler reads 7 as success and the list is in obj.
							msg.what = 7;
							msg.obj = datas;
							msg.setData(data);
						} else {
							msg.what = 8;
						}
						handler.sendMessage(msg);
						return;
					} catch (Exception ex) {
						Log.e("CommonService", "error = " + ex.getMessage());
					}
				}

				// Reached when the server reports failure or parsing threw.
				msg.what = 8;
				handler.sendMessage(msg);
			}
		}, null, false, null);
	}

	/**
	 * Turns the rows of one summary type into string maps with amounts formatted by
	 * NumberUtils.formatMin2; it returns null for no rows or any exception.
	 */
	private List<HashMap<String, String>> doParseTodaySummarySaleCollect(JSONObject dataList) {

		try {
			JSONArray rows = dataList.getJSONArray("rows");
			if (rows != null && rows.length() > 0) {
				List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> data;
				for (int i = 0; i < rows.length(); ++i) {
					data = new HashMap<String, String>();
					JSONObject object = rows.getJSONObject(i);
					data.put("billNo", JsonUtils.getString(object, "billNo", ""));
					data.put("name", JsonUtils.getString(object, "name", ""));
					data.put("workTime", JsonUtils.getString(object, "workTime", ""));
					data.put("workTime1", JsonUtils.getString(object, "workTime1", ""));
					data.put("saleTotalAmount",
							NumberUtils.formatMin2(JsonUtils.getDouble(object, "saleTotalAmount")));
					data.put("prepayAmount", NumberUtils.formatMin2(JsonUtils.getDouble(object, "prepayAmount")));
					data.put("nowPaidAmount", NumberUtils.formatMin2(JsonUtils.getDouble(object, "nowleftAmount")));
					data.put("preOrderAmount", NumberUtils.formatMin2(JsonUtils.getDouble(object, "preOrderAmount")));
					data.put("leftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(object, "nowPaidAmount")));
					// Booleans become "1" or "0", and selectState starts at "0" so list screens
					// can toggle it.
					data.put("collectState", JsonUtils.getBoolean(object, "collectState", false) ? "1" : "0");
					data.put("selectState", "0");
					datas.add(data);
				}
				return datas;
			}

		} catch (Exception ex) {
			Log.e("CommonService", "error = " + ex.getMessage());
		}
		return null;
	}

    /**
     * Same pattern for return-payment rows, also keeping the bill id; an exception returns null.
     */
    private List<HashMap<String, String>> doParseTodaySummaryRtnGoods(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("billId", JsonUtils.getString(obj, "billId", ""));
                    map.put("billNo", JsonUtils.getString(obj, "billNo", ""));
                    map.put("name", JsonUtils.getString(obj, "name", ""));
                    map.put("workTime", JsonUtils.getString(obj, "workTime", ""));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("rejectedTotalAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "rejectedTotalAmount")));
                    map.put("prepayAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "prepayAmount")));
                    map.put("nowPaidAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "nowleftAmount")));
                    map.put("leftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "nowPaidAmount")));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Same pattern for debt-collection rows with their paid-debt totals.
     */
    private List<HashMap<String, String>> doParseTodaySummaryCollectDeBts(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("billId", JsonUtils.getString(obj, "billId", ""));
                    map.put("billNo", JsonUtils.getString(obj, "billNo", ""));
                    map.put("name", JsonUtils.getString(obj, "name", ""));
                    map.put("workTime", JsonUtils.getString(obj, "workTime", ""));
                    map.put("leftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "nowPaidAmount")));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("paidDebtTotalAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "paidDebtTotalAmount")));
                    map.put("paidDebtPrepayAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "paidDebtPrepayAmount")));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Same pattern for prepayment rows, including the prepay balance.
     */
    private List<HashMap<String, String>> doParseTodaySummaryPreCollect(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("billId", JsonUtils.getString(obj, "billId", ""));
                    map.put("billNo", JsonUtils.getString(obj, "billNo", ""));
                    map.put("name", JsonUtils.getString(obj, "name", ""));
                    map.put("workTime", JsonUtils.getString(obj, "workTime", ""));
                    map.put("prepayAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "prepayAmount")));
                    map.put("paidAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "paidAmount")));
                    map.put("prepayLeftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "prepayLeftAmount")));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Same pattern for pre-order rows.
     */
    private List<HashMap<String, String>> doParseTodaySummaryPreOrder(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("billNo", JsonUtils.getString(obj, "billNo", ""));
                    map.put("billId", JsonUtils.getString(obj, "billId", ""));
                    map.put("name", JsonUtils.getString(obj, "name", ""));
                    map.put("workTime", JsonUtils.getString(obj, "workTime", ""));
                    map.put("afterDiscountAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "afterDiscountAmount")));
                    map.put("prepayAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "prepayAmount")));
                    map.put("preOrderAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "preOrderAmount")));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("nowleftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "nowleftAmount")));
                    // abortFlag is turned into its string form so it fits the string map.
                    map.put("abortFlag", String.valueOf(JsonUtils.getInt(obj, "abortFlag")));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Same pattern for return-with-refund rows, which also carry the related order's id and
     * number.
     */
    private List<HashMap<String, String>> doParseTodaySummarySaleReturn(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("workOperId,", JsonUtils.getString(obj, "workOperId", ""));
                    map.put("billNo", JsonUtils.getString(obj, "billNo", ""));
                    map.put("billId", JsonUtils.getString(obj, "billId", ""));
                    map.put("name", JsonUtils.getString(obj, "name", ""));
                    map.put("workTime", JsonUtils.getString(obj, "workTime", ""));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("saleTotalAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "saleTotalAmount")));
                    map.put("nowleftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "nowleftAmount")));
                    map.put("preOrderAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "preOrderAmount")));
                    map.put("rejectedTotalAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "rejectedTotalAmount")));
                    map.put("prepayAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "prepayAmount")));
                    map.put("nowPaidAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "nowPaidAmount")));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    // These two keys are read with no default, so their values come from
                    // JsonUtils' own default.
                    map.put("orderBillId", JsonUtils.getString(obj, "orderBillId"));
                    map.put("orderBillNo", JsonUtils.getString(obj, "orderBillNo"));
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Same pattern for cost rows with total, paid and left amounts.
     */
    private List<HashMap<String, String>> doParseTodaySummaryCostPay(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("name", JsonUtils.getString(obj, "name", ""));
                    map.put("billNo", JsonUtils.getString(obj, "billNo", ""));
                    map.put("workTime", JsonUtils.getString(obj, "workTime", ""));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("leftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "leftAmount")));
                    map.put("totalAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "totalAmount")));
                    map.put("payAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "payAmount")));
                    map.put("billId", JsonUtils.getString(obj, "billId", ""));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Goods rows keep the goods name, quantity text, amount and typeName;
     * getSummaryDetailListByTypeName can later group them by typeName.
     */
    private List<HashMap<String, String>> doParseTodaySummarySaleGoods(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("goodsName", JsonUtils.getString(obj, "goodsName", ""));
                    // quantity is kept as the server's text, with a fixed placeholder when
                    // missing.
                    map.put("quantity", JsonUtils.getString(obj, "quantity", "无"));
                    map.put("subAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "subAmount")));
                    map.put("typeName", JsonUtils.getString(obj, "typeName", ""));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Same goods-row layout for returned goods.
     */
    private List<HashMap<String, String>> doParseTodaySummaryReturnGoods(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("goodsName", JsonUtils.getString(obj, "goodsName", ""));
                    map.put("quantity", JsonUtils.getString(obj, "quantity", "无"));
                    map.put("subAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "subAmount")));
                    map.put("typeName", JsonUtils.getString(obj, "typeName", ""));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Same goods-row layout for given-away goods.
     */
    private List<HashMap<String, String>> doParseTodaySummaryGivenGoods(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("goodsName", JsonUtils.getString(obj, "goodsName", ""));
                    map.put("quantity", JsonUtils.getString(obj, "quantity", "无"));
                    map.put("subAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "subAmount")));
                    map.put("typeName", JsonUtils.getString(obj, "typeName", ""));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * 获取客户停用提示
     *
     * @param consumerId 客户id
     * @param handler    结果回调
     */
    public void getConsumerDisabledTip(String consumerId, final MyHandler handler) {
        // Fetches the disabled-consumer tip and always sends one message:
        // GETCONSUMERDISABLEDTIP_OK with the tip text, or GETCONSUMERDISABLEDTIP_ERROR.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("consumerId", consumerId);
        HttpUtils.post(Api.ACTION.GETCONSUMERDISABLEDTIP, params,
                new AbstractResult(MainApplication.getContext()) {
                    // This empty override sends no message on a transport failure, so the caller
                    // hears nothing in that case.
                    @Override
                    public void onFailure(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(final ResultRsp resultRsp) {
                        Message msg = Message.obtain();
                        // Preset to the error code so that a refusal or a parsing exception still
                        // reaches the handler through the finally block.
                        msg.what = GETCONSUMERDISABLEDTIP_ERROR;
                        try {
                            if (resultRsp.isResult()) {
                                JSONObject rows = (JSONObject) resultRsp.getRetData();
                                String data = JsonUtils.getString(rows, "tip", "");
                                msg.what = GETCONSUMERDISABLEDTIP_OK;
                                msg.obj = data;
                            }
                        } catch (Exception e) {
                            Log.e("CommonService", "error = " + e.getMessage());
                        } finally {
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * 单位间的转换
     */
    public static double toBaseUnitQuantity(Double pkgUnitQuantity, Double midUnitQuantity, Double baseUnitQuantity, Double packageRate,
                                            Double midRate) {
        // Converts package, middle and base quantities into base units: for example 2 packages at
        // rate 24, 1 middle at rate 6 and 3 base give 48 + 6 + 3 = 57.
        double unitQuantity = 0;
        double baseQuantity = baseUnitQuantity == null ? 0 : baseUnitQuantity;
        double midQuantity = midUnitQuantity == null ? 0 : midUnitQuantity;
        double pkgQuantity = pkgUnitQuantity == null ? 0 : pkgUnitQuantity;
        // A null rate drops that level completely, so its quantity is ignored rather than counted
        // as base units.
        if (packageRate != null) {
            double convertPkgQuantity = Utils.multiplyDouble(pkgQuantity, packageRate);
            unitQuantity = Utils.addTwoDouble(unitQuantity, convertPkgQuantity);
        }
        if (midRate != null) {
            double convertMidQuantyt = Utils.multiplyDouble(midQuantity, midRate);
            unitQuantity = Utils.addTwoDouble(unitQuantity, convertMidQuantyt);
        }

        // Base quantity is always added; null inputs count as 0.
        unitQuantity = Utils.addTwoDouble(unitQuantity, baseQuantity);
        return unitQuantity;
    }

    public static UnitQuantity parseQuantityWithUnit(Double quantity, Double packageRate, Double midRate, String baseUnit, String packageUnit,
                                                     String midUnit) {
        // Splits a base-unit quantity into whole packages, whole middle units and the base
        // remainder; it returns all zeros for null or zero quantity or a missing base unit.
        UnitQuantity unitQuantity = new UnitQuantity();
        if (quantity == null || StringUtils.isEmpty(baseUnit)) {
            return unitQuantity;
        }
        if (Utils.isZero(quantity)) {
            return unitQuantity;
        }
        // With no usable package unit, the whole quantity is returned as base units and no middle
        // split is tried.
        if (packageRate == null || StringUtils.isEmpty(packageUnit) || Utils.isZero(packageRate)) {
            unitQuantity.setBaseQuantity(quantity);
            return unitQuantity;
        }
        // 以大单位为前提，无大单位只有散数量可以提前返回
        int pkgQuantity = Utils.getQuantity(quantity / packageRate).intValue();
        // intValue truncates what Utils.getQuantity returns; for 62 at package rate 24 and middle
        // rate 6 that gives 2 packages, 14 left, then 2 middle units and 2 base.
        double baseQuantity = Utils.getQuantity(quantity - packageRate * pkgQuantity);
        int midQuantity = 0;
        // The middle split runs only on the remainder after packages, and only when the middle
        // rate and unit are usable.
        if (midRate != null && StringUtils.isNotEmpty(midUnit) && !Utils.isZero(midRate)) {
            midQuantity = Utils.getQuantity(baseQuantity / midRate).intValue();
            baseQuantity = Utils.getQuantity(baseQuantity - midQuantity * midRate);
        }
        unitQuantity.setBaseQuantity(baseQuantity);
        unitQuantity.setPkgQuantity(pkgQuantity);
        unitQuantity.setMidQuantity(midQuantity);
        return unitQuantity;
    }

    /***
     * 返回单据类型对应id
     */
    public static int getTodaySummaryTypeId(String type) {
        // Inverse of getTodaySummaryType; an unknown code gives -1, and a null code throws because
        // equals is called on it.
        if (type.equals("XSTHSK")) {
            return 10;
        } else if (type.equals("SDHK")) {
            return 9;
        } else if (type.equals("FYZC")) {
            return 8;
        } else if (type.equals("YSK")) {
            return 7;
        } else if (type.equals("SQK")) {
            return 6;
        } else if (type.equals("ZSSP")) {
            return 5;
        } else if (type.equals("THSP")) {
            return 4;
        } else if (type.equals("XSSP")) {
            return 3;
        } else if (type.equals("XSSK")) {
            return 1;
        } else if (type.equals("THK")) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * 记录当天选择的路线，格式为 日期:路线id；路线为空或 -1 时清除记录
     *
     * @param lastChoseRouteId 选择的路线id
     */

    public static void putRouteOnDate(Long lastChoseRouteId) {
        // Null or -1 clears the record instead of storing it.
        if (lastChoseRouteId == null || lastChoseRouteId == -1) {
            // 清空路线
            SharedPreferenceUtil.remove(MainApplication.getContext(), "last_route_select");
            return;
        }
        // Stores "yyyyMMdd:routeId", e.g. route 42 becomes the day's date, a colon and 42, so
        // getRouteOnToday can check the day.
        String recordToday = Utils.parseDate(new Date(), "yyyyMMdd") + ":" + lastChoseRouteId;
        putLocal("last_route_select", recordToday);
    }

    /**
     * 记录的路线日期与当前日期不匹配代表不是本日的选择路线
     */

    public Route getRouteOnToday() {
        // Returns the route chosen today, or null when nothing was recorded, the record is
        // malformed, or it was made on another day.
        String choseRoute = getLocal("last_route_select");
        if (StringUtils.isNotEmpty(choseRoute)) {
            String[] choseHistory = choseRoute.split(":");
            // A well-formed record splits into exactly a date and an id.
            if (choseHistory.length == 2) {
                String choseDate = choseHistory[0];
                if (Utils.parseDate(new Date(), "yyyyMMdd").equals(choseDate)) {
                    // Long.valueOf throws if the stored id part is not numeric.
                    return routeDao.getById(Long.valueOf(choseHistory[1]));
                }
            }
        }
        return null;
    }

    /**
     * 客户拜访序号
     */
    public int getVisitSeqOnToday(Long routeId) {
        // The next visit number is one past the latest stored for the route, e.g. 4 gives 5.
        int latestVisitSeq = routeDao.getVisitLatestSeq(routeId);
        return latestVisitSeq + 1;
    }

    /**
     * The three local-storage helpers only delegate to Utils.
     */
    public static void removeLocal(String key) {
        Utils.removeLocal(key);
    }

    public static String getLocal(String key) {
        return Utils.getLocal(key);
    }

    public static void putLocal(String key, String value) {
        Utils.putLocal(key, value);
    }

    public static void setLocalOnConsummerFiles(Class sourceActivity,
            Class targetActivity) {
        // Stores both class names under the same keys as SOURCE_ACTIVITY and TARGET_ACTIVITY;
        // neither class may be null.
        SharedPreferenceUtil.putString(MainApplication.getContext(),
                "sourceActivity", sourceActivity.getName());
        SharedPreferenceUtil.putString(MainApplication.getContext(),
                "targetActivity", targetActivity.getName());
    }

    public static boolean isOpenRemotePrint() {
        return AppCache.getInstance().getCompanyConfig().isOpenRemotePrint();
    }

    /**
     * Company settings use 1 for on; any other value counts as off here and in
     * isPrePriceRateConfig.
     */
    public static boolean isPrintWithoutApprove() {
        return 1 == AppCache.getInstance()
                .getCompanyConfig().getPrintWithoutApprove();
    }

    public static boolean isPrePriceRateConfig() {
        return 1 == AppCache.getInstance()
                .getCompanyConfig().getPrePriceRateConfig();
    }

    public static boolean isValidUnifactor(Double unifactor2, Double unifactor1) {
        // A missing factor on either side counts as valid; otherwise Utils.isIntDiv decides
        // whether the two factors divide evenly.
        return (unifactor2 == null || unifactor1 == null) ? true : Utils.isIntDiv(unifactor2, unifactor1);
    }

    public static Double getPrice(String price) {
        // An empty string gives null, so screens can tell "no price" from a price of 0.
        if (StringUtils.isEmpty(price))
            return null;

        return Utils.parseDouble(price);
    }

    public static void setPrice(TextView editText, Double price) {
        if (price == null)
            return;
        // A null price leaves the view's current text unchanged; setPriceMayNull below clears it
        // instead.
        editText.setText(Utils.formatMoneyByCutZero_4Decimal(price));
    }

    public static void setPriceMayNull(TextView editText, Double price) {
        if (price == null)
            editText.setText("");
        else
            editText.setText(Utils.formatMoneyByCutZero_4Decimal(price));
    }

    public static Double getUnifactor(String unifactor) {
        // An empty string gives null, like getPrice.
        if (StringUtils.isEmpty(unifactor))
            return null;

        return Utils.parseDouble(unifactor);
    }

    public static Double getUnifactor(Double unifactor) {
        // Zero counts as missing, so the price helpers never divide or multiply by a zero factor.
        return (unifactor == null || 0 == unifactor) ? null : unifactor;
    }

    public static Map<ValueInputType, Double> computePriceInUnifactor(
            ValueInputType type, Double basePrice, Double midPrice,
            Double packagePrice, Double midUnifactor, Double pakageUnifactor) {
        // Recomputes base, middle and package prices after one of them or a unit factor changed,
        // choosing the rule by which input changed; the map holds the three prices, some possibly
        // null.
        Map<ValueInputType, Double> values = new HashMap<ValueInputType, Double>();
        switch (type) {
        case BASE_PRICE:
            doComputeOnBasePrice(basePrice, midUnifactor, pakageUnifactor, values);
            break;
        case MID_PRICE:
            doComputeOnMidPrice(midPrice, midUnifactor, pakageUnifactor, values);
            break;
        case PAKAGE_PRICE:
            doComputeOnPackagePrice(packagePrice, midUnifactor, pakageUnifactor,
                    values);
            break;
        case MID_UNIT:
            doComputeOnMidUnit(pakageUnifactor, midUnifactor, basePrice, midPrice,
                    packagePrice, values);
            break;
        case PAKAGE_UNIT:
            doComputeOnPackageUnit(pakageUnifactor, midUnifactor, basePrice,
                    midPrice, packagePrice, values);
            break;
        // No other constant exists, so this branch only completes the switch and leaves the map
        // empty.
        default:
            ;
        }

        return values;
    }

    private static void doComputeOnBasePrice(Double basePrice, Double midUnifactor,
            Double pakageUnifactor, Map<ValueInputType, Double> values) {
        // From a base price: for example 2.5 with middle factor 6 and package factor 24 gives 15
        // and 60; a missing factor leaves that price null.
        Double midPrice = null;
        Double packagePrice = null;

        if (pakageUnifactor != null) {
            packagePrice = Utils.multiplyDouble(basePrice, pakageUnifactor);
        }
        if (midUnifactor != null) {
            midPrice = Utils.multiplyDouble(basePrice, midUnifactor);
        }
        values.put(ValueInputType.BASE_PRICE, basePrice);
        values.put(ValueInputType.MID_PRICE, midPrice);
        values.put(ValueInputType.PAKAGE_PRICE, packagePrice);
    }

    private static void doComputeOnMidPrice(Double midPrice, Double midUnifactor,
            Double pakageUnifactor, Map<ValueInputType, Double> values) {
        // From a middle price: 15 with middle factor 6 gives base 2.5, rounded to four decimals.
        Double basePrice = null;
        Double packagePrice = null;

        if (midUnifactor != null) {
            basePrice = Utils.divideByDouble(midPrice, midUnifactor, 4);
        }
        // basePrice is only set when midUnifactor was present, so this check also keeps the
        // division below from seeing a null middle factor.
        if (pakageUnifactor != null && basePrice != null) {
            // The package-to-middle ratio is rounded to whole units: 24 / 6 gives 4, so a middle
            // price of 15 gives a package price of 60.
            double rate = Utils.divide(pakageUnifactor, midUnifactor, 0);
            packagePrice = Utils.multiplyDouble(midPrice, Double.valueOf(rate));
        }
        values.put(ValueInputType.BASE_PRICE, basePrice);
        values.put(ValueInputType.MID_PRICE, midPrice);
        values.put(ValueInputType.PAKAGE_PRICE, packagePrice);
    }

    private static void doComputeOnPackagePrice(Double packagePrice,
            Double midUnifactor, Double pakageUnifactor,
            Map<ValueInputType, Double> values) {
        // From a package price: 60 with package factor 24 gives base 2.5, rounded to four
        // decimals.
        Double basePrice = null;
        Double midPrice = null;

        if (pakageUnifactor != null) {
            basePrice = Utils.divideByDouble(packagePrice, pakageUnifactor, 4);
        }
        // As in the middle case, a non-null base price shows the package factor was present before
        // it is divided.
        if (midUnifactor != null && basePrice != null) {
            double rate = Utils.divide(pakageUnifactor, midUnifactor, 0);
            // The middle price is the package price divided by the whole-unit ratio: 60 / 4 gives
            // 15.
            midPrice = Utils.divideByDouble(packagePrice, Double.valueOf(rate), 4);
        }
        values.put(ValueInputType.BASE_PRICE, basePrice);
        values.put(ValueInputType.MID_PRICE, midPrice);
        values.put(ValueInputType.PAKAGE_PRICE, packagePrice);
    }

    private static void doComputeOnPackageUnit(Double pakageUnifactor,
            Double midUnifactor, Double basePrice, Double midPrice,
            Double packagePrice, Map<ValueInputType, Double> values) {
        // After a package factor change a known base price wins and only the package price is
        // recomputed; otherwise base and middle are derived from the package price. Either way the
        // package factor must be non-null.
        if (basePrice != null)
            packagePrice = Utils.multiplyDouble(basePrice, pakageUnifactor);
        else if (packagePrice != null) {
            basePrice = Utils.divideByDouble(packagePrice, pakageUnifactor, 4);
            if (midUnifactor != null)
                midPrice = Utils.multiplyDouble(basePrice, midUnifactor);
        }
        values.put(ValueInputType.BASE_PRICE, basePrice);
        values.put(ValueInputType.MID_PRICE, midPrice);
        values.put(ValueInputType.PAKAGE_PRICE, packagePrice);
    }

    private static void doComputeOnMidUnit(Double pakageUnifactor,
            Double midUnifactor, Double basePrice, Double midPrice,
            Double packagePrice, Map<ValueInputType, Double> values) {

        // With no middle factor nothing is computed and the map stays empty.
        if (midUnifactor == null)
            return;

        // Priority after a middle factor change: a known base price first, then a middle price,
        // then a package price when its factor exists.
        if (basePrice != null)
            midPrice = Utils.multiplyDouble(basePrice, midUnifactor);
        else if (midPrice != null) {
            basePrice = Utils.divideByDouble(midPrice, midUnifactor, 4);
            if (pakageUnifactor != null)
                packagePrice = Utils.multiplyDouble(basePrice, pakageUnifactor);
        } else if (packagePrice != null && pakageUnifactor != null) {
            // Base comes from the package price, then middle is derived from the new base.
            basePrice = Utils.divideByDouble(packagePrice, pakageUnifactor, 4);
            midPrice = Utils.multiplyDouble(basePrice, midUnifactor);
        }
        values.put(ValueInputType.BASE_PRICE, basePrice);
        values.put(ValueInputType.MID_PRICE, midPrice);
        values.put(ValueInputType.PAKAGE_PRICE, packagePrice);
    }

    public void downloadTopPic(String url, String upTime) throws Exception {
        // Both wrappers only pick the top or bottom naming and storage keys.
        downloadPic(url, upTime, true);
    }

    public void downloadBottomPic(String url, String upTime) throws Exception {
        downloadPic(url, upTime, false);
    }

    private void downloadPic(final String url, final String upTime,
            final boolean top) throws Exception {
        // Prepares the target file on the calling thread, then downloads on an IO thread; on
        // success the URL and update time are stored, on failure both records are removed.
        if (StringUtils.isEmpty(url))
            return;
        // The file name is "top" or "bottom" plus the URL's suffix, the same rule getTopPicPath
        // and getBottomPicPath use to find it later.
        final String picName = top ? getTopPicName(url) : getBottomPicName(url);
        // mkFile deletes any previous picture and creates an empty file before the download
        // starts.
        final File tempfile = mkFile(AppFileHelper.getPrintPicDic()
                .getAbsolutePath(), picName);
        // Network reading and file writing run on TaskExecutor's IO thread, so the caller returns
        // at once.
        TaskExecutor.ioMThread(new Runnable() {

            @Override
            public void run() {
                InputStream inputStream = null;
                FileOutputStream fos = null;
                try {
                    // 获取inputStream 数据流
                    inputStream = HttpUtils.getImageStream(url);
                    // A null stream ends the task without recording anything, leaving the empty
                    // file from mkFile.
                    if (inputStream == null)
                        return;
                    // readStream reads the whole image into memory and closes the input stream
                    // itself.
                    byte[] result = readStream(inputStream);
                    // 初始化文件
                    fos = new FileOutputStream(tempfile);
                    fos.write(result, 0, result.length);
                    // The update time and URL are recorded only after the write succeeds, so
                    // isDownload keeps asking for a download until one completes.
                    if(top){setTopPicInfo(upTime, url);}
                    else{setBottomPicInfo(upTime, url);}
                } catch (Exception e) {
                    Log.e("CommonService", "error = " + e.getMessage());
                    // Clearing the records makes the next isDownload check return true, so a
                    // failed download is retried.
                    if(top){removeTopPicInfo();}
                    else{removeBottomPicInfo();}
                } finally {
                    // Both streams are closed here whether the task succeeded or not, and close
                    // errors are only logged.
                    try {
                        if (inputStream != null)
                            inputStream.close();
                        if (fos != null)
                            fos.close();
                    } catch (Exception e) {
                        Log.e("CommonService", "error = " + e.getMessage());
                    }
                }
            }
        });
    }

    private void removeTopPicInfo(){
    	// Removing both keys makes isDownloadTop return true for any non-empty remote time.
    	removeLocal("topPicture");
		removeLocal("topPictureUpdateTime");
    }

    private void removeBottomPicInfo(){
    	removeLocal("bottomPictureUpdateTime");
		removeLocal("bottomPicture");
    }

    private void setTopPicInfo(String upTime, String url){
    	// Empty values are skipped, so an older stored value stays in place.
    	if (StringUtils.isNotEmpty(upTime))
    		putLocal("topPictureUpdateTime", upTime);
    	if (StringUtils.isNotEmpty(url))
			putLocal("topPicture", url);
    }

    private void setBottomPicInfo(String upTime, String url){
    	if (StringUtils.isNotEmpty(upTime))
    		putLocal("bottomPictureUpdateTime", upTime);
    	if (StringUtils.isNotEmpty(url))
			putLocal("bottomPicture", url);
    }

    public String getTopPicName(String url) {
        // "logo.png" gives ".png" and so "top.png"; a URL with no dot gives "", and the method
        // then returns an empty name too.
        String suffix = getFileSuffix(url);
        return StringUtils.isNotEmpty(suffix) ? "top" + suffix : "";
    }

    public String getBottomPicName(String url) {
        String suffix = getFileSuffix(url);
        return StringUtils.isNotEmpty(suffix) ? "bottom" + suffix : "";
    }

    private String getFileSuffix(String url) {
        // Takes everything from the last dot to the end, dot included: "a.b/c" gives ".b/c".
        String suffix = "";
        try {
            // With no dot lastIndexOf gives -1, substring throws, and the catch leaves the empty
            // result.
            suffix = url.substring(url.lastIndexOf("."), url.length());
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
        }
        return suffix;
    }

    public File mkFile(String folderPath, String fileName) {
        // Replaces any existing file with a new empty one; errors are swallowed and the File
        // object is still returned.
        File target = null;
        try {
            target = new File(folderPath, fileName);
            // Deleting first makes the new file start empty rather than keep old bytes.
            if (target.exists()) {
                target.delete();
            }
            target.createNewFile();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return target;
    }

    public File mkDir(String path) {
        // Creates the folder and its parents when missing and returns the File object even when
        // creation failed.
        File folder = null;
        try {
            folder = new File(path);
            if (!folder.exists()) {
                // Falls back to creating a single folder when creating the parent path fails.
                if (!folder.mkdirs()) {
                    folder.mkdir();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return folder;
    }

    public void deleteFiles(String path) {
        // Deletes only the plain files directly inside the folder; subfolders and their contents
        // are left.
        try {
            File folder = new File(path);
            if (folder.exists()) {
                File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    public static byte[] readStream(InputStream in) throws Exception {
        // Copies the stream into a byte array in 1024-byte chunks and closes the input stream, so
        // callers must not use it afterwards.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        // read returns -1 at end of stream; each pass writes exactly the bytes read.
        while ((len = in.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        in.close();
        return outStream.toByteArray();
    }

    public String getTopPicPath() {
        // Builds the expected path of the top picture from the URL in the cached print info, or ""
        // when there is no URL; it does not check that the file exists.
        String url = AppCache.getInstance().getPrintInfo().getTopPicture();
        if (StringUtils.isEmpty(url))
            return "";

        // Uses the same folder and naming rule as downloadPic, so the path matches the downloaded
        // file.
        return AppFileHelper.getPrintPicDic().getAbsolutePath() + "/"
                + getTopPicName(url);
    }

    public String getBottomPicPath() {
        // Bottom-picture counterpart of getTopPicPath.
        String url = AppCache.getInstance().getPrintInfo().getBottomPicture();
        if (StringUtils.isEmpty(url))
            return "";

        return AppFileHelper.getPrintPicDic().getAbsolutePath() + "/"
                + getBottomPicName(url);
    }

    public boolean isNotExistTopPic(String url) {
        // True when no file with the derived top name exists in the print picture folder.
        return !isExistPic(true, url);
    }

    public boolean isNotExistBottomloadPic(String url) {
        return !isExistPic(false, url);
    }

    private boolean isExistPic(boolean isTop, String url) {
        // Any error while checking counts as "not present".
        String picName = isTop ? getTopPicName(url) : getBottomPicName(url);
        boolean status = false;
        try {
            File folder = AppFileHelper.getPrintPicDic();
            File f = new File(folder.getAbsolutePath(), picName);
            status = f.exists();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return status;
    }

    public boolean isDownloadTop(String remoteUpTime) {
        // The two wrappers only choose the top or bottom storage key.
        return isDownload(remoteUpTime, true);
    }

    public boolean isDownloadBottom(String remoteUpTime) {
        return isDownload(remoteUpTime, false);
    }

    private boolean isDownload(String remoteUpTime, boolean isTop) {
        // Decides whether a picture must be fetched again: no remote time means no download, no
        // stored time means download, otherwise download only when the two times differ.
        if (StringUtils.isEmpty(remoteUpTime))
            return false;
        String localUpTime ;
        if(isTop){
        	localUpTime= getLocal("topPictureUpdateTime");
        }else{
        	localUpTime=getLocal("bottomPictureUpdateTime");
        }
        // For example a stored "A" and a remote "B" give true, while equal values give false.
        return StringUtils.isEmpty(localUpTime) ? true : !remoteUpTime
                .equals(localUpTime);
    }

    public List<Map<String, String>> getSummaryDetailListByTypeName(
            List<Map<String, String>> list) {
        // Groups rows by their typeName and returns each group preceded by a header map that holds
        // only that typeName; null or empty input is returned as-is.
        if(list==null || list.isEmpty()){
            return list;
        }
        List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
        // A HashMap is used, so groups come out in no set order, while rows inside a group keep
        // their input order.
        Map<String, List<Map<String, String>>> typeNameMap = new HashMap<String, List<Map<String, String>>>();

        for (Map<String, String> map : list) {
            addSummaryDetailByTypeName(typeNameMap, map);
        }

        Set<Entry<String, List<Map<String, String>>>> entrys = typeNameMap.entrySet();
        for (Entry<String, List<Map<String, String>>> entry : entrys) {
            // The header row holds only typeName, which lets a list adapter tell headers apart
            // from goods rows.
            Map<String, String> typeNameMap2 = new HashMap<String, String>();
            typeNameMap2.put("typeName", entry.getKey());
            resultList.add(typeNameMap2);

            List<Map<String, String>> goodsList = entry.getValue();
            for (Map<String, String> map : goodsList) {
                resultList.add(map);
            }
        }
        return resultList;
    }

    private void addSummaryDetailByTypeName(Map<String, List<Map<String, String>>> typeNameMap,
            Map<String, String> newGoodsDetailMap) {

        // Rows without typeName are grouped under a null key, which HashMap allows.
        String typeName = newGoodsDetailMap.get("typeName");
        if (typeNameMap.containsKey(typeName)) {
            List<Map<String, String>> detailMapList = typeNameMap.get(typeName);
            detailMapList.add(newGoodsDetailMap);
        } else {
            List<Map<String, String>> detailMapList = new ArrayList<Map<String, String>>();
            detailMapList.add(newGoodsDetailMap);
            typeNameMap.put(typeName, detailMapList);
        }
    }

    /**
     * @获取业务员列表
     */
    public void getSalesmanList(String cond, final Handler handler) {
        // Searches salesmen by text and sends what 6000 with a List of Salesman, or 6001 on
        // failure; unlike the other getSalesmanList it does not check the network first.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("queryText", cond);
        HttpUtils.post(Api.ACTION.GETSALESMANLIST, map,
                new AbstractResult(MainApplication.getContext()) {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    // Transport failures are reported with the same 6001 code as parsing failures.
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Message msg = handler.obtainMessage();
                        msg.what = 6001;
                        handler.sendMessage(msg);
                    }

                    public void onResponse(ResultRsp rsp) {
                        Message msg = handler.obtainMessage();
                        // Preset to 6001 so any exception in parsing still sends a failure from
                        // the finally block.
                        msg.what = 6001;
                        try {
                            // 解析rows
                            JSONArray jsonChartArray = JsonUtils.getJSONArray(
                                    (JSONObject) rsp.getRetData(), "rows");
                            // The rows array is converted through Utils.jsonToObj with a TypeToken
                            // for the list type.
                            Type type = new TypeToken<List<Salesman>>() {
                            }.getType();
                            List<Salesman> salesmanList = (List<Salesman>) Utils
                                    .jsonToObj(jsonChartArray.toString(), type);
                            msg.obj = salesmanList;
                            msg.what = 6000;
                        } catch (Exception e) {
                            Log.e("CommonService", "error = " + e.getMessage());
                        } finally {
                            // The message goes out in finally, so the caller always gets exactly
                            // one result from onResponse.
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

    /**
     * @获取品牌列表
     */
    public void getBrandList(String cond, final Handler handler) {
        // Searches brands by text and sends what 6000 with a List of ChartVo, or 6001 on failure.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("queryText", cond);
        // state "0" is always sent along with the search text.
        map.put("state", "0");
        HttpUtils.post(Api.ACTION.GETBRANDLIST, map,
                new AbstractResult(MainApplication.getContext()) {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        Message msg = handler.obtainMessage();
                        msg.what = 6001;
                        handler.sendMessage(msg);
                    }

                    public void onResponse(ResultRsp rsp) {
                        Message msg = handler.obtainMessage();
                        msg.what = 6001;
                        try {
                            // 解析rows
                            JSONArray jsonChartArray = JsonUtils.getJSONArray(
                                    (JSONObject) rsp.getRetData(), "rows");
                            Type type = new TypeToken<List<ChartVo>>() {
                            }.getType();
                            List<ChartVo> brandList = (List<ChartVo>) Utils
                                    .jsonToObj(jsonChartArray.toString(), type);
                            msg.obj = brandList;
                            msg.what = 6000;
                        } catch (Exception e) {
                            Log.e("CommonService", "error = " + e.getMessage());
                        } finally {
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

    /**
     * @获取辖区列表
     */
    public void getAreaList(final Handler handler) {
        // 没网络则从本地取
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            // Offline, the area tree cached on the user is returned with what 6000, so callers
            // cannot tell cached data from fresh data.
            Message msg = Message.obtain();
            List<TreeNode> areaList = AppCache.getInstance().getUser()
                    .getAreaTreeList();
            msg.obj = areaList;
            msg.what = 6000;
            handler.sendMessage(msg);
            return;
        }
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("queryText", "");
        HttpUtils.post(Api.ACTION.GETAREALIST, map,
                new AbstractResult(MainApplication.getContext()) {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    // A transport failure falls back to the cached tree as well, again with 6000.
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Message msg = Message.obtain();
                        List<TreeNode> areaList = AppCache.getInstance()
                                .getUser().getAreaTreeList();
                        msg.obj = areaList;
                        msg.what = 6000;
                        handler.sendMessage(msg);
                    }

                    // A successful reply replaces the cached tree, so later offline calls return
                    // this newer tree.
                    public void onResponse(ResultRsp rsp) {
                        Message msg = Message.obtain();
                        // A refused reply or missing rows keeps 6001 and leaves the cache
                        // unchanged.
                        msg.what = 6001;
                        try {
                            List<TreeNode> treeList = null;
                            if (rsp.isResult()) {
                                // 获取rows列表
                                Object obj = JsonUtils.getObject(
                                        (JSONObject) rsp.getRetData(), "rows",
                                        null);
                                if (obj != null) {
                                    JSONArray jsonArray = (JSONArray) obj;
                                    treeList = gson.fromJson(
                                            jsonArray.toString(),
                                            new TypeToken<List<TreeNode>>() {
                                            }.getType());
                                    AppCache.getInstance().getUser()
                                            .setAreaTreeList(treeList);
                                    msg.obj = treeList;
                                    msg.what = 6000;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("CommonService", "error = " + e.getMessage());
                        } finally {
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

    public void getAreaListByWorkerId(Integer workId, final Handler handler) {
        // Loads the area tree for one operator; offline it sends an empty list with 6000 rather
        // than the cached tree used by getAreaList.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Message message = Message.obtain();
            message.obj = new ArrayList<TreeNode>();
            message.what = 6000;
            handler.sendMessage(message); // 通知ui线程
            return;
        }
        // An Object map keeps workOperId an Integer for the postNew request.
        Map<String, Object> param = new TreeMap<String, Object>();
        param.put("queryText", "");
        param.put("workOperId", workId);
        HttpUtils.postNew(Api.ACTION.GETAREALIST, param, new AbstractResult(MainApplication.getContext()) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onResponse(ResultRsp result) {
                Message message = Message.obtain();
                // Preset to 6001; only a successful reply with a rows array changes it to 6000.
                message.what = 6001;
                try {
                    boolean res = result.isResult();
                    if (res) {
                        JSONArray arrays = (JSONArray) JsonUtils.getObject((JSONObject) result.getRetData(), "rows", null);
                        if (arrays != null) {
                            List<TreeNode> tree = gson.fromJson(arrays.toString(), new TypeToken<List<TreeNode>>() {
                            }.getType());
                            message.obj = tree;
                            message.what = 6000;
                        }
                    }
                } catch (Exception e) {
                    Log.e("CommonService", "error = " + e.getMessage());
                } finally {
                    handler.sendMessage(message); // 通知ui线程
                }
            }

            @Override
            public void onAfter() {

            }
        }, null,false,null);
    }

    /**
     * 遍历所有子节点id
     * 
     * @param idBuilder
     * @param trees
     */
    public static void getEachTreeNodeId(StringBuilder idBuilder, List<TreeNode> trees) {
        // Appends every node id depth-first, parents before children: a node 1 with children 2 and
        // 3 appends ",1,2,3", so the text always starts with a comma.
        if (trees == null || trees.isEmpty()) {
            return;
        }
        for (TreeNode treeNode : trees) {
            // getId() must not be null here, or toString() throws.
            idBuilder.append("," + treeNode.getId().toString());
            if (treeNode.getChildren() != null && !treeNode.getChildren().isEmpty()) {
                getEachTreeNodeId(idBuilder, treeNode.getChildren());
            }
        }
    }

    /**
     * 把虚拟区域(-99)转换为0
     * 
     * @param areaId
     * @return
     */
    public static Long getAreaId_Consummer(Long areaId) {
        // A null area id is returned unchanged.
        if (areaId != null && areaId.equals(Long.valueOf(-99))) {
            areaId = Long.valueOf(0);
        }
        return areaId;
    }

    /**
     * 巡检评分标准
     * 
     * @param clientId
     * @param mHandler
     */
    public void getInspectionScripts(Long clientId, final Handler mHandler) {
        // Offline, this returns without sending any message, unlike most requests here.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            return;
        }
        Map<String, String> paramMap = new TreeMap<String, String>();
        // The company id is sent as text, so a null clientId becomes "null".
        paramMap.put("cid", String.valueOf(clientId));
        paramMap.put("platform", "Android");
        HttpUtils.post(Api.ACTION.GET_INSPECTION_SCRIPT, paramMap, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                super.onFailure(call, e);
                mHandler.sendEmptyMessage(GET_INSPECTION_FAIL);
            }

            @Override
            public void onResponse(ResultRsp result) {
                Message message = mHandler.obtainMessage();
                message.what = GET_INSPECTION_FAIL;
                boolean res = result.isResult();
                if (res) {
                    // A successful reply is passed on as the raw JSONArray without further
                    // parsing.
                    JSONArray arrays = (JSONArray) result.getRetData();
                    message.what = GET_INSPECTION_OK;
                    message.obj = arrays;
                }
                mHandler.sendMessage(message);
            }

            @Override
            public void onAfter() {
            }
        });

    }

    /**
     * 网络删除单据
     * 
     * @param billType
     * @param billId
     */
    public static void deleteSalebillFromServer(final String billType, final Long billId, final Handler mHandler) {
        // Asks the server to delete one bill and sends DELETE_BILL_OK on success, DELETE_BILL_FAIL
        // with a message otherwise, or NETWORK_ERROR when offline.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            mHandler.sendEmptyMessage(NETWORK_ERROR);
            return;
        }
        Map<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("billType", billType);
        paramMap.put("billId", String.valueOf(billId));

        HttpUtils.post(Api.ACTION.DELETE_BILL, paramMap, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {

                // Transport failures carry a fixed text in obj.
                Message message = mHandler.obtainMessage();
                message.obj = "请求失败";
                message.what = DELETE_BILL_FAIL;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(ResultRsp result) {
                boolean res = result.isResult();
                if (res) {
                    mHandler.sendEmptyMessage(DELETE_BILL_OK);
                } else {
                    Message message = mHandler.obtainMessage();
                    // A server refusal carries the server's own explanation in obj.
                    message.obj = result.getInfo();
                    message.what = DELETE_BILL_FAIL;
                    mHandler.sendMessage(message);
                }
            }
        });

    }

    /**
     * 依据单据的类型判断是否可以删除
     * 
     * @param billType
     * @return
     */
    public static boolean isBillDeleteAble(int billType) {
        // Deletion rights are decided only by RightManger for the given bill type.
        return RightManger.getInstance().hasDeleteRight(billType);
    }

    /**
     * 根据上送的单据类型获取对应的单据摘要
     * 
     * @param stype
     */
    public static String getBillSummaryType(int stype) {
        // Same lookup as getBillTypeStr.
        return Constants.getType(stype);
    }

    /**
     * 获取商品采购价
     * 
     * @param supplierId
     * @param goodsId
     * @param mHandler
     */
    public static void getPurchasePriceFromServer(final Long supplierId, final String goodsId, final Handler mHandler) {
        // Fetches purchase prices for one goods item from one supplier and sends
        // GET_PURCHASEPRICE_SUCC with that goods' price map, or GET_PURCHASEPRICE_FAIL.
        Map<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("supplierId", String.valueOf(supplierId));
        // The key is spelled goodIds, and a single goods id is sent in it.
        paramMap.put("goodIds", String.valueOf(goodsId));

        HttpUtils.post(Api.ACTION.GET_GOODSPURCHASEPRICE, paramMap, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                Message message = mHandler.obtainMessage();
                message.obj = "请求失败";
                message.what = GET_PURCHASEPRICE_FAIL;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(ResultRsp result) {
                if (result.isResult() && result.getRetData() != null) {
                    String json = result.getRetData().toString();
                    // The reply maps each goods id to a map of named prices; only the entry for
                    // the requested goods id is passed on.
                    Map<String, Map<String, Double>> priceMap = new Gson().fromJson(json,
                            new TypeToken<Map<String, Map<String, Double>>>() {
                            }.getType());
                    Message message = mHandler.obtainMessage();
                    // A reply without this goods id counts as failure with no obj.
                    if (priceMap != null && priceMap.get(goodsId) != null) {
                        message.what = GET_PURCHASEPRICE_SUCC;
                        message.obj = priceMap.get(goodsId);
                    } else {
                        message.what = GET_PURCHASEPRICE_FAIL;
                    }
                    mHandler.sendMessage(message);
                } else {
                    // A refusal or empty data passes the server's info text.
                    Message message = mHandler.obtainMessage();
                    message.obj = result.getInfo();
                    message.what = GET_PURCHASEPRICE_FAIL;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 获取采购商城订单状态
     * @param mpState
     * @return
     */
    public static String getPurchaseMpState(Integer mpState) {
        // Maps a purchase order's mall state code to display text; null gets its own text, and
        // unknown codes give an empty string.
        String t = "";
        // Handled before the switch because switching on a null Integer would throw a
        // NullPointerException.
        if (mpState == null) {
            t = "待发送";
            return t;
        }
        switch (mpState) {
            case -1:
                t = "发送失败";
                break;
            case 0:
                t = "已撤销";
                break;
            case 1:
                t = "发送中";
                break;
            case 2:
                t = "待入库";
                break;
            case 3:
                t = "已入库";
                break;
            default:
                break;
        }
        return t;
    }

    /**
     * 调仓类商城单据状态码转换
     * @param inbound
     * @param mpState
     * @return
     */
    public static String getMoveMpState(boolean inbound, Integer mpState) {
        // Same mapping as getPurchaseMpState, except that codes 2 and 3 read as inbound or
        // outbound text depending on the flag.
        String t = "";
        if (mpState == null) {
            t = "待发送";
            return t;
        }
        switch (mpState) {
            case -1:
                t = "发送失败";
                break;
            case 0:
                t = "已撤销";
                break;
            case 1:
                t = "发送中";
                break;
            case 2:
                t = inbound ? "待入库" : "待出库";
                break;
            case 3:
                t = inbound ? "已入库" : "已出库";
                break;
            default:
                break;
        }
        return t;
    }

    /**
     * 校验单据各金额是否合法，金额为null时不校验
     * @param bill
     * @return
     */
    public static String isValidSalePrice(SaleBill bill) {
        // Returns "" when every amount passes Utils.isValidAmount, or the text for the first
        // failing check, in the order written.
        String title = "";
        if (bill == null) {
            title = "单据为空";
        } else if (bill.getTotalAmount() != null && !Utils.isValidAmount(bill.getTotalAmount()) && bill.getType() != Constants.BillType.PAID.getValue()) {
            // The total is checked for every bill type except payment bills.
            title = "合计金额不合法";
        } else if (bill.getPaidAmount() != null && !Utils.isValidAmount(bill.getPaidAmount())) {
            title = "付款金额不合法";
        } else if (bill.getDiscountAmount() != null && !Utils.isValidAmount(bill.getDiscountAmount())) {
            title = "优惠金额不合法";
        } else if (bill.getNowPaidAmount() != null && !Utils.isValidAmount(bill.getNowPaidAmount())) {
            title = "本次收款金额不合法";
        } else if (bill.getNowDiscountAmount() != null && !Utils.isValidAmount(bill.getNowDiscountAmount())) {
            title = "本次优惠金额不合法";
        } else if (bill.getLeftAmount() != null && !Utils.isValidAmount(bill.getLeftAmount())) {
            title = "欠款金额不合法";
        } else if (bill.getNowLeftAmount() != null && !Utils.isValidAmount(bill.getNowLeftAmount())) {
            title = "本次欠款金额不合法";
        } else if (bill.getDetails() != null && bill.getDetails().size() > 0) {
            // The detail sums are checked only when every bill-level amount passed and the bill
            // has details.
            Double totalSale = Double.valueOf(0), totalBack = Double.valueOf(0d);
            for (SaleBillDetail detail : bill.getDetails()) {
                if(detail.getSubAmount()==null){
                    continue;
                }
                // For a normal sale, positive rows add to the sale total and negative rows to the
                // return total; for example 30, -10 and 20 give a sale total of 50 and a return
                // total of -10.
                if (bill.getType() == Constants.BillType.NORMAL.getValue()) {
                    if (detail.getSubAmount() >= 0) {
                        // Sums go through BigDecimal so repeated addition does not build up
                        // floating-point error.
                        totalSale = Utils.toBigDecimal(detail.getSubAmount()).add(Utils.toBigDecimal(totalSale)).doubleValue();
                    } else {
                        totalBack = Utils.toBigDecimal(detail.getSubAmount()).add(Utils.toBigDecimal(totalBack)).doubleValue();
                    }
                } else if (bill.getType() == Constants.BillType.REJECTED.getValue()) {
                    // Return bills swap the roles: positive rows count as returns and negative
                    // rows as sales.
                    if (detail.getSubAmount() >= 0) {
                        totalBack = Utils.toBigDecimal(detail.getSubAmount()).add(Utils.toBigDecimal(totalBack)).doubleValue();
                    } else {
                        totalSale = Utils.toBigDecimal(detail.getSubAmount()).add(Utils.toBigDecimal(totalSale)).doubleValue();
                    }
                }
            }
            // Bills of other types leave both sums at 0, which are then checked as amounts too.
            if (!Utils.isValidAmount(totalSale)) {
                title = "销售总金额不合法";
            } else if (!Utils.isValidAmount(totalBack)) {
                title = "退货总金额不合法";
            }
        }

        return title;
    }

    /**
     * 云班单据类型
     * 
     * @return
     */
    public static List<String> getCloudBillTypes() {
        // Lists the names of all ten cloud bill states in a fixed order.
        List<String> types = new ArrayList<String>();
        types.add(Constants.CloudBillState.TO_DELIVER.getName());
        types.add(Constants.CloudBillState.DELIVERED.getName());
        types.add(Constants.CloudBillState.DELIVER_FAILED.getName());
        types.add(Constants.CloudBillState.NOT_WAREHOUSE.getName());
        types.add(Constants.CloudBillState.AREADY_WAREHOUSE.getName());
        types.add(Constants.CloudBillState.TO_ASIGN.getName());
        types.add(Constants.CloudBillState.SIGNED.getName());
        types.add(Constants.CloudBillState.PAID.getName());
        types.add(Constants.CloudBillState.SETTELD.getName());
        types.add(Constants.CloudBillState.SELF_FINISHED.getName());
        return types;
    }

    public static String getCloudBillId(String name){
        // Maps a cloud bill state name to its id; empty or unknown names give "".
        if(StringUtils.isEmpty(name)){
        	return "";
        }
        if(Constants.CloudBillState.TO_DELIVER.getName().equals(name)){
        	return Constants.CloudBillState.TO_DELIVER.getId();
        }
        if(Constants.CloudBillState.DELIVERED.getName().equals(name)){
        	return Constants.CloudBillState.DELIVERED.getId();
        }
        if(Constants.CloudBillState.DELIVER_FAILED.getName().equals(name)){
        	return Constants.CloudBillState.DELIVER_FAILED.getId();
        }
        if(Constants.CloudBillState.NOT_WAREHOUSE.getName().equals(name)){
        	return Constants.CloudBillState.NOT_WAREHOUSE.getId();
        }
        if(Constants.CloudBillState.AREADY_WAREHOUSE.getName().equals(name)){
        	return Constants.CloudBillState.AREADY_WAREHOUSE.getId();
        }
        if(Constants.CloudBillState.TO_ASIGN.getName().equals(name)){
        	return Constants.CloudBillState.TO_ASIGN.getId();
        }
        if(Constants.CloudBillState.SIGNED.getName().equals(name)){
        	return Constants.CloudBillState.SIGNED.getId();
        }
        if(Constants.CloudBillState.PAID.getName().equals(name)){
        	return Constants.CloudBillState.PAID.getId();
        }
        if(Constants.CloudBillState.SETTELD.getName().equals(name)){
        	return Constants.CloudBillState.SETTELD.getId();
        }
        if(Constants.CloudBillState.SELF_FINISHED.getName().equals(name)){
        	return Constants.CloudBillState.SELF_FINISHED.getId();
        }
    	return "";
    }

    /**
     * 获取单据摘要类型编码
     * 
     * @param stype
     * @return
     */
    private String getTodaySummaryType(int stype) {
        // Turns a summary type number into its code string; getTodaySummaryDetails uses it to pick
        // the parser and the Bundle total.
        String type = "";
        switch (stype) {
        case XSSK:
            type = "XSSK";
            break;// 销售收款
        case THK:
            type = "THK";
            break;// 退货款
        case XSSP:
            type = "XSSP";
            break;
        case THSP:
            type = "THSP";
            break;
        case ZSSP:
            type = "ZSSP";
            break;
        case SQK:
            type = "SQK";
            break;
        case YSK:
            type = "YSK";
            break;// 预收款
        case FYZC:
            type = "FYZC";
            break;// 费用支出
        case SDHK:
            type = "SDHK";
            break;
        case XSTHSK:
            type = "XSTHSK";
            break;
        // Unknown numbers leave the empty string, which matches no parser.
        default:
            break;
        }
        return type;
    }

    public static int getDiscount(Double baseInputPrice, Double baseInputPrice2) {
        // Gives the second price as a whole percentage of the first: base 10 and 8.5 give 85, the
        // fraction being truncated by the int cast.
        int result = 0;
        if (baseInputPrice != null && baseInputPrice2 != null) {
            // A zero first price counts as 100 percent instead of dividing by zero; either price
            // being null gives 0.
            if (!baseInputPrice.equals(Double.valueOf(0))) {
                result = (int) (baseInputPrice2 * 100 / baseInputPrice);
            } else {
                result = 100;
            }
        }
        // Results above 99999999 are reported as 0.
        if (result > 99999999) {
            result = 0;
        }
        return result;
    }

    /**
     * Holder for the historic wholesale prices that getGoodsPrices sends in obj; any level missing
     * from the reply stays as whatever JsonUtils.getDouble returned for it.
     */
    public static class HistoryPrices {
        private Double baseWholesale; // 基本单位历史批发价
        private Double midWholesale; // 中单位历史批发价
        private Double pkgWholesale; // 包装单位历史批发价
        public Double getBaseWholesale() {
            return baseWholesale;
        }

        public void setBaseWholesale(Double baseWholesale) {
            this.baseWholesale = baseWholesale;
        }

        public Double getMidWholesale() {
            return midWholesale;
        }

        public void setMidWholesale(Double midWholesale) {
            this.midWholesale = midWholesale;
        }

        public Double getPkgWholesale() {
            return pkgWholesale;
        }

        public void setPkgWholesale(Double pkgWholesale) {
            this.pkgWholesale = pkgWholesale;
        }
    }

	/**
	 * 超时检测任务的基类
	 */
	public static class TimerTask implements Runnable {
		/**
		 * This base run does nothing; listnerTimeout's anonymous subclass supplies the real check.
		 */
		@Override
		public void run() {
		}
	}

    /**
     * Result of parseQuantityWithUnit; every field stays 0 unless set, and package and middle
     * counts are whole numbers stored as double.
     */
    public static class UnitQuantity {
        private double baseQuantity;   // 散数量
        private double midQuantity;    // 中包数量
        private double pkgQuantity;    // 大数量

        public void setBaseQuantity(double baseQuantity) {
            this.baseQuantity = baseQuantity;
        }

        public void setMidQuantity(double midQuantity) {
            this.midQuantity = midQuantity;
        }

        public void setPkgQuantity(double pkgQuantity) {
            this.pkgQuantity = pkgQuantity;
        }

        public double getBaseQuantity() {
            return baseQuantity;
        }

        public double getMidQuantity() {
            return midQuantity;
        }

        public double getPkgQuantity() {
            return pkgQuantity;
        }
    }

    /**
     * Says which input changed for computePriceInUnifactor; the switch there uses the constants
     * themselves, not these numeric values.
     */
    public enum ValueInputType{
        /**
         * The three price constants name the value the user typed, and the two unit constants name
         * a changed unit factor.
         */
        BASE_PRICE(1), MID_PRICE(2), PAKAGE_PRICE(3), MID_UNIT(4), PAKAGE_UNIT(5);
        private final int value;

        public final int getValue() {
            return value;
        }

        private ValueInputType(int value) {
            this.value = value;
        }
    }
}
