/*
 * Converts an Android Bitmap into a single CPCL print job. getImageByte wraps the image in
 * ZebraImageAndroid and turns each pixel into 8-bit gray with convertByteToGrayscale. It then
 * dithers row by row with Floyd–Steinberg error diffusion into one bit per pixel, compresses the
 * packed rows with CompressedBitmapOutputStreamCpcl, and frames them with a header and a
 * FORM/PRINT trailer. The header begins with the same prefix that PrintDataBuildUtils watches for
 * as SPECIAL_END.
 */
package com.calnoren.saas.commons;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PrinterZebra {

    /**
     * Returns header, compressed body and trailer in one array, or null if any step throws, in
     * which case the error is only logged.
     */
    public static byte[] getImageByte(Bitmap bmp) {
        byte[] res = null;
        ZebraImageAndroid zebraImageAndroid = new ZebraImageAndroid(bmp);
        // Bytes per packed row, rounded up: width 100 gives 13 bytes, the last holding 4 pixels
        // and 4 padding bits.
        int bytesPerRow = (zebraImageAndroid.getWidth() + 7) / 8;
        int j = 0, k = 0, row = 0;
        int[] scanOne, scanTwo;
        try {
            // The CPCL header gives offset 0, 200 by 200 resolution, the label height in dots and
            // a quantity of 1, then a CG command with the row width in bytes, the height and x/y
            // position 0 0; the body follows directly.
            String header = "" + "! 0 200 200 " + zebraImageAndroid.getHeight() + " 1\r\n" + "CG ";
            header += String.valueOf(bytesPerRow) + " ";
            header += String.valueOf(zebraImageAndroid.getHeight()) + " ";
            header += String.valueOf(0) + " ";
            header += String.valueOf(0) + " ";
            byte[] h = header.getBytes();
            ArrayList bodyRows = new ArrayList();
            int width = zebraImageAndroid.getWidth();
            int height = zebraImageAndroid.getHeight();
            // wscans equals bytesPerRow; fillbits counts the unused bits in each row's last byte
            // (4 for width 100, 0 when the width is a multiple of 8).
            int wscans = width / 8 + ((width % 8 == 0) ? 0 : 1);
            int wbits = width % 8;
            int fillbits = ((wbits != 0) ? 8 - wbits : 0);
            // 图片数据
            byte[] body = new byte[wscans];
            int bodyLength = 0;
            int feedback = 0, mask = -1;
            // 转换为8bit的灰度二维数组,方便误差扩散
            scanOne = zebraImageAndroid.getRow(0);
            for (int i = 0; i < width; i++) {
                scanOne[i] = convertByteToGrayscale(scanOne[i]);
            }
            scanTwo = zebraImageAndroid.getRow(1);
            while (row < height) {
                mask = 0x80;
                // Each row gets a fresh zeroed array, because bodyRows keeps a reference to every
                // array added.
                body = new byte[wscans];
                for (j = 0; j < body.length; j++) {
                    body[j] = 0x00;
                }
                //扫描此行每个像素点
                for (j = 0; j < width; j++) {
                    // mask walks from 0x80 down to 0x01 and restarts at each 8-pixel boundary, so
                    // pixel j lands in bit 7 - j % 8 of byte j / 8.
                    if (j % 8 == 0) {
                        mask = 0x80;
                    }
                    feedback = scanOne[j];
                    // 取灰度值信息
                    k = j / 8;
                    // A gray value of 128 or more sets the bit and the quantisation error becomes
                    // gray - 255; otherwise the error is the gray value itself. Example: gray 200
                    // sets the bit and leaves -55 to spread.
                    if (scanOne[j] >= 0x80) // 与128比较阈值为黑白点
                    {
                        body[k] = (byte) (body[k] | ((byte) mask));
                        feedback -= 0xff;
                    }
                    // The error goes 7/16 to the right pixel, 3/16 below-left, 5/16 below and 1/16
                    // below-right, each guarded against the image edges and the last row; integer
                    // division truncates, so -55 * 7 / 16 gives -24.
                    int sum_error = feedback;
                    if (j < width - 1) {
                        scanOne[j + 1] += sum_error * 7 / 16;
                    }
                    if (j > 0 && row < height - 1) {
                        scanTwo[j - 1] += sum_error * 3 / 16;
                    }
                    if (row < height - 1) {
                        if (0 == j) {
                            scanTwo[j] = convertByteToGrayscale(scanTwo[j]);
                        }
                        scanTwo[j] += sum_error * 5 / 16;
                    }
                    if (row < height - 1 && j < width - 1) {
                        // Each next-row pixel is converted to gray exactly once, just before it
                        // first receives error. Column 0 is converted above. Reordering
                        // would convert a pixel twice or add error to raw colour.
                        scanTwo[j + 1] = convertByteToGrayscale(scanTwo[j + 1]);
                        scanTwo[j + 1] += sum_error * 1 / 16;
                    }
                    // 下一个像素点
                    mask = mask & 0xff;
                    mask >>>= 1;
                }
                // Sets the padding bits of the row's last byte: fillbits 4 gives 255 >>> 4 = 0x0F,
                // while fillbits 0 gives 0 and changes nothing; k still holds the last byte index
                // from the pixel loop.
                byte cc = (byte) (255 >>> (8 - fillbits));
                body[k] = (byte) (body[k] | cc);
                bodyRows.add(body);
                bodyLength += body.length;
                // The next row, already partly gray and carrying diffused error, becomes the
                // current row, and a new raw row is fetched.
                scanOne = scanTwo;
                scanTwo = zebraImageAndroid.getRow(row + 2);
                row++;

            }
            byte[] t = ("" + "FORM\r\n" + "PRINT\r\n").getBytes();
            byte[] b = new byte[bodyLength];
            int offset = 0;
            // Rows are joined into one buffer so the compressor receives the whole bitmap in a
            // single write.
            for (int q = 0; q < bodyRows.size(); q++) {
                byte[] rowBytes = (byte[]) bodyRows.get(q);
                System.arraycopy(rowBytes, 0, b, offset, rowBytes.length);
                offset += rowBytes.length;
            }
            CompressedBitmapOutputStreamCpcl temp = new CompressedBitmapOutputStreamCpcl();
            temp.write(b);
            byte[] body1 = temp.getBytes();
            res = new byte[h.length + body1.length + t.length];
            System.arraycopy(h, 0, res, 0, h.length);
            System.arraycopy(body1, 0, res, h.length, body1.length);
            System.arraycopy(t, 0, res, h.length + body1.length,
                    t.length);
        } catch (Exception e) {
            Log.d(e.getMessage(), "getImageByte: ");
        }
        return res;
    }

    /**
     * Takes a packed RGB int, ignores the alpha byte and weights red, green and blue at 30, 59 and
     * 11 percent, so pure red 0xFF0000 gives 255 * 30 / 100 = 76; the result lies in 0..255.
     */
    private static int convertByteToGrayscale(int i) {
        int pixels = i;
        int r, g, b;
        r = (pixels & 0xff0000) >>> 16;
        g = (pixels & 0x00ff00) >>> 8;
        b = (pixels & 0x0000ff);
        int feedback = (r * 30 + g * 59 + b * 11) / 100;
        if (feedback > 255) {
            feedback = 255;
        }
        if (feedback < 0) {
            feedback = 0;
        }
        return feedback;

    }
}
