/*
 * Static helpers that encode, decode, resize and threshold Android Bitmaps. The standard-side
 * scale overload computes the other dimension from the aspect ratio and delegates to the
 * width/height overload, which skips work when the size already matches. The stream overload
 * instead subsamples while decoding. The Bitmap-input overloads that take isRecycleOldSize recycle
 * the source only when a distinct new bitmap was produced, while bmp2ByteArray recycles right
 * after compressing, so callers must stop using the source in either case. convertGreyImg turns
 * each pixel pure black or white using getTwoValue's threshold and keeps alpha.
 */
package com.calnoren.common.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.sum.library.utils.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片帮助工具类
 * 包含：
 * 获取二进制图片
 * 缩放图片
 * 等
 */
public class BitmapUtils {

    /**
     * 图片标准边
     */
    public enum BitmapStandardSide {
        /**
         * Names the side whose target length is fixed; the other side follows the aspect ratio.
         */
        WIDTH,
        HEIGHT
    }

    /**
     * 图片转为二进制数组
     *
     * @param bitmap           原始图片
     * @param isRecycleOldSize 是否回收原始图片
     */
    public static byte[] bmp2ByteArray(Bitmap bitmap, boolean isRecycleOldSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();// 初始化一个流对象
        // PNG is lossless, so the encoder ignores the quality value; the bytes form a complete PNG
        // file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 把bitmap100%高质量压缩 到 output对象里

        // Recycling here is fine because compress has already written the pixels into baos, but
        // the caller must not use the bitmap afterwards.
        if (isRecycleOldSize) {
            bitmap.recycle();
        }

        byte[] buff = baos.toByteArray();// 转换成功了
        try {
            // Closing a ByteArrayOutputStream has no effect; the catch exists only for the checked
            // IOException.
            baos.close();
        } catch (IOException e) {
            Logger.e("close ByteArrayOutputStream error: " + e.getLocalizedMessage());
        }

        return buff;
    }

    /**
     * 缩放Bitmap
     *
     * @param oldBitmap        原图
     * @param dstSize          目标大小
     * @param isRecycleOldSize 是否回收原图
     */
    public static Bitmap scaleBitmap(Bitmap oldBitmap, final int dstSize, boolean isRecycleOldSize) {
        // The output is always a dstSize square, so a non-square source is stretched; filtering
        // smooths the result.
        Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, dstSize, dstSize, true);
        // createScaledBitmap can hand back the source itself when the size already matches, so
        // recycling it then would destroy the returned bitmap.
        if (isRecycleOldSize && newBitmap != oldBitmap) {
            oldBitmap.recycle();
        }

