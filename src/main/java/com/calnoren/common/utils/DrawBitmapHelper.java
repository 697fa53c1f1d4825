/*
 * Composes bitmaps: it renders a laid-out View, fills rounded rectangles, layers bitmaps and
 * writes text. Each drawing method returns a new ARGB_8888 bitmap rather than drawing into its
 * inputs. The boolean flags decide whether inputs are recycled afterwards, so a caller that passes
 * true must not use that bitmap again. The positioning overloads and the centered variant all end
 * in drawBitmapOnBitmap(bg, fg, left, top, ...), which delegates to drawMulitBitmaps.
 */
package com.calnoren.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.calnoren.common.bean.BitmapDrawEntity;

/**
 * 合成图片：画圆角矩形、图上画图、图上写字
 */
public class DrawBitmapHelper {

    /**
     * 图片距离背景各边的距离，右、下大于0时从右、下算起，否则从左、上算起
     */
    public static class BorderDistance {
        /**
         * Package-private fields read directly by drawBitmapOnBitmap; no range is checked.
         */
        int left;
        int right;
        int top;
        int bottom;

        public BorderDistance(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * 把已测量、布局好的view画成图片
     */
    public static Bitmap buildBitmapByView(View view, int width, int height) {
        // draw only paints and does not measure or lay out the view, so width and height set the
        // bitmap size, not the view's.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 纯色圆角矩形图片
     */
    public static Bitmap buildRoundRectBitmap(int width, int height, int color, float radius) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Anti-aliasing smooths the curved corners; pixels outside the corners keep the bitmap's
        // initial transparency.
        new Canvas(bitmap).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return bitmap;
    }

    /**
     * 在背景图的(left, top)处画前景图，返回新图
     */
    public static Bitmap drawBitmapOnBitmap(Bitmap bg, Bitmap fg, int left, int top, boolean isRecycleBg, boolean isRecycleFg) {
        // The background is drawn first at (0,0), so the result has bg's size and fg lands on top.
        // Recycling runs only after drawing, because the result holds its own copy of the pixels.
        Bitmap result = drawMulitBitmaps(bg.getWidth(), bg.getHeight(),
                new BitmapDrawEntity(bg, 0, 0), new BitmapDrawEntity(fg, left, top));
        recycle(bg, isRecycleBg);
        recycle(fg, isRecycleFg);
        return result;
    }

    /**
     * 按距离背景各边的距离画前景图
     */
    public static Bitmap drawBitmapOnBitmap(Bitmap bg, Bitmap fg, BorderDistance distance, boolean isRecycleBg, boolean isRecycleFg) {
        // Example: bg 200 wide, fg 50 wide and right 10 give left = 200 - 50 - 10 = 140. A right
        // value of 0 falls back to distance.left, so 0 cannot mean flush against the right edge;
        // the same holds for bottom.
        int left = distance.right > 0 ? bg.getWidth() - fg.getWidth() - distance.right : distance.left;
        int top = distance.bottom > 0 ? bg.getHeight() - fg.getHeight() - distance.bottom : distance.top;
        return drawBitmapOnBitmap(bg, fg, left, top, isRecycleBg, isRecycleFg);
    }

    /**
     * 前景图画在背景图中间
     */
    public static Bitmap drawBitmapOnBitmapCenter(Bitmap bg, Bitmap fg, boolean isRecycleBg, boolean isRecycleFg) {
        // Integer division truncates: bg 101 and fg 50 give left = 25. A foreground larger than bg
        // gets a negative offset and is clipped on both sides.
        return drawBitmapOnBitmap(bg, fg, (bg.getWidth() - fg.getWidth()) / 2, (bg.getHeight() - fg.getHeight()) / 2,
                isRecycleBg, isRecycleFg);
    }

    /**
     * 按顺序把多张图画在一张width*height的透明图上，超出部分被裁掉
     */
    public static Bitmap drawMulitBitmaps(int width, int height, BitmapDrawEntity... entities) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Entities are drawn in argument order, so later entries cover earlier ones where they
        // overlap.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        for (BitmapDrawEntity entity : entities) {
            canvas.drawBitmap(entity.getBitmap(), entity.getLeft(), entity.getTop(), paint);
        }
        return result;
    }

    /**
     * 在图上写字，(x, y)为文字左边和基线的位置
     */
    public static Bitmap drawTextOnBitmap(Bitmap bitmap, String text, int color, int textSize, int x, int y, boolean isRecycleOld) {
        // Canvas needs a mutable bitmap and the input may be immutable, so drawing goes onto a
        // mutable copy.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawText(text, x, y, buildTextPaint(color, textSize));
        recycle(bitmap, isRecycleOld);
        return result;
    }

    /**
     * 在图上写字，文字中心在(centerX, centerY)
     */
    public static Bitmap drawTextOnBitmapWithTextCenter(Bitmap bitmap, String text, int color, int textSize, int centerX, int centerY, boolean isRecycleOld) {
        Paint paint = buildTextPaint(color, textSize);
        // CENTER alignment makes centerX the horizontal middle of the text, so only the baseline
        // has to be computed.
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative and descent positive, so their half-sum is the offset from the
        // baseline to the text's vertical middle. Example: ascent -30 and descent 8 give baseline
        // = centerY - (-11) = centerY + 11.
        float baseline = centerY - (metrics.ascent + metrics.descent) / 2;
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawText(text, centerX, baseline, paint);
        recycle(bitmap, isRecycleOld);
        return result;
    }

    private static Paint buildTextPaint(int color, int textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);
        return paint;
    }

    private static void recycle(Bitmap bitmap, boolean isRecycle) {
        // The isRecycled check makes a second request for the same bitmap, for example one passed
        // as both bg and fg, do nothing.
        if (isRecycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
