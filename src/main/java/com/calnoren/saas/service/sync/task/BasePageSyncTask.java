/*
 * Base for paged incremental tasks. executeTask posts the delete action; on success onDeleteData
 * runs and requestCount posts the count action with a rows size. A zero count saves the next sync
 * time; any other count goes to a PageSyncStrategy that fetches pages through updateAction and
 * onUpdateData. Each step is started only from the previous step's success callback, so the
 * requests run strictly in sequence, and an error at any step goes to onResponseError without
 * requesting later steps. Subclasses only supply the three actions and the two handlers.
 */
package com.calnoren.saas.service.sync.task;

import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;

import java.util.Map;

/**
 * 先同步删除的数据，再取更新数据的总数，最后分页取更新数据
 */
abstract class BasePageSyncTask extends BaseSyncTask {

    abstract Api.ACTION deleteAction();

    abstract Api.ACTION countAction();

    abstract Api.ACTION updateAction();

    abstract void onDeleteData(ResultRsp rsp);

    abstract void onUpdateData(ResultRsp rsp);

    @Override
    void executeTask() {
        post(deleteAction().getValue(), buildReqParams(), new TaskRequestCallback(this) {
            @Override
            public void onResponseSuccess(String response) {
                ResultRsp rsp = DataInsertDBHelper.parseRsp(response);
                if (rsp == null || !rsp.isResult()) {
                    // A null response or a false result ends the task here, before any counting,
                    // so the saved time is not advanced.
                    onResponseError(rsp == null ? "null rsp" : rsp.getInfo(), "");
                    return;
                }
                onDeleteData(rsp);
                // Counting starts only after the deletions have been written locally.
                requestCount();
            }
        });
    }

    private void requestCount() {
        Map<String, Object> params = buildReqParams();
        // The strategy is created before the count request so that its default page size can be
        // sent as rows.
        final PageSyncStrategy strategy = new PageSyncStrategy(this, updateAction(), this::onUpdateData);
        params.put("rows", String.valueOf(strategy.getDefaultSyncPageSize()));
        post(countAction().getValue(), params, new TaskRequestCallback(this) {
            @Override
            public void onResponseSuccess(String response) {
                ResultRsp rsp = DataInsertDBHelper.parseRsp(response);
                // A null retData counts as a failure, just like a false result.
                if (rsp == null || !rsp.isResult() || rsp.getRetData() == null) {
                    onResponseError(rsp == null ? "null rsp" : rsp.getInfo(), "");
                    return;
                }
                int count;
                try {
                    // retData must be an integer string; for example "12.0" or "" throws here, and
                    // the task ends as an error.
                    count = Integer.parseInt(rsp.getRetData().toString());
                } catch (NumberFormatException e) {
                    onResponseError("count error:" + rsp.getRetData(), "");
                    return;
                }
                // With nothing to update, the time is taken from this count response; no page
                // request is made.
                if (count == 0) {
                    // 已经达到最新状态
                    saveTaskLastTime(PageSyncStrategy.nextSyncTime(BasePageSyncTask.this, rsp));
                } else {
                    strategy.startSyncData(count);
                }
            }
        });
    }
}
