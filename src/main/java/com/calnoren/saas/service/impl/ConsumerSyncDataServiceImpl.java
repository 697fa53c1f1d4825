/*
 * Brings the local consumer table up to date with the server in three synchronous steps run on the
 * caller's thread. It reads the last sync time from shared preferences, removes the consumers the
 * server reports as deleted since then, and asks how many records changed. It then fetches the
 * changes in pages of 1000, converts each JSON entry into a Consumer and writes each page in one
 * transaction. The stored sync time moves forward to the server's reply date only when there was
 * nothing to fetch or after the last page is written. Any failure leaves the old time, so the next
 * run asks again from the same point.
 */
package com.calnoren.saas.service.impl;

import android.content.Context;
import android.os.SystemClock;
import com.google.gson.Gson;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.pojo.server.Area;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Group;
import com.calnoren.saas.pojo.server.Level;
import com.calnoren.saas.pojo.server.PricePlan;
import com.calnoren.saas.service.SyncDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumerSyncDataServiceImpl extends SyncDataService implements Runnable {

    private static final String TAG = "Sync.Consumer";
    /**
     * Number of pages written so far by this instance; it also picks the next page number. run
     * does not reset it.
     */
    private int globeCount;
    private ConsumerDao consumerDao;
    private Context context;

    /**
     * The DAO is taken once here, so it is ready before run calls the delete and update steps.
     */
    public ConsumerSyncDataServiceImpl(Context context) {
        this.context = context;
        this.consumerDao = getConsumerDao(context);
    }


    /**
     * Each HttpUtils.postsync call blocks until the server answers, which keeps the delete, count
     * and page steps in order.
     */
    @Override
    public void run() {
        long millis = SystemClock.elapsedRealtime();
        // A fixed default timestamp is used on the first sync, so everything the server has since
        // then is fetched.
        String lastTime = SharedPreferenceUtil.getString(context, "last_sync_time_consumer", "2016-01-01 00:00:00");
        Log.i(TAG, "同步客户档案开始：" + lastTime);
        Map<String, String> params = new TreeMap<>();
        params.put("lastTime", lastTime);

        //同步已删除的客户档案
        ResultRsp resp = HttpUtils.postsync(Api.ACTION.GETCONSUMERSYNCDELETEDATA, params, null, false, null);
        // A null reply ends the run silently, with no timing event sent.
        if (resp == null) {
            return;
        }
        // A failed or unparsable delete step is logged and ends the run, keeping the stored time.
        if (resp.isResult()) {
            try {
                deleteSqlite((JSONObject) resp.getRetData());
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
                return;
            }
        } else {
            if (StringUtils.isNotEmpty(resp.getInfo())) {
                Log.d(TAG, resp.getInfo());
            }
            return;
        }

        //同步数据量数据
        int rows = 1000;
        // rows is sent both to the count request and to every page request, so the server pages on
        // the same size used for totalPage.
        params.put("rows", String.valueOf(rows));
        resp = HttpUtils.postsync(Api.ACTION.GETCONSUMERSYNCUPDATEDATACOUNT, params, null, false, null);
        if (resp == null) {
            return;
        }
        if (resp.isResult()) {
            try {
                // The count arrives as text; a non-numeric value throws, is logged, and skips
                // paging while keeping the old sync time.
                int dataCounts = Integer.parseInt(resp.getRetData().toString());
                if (dataCounts == 0) {
                    // Nothing changed, so the server's reply date becomes the new starting point
                    // and the run ends without a timing event.
                    SharedPreferenceUtil.putString(context, "last_sync_time_consumer", resp.getRepDate());
                    return;
                }
                int totalPage;
                // Ceiling division: 2500 changes give 2500 / 1000 + 1 = 3 pages, while 2000 give
                // exactly 2.
                if (dataCounts % rows == 0) {
                    totalPage = dataCounts / rows;
                } else {
                    totalPage = dataCounts / rows + 1;
                }

                Log.i(TAG, "客户档案更新数量：" + dataCounts + ",分页总数:" + totalPage);
                getData(params, totalPage);
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
        } else {
            Log.d(TAG, resp.getInfo());
        }

        // This point is reached after paging whether or not every page succeeded, because getData
        // reports failures only through the log. The duration is measured in milliseconds.
        Log.i(TAG, "同步客户档案结束:" + (SystemClock.elapsedRealtime() - millis));

        //数据埋点 客户档案同步计数统计
        EventTrackHelper.trackDuration("k_time_counting_customer_sync",(int) (SystemClock.elapsedRealtime() - millis));
    }


    //获取需要更新服务器数据
    private void getData(Map<String, String> params, int totalPage) {
        // Requests page globeCount + 1 using the shared params map, which still holds lastTime and
        // rows. Each call overwrites page, so the map carries on from one page to the next.
        params.put("page", String.valueOf(globeCount + 1));
        ResultRsp resp = HttpUtils.postsync(Api.ACTION.GETCONSUMERSYNCUPDATEDATA, params, null, false, null);
        if (resp == null) {
            return;
        }
        if (resp.isResult()) {
            try {
                updateSqlite((JSONObject) resp.getRetData());
                // The counter advances only after a page is stored. With totalPage 3, pages 1, 2
                // and 3 are fetched and the sync time is saved after the third.
                globeCount++;
                if (globeCount == totalPage) {
                    SharedPreferenceUtil.putString(context, "last_sync_time_consumer", resp.getRepDate());
                } else {
                    // Recurses once per remaining page, so the call depth grows with totalPage.
                    getData(params, totalPage);
                }
            } catch (Exception e) {
                // An exception stops the paging. Pages already written stay in the table, but the
                // sync time is not advanced, so the next run fetches them again.
                Log.e(TAG, "error = " + e.getMessage());
            }
        } else {
            if (StringUtils.isNotEmpty(resp.getInfo())) {
                Log.d(TAG, resp.getInfo());
            }
        }
    }


    //删除本地已经删除的客户档案
    private void deleteSqlite(JSONObject jsonObj) throws Exception {
        // Reads the ids under "deleteList" and removes those rows by primary key in one
        // transaction. A missing key makes getJSONArray throw, which run logs before ending.
        JSONArray jsonArray = jsonObj.getJSONArray("deleteList");
        if (jsonArray != null && jsonArray.length() > 0) {
            List<Long> deleteids = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                deleteids.add(jsonArray.getLong(i));
            }
            consumerDao.deleteByKeyInTx(deleteids);
        }
    }


    //更新客户档案
    private void updateSqlite(JSONObject jsonObj) throws Exception {
        // Converts each "updateList" entry into a Consumer and upserts the whole page in one
        // transaction. Absent scalar fields fall back to defaults: empty strings, 0 for ids, state
        // and numbers, and 0.0 for coordinates and debt.
        JSONArray jsonArray = jsonObj.getJSONArray("updateList");
        if (jsonArray != null && jsonArray.length() > 0) {
            List<Consumer> consumerList = new ArrayList<>();
            JSONObject updateInfo;
            for (int i = 0; i < jsonArray.length(); i++) {
                updateInfo = jsonArray.getJSONObject(i);
                Consumer consumer = new Consumer();
                consumer.setId(JsonUtils.getLong(updateInfo, "id", 0L));
                consumer.setName(JsonUtils.getString(updateInfo, "name", ""));
                consumer.setShortName(JsonUtils.getString(updateInfo, "shortName", ""));
                consumer.setContactName(JsonUtils.getString(updateInfo, "contactName", ""));
                consumer.setContactTel(JsonUtils.getString(updateInfo, "contactTel", ""));
                consumer.setConsumerCode(JsonUtils.getString(updateInfo, "consumerCode", ""));
                consumer.setLicence(JsonUtils.getString(updateInfo, "licence", ""));
                consumer.setFoodLicenseNumber(JsonUtils.getString(updateInfo, "foodLicenseNumber", ""));
                // maxDebtAmount is kept as text. An absent value becomes the literal string
                // "null", and a value of 500 becomes "500.0".
                if (JsonUtils.getDouble(updateInfo, "maxDebtAmount") == null) {
                    consumer.setMaxDebtAmount("null");
                } else {
                    consumer.setMaxDebtAmount(String.valueOf(JsonUtils.getDouble(updateInfo, "maxDebtAmount")));
                }

                if (JsonUtils.hasProperty(updateInfo, "area")) {
                    JSONObject area = updateInfo.getJSONObject("area");
                    Area areaInfo = new Area();
                    areaInfo.setId(JsonUtils.getLong(area, "id", 0L));
                    areaInfo.setName(JsonUtils.getString(area, "name", ""));
                    consumer.setArea(areaInfo);
                }
                if (JsonUtils.hasProperty(updateInfo, "group")) {
                    JSONObject group = updateInfo.getJSONObject("group");
                    Group groupInfo = new Group();
                    groupInfo.setId(JsonUtils.getLong(group, "id", 0L));
                    groupInfo.setName(JsonUtils.getString(group, "name", ""));
                    consumer.setGroup(groupInfo);
                }
                if (JsonUtils.hasProperty(updateInfo, "consumerGrade")) {
                    JSONObject level = updateInfo.getJSONObject("consumerGrade");
                    Level levelInfo = new Level();
                    levelInfo.setId(JsonUtils.getLong(level, "id", 0L));
                    levelInfo.setName(JsonUtils.getString(level, "name", ""));
                    consumer.setConsumerGrade(levelInfo);
                }

                consumer.setAddress(JsonUtils.getString(updateInfo, "address", ""));
                consumer.setAddrLat(JsonUtils.getDouble(updateInfo, "addrLat", 0.0));
                consumer.setAddrLng(JsonUtils.getDouble(updateInfo, "addrLng", 0.0));
                consumer.setState(JsonUtils.getByte(updateInfo, "state", 0));
                consumer.setDebtAmount(JsonUtils.getDouble(updateInfo, "debtAmount", 0.0));
                consumer.setCreateTime(JsonUtils.getString(updateInfo, "createTime", ""));
                consumer.setUpdateTime(JsonUtils.getString(updateInfo, "updateTime", ""));
                consumer.setSubmitTime(JsonUtils.getString(updateInfo, "submitTime", ""));
                consumer.setShowRemark(JsonUtils.getString(updateInfo, "showRemark", ""));
                consumer.setPrintRemark(JsonUtils.getString(updateInfo, "printRemark", ""));
                consumer.setOpenWeChat(JsonUtils.getString(updateInfo, "openWeChat", ""));
                // A consumer always gets a PricePlan. Its id is -100 when the pricePlan object is
                // absent or has no id.
                if (JsonUtils.hasProperty(updateInfo, "pricePlan")) {
                    JSONObject pricePlan = updateInfo.getJSONObject("pricePlan");
                    PricePlan pricePlanInfo = new PricePlan();
                    pricePlanInfo.setId(JsonUtils.getLong(pricePlan, "id", -100L));
                    consumer.setPricePlan(pricePlanInfo);
                }else {
                    PricePlan pricePlanInfo = new PricePlan();
                    pricePlanInfo.setId(-100L);
                    consumer.setPricePlan(pricePlanInfo);
                }
                // These optional fields are set only when present, otherwise the values from the
                // Consumer constructor are kept; settleMethod defaults to 1 when present but
                // unreadable.
                if(JsonUtils.hasProperty(updateInfo,"settleMethod")){
                    consumer.setSettleMethod(JsonUtils.getInt(updateInfo,"settleMethod",1));
                }
                if(JsonUtils.hasProperty(updateInfo,"settleConsumerId"))
                	consumer.setSettleConsumerId(JsonUtils.getLong(updateInfo,"settleConsumerId"));
                if(JsonUtils.hasProperty(updateInfo,"settleConsumerName"))
                    consumer.setSettleConsumerName(JsonUtils.getString(updateInfo,"settleConsumerName"));
                if(JsonUtils.hasProperty(updateInfo,"maxDebtDays"))
                    consumer.setMaxDebtDays(JsonUtils.getInt(updateInfo,"maxDebtDays"));
                if(JsonUtils.hasProperty(updateInfo,"routeIdList"))
                    consumer.setRouteId(new Gson().fromJson(updateInfo.getString("routeIdList"), Long[].class));
                consumerList.add(consumer);
            }
            // Rows whose key already exists are replaced whole, so fields missing from the server
            // entry overwrite stored values with the defaults above.
            consumerDao.insertOrReplaceInTx(consumerList);
        }
    }
}
