/*
 * Single-request sync of the price structure. A successful response is passed whole to
 * DataInsertDBHelper.insertPriceStructure, and the time from it is saved as this task's next
 * lastTime. A null or failed response goes to onResponseError and keeps the previous time.
 */
package com.calnoren.saas.service.sync.task;

import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;

/**
 * 同步价格体系：每次取全部，替换本地表
 */
public class SyncTaskPriceStructure extends BaseSyncTask {

    @Override
    public String taskName() {
        return "价格体系";
    }

    @Override
    public String taskId() {
        return "last_sync_task_price_structure";
    }

    @Override
    void executeTask() {
        post(Api.ACTION.GET_PRICESTRUCTURE_TABLE.getValue(), buildReqParams(), new TaskRequestCallback(this) {
            @Override
            public void onResponseSuccess(String response) {
                ResultRsp rsp = DataInsertDBHelper.parseRsp(response);
                if (rsp == null || !rsp.isResult()) {
                    onResponseError(rsp == null ? "null rsp" : rsp.getInfo(), "");
                    return;
                }
                DataInsertDBHelper.insertPriceStructure(rsp);
                saveTaskLastTime(PageSyncStrategy.nextSyncTime(SyncTaskPriceStructure.this, rsp));
            }
        });
    }
}
