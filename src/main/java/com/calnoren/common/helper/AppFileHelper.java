/*
 * Static helpers that resolve the app's storage locations through AppFileStorage: a Uri for an app
 * file, the images directory for photos and compressed media, named folders for print images and
 * logs, and a speech folder under the files directory. clearRootFile deletes everything in the
 * storage root except entries named logger.
 */
package com.calnoren.common.helper;

import android.net.Uri;

import com.blankj.utilcode.util.FileUtils;
import com.sum.library.storage.AppFileStorage;

import java.io.File;
import java.io.FileFilter;

public class AppFileHelper {

    /***
     * 获取FileUri
     *
     * @param file appSelfFile
     */
    public static Uri getAppSelfFileUri(File file) {
        return AppFileStorage.getStorageFileUri(file);
    }

    private static File getTakePicDic() {
        return AppFileStorage.getStorageImagesDir();
    }

    /***
     * 多媒体压缩文件
     */
    public static File getCompressFile() {
        // Returns the same images directory as getTakePicDic, so compressed files and captured
        // originals share one folder.
        return AppFileStorage.getStorageImagesDir();
    }

    /**
     * 作为拍照储存的原图
     *
     * @return file
     */
    public static File createTakePic() {
        File file = getTakePicDic();
        // Named by the current time in milliseconds, so two calls in the same millisecond get the
        // same name; the file itself is not created here.
        return new File(file, System.currentTimeMillis() + ".jpg");
    }

    /***
     * 作为生成打印图片目录
     * @return file
     */
    public static File getPrintPicDic() {
        return AppFileStorage.getStorageDir("print_pic");
    }

    /**
     * 获取Files存储目录
     *
     * @return file
     */
    public static File getStorageFile() {
        return AppFileStorage.getStorageFileDir();
    }

    /**
     * 删除根目录下的文件(保留logger)
     */
    public static void clearRootFile() {
        FileUtils.deleteFilesInDirWithFilter(AppFileStorage.getStorageRootDir(), new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Matches by name only, so any root entry named logger, file or folder, is kept.
                if (pathname.getName().equals("logger")) return false;
                return true;
            }
        });
    }

    /**
     * 获取logger目录
     *
     * @return file
     */
    public static File getLoggerFile() {
        return AppFileStorage.getStorageDir("logger");
    }

    /***
     * 文件服务文件下语音目录
     *
     * @return dic
     */
    public static String getSpeechFileDic() {
        // Returns an absolute path string rather than a File.
        return AppFileStorage.getStorageFileChildDir("speechs").getAbsolutePath();
    }
}
