// Stand-in for the com.sum.library storage classes (not served by any registry): only the members this app calls.
package com.sum.library.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 应用文件目录：根目录在应用的 files 目录（内部或外部存储，见 StorageConfig），
 * 下面按名字分子目录；取目录时不存在则创建。
 */
public class AppFileStorage {

    private static StorageConfig sConfig;

    public static void init(StorageConfig config) {
        sConfig = config;
    }

    public static File getStorageRootDir() {
        Context context = sConfig.context;
        File root = null;
        if (!sConfig.appDataDir) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        return mkdirs(root);
    }

    public static File getStorageDir(String name) {
        return mkdirs(new File(getStorageRootDir(), name));
    }

    public static File getStorageImagesDir() {
        return getStorageDir("images");
    }

    public static File getStorageFileDir() {
        return getStorageDir("files");
    }

    public static File getStorageFileChildDir(String name) {
        return mkdirs(new File(getStorageFileDir(), name));
    }

    /**
     * 供其他应用（相机、裁剪）读写的 Uri：Android 7.0 起经由 FileProvider，
     * authority 为 “包名.fileprovider”。
     */
    public static Uri getStorageFileUri(File file) {
        Context context = sConfig.context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
