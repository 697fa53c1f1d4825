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

/**
 * 功能描述：共公服务
 */
public class CommonService {
    private static final String TAG = "CommonService";
    public static final String SOURCE_ACTIVITY = "sourceActivity";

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
     * FYZC shares the value 8 with GETGOODSPRICES_ERROR. The bill-kind constants and the message
     * codes overlap, so they cannot be told apart in one switch.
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

    public static final int DELETE_BILL_OK = 35;//删除单据成功
    public static final int DELETE_BILL_FAIL = 36;//删除单据失败

    public static final int GET_INSPECTION_OK = 42;// 盘点审核信息获取成功
    public static final int GET_INSPECTION_FAIL = 43;//盘点审核信息获取失败
    // 读区区域信息失败
    public static final int GETAREALIST_ERROR = 31;
    // 读区权限信息成功
    public static final int GETRIGHTS_OK = 40;
    // 读区权限信息失败
    public static final int GETRIGHTS_ERROR = 41;

    public static final int pageSize = 20;
    // 商品调价记录获取成功
    public static final int GET_PURCHASEPRICE_SUCC = 65;
    // 商品调价记录获取失败
    public static final int GET_PURCHASEPRICE_FAIL = 66;

    /**
     * These values overlap the message "what" codes above, for example 3 and GETBILLLISTBYTYPE_OK.
     * Keep the two groups in separate switches.
     */
    public static final int XSSP = 3; // 销售商品
    public static final int XSTHSK = 10; // 销售退货-退款
    public static final int THSP = 4; // 退货商品
    public static final int ZSSP = 5; // 赠送商品
    public static final int SQK = 6; // 收欠款
    public static final int YSK = 7; // 收预收款
    public static final int SDHK = 9; //收到货款
    public static final int XSSK = 1; // 销售收款
    public static final int THK = 2; // 退货款
    // 获取服务器参数设置超时值
    public static final int GET_SERVERINFO_TIMEOUT = 100000;
    // 获取服务器参数设置参数错误
    public static final int GET_SERVERINFO_PARAMS_ERROR = 99999;
    /**
     * Distinct from the Integer.MIN_VALUE sent by the list requests when offline.
     */
    public static final int NETWORK_ERROR = 37;
    private static CommonService mInstance;
    public static int TIMEOUT = 3000;
    private List<Warehouse> salebillWarehouses = new ArrayList<>();
    private List<Warehouse> rejectbillWarehouses = new ArrayList<>();
    private List<Warehouse> orderbillWarehouses = new ArrayList<>();
    private List<Warehouse> rejectorderbillWarehouses = new ArrayList<>();
    private List<Warehouse> movebillWarehouses = new ArrayList<>();
    private List<Warehouse> queryWarehouses = new ArrayList<>();
    private List<Warehouse> inventorybillWarehouses = new ArrayList<>();
    private List<Warehouse> warehouseList = null;

    private List<Warehouse> loanBill = new ArrayList<>();
    private List<Warehouse> backBill = new ArrayList<>();
    private Gson gson;
    private AccountDao accountDao;
    private WarehouseDao warehouseDao;
    private RouteDao routeDao;
    private GoodsDao mGoodsDao;
    private CommonService() {
        // Date fields in Gson-parsed payloads must use this pattern.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        accountDao = DaoSessionUtil.getDaoSession().getAccountDao();
        warehouseDao = DaoSessionUtil.getDaoSession().getWarehouseDao();
        routeDao = DaoSessionUtil.getDaoSession().getRouteDao();
        mGoodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();

    }
    
