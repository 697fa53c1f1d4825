/*
 * Handles the upload-log command by asking Log to upload its file, passing false so the local log
 * is kept.
 */
package com.calnoren.saas.mvp.message.action;

import com.calnoren.saas.commons.Log;

class CmdUploadLog implements Command {
    @Override
    public void doTask(String extendData) {
        Log.i("指令->上传日志操作,不删除本地日志");
        com.calnoren.saas.commons.Log.uploadFileToServer(false);
    }
}