        return newBitmap;
    }

    /**
     * 缩放Bitmap
     *
     * @param oldBitmap        原图
     * @param newWidth         宽缩放
     * @param newHeight        高缩放
     * @param isRecycleOldSize 是否回收原图
     */
    public static Bitmap scaleBitmap(Bitmap oldBitmap, final int newWidth, final int newHeight, boolean isRecycleOldSize) {
        if (oldBitmap == null) {
            return null;
        }

        // Returns the same instance without recycling, even when isRecycleOldSize is true.
        if (oldBitmap.getWidth() == newWidth && oldBitmap.getHeight() == newHeight) {
            return oldBitmap;
        }

        Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, true);
        if (isRecycleOldSize && newBitmap != oldBitmap) {
            oldBitmap.recycle();
        }

        return newBitmap;
    }

    /**
     * 按照标准边的大小缩放图片
     *
     * @param standardSideSize 标准边的大小
     * @param standardSide     标准边
     * @param isRecycleOldSize 是否回收原图
     */
    public static Bitmap scaleBitmap(Bitmap oldBitmap, final int standardSideSize, BitmapStandardSide standardSide, boolean isRecycleOldSize) {
        //原始尺寸
        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();

        //目标尺寸
        int newWidth;
        int newHeight;

        //按照目标设置进行缩放
        if (standardSide == BitmapStandardSide.WIDTH) {
            newWidth = standardSideSize;

            // For example, 1000x667 scaled to width 300 gives a scale of 0.3 and a height of
            // 200.1, which intValue truncates to 200.
            float scale = standardSideSize / (float) oldBitmap.getWidth();
            newHeight = Float.valueOf(oldHeight * scale).intValue();
        } else {
            newHeight = standardSideSize;

            // Mirrors the width branch: the height is fixed and the width is scaled by the same
            // ratio.
            float scale = standardSideSize / (float) oldBitmap.getHeight();
            newWidth = Float.valueOf(oldWidth * scale).intValue();
        }

        //按照目标宽高创建缩略图
        return scaleBitmap(oldBitmap, newWidth, newHeight, isRecycleOldSize);
    }

    /**
     * 按比例缩放图片(以宽或高为标准)
     *
     * @param is               输入流
     * @param standardSideSize 标准边大小
     * @param standardSide     标准边
     */
    public static Bitmap scaleBitmap(InputStream is, int standardSideSize, BitmapStandardSide standardSide) {
        // The ARGB_8888 default stores four bytes per pixel.
        return scaleBitmap(is, standardSideSize, standardSide, Bitmap.Config.ARGB_8888);
    }

    /**
     * 按比例缩放图片(以宽或高为标准)
     *
     * @param is               输入流
     * @param standardSideSize 标准边大小
     * @param standardSide     标准边
     * @param preferredConfig  像素存储格式，优先级等同于像素清晰度
     */
    public static Bitmap scaleBitmap(InputStream is, int standardSideSize, BitmapStandardSide standardSide, Bitmap.Config preferredConfig) {
        //局部变量
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        Bitmap bmp = null;

        try {
            //转为带缓存的输入流
            bufferedInputStream = new BufferedInputStream(is);

            //流转换为byte数组
            byteArrayOutputStream = new ByteArrayOutputStream();
            // The whole stream is buffered into memory so the same bytes can be decoded twice,
            // once for bounds and once for pixels, because the input stream cannot be rewound.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bufferedInputStream.read(buffer, 0, buffer.length)) > 0) {
                byteArrayOutputStream.write(buffer, 0, len);
            }

            //设置为只读取位图边
            byte[] bitmapArrays = byteArrayOutputStream.toByteArray();
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmapArrays, 0, bitmapArrays.length, bitmapOptions);

            //长宽
            int width = bitmapOptions.outWidth;
            int height = bitmapOptions.outHeight;

            //按标准边计算采样率
            int insampleSize = 1;
            // For example, a 4000-wide source with WIDTH and 1000 gives a sample size of 4 and a
            // result 1000 wide. A 3500-wide source gives 3, which the decoder rounds down to 2, so
            // the result is 1750 wide. A source smaller than the target gives 0, which the decoder
            // treats as 1, and a target of 0 or less keeps the full size.
            if (standardSideSize > 0) {
                if (standardSide == BitmapStandardSide.WIDTH) {
                    insampleSize = width / standardSideSize;
                } else {
                    insampleSize = height / standardSideSize;
                }
            }

            //设置加载原图
            bitmapOptions.inJustDecodeBounds = false;

            //设置缩放比例
            bitmapOptions.inSampleSize = insampleSize;

            //设置像素存储格式
            bitmapOptions.inPreferredConfig = preferredConfig;

            //加载缩略图
            bmp = BitmapFactory.decodeByteArray(bitmapArrays, 0, bitmapArrays.length, bitmapOptions);
        } catch (IllegalArgumentException e) {
            Logger.e("sample bitmap error: " + e.getLocalizedMessage());
        } catch (IOException e) {
            Logger.e("sample bitmap error: " + e.getLocalizedMessage());
        } finally {
            //释放资源
            try {
                // The caller's stream is closed here as well, so it cannot be reused after this
                // call.
                if (is != null) {
                    is.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                Logger.e("close stream error:  " + e.getLocalizedMessage());
            }
        }

        return bmp;
    }

    /**
     * 从Asset中创建图片
     */
    public static Bitmap createBitmapFromAsset(AssetManager am, String assetFileName) {
        //局部变量
        InputStream is = null;
        Bitmap bitmap = null;

        try {
            is = am.open(assetFileName);
            // A missing asset raises IOException and is logged; an asset that cannot be decoded
            // makes decodeStream return null, so the result can be null either way.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Logger.e("red png file from asset failed: " + e.getLocalizedMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.w("close input stream error: " + e.getLocalizedMessage());
                }
            }
        }

        return bitmap;
    }

    /**
     * 灰度并浓化图片
     */
    public static Bitmap convertGreyImg(Bitmap bitmap) {
        //原始图片像素
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies every pixel row by row with a stride equal to the width, so index width*i+k
        // addresses row i, column k.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int pixel;
        for (int i = 0; i < height; i++) {
            for (int k = 0; k < width; k++) {
                int index = width * i + k;
                // For example, pixel 0xFF8090A0 splits into red 128, green 144 and blue 160, whose
                // unweighted mean is 144; that is not above 150, so the pixel becomes black.
                int grey = pixels[index];

                /**
                 * 位运算，拆出每个通道的值:
                 * alpha: 透明度，占用最高8位
                 * red: 红色，占用次高8位
                 * green: 绿色，占用第三个8位
                 * blue: 蓝色，占用最低8位
                 * */
                //alpha（透明度）
                int alpha = 0xFF & (grey >> 24);

                //red(红色)
                int red = 0xFF & (grey >> 16);

                //green(绿色)
                int green = 0xFF & (grey >> 8);

                //blue(蓝色)
                int blue = 0xFF & grey;

                //将rgb的红绿蓝像素值平均
                int average = (red + green + blue) / 3;

                /**
                 * 对灰度值进行二值化，进行浓化操作
                 * */
                pixel = getTwoValue(average);
                //构建二进制前8位[透明度]
                int alpha_pixel = (alpha & 0xFFFFFFFF) << 24;

                //构建低24位[rgb]
                int red_pixel = (pixel & 0x000000FF) << 16;
                // Writing the same thresholded value into all three colour channels makes the
                // pixel pure black or pure white.
                int green_pixel = (pixel & 0x000000FF) << 8;
                int blue_pixel = (pixel & 0x000000FF);
                int rgb_pixel = red_pixel | green_pixel | blue_pixel;

                // The original alpha is kept, so transparent areas stay transparent.
                pixels[index] = alpha_pixel | rgb_pixel;
            }
        }

        //创建同宽高的bitmap并将像素放入该图片中
        Bitmap storageImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The source bitmap is read but never modified or recycled.
        storageImage.setPixels(pixels, 0, width, 0, 0, width, height);

        //按原宽高生成缩略图
        Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(storageImage, width, height);

        // The requested thumbnail size equals the image's own width and height.
        return thumbBitmap;
    }

    /**
     * 灰度浓化:根据基准值高的为白色，低的为黑色，只取2个值255和0
     */
    public static int getTwoValue(int grey) {
        // Only values strictly above 150 become white, so 150 itself maps to black; the input is
        // expected to be in the range 0 to 255.
        if (grey > 150) {
            return 255;
        } else {
            return 0;
        }
    }

}
