/*
 * Wraps a Bitmap so print code can read its size and pull ARGB pixels one row at a time.
 */
package com.calnoren.saas.commons;

import android.graphics.Bitmap;

/**
 * 打印用的图片像素: 按行取ARGB像素
 */
public class ZebraImageAndroid {

    private final Bitmap bitmap;

    public ZebraImageAndroid(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * 第row行的像素, 超出图片高度时为空白行(全0)
     */
    public int[] getRow(int row) {
        int[] pixels = new int[getWidth()];
        if (row >= 0 && row < getHeight()) {
            // Copies one row with a stride equal to the width; rows outside the bitmap leave the
            // new array at zero, so a caller can read past the bottom to pad output.
            bitmap.getPixels(pixels, 0, getWidth(), 0, row, getWidth(), 1);
        }
        return pixels;
    }
}
