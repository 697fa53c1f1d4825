/*
 * Brings the local warehouse table up to date since the last stored sync time. It first asks the
 * server for deleted ids and removes them, then asks how many records changed. The changed records
 * are fetched in pages of 1000 and inserted or replaced. The server's reply date is saved as the
 * new sync time only when there is nothing to fetch or the last page has been stored, so any
 * failure makes the next run repeat from the old time.
 */
package com.calnoren.saas.service.impl;

import android.content.Context;
import android.os.SystemClock;

import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.SyncDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarehouseSyncDataServiceImpl extends SyncDataService implements Runnable {
    private static final String TAG = "Sync.Warehouse";
    private Context context;
    private WarehouseDao warehouseDao;

    public WarehouseSyncDataServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        long startTimeMillis = SystemClock.elapsedRealtime();

        // warehouseDao must be set here, before deleteSqlite or updateSqlite use it.
        warehouseDao = getWarehouseDao(context);
        String lastTime = SharedPreferenceUtil.getString(context, "last_sync_time_warehouse", "2016-01-01 00:00:00");

        // The same map is reused for all three requests, and "rows" and "page" are added to it
        // later.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("lastTime", lastTime);

        Log.i(TAG, "\u540c\u6b65\u4ed3\u5e93\u6570\u636e\u5f00\u59cb\uff1a" + lastTime);
        // A null reply at any step ends the run without saving a time and without tracking the
        // duration.
        ResultRsp rsp = HttpUtils.postsync(Api.ACTION.GETWAREHOUSESYNCDELETEDATA, params, null, false, null);
        if (rsp == null) {
            return;
        }
        if (!rsp.isResult()) {
            Log.i(TAG, rsp.getInfo());
            return;
        } else {
            // A failed delete is logged and ends the run without saving a time.
            try {
                JSONObject jobj = (JSONObject) rsp.getRetData();
                deleteSqlite(jobj);

            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
                return;
            }
        }

        // Page size for the update queries
        params.put("rows", String.valueOf(1000));

        rsp = HttpUtils.postsync(Api.ACTION.GETWAREHOUSESYNCUPDATEDATACOUNT, params, null, false, null);
        if (rsp == null) {
            return;
        }

        if (!rsp.isResult()) {
            Log.d(TAG, rsp.getInfo());
        } else {
            try {
                // retData is read as a plain integer count. A count of 0 saves the reply date at
                // once and returns before the duration is tracked.
                int count = Integer.parseInt(rsp.getRetData().toString());
                if (count == 0) {
                    SharedPreferenceUtil.putString(context, "last_sync_time_warehouse", rsp.getRepDate());
                    return;
                }

                // Rounds up to whole pages: 2500 records give 3 pages and 2000 records give 2.
                int allPageCount = count % 1000 == 0 ? count / 1000 : count / 1000 + 1;
                Log.i(TAG, "\u4ed3\u5e93\u66f4\u65b0\u7684\u6570\u91cf:" + count + ",\u5206\u9875\u603b\u6570\uff1a" + allPageCount);

                getData(params, allPageCount);

            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
        }

        Log.i(TAG, "\u540c\u6b65\u4ed3\u5e93\u6570\u636e\u7ed3\u675f:" + (SystemClock.elapsedRealtime() - startTimeMillis));
        EventTrackHelper.trackDuration("k_time_counting_warehouse_sync", (int) (SystemClock.elapsedRealtime() - startTimeMillis));
    }

    /**
     * The number of pages stored so far, which also gives the next page number. Nothing resets it,
     * so a second run on the same instance starts past page 1.
     */
    private int globeCount;

    /**
     * Fetches pages one per call, recursing until globeCount reaches allPageCount. A failed or
     * unparsable page stops the chain without saving the time.
     */
    private void getData(Map<String, String> params, int allPageCount) {
        params.put("page", String.valueOf(globeCount + 1));
        ResultRsp rsp = HttpUtils.postsync(Api.ACTION.GETWAREHOUSESYNCUPDATEDATA, params, null, false, null);
        if (rsp == null) {
            return;
        }
        if (!rsp.isResult()) {
            Log.d(TAG, rsp.getInfo());
        } else {
            try {
                JSONObject jobj = (JSONObject) rsp.getRetData();
                updateSqlite(jobj);
                globeCount++;

                // Save the sync time only after the last page has been stored
                if (globeCount == allPageCount) {
                    SharedPreferenceUtil.putString(context, "last_sync_time_warehouse", rsp.getRepDate());
                } else {
                    getData(params, allPageCount);
                }

            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
        }
    }

    /**
     * Uses org.json getJSONArray, which throws when "deleteList" is absent. run then treats this
     * as a failed delete and stops.
     */
    private void deleteSqlite(JSONObject jobj) throws Exception {
        JSONArray arr = jobj.getJSONArray("deleteList");
        if (arr != null && arr.length() > 0) {

            List<Long> ids = new ArrayList<Long>();
            for (int i = 0; i < arr.length(); i++) {
                long id = arr.getLong(i);
                ids.add(id);
            }
            warehouseDao.deleteByKeyInTx(ids);
        }
    }

    /**
     * Missing fields fall back to 0 or an empty string, and all rows on the page are written in
     * one insertOrReplaceInTx call.
     */
    private void updateSqlite(JSONObject jobj) throws Exception {
        JSONArray arr = jobj.getJSONArray("updateList");
        if (arr != null && arr.length() > 0) {

            List<Warehouse> warehouseList = new ArrayList<Warehouse>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject j = arr.getJSONObject(i);
                Warehouse warehouse = new Warehouse();
                warehouse.setId(JsonUtils.getLong(j, "id", 0l));
                warehouse.setName(JsonUtils.getString(j, "name", ""));
                warehouse.setType(JsonUtils.getInt(j, "type", 0));
                warehouse.setState(JsonUtils.getInt(j, "state", 0));
                warehouse.setNegativeStock(JsonUtils.getInt(j, "negativeStock", 0));
                warehouse.setOperStockReport(JsonUtils.getInt(j, "operStockReport", 0));
                warehouse.setBillOperType(JsonUtils.getInt(j, "billOperType", 0));
                warehouse.setNegativeStockMerge(JsonUtils.getInt(j, "negativeStockMerge", 0));
                warehouseList.add(warehouse);
            }
            warehouseDao.insertOrReplaceInTx(warehouseList);
        }
    }

}
