/*
 * Handles custom command tag 1 by logging, then posting an empty value to the
 * "event_refresh_all_data" channel of LiveDataEventBus.
 */
package com.calnoren.saas.mvp.message.action;

import com.sum.library.utils.LiveDataEventBus;

/**
 * 自定义指令 tag 1: 修复同步数据, 通知首页重新全量同步基础数据
 */
class CustomCmdFixSyncData extends AbstractCustomerCmd {
    @Override
    void command(CmdCustomer.Cmd cmd) {
        printLog("修复同步数据");
        LiveDataEventBus.with("event_refresh_all_data").postValue("");
    }
}
