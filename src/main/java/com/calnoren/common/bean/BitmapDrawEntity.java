/*
 * Pairs a bitmap with the top-left offset at which drawMulitBitmaps paints it. Nothing can change
 * it after construction, and no offset range is checked.
 */
package com.calnoren.common.bean;

import android.graphics.Bitmap;

/**
 * 要画的图片及其位置（左上角坐标）
 */
public class BitmapDrawEntity {
    private Bitmap bitmap;
    private int left;
    private int top;

    public BitmapDrawEntity(Bitmap bitmap, int left, int top) {
        this.bitmap = bitmap;
        this.left = left;
        this.top = top;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }
}
