/*
 * Base for handlers of custom commands. Subclasses implement command with the parsed Cmd, and
 * printLog records the operation under the tag CMD.
 */
package com.calnoren.saas.mvp.message.action;

import com.calnoren.saas.commons.Log;

abstract class AbstractCustomerCmd {
    abstract void command(CmdCustomer.Cmd cmd);

    void printLog(String cmd) {
        Log.i("CMD", "操作->" + cmd);
    }
}
