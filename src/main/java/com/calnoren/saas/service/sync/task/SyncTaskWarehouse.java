/*
 * Plugs the warehouse actions into BasePageSyncTask's delete, count and paged update flow.
 * Deletions and each fetched page are written through the DataInsertDBHelper warehouse methods.
 */
package com.calnoren.saas.service.sync.task;

import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;

/**
 * 同步仓库
 */
public class SyncTaskWarehouse extends BasePageSyncTask {

    @Override
    public String taskName() {
        return "仓库";
    }

    @Override
    public String taskId() {
        return "last_sync_task_warehouse";
    }

    @Override
    Api.ACTION deleteAction() {
        return Api.ACTION.GETWAREHOUSESYNCDELETEDATA;
    }

    @Override
    Api.ACTION countAction() {
        return Api.ACTION.GETWAREHOUSESYNCUPDATEDATACOUNT;
    }

    @Override
    Api.ACTION updateAction() {
        return Api.ACTION.GETWAREHOUSESYNCUPDATEDATA;
    }

    @Override
    void onDeleteData(ResultRsp rsp) {
        DataInsertDBHelper.deleteWarehouse(rsp);
    }

    @Override
    void onUpdateData(ResultRsp rsp) {
        DataInsertDBHelper.insertWarehouse(rsp);
    }
}
