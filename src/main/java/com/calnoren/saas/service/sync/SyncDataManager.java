/*
 * Runs a set of sync tasks and reports to one callback when all of them have finished or when an
 * optional timeout fires. Tasks are collected with buildDefaultSyncTask or addTask. startSync then
 * marks each task as unfinished in a shared state map, registers this manager as the task's result
 * listener and starts it with the chosen option. Each taskFinish marks that task done and
 * schedules a count check on the main thread. Once the finished count equals the task list size,
 * the callback gets syncFinish once and the total duration is tracked.
 */
package com.calnoren.saas.service.sync;

import com.blankj.utilcode.util.TimeUtils;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.service.sync.task.SyncTaskAccount;
import com.calnoren.saas.service.sync.task.SyncTaskCustomer;
import com.calnoren.saas.service.sync.task.SyncTaskGoods;
import com.calnoren.saas.service.sync.task.SyncTaskMaterial;
import com.calnoren.saas.service.sync.task.SyncTaskPricePlan;
import com.calnoren.saas.service.sync.task.SyncTaskPriceStructure;
import com.calnoren.saas.service.sync.task.SyncTaskRoute;
import com.calnoren.saas.service.sync.task.SyncTaskWarehouse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncDataManager implements ITaskResult {

    /**
     * Used when startSync receives no option, which gives fast sync on and the Concurrent
     * strategy.
     */
    private SyncOption mDefaultOption = (new SyncOption.Builder()).build();

    private List<ISyncTask> mAllTask = new ArrayList<>();
    /**
     * A value of 0 means started and 1 means finished; the map is keyed by task, so a task that
     * reports twice still counts once.
     */
    private HashMap<ISyncTask, Integer> mTaskState = new HashMap<>();
    private volatile ISyncCallback mSyncCallBack;
    private long mSyncStartTime;
    /**
     * Guards allTaskFinish so it runs at most once per startSync, even if several finish checks
     * see the full count.
     */
    private boolean mAllFinishHandled;

    private int mTimeOut;

    public SyncDataManager buildDefaultSyncTask() {
        mAllTask.add(new SyncTaskGoods());
        mAllTask.add(new SyncTaskCustomer());
        mAllTask.add(new SyncTaskAccount());
        mAllTask.add(new SyncTaskWarehouse());
        mAllTask.add(new SyncTaskPricePlan());
        mAllTask.add(new SyncTaskPriceStructure());
        mAllTask.add(new SyncTaskRoute());
        mAllTask.add(new SyncTaskMaterial());
        return this;
    }

    /**
     * 添加同步任务，定制同步任务列表
     */
    public SyncDataManager addTask(ISyncTask syncTask) {
        if (syncTask != null) {
            mAllTask.add(syncTask);
        }
        return this;
    }

    /**
     * 从任务开始计时的超时回调（毫秒），大于1000时生效
     */
    public SyncDataManager timeOut(int timeOut) {
        this.mTimeOut = timeOut;
        return this;
    }

    public void startSync() {
        startSync(null);
    }

    /**
     * 等待全部任务执行结束
     */
    public void startSync(ISyncCallback syncCallback) {
        startSync(syncCallback, null);
    }

    /**
     * @param syncCallback 同步数据回调
     * @param option       任务同步配置
     */
    public void startSync(ISyncCallback syncCallback, SyncOption option) {
        mSyncCallBack = syncCallback;
        mSyncStartTime = System.currentTimeMillis();
        mAllFinishHandled = false;
        printLogError("全部任务同步开始:" + TimeUtils.getNowString());
        // With no tasks the finish path runs at once, so the callback gets syncFinish without any
        // syncStart before it.
        if (mAllTask.isEmpty()) {
            allTaskFinish();
            return;
        }
        if (mSyncCallBack != null) {
            mSyncCallBack.syncStart();
        }
        if (option == null) {
            option = mDefaultOption;
        }

        for (ISyncTask task : mAllTask) {
            mTaskState.put(task, 0);
            task.registerTaskResult(this);
            task.start(option);
        }

        // A timeout of 1000 ms or less schedules nothing; for example, timeOut(500) leaves the
        // finish path as the only way the sync ends.
        if (mTimeOut > 1000) {
            TaskExecutor.mainThread(this::allTaskTimeOut, mTimeOut);
        }
    }

    /**
     * Reports finish early and clears the callback, so a later allTaskFinish still tracks the
     * duration but neither calls a callback nor logs.
     */
    private void allTaskTimeOut() {
        if (mSyncCallBack != null) {
            mSyncCallBack.syncFinish();
        }
        mSyncCallBack = null;
    }

    private void allTaskFinish() {
        long allAllTime = System.currentTimeMillis() - mSyncStartTime;
        if (mSyncCallBack != null) {
            mSyncCallBack.syncFinish();
            printLogError("全部任务同步结束:" + TimeUtils.getNowString() + ",all:" + allAllTime);
        }
        mSyncCallBack = null;
        EventTrackHelper.trackDuration("k_time_counting_loadingData", (int) allAllTime);
    }

    @Override
    public void taskStart(ISyncTask syncTask) {

    }

    @Override
    public void taskFinish(ISyncTask syncTask) {
        mTaskState.put(syncTask, 1);
        // The count check is posted to the main thread, which is also where the timeout runs.
        TaskExecutor.mainThread(this::checkAllTaskIsFinish);
    }

    private void checkAllTaskIsFinish() {
        float i = getFinishTaskNum();
        if (!mAllFinishHandled && mAllTask.size() == i) {
            mAllFinishHandled = true;
            allTaskFinish();
        }
    }

    private int getFinishTaskNum() {
        int finishTaskNum = 0;
        for (Map.Entry<ISyncTask, Integer> entry : mTaskState.entrySet()) {
            if (entry.getValue() == 1) {
                finishTaskNum++;
            }
        }
        return finishTaskNum;
    }

    private void printLog(String msg) {
        Log.i("SyncDataManager", msg);
    }

    private void printLogError(String msg) {
        Log.e("SyncDataManager", msg);
    }
}
