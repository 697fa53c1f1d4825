/*
 * Brings the local goods table up to date with the server in three steps, all driven from run().
 * First a delete request sends the stored last sync time, and the ids in its reply are removed
 * locally. Then a count request sizes the update set, and getData pulls it page by page, upserting
 * each page. The same TreeMap of parameters is reused across all three requests, and getData keeps
 * its place in the globeCount field. The last sync time in SharedPreferences moves forward only
 * when the count is zero or the final page has been stored.
 */
package com.calnoren.saas.service.impl;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.SyncDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步商品档案
 */
public class GoodsSyncDataServiceImpl extends SyncDataService implements Runnable {
    private static final String TAG = "Sync.Goods";
    private Context context;

    private GoodsDao goodsDao;

    private Gson gson;

    public GoodsSyncDataServiceImpl(Context context) {
        this.context = context;
        goodsDao = SyncDataService.getGoodsDao(context);
        gson = new Gson();
        excep_3 = new StringBuffer();
        excep_3.append("URL: " + Api.ACTION.GETGOODSSYNCUPDATEDATA
                + "\n");
    }

    /**
     * Diagnostic buffers, one per stage: excep_1 for the delete call, excep_2 for the count call
     * and excep_3 for the paged updates. They are joined and written to a file only when storing a
     * page throws.
     */
    private StringBuilder excep_1;
    private StringBuffer excep_2 = new StringBuffer();
    private StringBuffer excep_3 = new StringBuffer();
    /**
     * Sent as the "rows" parameter and also used to turn the server's count into a page total, so
     * the two must stay equal.
     */
    private static final int pageSize = 1000;
    private StringBuffer updateSqlExcep;
    /**
     * Number of pages stored so far by this instance; it starts at zero, is only ever incremented,
     * and getData requests page globeCount + 1.
     */
    private int globeCount;
    @Override
    public void run() {
        long start = SystemClock.elapsedRealtime();
        // Without a stored value, the fixed default makes the first sync ask for everything
        // changed since an early time.
        String lastTime = SharedPreferenceUtil.getString(context, "last_sync_time_goods", "2016-01-01 00:00:00");

        Log.i(TAG, "同步商品档案开始：" + lastTime);

        // This one map is passed to every request, so lastTime stays in the count and page calls,
        // and "rows" and "page" are added to it later.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("lastTime",
                lastTime);
        excep_1 = new StringBuilder();
        excep_1.append("URL: " +
                Api.ACTION.GETGOODSSYNCDELETEDATA
                + "\n");
        excep_1.append("Param" + gson.toJson(map) + "\n");
        final ResultRsp result = HttpUtils.postsync(
                Api.ACTION.GETGOODSSYNCDELETEDATA, map, null,
                false, null);
        // No response, or a failed one, to the delete call ends the whole run, skipping the updates
        // and the duration event.
        if (result == null) {
            return;
        } else if (!result.isResult()) {
            excep_1.append("isResult = false\n");
            Log.d(TAG, result.getInfo());
            return;
        } else {
            try {
                deleteSqlite((JSONObject) result.getRetData());
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
                excep_1.append("Exception" + e.getMessage() + "\n");
                return;
            }
        }

        // "rows" is added only after the delete call, so the delete request carries lastTime
        // alone.
        map.put("rows",
                String.valueOf(pageSize));
        excep_2 = new StringBuffer();
        excep_2.append("URL: " + Api.ACTION.GETGOODSSYNCUPDATEDATACOUNT
                + "\n");
        excep_2.append("Param" + gson.toJson(map) + "\n");
        final ResultRsp countResult = HttpUtils.postsync(
                Api.ACTION.GETGOODSSYNCUPDATEDATACOUNT,
                map, null, false, null);

        // A missing count reply ends the run before the duration event, but a false result falls
        // through to the closing log and event.
        if (countResult == null) {
            excep_2.append("null == result\n");
            return;
        } else if (!countResult.isResult()) {
            excep_2.append("isResult = false\n");
            Log.i(TAG, countResult.getInfo());
        } else {
            try {
                int pageNumber;
                final String str = countResult.getRetData().toString();
                int count = Integer.parseInt(str);
                excep_2.append("count = " + count + "\n");
                // A zero count means nothing changed, so the server's reply time becomes the new
                // since-time and the run ends without logging a duration.
                if (count == 0) {
                    // 已经达到最新状态
                    if (StringUtils.isNotEmpty(countResult.getRepDate())) {
                        SharedPreferenceUtil.putString(context, "last_sync_time_goods",
                                countResult.getRepDate());
                    }
                    return;
                } else {
                    // Rounds up to whole pages: a count of 2500 gives 2 full pages plus 1 partial,
                    // so 3, while a count of 2000 gives exactly 2.
                    if (0 == count % pageSize) {
                        pageNumber = count / pageSize;
                    } else {
                        pageNumber = (count / pageSize) + 1;
                    }
                    excep_2.append("total page = " + pageNumber + "\n");
                }

                Log.i(TAG, "商品更新数量:" + count + "，分页总数：" + pageNumber);

                getData(map, pageNumber);


            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
        }
        Log.i(TAG, "同步商品档案结束:" + (SystemClock.elapsedRealtime() - start));

        EventTrackHelper.trackDuration("k_time_counting_goods_sync", (int)(SystemClock.elapsedRealtime() - start));
    }


