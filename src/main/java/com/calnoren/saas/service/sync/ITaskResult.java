/*
 * Listener told when one sync task starts and when it finishes.
 */
package com.calnoren.saas.service.sync;

/**
 * 单个同步任务的开始/结束通知
 */
public interface ITaskResult {

    void taskStart(ISyncTask syncTask);

    void taskFinish(ISyncTask syncTask);
}
