/*
 * Plugs the goods actions into BasePageSyncTask's delete, count and paged update flow. Deletions
 * and each fetched page are written through the DataInsertDBHelper goods methods.
 */
package com.calnoren.saas.service.sync.task;

import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;

/**
 * 同步商品档案
 */
public class SyncTaskGoods extends BasePageSyncTask {

    @Override
    public String taskName() {
        return "商品档案";
    }

    @Override
    public String taskId() {
        return "last_sync_task_goods";
    }

    @Override
    Api.ACTION deleteAction() {
        return Api.ACTION.GETGOODSSYNCDELETEDATA;
    }

    @Override
    Api.ACTION countAction() {
        return Api.ACTION.GETGOODSSYNCUPDATEDATACOUNT;
    }

    @Override
    Api.ACTION updateAction() {
        return Api.ACTION.GETGOODSSYNCUPDATEDATA;
    }

    @Override
    void onDeleteData(ResultRsp rsp) {
        DataInsertDBHelper.deleteGoods(rsp);
    }

    @Override
    void onUpdateData(ResultRsp rsp) {
        DataInsertDBHelper.insertGoods(rsp);
    }
}
