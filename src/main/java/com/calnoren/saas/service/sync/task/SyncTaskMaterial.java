/*
 * Single-request goods-material sync on the task framework. The response's retData must be a JSON
 * object: the ids in its deleteList are removed and the rows in its updateList are written through
 * DataInsertDBHelper, after which the next sync time is saved.
 */
package com.calnoren.saas.service.sync.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.pojo.server.GoodsMaterial;

import java.util.List;

import org.json.JSONObject;

/**
 * 同步商品物料关联：返回删除的id (deleteList) 和更新的关联 (updateList)
 */
public class SyncTaskMaterial extends BaseSyncTask {

    @Override
    public String taskName() {
        return "商品物料";
    }

    @Override
    public String taskId() {
        return "last_sync_task_material";
    }

    @Override
    void executeTask() {
        post(Api.ACTION.GETGOODSMATERIALSYNCDATA.getValue(), buildReqParams(), new TaskRequestCallback(this) {
            @Override
            public void onResponseSuccess(String response) {
                ResultRsp rsp = DataInsertDBHelper.parseRsp(response);
                // retData that is not a JSON object is treated as a failure, so the time stays
                // unchanged.
                if (rsp == null || !rsp.isResult() || !(rsp.getRetData() instanceof JSONObject)) {
                    onResponseError(rsp == null ? "null rsp" : rsp.getInfo(), "");
                    return;
                }
                try {
                    JSONObject retObj = (JSONObject) rsp.getRetData();
                    Gson gson = new Gson();
                    // Either list may be absent, and an absent list is skipped.
                    if (retObj.has("deleteList")) {
                        List<Long> deleteIds = gson.fromJson(retObj.getJSONArray("deleteList").toString(),
                                new TypeToken<List<Long>>() {
                                }.getType());
                        DataInsertDBHelper.deleteGoodsMaterial(deleteIds);
                    }
                    if (retObj.has("updateList")) {
                        List<GoodsMaterial> updateList = gson.fromJson(retObj.getJSONArray("updateList").toString(),
                                new TypeToken<List<GoodsMaterial>>() {
                                }.getType());
                        DataInsertDBHelper.insertAndUpdateMaterial(updateList);
                    }
                } catch (Exception e) {
                    // A parse or database error marks the task as failed and returns before the
                    // time is saved, so the next run sends the same lastTime. Deletes already done
                    // stay applied.
                    printLog("material error:" + e.getMessage());
                    onResponseError("material error:" + e.getMessage(), "");
                    return;
                }
                saveTaskLastTime(PageSyncStrategy.nextSyncTime(SyncTaskMaterial.this, rsp));
            }
        });
    }
}
