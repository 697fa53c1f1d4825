/*
 * Single-request account sync. It posts the task params to the account update action, passes a
 * successful response to DataInsertDBHelper for both inserts and deletes, then saves the time
 * taken from that same response. A null or failed response goes to onResponseError and keeps the
 * previous time.
 */
package com.calnoren.saas.service.sync.task;

import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;

/**
 * 同步账户：一次请求返回删除的账户id和更新的账户
 */
public class SyncTaskAccount extends BaseSyncTask {

    @Override
    public String taskName() {
        return "账户";
    }

    @Override
    public String taskId() {
        return "last_sync_task_account";
    }

    @Override
    void executeTask() {
        post(Api.ACTION.GETACCOUNTSYNCUPDATEDATA.getValue(), buildReqParams(), new TaskRequestCallback(this) {
            @Override
            public void onResponseSuccess(String response) {
                ResultRsp rsp = DataInsertDBHelper.parseRsp(response);
                if (rsp == null || !rsp.isResult()) {
                    onResponseError(rsp == null ? "null rsp" : rsp.getInfo(), "");
                    return;
                }
                DataInsertDBHelper.insertAndDeleteAccount(rsp);
                saveTaskLastTime(PageSyncStrategy.nextSyncTime(SyncTaskAccount.this, rsp));
            }
        });
    }
}
