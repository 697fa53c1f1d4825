/*
 * Plugs the goods price-plan actions into BasePageSyncTask's delete, count and paged update flow.
 * Deletions and each fetched page are written through the DataInsertDBHelper price-plan methods.
 */
package com.calnoren.saas.service.sync.task;

import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;

/**
 * 同步商品价格方案
 */
public class SyncTaskPricePlan extends BasePageSyncTask {

    @Override
    public String taskName() {
        return "商品价格方案";
    }

    @Override
    public String taskId() {
        return "last_sync_task_price_plan";
    }

    @Override
    Api.ACTION deleteAction() {
        return Api.ACTION.GETGOODSPLSYNCDELETEDATA;
    }

    @Override
    Api.ACTION countAction() {
        return Api.ACTION.GETGOODSPLSYNCUPDATEDATACOUNT;
    }

    @Override
    Api.ACTION updateAction() {
        return Api.ACTION.GETGOODSPLSYNCUPDATEDATA;
    }

    @Override
    void onDeleteData(ResultRsp rsp) {
        DataInsertDBHelper.deletePricePlan(rsp);
    }

    @Override
    void onUpdateData(ResultRsp rsp) {
        DataInsertDBHelper.insertPricePlan(rsp);
    }
}
