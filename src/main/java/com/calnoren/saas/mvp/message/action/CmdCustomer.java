/*
 * Handles the custom-instruction command by parsing extendData as JSON into Cmd and dispatching on
 * its tag. Tag 0 shows msg as a long toast, tag 1 passes the Cmd to CustomCmdFixSyncData, and
 * other tags do nothing.
 */
package com.calnoren.saas.mvp.message.action;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.calnoren.saas.commons.Log;

class CmdCustomer implements Command {

    /**
     * Gson fills these fields from JSON keys of the same name. When tag is absent it stays 0,
     * which takes the toast branch.
     */
    class Cmd {
        public String msg;
        public int tag;
    }

    @Override
    public void doTask(String extendData) {
        Log.i("指令，自定义->" + extendData);
        if (TextUtils.isEmpty(extendData)) {
            return;
        }
        // Any exception here, including a failed parse, is caught and printed.
        try {
            Gson gson = new Gson();
            Cmd cmd = gson.fromJson(extendData, Cmd.class);
            AbstractCustomerCmd customCmd = null;
            switch (cmd.tag) {
                case 0:
                    if (!TextUtils.isEmpty(cmd.msg)) {
                        ToastUtils.showLong(cmd.msg);
                    }

                    break;
                case 1:
                    customCmd = new CustomCmdFixSyncData();
                    break;
            }
            if (customCmd != null) {
                customCmd.command(cmd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
