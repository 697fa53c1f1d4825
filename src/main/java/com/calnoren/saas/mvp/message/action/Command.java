package com.calnoren.saas.mvp.message.action;

/**
 * 推送指令的处理, 按指令名登记在 PushCommandManager
 */
interface Command {
    void doTask(String extendData);
}