    /**
     * Fetches and stores one page, then calls itself for the next until globeCount reaches
     * pageNumber, so each page adds one stack frame. The page number sent to the server is taken
     * from globeCount, not from a parameter.
     */
    private void getData(final Map<String, String> map, final int pageNumber) {
        int pages = globeCount + 1;
        String pagesNow = String.valueOf(pages);
        map.put("page", pagesNow);
        excep_3.append("-------------------------------开始加载第"+ pageNumber +"页----------------------------\n");
        if (pagesNow.equals("1")) {
            excep_3.append("URL: " + Api.ACTION.GETGOODSSYNCUPDATEDATA
                    + "\n");
        }
        excep_3.append("Param" + gson.toJson(map) + "\n");
        excep_3.append("pageNumber" + pageNumber + "\n");
        final ResultRsp result = HttpUtils.postsync(
                Api.ACTION.GETGOODSSYNCUPDATEDATA, map, null,
                false, null);
        Log.d("SyncData","---getGoodsSyncUpdateData---end");
        // A missing or failed page reply stops paging without saving a sync time, so the next run
        // asks again from the old time.
        if (result == null) {
            excep_3.append("null == result\n");
            return;
        } else if (!result.isResult()) {
            excep_3.append("isResult = false\n");


        } else {
            try {
                updateSqlExcep = new StringBuffer();
                updateSqlExcep.append("updateSqlite------globeCount:" + globeCount + "\n");
                updateSqlExcep.append("updateSqlite------pageNumber:" + pageNumber + "\n");
                updateSqlite((JSONObject)result.getRetData());
                // The count rises only after the page has been stored. With pageNumber 3, pages 1
                // and 2 recurse, and storing page 3 makes the count 3, which ends the recursion.
                globeCount += 1;
                if (globeCount == pageNumber) {
                    // 已经达到最新状态
                    if (StringUtils.isNotEmpty(result.getRepDate())) {
                        // The reply time of the last page is saved only when it is non-empty, so
                        // an empty value never replaces a good one.
                        SharedPreferenceUtil.putString(context, "last_sync_time_goods",
                                result.getRepDate());
                    }
                    excep_3.append("-------------------------------全部加载完成------------------------------\n");
                }else{
                    excep_3.append("-------------------------------第"+ pageNumber +"页加载完成----------------------------\n");
                    getData(map, pageNumber);
                }


            } catch (Exception e) {
                // Any failure while storing a page stops the remaining pages and writes all three
                // stage buffers to a file; the sync time is not advanced.
                Log.e(TAG, "error = " + e.getMessage());
                excep_3.append("Exception" + e.getMessage() + "\n");
                excep_3.append("---------------------------第"+ pageNumber +"页,商品档案同步失败---加载出现异常----------------------------------------\n");
                String str = excep_1.toString() + "\n"
                        +excep_2.toString() + "\n"
                        +excep_3.toString() + "\n";
                Utils.saveDataToFile("同步档案异常：" + str);
            }
        }
    }

    /**
     * Reads the ids under "deleteList" as longs and removes those rows in one transaction.
     * org.json throws when the key is absent, and run treats that as a failure and ends.
     */
    private void deleteSqlite(JSONObject retJSONObject) throws Exception {
        final JSONArray deleteIdArr = retJSONObject
                .getJSONArray("deleteList");

        if (deleteIdArr != null && deleteIdArr.length() > 0) {
            List<Long> deleteIdList = new ArrayList<Long>();
            for (int i = 0; i < deleteIdArr.length(); i++) {
                deleteIdList.add(deleteIdArr.getLong(i));
            }
            excep_1.append("deleteIdList:"
                    + gson.toJson(deleteIdList) +"\n");
            goodsDao.deleteByKeyInTx(deleteIdList);
        }
    }

    /**
     * Each element is turned into a Goods object before a single insert-or-replace transaction
     * runs, so a bad element stores nothing from its page. Any error is rethrown with the last
     * JSON object reached, which getData then logs and saves.
     */
    private void updateSqlite(JSONObject retJSONObject) throws Exception {
        JSONObject currJSONObj = null;
        try {
            final JSONArray goodsArr = retJSONObject.getJSONArray("updateList");
            if (goodsArr != null && goodsArr.length() > 0) {
                List<Goods> goodsList = new ArrayList<Goods>();
                for (int i = 0; i < goodsArr.length(); i++) {
                    currJSONObj = goodsArr.getJSONObject(i);
                    Goods goods = new Goods();
                    goods.toObject(currJSONObj);
                    goodsList.add(goods);
                }
                goodsDao.insertOrReplaceInTx(goodsList);
            }
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
            updateSqlExcep.append("updateSqlite------currentIndex: " + 0 + "\n");
            updateSqlExcep.append("updateSqlite------Exception: " + e.getMessage() + "\n");
            updateSqlExcep.append("updateSqlite------currJSONObj: " + (currJSONObj != null ? currJSONObj.toString() : "null") + "\n");
            throw new Exception("保存到到本地存在异常" + updateSqlExcep.toString());
        }
    }

}
