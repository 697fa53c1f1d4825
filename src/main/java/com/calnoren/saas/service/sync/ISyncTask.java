package com.calnoren.saas.service.sync;

/**
 * 一项数据同步任务
 */
public interface ISyncTask {

    /**
     * 注册任务结果监听，须在 start 之前调用
     */
    void registerTaskResult(ITaskResult taskResult);

    void start(SyncOption option);

    void cancel();

    /**
     * 任务名称，用于日志
     */
    String taskName();

    /**
     * 任务id，也是保存最后同步时间的 key
     */
    String taskId();
}
