/*
 * Callbacks for a whole sync run: start, percentage progress, finish.
 */
package com.calnoren.saas.service.sync;

/**
 * 全部同步任务的回调
 */
public interface ISyncCallback {

    void syncStart();

    /**
     * @param percent 同步进度（百分比）
     */
    void syncIng(float percent);

    void syncFinish();
}
