/*
 * Syncs accounts with one request, sending the stored last sync time. A successful reply gives a
 * string of deleted account ids and a list of changed accounts. The deletions are applied first,
 * then the changed rows are upserted, and only after both does the server's reply time become the
 * new since-time. Any error or unexpected reply leaves that time unchanged.
 */
package com.calnoren.saas.service.impl;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.service.SyncDataService;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherSyncDataServiceImpl extends SyncDataService implements
        Runnable {

    private static final String TAG = "Sync.Account";
    private final static String DELETE_ACCOUNT_IDS = "deleteAccountIds";
    private final static String UPDATE_LIST = "updateList";
    private final static String LASTTIME = "lastTime";

    private Context context;
    private AccountDao accountDao;

    private Gson gson;

    public OtherSyncDataServiceImpl(Context context) {
        super();
        this.context = context;
        gson = new Gson();
    }

    @Override
    public void run() {
        // The DAO is fetched here rather than in the constructor, so run() must come before
        // anything that uses accountDao.
        accountDao = getAccountDao(context);
        doGetAccountList();
    }

    private void doGetAccountList() {
        long start = SystemClock.elapsedRealtime();
        String lastTime = SharedPreferenceUtil.getString(context, "last_sync_time_account", "2016-01-01 00:00:00");
        Log.i(TAG, "同步账户开始：" + lastTime);

        Map<String, String> map = new TreeMap<String, String>();
        map.put(LASTTIME,
                lastTime);

        final ResultRsp result = HttpUtils.postsync(
                Api.ACTION.GETACCOUNTSYNCUPDATEDATA, map, null,
                false, null);
        if (result == null) {
            return;
        } else if (!result.isResult()) {
            Log.d(TAG, "onResponse result=" + result.isResult());

        } else {
            try {
                // If the reply data is not a JSON object, the method returns without updating
                // anything, skipping even the closing log.
                if (result.getRetData() == null
                        || !(result.getRetData() instanceof JSONObject)) {
                    return;
                }
                JSONObject retJSONObject = (JSONObject) result.getRetData();
                // getString throws when the key is absent; the catch below then skips the updates
                // and keeps the old sync time.
                parseDelAccount(retJSONObject.getString(DELETE_ACCOUNT_IDS));

                final JSONArray accountArr = retJSONObject
                        .getJSONArray(UPDATE_LIST);

                if (accountArr != null && accountArr.length() > 0) {

                    // The TypeToken keeps the List<Account> element type, which Gson needs to
                    // build Account objects rather than maps.
                    Type listType = new TypeToken<List<Account>>() {
                    }.getType();
                    List<Account> accountList = gson.fromJson(accountArr.toString(), listType);

                    accountDao.insertOrReplaceInTx(accountList);

                }
                // The reply time is stored only after the deletes and upserts succeed, so a
                // failure makes the next run repeat this window.
                SharedPreferenceUtil.putString(context, "last_sync_time_account", result.getRepDate());
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
        }
        Log.i(TAG, "同步账户结束:" + (SystemClock.elapsedRealtime() - start));
    }

    /**
     * The id string is handed to the DAO exactly as received, and an empty value skips the delete.
     */
    private void parseDelAccount(String deletedAccountIds) {
        if (StringUtils.isEmpty(deletedAccountIds)) {
            return;
        }

        accountDao.deletebyAccoountId(deletedAccountIds);

    }

}
