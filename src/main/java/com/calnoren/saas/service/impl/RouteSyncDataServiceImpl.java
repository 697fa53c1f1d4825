/*
 * Synchronously fetches the complete route list with an empty parameter map and rebuilds the local
 * route table from it. No sync time is kept, so every run transfers all routes.
 */
package com.calnoren.saas.service.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.RouteDao;
import com.calnoren.saas.pojo.server.Route;
import com.calnoren.saas.service.SyncDataService;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 同步路线：取全部路线替换本地表
 */
public class RouteSyncDataServiceImpl extends SyncDataService implements Runnable {
    private static final String TAG = "Sync.Route";

    public RouteSyncDataServiceImpl(Context context) {
    }

    @Override
    public void run() {
        Map<String, String> map = new TreeMap<>();
        ResultRsp result = HttpUtils.postsync(Api.ACTION.GETROUTELIST, map, null, false, null);
        // A null or failed result, or null retData, returns before the table is cleared, so the
        // local routes survive a bad response.
        if (result == null || !result.isResult() || result.getRetData() == null) {
            return;
        }
        try {
            // Parsing happens before the clear, so malformed JSON throws into the catch and the
            // old routes stay.
            List<Route> routes = new Gson().fromJson(result.getRetData().toString(),
                    new TypeToken<List<Route>>() {
                    }.getType());
            RouteDao dao = DaoSessionUtil.getDaoSession().getRouteDao();
            // Clearing first removes routes the server no longer returns; the clear and the insert
            // are two separate calls.
            dao.deleteAll();
            dao.insertOrReplaceInTx(routes);
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
    }
}
