/*
 * Opens the camera app right away and, when a photo comes back, saves it as a JPEG in the cache
 * directory and returns its absolute path in the "file_path" extra. Any other outcome finishes
 * without setResult, which the caller receives as RESULT_CANCELED.
 */
package com.calnoren.zxing.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照：调用系统相机，照片保存后通过"file_path"返回路径
 */
public class Camera2Activity extends Activity {
    private static final int REQUEST_TAKE_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches only on first creation; a recreated activity is already waiting for the
        // camera's result.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No output location is passed to the camera, so the image is read from the returned
        // "data" extra.
        Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (resultCode == RESULT_OK && bitmap != null) {
            // The millisecond timestamp keeps file names apart between captures.
            File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                setResult(RESULT_OK, new Intent().putExtra("file_path", file.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Finishes in every case so the caller always gets its onActivityResult.
        finish();
    }
}
