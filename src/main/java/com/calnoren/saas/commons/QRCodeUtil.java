/*
 * Encodes text as a QR code with ZXing and copies the module matrix into an RGB_565 bitmap of the
 * requested size, black on white.
 */
package com.calnoren.saas.commons;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QRCodeUtil {

    public static Bitmap generateBitmap(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Leaves a quiet zone of one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so the index is y * width + x.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            Log.e("QRCodeUtil", "generateBitmap error = " + e.getMessage());
            return null;
        }
    }
}