    /**
     * Lazily created on first call. The constructor reads all DAOs from DaoSessionUtil, so the DAO
     * session must exist before this is first called.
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
        Log.i(TAG,"deletePreMonthBillData");
        SQLiteDatabase database = DaoSessionUtil.getDaoSession().getDatabase();
        Message msg = new Message();
        Cursor cursor = null;
        try {
            List<String> saleBillList = new ArrayList<>();
            String preMonthDate = Utils.parseDate2(Utils.getPreMonthDate());
            // All three header and detail deletes run in one transaction. If any statement throws,
            // setTransactionSuccessful is skipped and endTransaction in the finally block rolls
            // everything back.
            database.beginTransaction();
            // Only submitted bills whose WORKTIME sorts before preMonthDate are removed. The same
            // date and state filter is used by the select and the delete, so the deleted headers
            // match the collected IDs.
            cursor = database.rawQuery("select LID from T_SALEBILL where WORKTIME < ? and state=?",new String[]{preMonthDate,String.valueOf(Constants.BillState.SUBMIT.getValue())});
            while (cursor.moveToNext()) {
                saleBillList.add(cursor.getString(0));
            }
            // Closed before the cursor variable is reused for the next query. Otherwise only the
            // last cursor would be reached by the finally block.
            cursor.close();
            // With no matching headers, no detail delete runs, so an empty "in ()" list is never
            // built.
            if(saleBillList.size() > 0) {
                database.execSQL("delete from T_SALEBILL where WORKTIME < ? and state=?",
                        new String[]{preMonthDate,String.valueOf(Constants.BillState.SUBMIT.getValue())});
                // Builds the IN list from the collected LIDs, so the header rows must be read
                // before they are deleted. For LIDs 5 and 8 this yields "where LBILLID in (5,8)".
                // The values are concatenated, not bound.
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
                database.execSQL("delete from T_SALEBILLDETAIL " + LIds.toString());
            }
//            2.转移单据
            List<String> moveBillList = new ArrayList<>();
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
            // Stock reports are matched on SUBMITTIME and BILLSTATE rather than WORKTIME and
            // state. Their details link through STOCKRPORTID.
            cursor = database.rawQuery("select ID from T_STOCK_REPORT where SUBMITTIME < ? and BILLSTATE=?",new String[]{preMonthDate,String.valueOf(Constants.BillState.SUBMIT.getValue())});
            while (cursor.moveToNext()) {
                inventoryBillList.add(cursor.getString(0));
            }
            cursor.close();
            if(inventoryBillList.size() > 0) {
                database.execSQL("delete from T_STOCK_REPORT where SUBMITTIME < ? and BILLSTATE=?",
                        new String[]{preMonthDate,String.valueOf(Constants.BillState.SUBMIT.getValue())});
                // The leading space matters because the table name it is appended to on line 253
                // has no trailing space; the other two detail deletes put that space after the
                // table name instead.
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
            database.setTransactionSuccessful();
            // The handler receives 1000 on commit and 999 on any exception. The finally block
            // always sends one message, even after a rollback.
            msg.what = 1000;
        } catch (Exception e) {
            msg.what = 999;
            Log.e(TAG,"error = " + e.getMessage());
        } finally {
            database.endTransaction();
            if(cursor!=null && !cursor.isClosed()) {
                cursor.close();
            }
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
        // A null bill type or handler only logs and returns, and no message is ever sent. Callers
        // must not wait on the handler in that case.
        if (billTypeStr == null) {
            Log.d("","getBillListByType failed because param billType is null");
            return;
        }

        if (handler == null) {
            Log.d("","getBillListByType failed because param handler is null");
            return;
        }
        doGetBillListByType(billTypeStr, workOperId, dateStart, dateEnd, page, consumerId, supplierId, handler);
    }

    public void getYestodayBillListByType(String billTypeStr, Long workOperId, int page, String consumerId, String supplierId, Handler handler) {
        if (billTypeStr == null) {
            Log.d("","getYestodayBillListByType failed because param billType is null");
            return;
        }

        if (handler == null) {
            Log.d("","getYestodayBillListByType failed because param handler is null");
            return;
        }

        // Yesterday is passed as both start and end, so the query covers that single day in
        // yyyy-MM-dd form.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        String yesterday = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
        doGetBillListByType(billTypeStr, workOperId, yesterday, yesterday, page, consumerId, supplierId, handler);
    }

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
        // Adding zero days leaves the calendar at the current date. Start and end are both today.
        calendar.add(Calendar.DATE, 0);
        String today = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
        doGetBillListByType(billTypeStr, workOperId, today, today, page, consumerId, supplierId, handler);
    }

    public void doGetHistoryBillByConsumer(int page, String consumerId,
                                           String billTypeStr, String start, String end, final Handler mHandler) {
        // Offline is signalled with Integer.MIN_VALUE, the same code doGetBillListByType uses.
        if (!com.calnoren.saas.commons.Utils.checkNetWork(MainApplication.getContext())) {
            mHandler.sendEmptyMessage(Integer.MIN_VALUE);
            return;
        }

        Map<String, String> map = new TreeMap<>();
        map.put("consumerId", consumerId);
        map.put("billType", billTypeStr);
        map.put("dateStart", start);
        map.put("dateEnd", end);
        map.put("page", String.valueOf(page));
        HttpUtils.post(Api.ACTION.GETHISTORYBILLBYCONSUMER, map, new AbstractResult(MainApplication.getContext()) {
            public void onResponse(ResultRsp resultRsp) {
                Message msg = Message.obtain();
                if (resultRsp.isResult()) {
                    try {
                        // A null payload or a parse exception both fall through to
                        // GETBILLLISTBYTYPE_ERROR.
                        if (resultRsp.getRetData() != null) {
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
                msg.what = GETBILLLISTBYTYPE_ERROR;
                mHandler.sendMessage(msg);
            }
        });
    }

    protected void doGetBillListByType(final String billTypeStr, Long workOperId,
                                       String dateStart, String dateEnd, int page, String consumersId, String supplierId, final Handler handler) {

        // 配送单（未签收/已签收）不在此处查询
        if (StringUtils.isNotEmpty(billTypeStr)
                && (billTypeStr.equals(Constants.BillSummaryType.UNSIGN_ORDER
                .getValue()) || billTypeStr
                .equals(Constants.BillSummaryType.SIGNED_ORDER.getValue()))) {
            return;
        }
        // Without a network connection the handler gets Integer.MIN_VALUE and no request is made.
        if (!com.calnoren.saas.commons.Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }
        Map<String, String> map = new TreeMap<>();
        map.put("billType", billTypeStr);
        if (workOperId != null)
            map.put("workOperId", String.valueOf(workOperId));
        if (StringUtils.isNotEmpty(dateStart))
            map.put("dateStart", dateStart);
        if (StringUtils.isNotEmpty(dateEnd))
            map.put("dateEnd", dateEnd);
        // Purchase orders are filtered by supplierId. Every other type is filtered by consumerId,
        // and the other id is ignored.
        if (!Constants.BillSummaryType.PURCHASE_ORDER.getValue().equals(billTypeStr) && StringUtils.isNotEmpty(consumersId)) {
            map.put("consumerId", consumersId);
        }
        if (Constants.BillSummaryType.PURCHASE_ORDER.getValue().equals(billTypeStr) && StringUtils.isNotEmpty(supplierId)) {
            map.put("supplierId", supplierId);
        }
        map.put("page", String.valueOf(page));
        HttpUtils.post(Api.ACTION.GETBILLLISTBYTYPE, map,
                new AbstractResult(MainApplication.getContext()) {
                    @Override
                    public void onFailure(okhttp3.Call call, Exception e) {
                        // Reports the failure to the handler after the base class has handled it,
                        // so the caller is not left waiting.
                        super.onFailure(call, e);
                        Message msg = Message.obtain();
                        msg.what = GETBILLLISTBYTYPE_ERROR;
                        handler.sendMessage(msg);
                    }

                    public void onResponse(ResultRsp resultRsp) {
                        Message msg = Message.obtain();
                        if (resultRsp.isResult()) {
                            try {
                                // A successful response whose data is null or not a JSON object is
                                // reported as GETBILLLISTBYTYPE_ERROR, the same as a failed one.
                                if (resultRsp.getRetData() != null && resultRsp.getRetData() instanceof JSONObject) {
                                    int billType = getBillType(billTypeStr);
                                    msg.what = GETBILLLISTBYTYPE_OK;
                                    // Inventory bills have their own row layout and parser. Every
                                    // other type goes through doParseGetBillList.
                                    msg.obj =
                                            billType == Constants.BillType.INVENTORY.getValue() ? doParseInventorBillList((JSONObject) resultRsp.getRetData())
                                                    : doParseGetBillList((JSONObject) resultRsp.getRetData(), billType);
                                    handler.sendMessage(msg);
                                    return;
                                }
                            } catch (Exception e) {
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
     * The "total" field defaults to Integer.MIN_VALUE, so an absent field can be told apart from a
     * real zero. An exception part way through the rows is swallowed, and the rows parsed up to
     * that point are still returned.
     */
    private BillList doParseInventorBillList(JSONObject jsonObject) {
        BillList billList = new BillList();
        billList.setTotal(JsonUtils.getInt(jsonObject, "total", Integer.MIN_VALUE));
        JSONArray jsonArray = null;
        try {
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
                    // Overwrites the billNo set above with its suffixed form, so the raw value is
                    // never kept.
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

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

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

        public List<SaleBill> getSaleBillList() {
            return saleBillList;
        }

        public void setSaleBillList(List<SaleBill> saleBillList) {
            this.saleBillList = saleBillList;
        }
    }

    public void doGetDeliverBillListByType(Double longitude, Double latitude,
                                          final String billTypeStr, Long workOperId, String dateStart,
                                          String dateEnd, int page, String consumersId, String supplierId, final Handler handler) {
        if (!com.calnoren.saas.commons.Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }
        // This map holds Objects, so latitude and longitude go out as Doubles. This request names
        // its dates startDate and endDate, not dateStart and dateEnd.
        Map<String, Object> map = new TreeMap<>();
        // signStateScope is 0 only for UNSIGN_ORDER. Any other type, including SIGNED_ORDER, sends
        // 1.
        if (billTypeStr.equals(Constants.BillSummaryType.UNSIGN_ORDER
                .getValue())) {
            map.put("signStateScope", 0);
        } else {
            map.put("signStateScope", 1);
        }
        if (workOperId != null)
            map.put("workOperId", String.valueOf(workOperId));
        map.put("latitude", latitude);
        map.put("longitude", longitude);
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

            // Unlike doGetBillListByType, this override does not call super.onFailure. Only the
            // handler message reports the failure.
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
     * Not static, so instances can only be created through a CommonService instance. totalAmount
     * starts at 0.0 rather than null.
     */
    public class DeliverList {
        // 总数
        private int total = 0;
        // 单据总金额
        private Double totalAmount = 0.0d;
        // 当前页的数据
        private List<DeliverAndSignEntity> mDeliverList = new ArrayList<>();

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<DeliverAndSignEntity> getDeliverList() {
            return mDeliverList;
        }

        public void setDeliverList(List<DeliverAndSignEntity> mDeliverList) {
            this.mDeliverList = mDeliverList;
        }

        public Double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(Double totalAmount) {
            this.totalAmount = totalAmount;
        }
    }

    /**
     * Rows are mapped by Gson into DeliverAndSignEntity. A missing total becomes 0 and a missing
     * footer amount becomes 0.0.
     */
    private DeliverList doParseDeliverBillList(JSONObject dataObject) {
        DeliverList entity = new DeliverList();
        List<DeliverAndSignEntity> list = new ArrayList<>();
        JSONObject foot;
        list = this.gson.fromJson(JsonUtils.getJSONArray(dataObject, "rows").toString(),
                new TypeToken<List<DeliverAndSignEntity>>() {
                }.getType());
        entity.setDeliverList(list);
        entity.setTotal(JsonUtils.getInt(dataObject, "total", 0));
        foot = JsonUtils.getJSONObject(dataObject, "footer");
        entity.setTotalAmount(JsonUtils.getDouble(foot, "totalAmount", 0.0d));
        return entity;
    }


}
