/*
 * Runs synchronously on whichever thread executes it. It posts the saved lastTime, deletes the ids
 * in deleteList and upserts the rows in updateList through the goods-material DAO, then stores the
 * server's response date under LAST_TIME_KEY. Because the time is written last, any early return
 * or exception leaves the previous lastTime, and the next run asks again from that point.
 */
package com.calnoren.saas.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.GoodsMaterialDao;
import com.calnoren.saas.pojo.server.GoodsMaterial;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 同步商品物料关联：按上次同步时间取删除的id和更新的关联
 */
public class GoodsMaterialTableServiceImpl implements Runnable {
    private static final String TAG = "Sync.GoodsMaterial";
    private static final String LAST_TIME_KEY = "last_sync_time_goods_material";

    @Override
    public void run() {
        Map<String, String> map = new TreeMap<>();
        // With nothing saved yet, the fixed default start time is sent, so the first run asks for
        // every change since then.
        map.put("lastTime", SharedPreferenceUtil.getString(MainApplication.getContext(), LAST_TIME_KEY, "2016-01-01 00:00:00"));
        ResultRsp result = HttpUtils.postsync(Api.ACTION.GETGOODSMATERIALSYNCDATA, map, null, false, null);
        // A null or failed result, or retData that is not a JSON object, ends the run before the
        // table or the saved time is touched.
        if (result == null || !result.isResult() || !(result.getRetData() instanceof JSONObject)) {
            return;
        }
        try {
            JSONObject retObj = (JSONObject) result.getRetData();
            Gson gson = new Gson();
            GoodsMaterialDao dao = DaoSessionUtil.getDaoSession().getGoodsMaterialDao();
            if (retObj.has("deleteList")) {
                List<Long> ids = gson.fromJson(retObj.getJSONArray("deleteList").toString(),
                        new TypeToken<List<Long>>() {
                        }.getType());
                // An empty deleteList skips the delete transaction entirely.
                if (!ids.isEmpty()) {
                    dao.deleteByKeyInTx(ids);
                }
            }
            if (retObj.has("updateList")) {
                List<GoodsMaterial> list = gson.fromJson(retObj.getJSONArray("updateList").toString(),
                        new TypeToken<List<GoodsMaterial>>() {
                        }.getType());
                // Rows are inserted, or replaced by primary key, inside one transaction; an absent
                // updateList skips this step.
                dao.insertOrReplaceInTx(list);
            }
            // A null repDate keeps the old time, so the same window is requested again next run.
            if (result.getRepDate() != null) {
                SharedPreferenceUtil.putString(MainApplication.getContext(), LAST_TIME_KEY, result.getRepDate());
            }
        } catch (Exception e) {
            // Parse and database errors are only logged. Deletes that already ran stay applied,
            // and the saved time is not advanced.
            Log.e(TAG, "error = " + e.getMessage());
        }
    }
}
