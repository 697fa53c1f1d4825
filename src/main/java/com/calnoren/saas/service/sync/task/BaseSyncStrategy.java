/*
 * Base for paged download strategies: it turns a record total into a page count, hands that count
 * and the page size to the subclass's startSync, and forwards finishing and last-time saving to
 * the owning task.
 */
package com.calnoren.saas.service.sync.task;

import com.calnoren.saas.commons.Log;

abstract class BaseSyncStrategy implements ISyncDataStrategy {

    protected BaseSyncTask mTask;
    private int mDefaultPageSize;

    BaseSyncStrategy(BaseSyncTask baseSyncTask) {
        mTask = baseSyncTask;
        // Runs during construction, so an override of getDefaultSyncPageSize must not rely on
        // subclass fields, which are not yet set at that point.
        mDefaultPageSize = getDefaultSyncPageSize();
    }

    /**
     * Ceiling division: 12001 records at 5000 per page give 3 pages, 10000 give exactly 2, and 0
     * gives 0.
     */
    private int getTotalPageNum(int totalNum) {
        int totalPageCount = 0;
        if ((totalNum % mDefaultPageSize) == 0) {
            totalPageCount = totalNum / mDefaultPageSize;
        } else {
            totalPageCount = totalNum / mDefaultPageSize + 1;
        }
        printLog(mTask.taskName() + " 总数:" + totalNum + ",分页总数:" + totalPageCount);
        return totalPageCount;
    }

    @Override
    public void startSyncData(int totalNum) {
        int pageNum = this.getTotalPageNum(totalNum);
        this.startSync(pageNum, mDefaultPageSize);
    }

    abstract void startSync(int totalPage, int pageSize);

    /**
     * 默认分页大小为5000
     */
    protected int getDefaultSyncPageSize() {
        return 5000;
    }

    void printLog(String msg) {
        Log.i("SyncDataManager" + "." + getClass().getSimpleName(), msg);
    }

    void taskFinish() {
        mTask.taskFinish();
    }

    void saveTaskLastTime(String lastTime) {
        mTask.saveTaskLastTime(lastTime);
    }
}
