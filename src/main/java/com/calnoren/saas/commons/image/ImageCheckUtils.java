/*
 * Image utilities: OpenCV setup and a persisted switch that gates image checks, Luban compression
 * done in two ways, and turning a picker result Intent into a file path. Call initOpenCV first so
 * the switch is loaded from preferences; until then mNeedCheckImage is true by default. checkImage
 * skips ImageCheckHelper when the path is empty or checking is off, and hands the path straight to
 * onUseClick.
 */
package com.calnoren.saas.commons.image;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.helper.AppFileHelper;
import com.calnoren.opencv.ui.ImageCheckHelper;
import com.calnoren.opencv.utils.ImageDetect;
import com.calnoren.saas.commons.Log;

import java.io.File;

import org.opencv.android.OpenCVLoader;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ImageCheckUtils {
    public static boolean mNeedCheckImage = true;

    public static void initOpenCV() {
        if (!OpenCVLoader.initDebug()) {
            Log.e("OpenCv", "OpenCV loaded error");
        } else {
            Log.i("OpenCv", "OpenCV loaded success");
        }

        ImageDetect.threshold = 8;
        // Defaults to true when nothing is stored, so checks are on until
        // changeImageCheckState(false) is saved.
        mNeedCheckImage = SPUtils.getInstance().getBoolean("open_cv_check", true);
    }

    public static void changeImageCheckState(boolean goodMoveTip) {
        mNeedCheckImage = goodMoveTip;
        SPUtils.getInstance().put("open_cv_check", mNeedCheckImage);
    }

    public static void checkImage(Context context, String path, ImageCheckHelper.CheckListener listener) {
        // An empty or null path also skips the check and is passed as is to onUseClick.
        if (TextUtils.isEmpty(path) || !mNeedCheckImage) {
            listener.onUseClick(path);
            return;
        }
        ImageCheckHelper.checkImage(context, path, listener);
    }

    /**
     * Luban 压缩图片 图片压缩
     */
    public static void LuImageCompress2(final Context context, final String filePath, final OnCompressListener listener) {
        // Runs Luban's blocking get on an IO thread. onStart is called on that IO thread, while
        // onSuccess and onError are posted to the main thread.
        TaskExecutor.ioThread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onStart();
                    String compressFile = AppFileHelper.getCompressFile().getAbsolutePath();
                    // Returns the compressed file written into the app's compress directory; any
                    // failure jumps to the catch and is delivered as onError.
                    File file = Luban.with(context).setTargetDir(compressFile).get(filePath);
                    TaskExecutor.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(file);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    TaskExecutor.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses Luban's own asynchronous launch, so the listener callbacks come from Luban, not from
     * TaskExecutor. ignoreBy(100) sets Luban's size threshold below which the file is not
     * compressed.
     */
    public static void LuImageCompress(final Context context, final String filePath, final OnCompressListener listener) {
        Luban.with(context).
                load(filePath).
                ignoreBy(100)
                .setTargetDir(AppFileHelper.getCompressFile().getAbsolutePath())
                .setCompressListener(listener)
                .launch();    //启动压缩
    }

    /**
     * A null intent or null data gives null. A missing or "file" scheme gives the Uri path. A
     * "content" scheme queries the MediaStore DATA column. Any other scheme gives null.
     */
    public static String systemChooseImageIntentImagePath(Context context, Intent intent) {
        // 获取图片路径
        String imagePath = null;
        if (null == intent) {
            return null;
        }
        Uri data = intent.getData();
        if (null == data) {
            return null;
        }
        String scheme = data.getScheme();
        if (null == scheme) {
            imagePath = data.getPath();
        } else if ("file".equals(scheme)) {
            imagePath = data.getPath();
        } else if ("content".equals(scheme)) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(data, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // getColumnIndex returns -1 when the provider has no DATA column; the path
                    // then stays null.
                    if (columnIndex > -1) {
                        imagePath = cursor.getString(columnIndex);
                    }
                }
                // Closed only on the normal path; an exception thrown between query and here would
                // leave the cursor open.
                cursor.close();
            }
        }
        return imagePath;
    }

}
