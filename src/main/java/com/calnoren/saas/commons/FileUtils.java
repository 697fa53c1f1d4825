/*
 * Existence check and delete for a path. An empty or null path counts as missing, so deleteFile
 * returns false for it.
 */
package com.calnoren.saas.commons;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return isFileExist(path) && new File(path).delete();
    }
}
