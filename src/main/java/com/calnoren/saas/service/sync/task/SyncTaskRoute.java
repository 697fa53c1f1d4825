/*
 * Route sync on the task framework: it fetches every route, clears the route table, inserts the
 * parsed list, then saves the next sync time from the response.
 */
package com.calnoren.saas.service.sync.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.dao.RouteDao;
import com.calnoren.saas.pojo.server.Route;

import java.util.List;

/**
 * 同步路线：每次取全部路线，替换本地表
 */
public class SyncTaskRoute extends BaseSyncTask {

    @Override
    public String taskName() {
        return "路线";
    }

    @Override
    public String taskId() {
        return "last_sync_task_route";
    }

    @Override
    void executeTask() {
        post(Api.ACTION.GETROUTELIST.getValue(), buildReqParams(), new TaskRequestCallback(this) {
            @Override
            public void onResponseSuccess(String response) {
                ResultRsp rsp = DataInsertDBHelper.parseRsp(response);
                // Null retData counts as a failure, and the local routes are left in place.
                if (rsp == null || !rsp.isResult() || rsp.getRetData() == null) {
                    onResponseError(rsp == null ? "null rsp" : rsp.getInfo(), "");
                    return;
                }
                try {
                    // Parsing runs before deleteAll, so malformed JSON leaves the old table
                    // untouched.
                    List<Route> routes = new Gson().fromJson(rsp.getRetData().toString(),
                            new TypeToken<List<Route>>() {
                            }.getType());
                    RouteDao dao = DaoSessionUtil.getDaoSession().getRouteDao();
                    dao.deleteAll();
                    dao.insertOrReplaceInTx(routes);
                } catch (Exception e) {
                    // A parse or database error is only logged, and the task still saves the time
                    // and completes normally; the material task fails instead.
                    printLog("route error:" + e.getMessage());
                }
                saveTaskLastTime(PageSyncStrategy.nextSyncTime(SyncTaskRoute.this, rsp));
            }
        });
    }
}
