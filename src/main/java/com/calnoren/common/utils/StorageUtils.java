/*
 * Saves a bitmap as a quality-100 JPEG into the shared image collection through MediaStore. It
 * first inserts a row to get a content Uri, then streams the compressed bytes into that Uri.
 * Failure at either step is reported as IOException.
 */
package com.calnoren.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 存储工具类
 */
public class StorageUtils {

    /**
     * 保存图片到相册（Pictures目录），fileName为空时以当前时间命名
     */
    public static void saveBitmapToAlbum(Context context, Bitmap bitmap, String fileName) throws IOException {
        if (StringUtils.isEmpty(fileName)) {
            fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH is only accepted from Android 10 (Q) on; earlier versions store the image
        // in the collection's default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("insert image failed");
        }
        // try-with-resources closes the stream even when compress fails or an exception is thrown.
        try (OutputStream os = resolver.openOutputStream(uri)) {
            // compress returns false when encoding fails, which is reported the same way as a
            // stream that could not be opened.
            if (os == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                throw new IOException("write image failed");
            }
        }
    }
}
