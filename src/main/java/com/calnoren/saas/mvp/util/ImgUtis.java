/*
 * Turns a bitmap into Base64 text by compressing it to JPEG at quality 100 in memory and encoding
 * the bytes.
 */
package com.calnoren.saas.mvp.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImgUtis
{
    public static String bitmapToBase64(Bitmap bitmap) {
        // Stays null when the bitmap is null or an IOException is thrown, so callers must handle a
        // null result.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if(bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
                // afterwards and the second close in finally is harmless.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT wraps the output with line breaks; the text is not one continuous
                // line.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
