/*
 * Handles the force-update command. It stores 1 under cmd_force_update in shared preferences, then
 * starts an app update check through CheckUpdateHelper built with null, and logs any exception.
 */
package com.calnoren.saas.mvp.message.action;

import com.blankj.utilcode.util.SPUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.helper.CheckUpdateHelper;

class CmdForceUpdate implements Command {
    @Override
    public void doTask(String extendData) {
        Log.i("指令->强制升级");
        // The flag is written before the check, so it stays set even when the check throws.
        SPUtils.getInstance().put("cmd_force_update", 1);
        try {
            new CheckUpdateHelper(null).checkAppUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            com.calnoren.saas.commons.Log.e("check App", "版本检测22", e);
        }
    }
}
