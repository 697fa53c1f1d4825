/*
 * Plugs the consumer actions into BasePageSyncTask's delete, count and paged update flow.
 * Deletions and each fetched page are written through the DataInsertDBHelper customer methods.
 */
package com.calnoren.saas.service.sync.task;

import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;

/**
 * 同步客户档案
 */
public class SyncTaskCustomer extends BasePageSyncTask {

    @Override
    public String taskName() {
        return "客户档案";
    }

    @Override
    public String taskId() {
        return "last_sync_task_customer";
    }

    @Override
    Api.ACTION deleteAction() {
        return Api.ACTION.GETCONSUMERSYNCDELETEDATA;
    }

    @Override
    Api.ACTION countAction() {
        return Api.ACTION.GETCONSUMERSYNCUPDATEDATACOUNT;
    }

    @Override
    Api.ACTION updateAction() {
        return Api.ACTION.GETCONSUMERSYNCUPDATEDATA;
    }

    @Override
    void onDeleteData(ResultRsp rsp) {
        DataInsertDBHelper.deleteCustomer(rsp);
    }

    @Override
    void onUpdateData(ResultRsp rsp) {
        DataInsertDBHelper.insertCustomer(rsp);
    }
}
