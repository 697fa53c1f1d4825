/*
 * Chains page requests through its own success callback. requestPage posts page n, passes the
 * parsed response to the PageHandler and logs progress, then requests page n+1, until the last
 * page, whose response supplies the saved time. The static nextSyncTime is also used by the
 * single-request tasks to choose the time they store.
 */
package com.calnoren.saas.service.sync.task;

import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;

import java.util.Map;

/**
 * 逐页请求更新数据：第 1 页存完再取下一页，最后一页存完后记下服务器时间作为下次的 lastTime；
 * 任一页失败则结束任务，不记时间，下次从原来的时间重新同步
 */
class PageSyncStrategy extends BaseSyncStrategy {

    interface PageHandler {
        void onPage(ResultRsp rsp);
    }

    private final Api.ACTION mAction;
    private final PageHandler mHandler;

    PageSyncStrategy(BaseSyncTask task, Api.ACTION action, PageHandler handler) {
        super(task);
        mAction = action;
        mHandler = handler;
    }

    /**
     * 下次同步用的时间：服务器返回的时间，没有时沿用本次请求的时间
     */
    static String nextSyncTime(BaseSyncTask task, ResultRsp rsp) {
        String repDate = rsp.getRepDate();
        // An empty or missing repDate falls back to the lastTime that buildReqParams supplies now;
        // for example, repDate "" with lastTime X stores X again.
        return repDate == null || repDate.isEmpty() ? String.valueOf(task.buildReqParams().get("lastTime")) : repDate;
    }

    @Override
    void startSync(int totalPage, int pageSize) {
        // When there are no pages, the task finishes at once without saving a time.
        if (totalPage <= 0) {
            taskFinish();
            return;
        }
        requestPage(1, totalPage, pageSize);
    }

    private void requestPage(final int page, final int totalPage, final int pageSize) {
        // Each page is sent with the task params plus rows and a page number that starts at 1.
        Map<String, Object> params = mTask.buildReqParams();
        params.put("rows", String.valueOf(pageSize));
        params.put("page", String.valueOf(page));
        mTask.post(mAction.getValue(), params, new TaskRequestCallback(mTask) {
            @Override
            public void onResponseSuccess(String response) {
                ResultRsp rsp = DataInsertDBHelper.parseRsp(response);
                // A failure on any page stops the chain; pages already handled stay stored, but no
                // time is saved.
                if (rsp == null || !rsp.isResult()) {
                    onResponseError(rsp == null ? "null rsp" : rsp.getInfo(), "");
                    return;
                }
                mHandler.onPage(rsp);
                printLog(mTask.taskName() + " 第" + page + "/" + totalPage + "页完成");
                // With totalPage 3, the pages run 1, 2, 3, and only page 3's response supplies the
                // saved time.
                if (page < totalPage) {
                    requestPage(page + 1, totalPage, pageSize);
                } else {
                    saveTaskLastTime(nextSyncTime(mTask, rsp));
                }
            }
        });
    }
}
