/*
 * Uploads each .wav file from the speech file directory on an I/O thread, and only when a network
 * is connected and it is Wi-Fi. ServiceImp deletes a file after a successful upload, so any files
 * left behind are tried again by the next call.
 */
package com.selronix.voicerecognized.event;

import android.content.Context;
import android.util.Log;

import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.helper.AppFileHelper;
import com.calnoren.common.utils.CommonUtil;
import com.selronix.voicerecognized.network.ServiceImp;

import java.io.File;

public class FileUploadUtils {

    public static void uploadAllFiles(Context context) {
        TaskExecutor.ioThread(() -> {
            if (!CommonUtil.checkNetWork(context)) {
                return;
            }
            if (!CommonUtil.isWifi(context)) {
                return;
            }
            File speechFileDir = new File(AppFileHelper.getSpeechFileDic());
            File[] files = speechFileDir.listFiles();
            if (files == null) {
                Log.e("error", "空目录");
                return;
            }
            ServiceImp serviceImp = new ServiceImp();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Matches only a lowercase wav suffix after a dot that is past the first
                // character, so "a.WAV" and ".wav" are skipped.
                if (file.getName().lastIndexOf(".") > 0 && file.getName().substring(file.getName().lastIndexOf(".") + 1).equals("wav")) {
                    serviceImp.uploadVoiceFile(file);
                }
            }
        });
    }
}
