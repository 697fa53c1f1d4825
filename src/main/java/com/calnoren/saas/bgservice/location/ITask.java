package com.calnoren.saas.bgservice.location;

import android.content.Intent;

/**
 * 后台服务中的任务: 随服务创建, 接收服务的命令, 随服务销毁
 */
public interface ITask {

    void onStart();

    /**
     * @param type 命令类型(intent 的 "type")
     */
    void onStartCommand(int type, Intent intent);

    void onDestroy();
}
