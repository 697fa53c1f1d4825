/*
 * Common lifecycle for one sync task: start stores the option, times the run, notifies the result
 * listener and calls the subclass's executeTask. The run ends through taskFinish, either directly,
 * through cancel, or through saveTaskLastTime after a new last-sync time is persisted. The
 * last-sync time is cached in memory and loaded from shared preferences under taskId, falling back
 * to a fixed default that marks a first sync. registerTaskResult must be called before start,
 * because start and taskFinish both call the listener.
 */
package com.calnoren.saas.service.sync.task;

import android.text.TextUtils;

import cn.memedai.okhttp.callback.IHttpListener;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.app.IHttpInterface;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.service.sync.ISyncTask;
import com.calnoren.saas.service.sync.ITaskResult;
import com.calnoren.saas.service.sync.SyncOption;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

abstract class BaseSyncTask implements ISyncTask {
    /**
     * Stored value meaning no sync has completed yet; isFirstSyncData compares against it.
     */
    private static final String DEFAULT_SYNC_TIME = "2016-01-01 00:00:00";
    private String mLastSyncTime;
    private ITaskResult mTaskResult;
    private long mSyncAllTime;
    private IHttpInterface mHttpInterface = AppCommonManager.getHttpRequest();

    SyncOption mOption;

    @Override
    public void registerTaskResult(ITaskResult taskResult) {
        mTaskResult = taskResult;
    }

    @Override
    public void start(SyncOption option) {
        mOption = option;
        mSyncAllTime = System.currentTimeMillis();
        mTaskResult.taskStart(this);
        String lastTime = getTaskLastTime();
        // getTaskLastTime also fills mLastSyncTime, which the log line below reads.
        if (!lastTime.equals(DEFAULT_SYNC_TIME)) {
            printLog("开始同步：" + taskName() + " last time:" + mLastSyncTime);
        } else {
            printLog("开始同步:" + taskName());
        }
        executeTask();
    }

    @Override
    public void cancel() {
        printLog("取消任务:" + taskName());
        this.taskFinish();
    }

    /**
     * Returns the run time in ms measured from start; the listener is told on every call.
     */
    long taskFinish() {
        long allTime = System.currentTimeMillis() - mSyncAllTime;
        printLog("结束同步:" + taskName() + " ,总耗时:" + allTime);
        mTaskResult.taskFinish(this);
        return allTime;
    }

    /**
     * 获取最后更新时间
     */
    private String getTaskLastTime() {
        if (TextUtils.isEmpty(mLastSyncTime)) {
            mLastSyncTime = SharedPreferenceUtil.getString(Utils.getApp(), taskId(), DEFAULT_SYNC_TIME);
        }
        return mLastSyncTime;
    }

    /**
     * 记录最后更新时间
     */
    void saveTaskLastTime(String time) {
        mLastSyncTime = time;
        // The new time is persisted before taskFinish is called, so it is stored before the
        // manager counts this task as done.
        SharedPreferenceUtil.putStringByCommit(Utils.getApp(), taskId(), mLastSyncTime);
        this.taskFinish();
    }

    /**
     * 构建接口请求参数
     */
    Map<String, Object> buildReqParams() {
        // TreeMap keeps the parameter keys in sorted order.
        Map<String, Object> params = new TreeMap<>();
        params.put("lastTime", getTaskLastTime());
        return params;
    }

    /**
     * execute task
     */
    abstract void executeTask();

    /**
     * 当前数据库数据是否是第一次同步数据
     */
    final boolean isFirstSyncData() {
        String lastTime = getTaskLastTime();
        return DEFAULT_SYNC_TIME.equals(lastTime);
    }

    /**
     * @return 是否为快速同步
     */
    boolean isFastSync() {
        // Requires start to have set mOption first.
        return mOption.isFastSync();
    }

    /**
     * @return 距离上次同步是否小于半天
     */
    boolean isShortTimeByLastSync() {
        String time = getTaskLastTime();
        long simpleTime = TimeUtils.string2Millis(time);
        long deltaTime = System.currentTimeMillis() - simpleTime;
        // 43200000 ms is 12 × 60 × 60 × 1000, which is twelve hours; a last time at the default
        // date is far older and gives false.
        return deltaTime < 43200000L;
    }

    void post(String url, Map<String, Object> map, IHttpListener<String> listener) {
        mHttpInterface.post(url, map, listener);
    }

    /**
     * 获取json压缩
     */
    String parseGZip(String json) throws IOException {
        return GZipUtils.unCompress(json);
    }

    void printLog(String error) {
        Log.i("SyncDataManager" + "." + getClass().getSimpleName(), error);
    }
}
