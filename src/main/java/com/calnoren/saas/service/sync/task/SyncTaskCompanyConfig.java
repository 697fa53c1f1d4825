/*
 * Wraps the global config fetch of GetServerData as a task. The task finishes on onFinished and on
 * onAbort alike, so a failed fetch does not hold up the run. Unlike the other tasks, it never
 * saves a sync time.
 */
package com.calnoren.saas.service.sync.task;

import com.blankj.utilcode.util.Utils;
import com.calnoren.saas.service.GetServerData;
import com.calnoren.saas.service.SyncDataProcess;

/**
 * 同步公司配置（全局配置），取完即结束
 */
public class SyncTaskCompanyConfig extends BaseSyncTask {

    @Override
    public String taskName() {
        return "公司配置";
    }

    @Override
    public String taskId() {
        return "last_sync_task_company_config";
    }

    @Override
    void executeTask() {
        new GetServerData(Utils.getApp()).getGlobalConfig(new SyncDataProcess.OnStartupListener() {
            @Override
            public void onFinished() {
                taskFinish();
            }

            @Override
            public void onAbort() {
                taskFinish();
            }
        });
    }
}
