/*
 * Records analytics events and triggers their upload. Each record method builds a string map, adds
 * the cached user's cid and uid when there is a user, serialises the map to JSON with one shared
 * Gson and hands an EventLog to EventLogHelper. Submit-failure events go through
 * addErrorEventValue, which stores them twice: under their own name and under a shared all-errors
 * name. uploadAllEventLog decides on a background thread whether to ask EventLogHelper to send the
 * stored logs now.
 */
package com.calnoren.saas.commons;

import com.google.gson.Gson;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.app.IEventLogInterface;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.helper.EventLogHelper;
import com.calnoren.saas.dao.EventLogDao;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.EventLog;

import java.util.HashMap;
import java.util.Map;

public class EventLogUtils {
    private static Gson gson = new Gson();

    private static final String CONSUMER_ID = "consumerid";
    private static final String BILL_NO = "billno";
    private static final String BUSINESS_TYPE = "businesstype";
    private static final String SUBMIT_TIME = "submitTime";
    private static final String TAG = "EventLogUtils";
    private static final String CID = "cid";
    private static final String UID = "uid";
    private static final String DETAIL_TOTAL = "detail_total";
    private static final String VOICE_NUM = "voice_num";
    private static final String BILL_ID = "bill_id";

    private static final long FIFTEEN_MINUTE = 900000;

    /**
     * Adapter that lets code holding only IEventLogInterface reach the static record methods here.
     */
    public static class EvenLogImpl implements IEventLogInterface{
        @Override
        public void addNormalEvent(String eventName) {
            EventLogUtils.addNormalEventValue(eventName);
        }

        @Override
        public void addNormalEvent(String eventName, Map<String, String> message) {
            EventLogUtils.addNormalEventValue(eventName, message);
        }
    }

    /**
     * Each constant carries a decimal string code from 1 to 6.
     */
    public enum Module{
        SALEBILL_MODULE("1"),REJECT_BILL_MODULE("2"),//销售单和拒收单
        ORDER_SALEBILL_MODULE("3"),REJECT_ORDER_BILL_MODULE("4"),//订单和订单拒收单
        PRE_ORDERBILL("5"),VISIT_ORDER_BILL("6");//预约单模块


        private final String value;

        public String getValue() {
            return value;
        }

        Module(String value) {
            this.value = value;
        }
    }

