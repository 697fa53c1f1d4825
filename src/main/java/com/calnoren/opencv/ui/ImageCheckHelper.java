/*
 * Checks a local image off the main thread and reports back through a CheckListener. A clear image
 * gets onPass on the main thread. Otherwise a PictureDetectResultDialog opens, and the dialog
 * delivers onRePickClick or onUseClick through the shared static mListener.
 */
package com.calnoren.opencv.ui;

import android.content.Context;
import android.text.TextUtils;

import com.sum.library.utils.TaskExecutor;
import com.calnoren.opencv.utils.ImageDetect;

import java.io.File;

public class ImageCheckHelper {

    /**
     * Shared with PictureDetectResultDialog, which calls it and then clears it, so at most one
     * callback arrives per check. A new checkImage call replaces it.
     */
    static CheckListener mListener;

    public interface CheckListener {
        void onRePickClick(String localPath);

        void onUseClick(String localPath);

        void onPass(String localPath);
    }

    public static void checkImage(Context c, String localFile, CheckListener listener) {
        // With no listener or an empty path the method returns without starting any work or
        // calling anything.
        if (listener == null || TextUtils.isEmpty(localFile)) {
            return;
        }
        mListener = listener;
        TaskExecutor.ioThread(() -> {
            if (!ImageDetect.isImageClear(new File(localFile))) {//模糊，拒绝
                PictureDetectResultDialog dialog = new PictureDetectResultDialog();
                dialog.setLocalFile(localFile);
                dialog.showFast(c);
            } else {
                TaskExecutor.mainThread(() -> {
                    listener.onPass(localFile);
                    mListener = null;
                });
            }
        });
    }


}
