/*
 * Starting point of a paging strategy, called once the update count is known.
 */
package com.calnoren.saas.service.sync.task;

/**
 * 数据总数已知后，按分页取数据的策略
 */
interface ISyncDataStrategy {

    void startSyncData(int totalNum);
}