    /**
     * Any bill type other than the five checked here is logged and gives an empty string.
     */
    public static String getModuleByBillType(int billType){
        if (billType == Constants.BillType.NORMAL.getValue()){//销售单
            return Module.SALEBILL_MODULE.value;
        }else if (billType == Constants.BillType.REJECTED.getValue()){//拒收单
            return Module.REJECT_BILL_MODULE.value;
        }else if (billType == Constants.BillType.ORDER.getValue()){
            return Module.ORDER_SALEBILL_MODULE.value;
        }else if (billType == Constants.BillType.REJECTED_ORDER.getValue()){
            return Module.REJECT_ORDER_BILL_MODULE.value;
        }else if (billType == Constants.BillType.PRE_ORDER.getValue()){
            return Module.PRE_ORDERBILL.value;
        }else {
            Log.e(TAG, "no such billtype" + billType);
            return "";
        }
    }
    /**
     * 记录 SUBMIT_ERROR 事件
     */
    public static void addSubmitErrorEventValue(String cnsumerId
            , String billNo, String submittime, String billType) {
        // Nothing is recorded without an application context, which supplies the event name
        // resource, or without a consumer id.
        if (MainApplication.getContext() == null || StringUtils.isEmpty(cnsumerId)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put(CONSUMER_ID, cnsumerId);
        map.put(BILL_NO, billNo);
        map.put(SUBMIT_TIME, submittime);
        map.put(BUSINESS_TYPE, billType);
        addErrorEventValue(MainApplication.getContext().getString(R.string.bill_submit_error), map);
    }
    public static void addNetWorkNotWillEventValue(String cnsumerId
            , String billNo, String submittime, String billType) {
        if (MainApplication.getContext() == null || StringUtils.isEmpty(cnsumerId)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put(CONSUMER_ID, cnsumerId);
        map.put(BILL_NO, billNo);
        map.put(SUBMIT_TIME, submittime);
        map.put(BUSINESS_TYPE, billType);
        addErrorEventValue(MainApplication.getContext().getString(R.string.network_not_will_submit_error), map);
    }
    public static void addOfflineEventValue(String cnsumerId
            , String billNo, String submittime, String billType) {
        if (MainApplication.getContext() == null || StringUtils.isEmpty(cnsumerId)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put(CONSUMER_ID, cnsumerId);
        map.put(BILL_NO, billNo);
        map.put(SUBMIT_TIME, submittime);
        map.put(BUSINESS_TYPE, billType);
        addErrorEventValue(MainApplication.getContext().getString(R.string.offline_submit_error), map);
    }

    public static void addSubmitSucEventValue(String cnsumerId, String billNo, String submittime, String billType) {

        if (MainApplication.getContext() == null || StringUtils.isEmpty(cnsumerId)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put(CONSUMER_ID, cnsumerId);
        map.put(BILL_NO, billNo);
        map.put(SUBMIT_TIME, submittime);
        map.put(BUSINESS_TYPE, billType);
        addNormalEventValue(MainApplication.getContext().getString(R.string.bill_submit_suc), map);

    }

    /**
     * Same as the four-argument form, plus the SKU and voice counts stored as decimal strings and
     * the bill id.
     */
    public static void addSubmitSucEventValue(String cnsumerId
            , String billNo, String submittime, String billType, int skuNum, int voice, String billId) {
        if (MainApplication.getContext() == null || StringUtils.isEmpty(cnsumerId)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put(CONSUMER_ID, cnsumerId);
        map.put(BILL_NO, billNo);
        map.put(SUBMIT_TIME, submittime);
        map.put(BUSINESS_TYPE, billType);
        map.put(DETAIL_TOTAL, skuNum +"");
        map.put(VOICE_NUM, voice +"");
        map.put(BILL_ID, billId);
        addNormalEventValue(MainApplication.getContext().getString(R.string.bill_submit_suc), map);
    }

    /**
     * Adds cid and uid in place, so the map must be non-null for them to reach the log, because
     * the null check only replaces the local reference. With no cached user the map is left
     * unchanged.
     */
    private static void buildCommonValue(Map<String, String> eventValue) {
        if (eventValue == null) {
            eventValue = new HashMap<>();
        }
        User mUser = AppCache.getInstance().getUser();
        if (mUser != null) {
            eventValue.put(CID, String.valueOf(mUser.getCid()));
            eventValue.put(UID, String.valueOf(mUser.getId()));

        }
    }

    public static void addNormalEventValue(String eventName) {
        addNormalEventValue(eventName, null);
    }


    public static void addNormalEventValue(String eventName, Map<String, String> eventValue) {
        if (StringUtils.isEmpty(eventName)) {
            return;
        }
        // Creating the map here gives buildCommonValue something to fill, so events without extra
        // values still carry the user ids.
        if (eventValue == null) {
            eventValue = new HashMap<>();
        }
        buildCommonValue(eventValue);
        EventLog eventLog = new EventLog(eventName, gson.toJson(eventValue));
        EventLogHelper.getInstance().addEventLog(eventLog);
    }

    /**
     * A null map is not replaced here, so callers must pass one, as the three failure helpers do.
     */
    private static void addErrorEventValue(String eventName, Map<String, String> eventValue) {
        if (StringUtils.isEmpty(eventName)) {
            return;
        }
        buildCommonValue(eventValue);
        EventLog eventLog = new EventLog(eventName, gson.toJson(eventValue));
        EventLogHelper.getInstance().addEventLog(eventLog);
        // A second record with the same values follows each specific one under the shared
        // all-errors name.
        EventLog eventLogAll = new EventLog(MainApplication.getContext().getString(R.string.all_submit_error), gson.toJson(eventValue));
        EventLogHelper.getInstance().addEventLog(eventLogAll);
    }

    public static void uploadAllEventLog() {
        // Runs off the calling thread; without network it returns without uploading.
        TaskExecutor.ioThread(() -> {
            if (!Utils.checkNetWork(MainApplication.getContext())) {
                return;
            }
            EventLogDao eventLogDao = DaoSessionUtil.getDaoSession().getEventLogDao();
            long currentTimeMillis = System.currentTimeMillis();
            // With no saved time the default 0 makes the interval check pass at once.
            long lastUpate = SharedPreferenceUtil.getLong(MainApplication.getContext(), "last_sync_time_enventlog", 0);
            long logNumb = eventLogDao.count();
            //wifi环境马上上传 非wifi环境 十五分钟上传一次或日志数量大于等于50条上传
            if (!Utils.isWifi(MainApplication.getContext())) {
                // Off wifi, upload only when at least FIFTEEN_MINUTE (15 × 60 × 1000 ms) has
                // passed or 50 or more logs are stored: 10 minutes with 49 logs returns, 10
                // minutes with 50 uploads. On wifi both checks are skipped.
                if (!(currentTimeMillis - lastUpate >= FIFTEEN_MINUTE) && !(logNumb >= 50)) {
                    return;
                }
            }
            EventLogHelper.getInstance().notifyUploadLog();
        });
    }
}
