/*
 * A Runnable that fetches the full price structure table from the server and replaces the local
 * table with it. postsync hands back the response directly, so run waits for the server and
 * belongs on a background thread. The run reports nothing to its caller: failures leave the local
 * table unchanged, and exceptions are only logged.
 */
package com.calnoren.saas.service.impl;

import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.PriceStructureTableDao;
import com.calnoren.saas.pojo.server.PriceStructureTable;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 同步价格体系：取全部，替换本地表
 */
public class GetPriceStructureTableServiceImpl implements Runnable {
    private static final String TAG = "Sync.PriceStructure";

    @Override
    public void run() {
        Map<String, String> map = new TreeMap<>();
        // Posts an empty parameter map, because the whole table is requested.
        ResultRsp result = HttpUtils.postsync(Api.ACTION.GET_PRICESTRUCTURE_TABLE, map, null, false, null);
        // A null response, a false result flag or missing retData all leave the local table as it
        // was.
        if (result == null || !result.isResult() || result.getRetData() == null) {
            return;
        }
        try {
            // jsonToObj returns an untyped object that is cast to the list type, and a parse
            // failure lands in the catch before anything is deleted.
            List<PriceStructureTable> list = (List<PriceStructureTable>) Utils.jsonToObj(result.getRetData().toString(),
                    new TypeToken<List<PriceStructureTable>>() {
                    }.getType());
            PriceStructureTableDao dao = DaoSessionUtil.getDaoSession().getPriceStructureTableDao();
            // Deleting first means rows the server no longer returns disappear locally.
            // insertOrReplaceInTx then writes the whole list as one batch.
            dao.deleteAll();
            dao.insertOrReplaceInTx(list);
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
    }
}
