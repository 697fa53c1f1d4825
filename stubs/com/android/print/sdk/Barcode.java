// Stand-in for the printer SDK's com.android.print.sdk.Barcode (vendor jar, not served).
package com.android.print.sdk;

import java.nio.charset.Charset;

/**
 * The ESC/POS bytes of a one-dimensional barcode (GS w width, GS h height, GS H text position, GS k type).
 */
public class Barcode {

    private final byte mBarcodeType;
    private final int mParam1;
    private final int mParam2;
    private final int mParam3;
    private final String mContent;

    /**
     * @param barcodeType GS k type m (65..73)
     * @param param1 module width (2..6)
     * @param param2 height in dots
     * @param param3 position of the readable text (0 none, 1 above, 2 below, 3 both)
     */
    public Barcode(byte barcodeType, int param1, int param2, int param3, String content) {
        mBarcodeType = barcodeType;
        mParam1 = param1;
        mParam2 = param2;
        mParam3 = param3;
        mContent = content;
    }

    public byte[] getBarcodeData() {
        byte[] content = mContent.getBytes(Charset.forName("GBK"));
        byte[] data = new byte[13 + content.length];
        byte[] head = {0x1d, 0x77, (byte) mParam1, 0x1d, 0x68, (byte) mParam2, 0x1d, 0x48, (byte) mParam3,
                0x1d, 0x6b, mBarcodeType, (byte) content.length};
        System.arraycopy(head, 0, data, 0, head.length);
        System.arraycopy(content, 0, data, head.length, content.length);
        return data;
    }
}
