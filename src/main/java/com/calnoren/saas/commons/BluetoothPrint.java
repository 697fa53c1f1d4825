/*
 * Turns text and printer settings into ESC/POS byte sequences and writes them through a
 * BluetoothService. Every command method ends in sendByteData, which returns -1 when the service
 * is not connected or the write fails. The setPrinter overloads ignore that result and report only
 * whether the command number was recognised.
 */
package com.calnoren.saas.commons;

import com.android.print.sdk.Table;
import com.calnoren.saas.MainApplication;

import java.io.UnsupportedEncodingException;

/**
 * ESC/POS 蓝牙打印: 文字以蓝牙打印设置里选的编码发送 (print_code_style: GBK / UTF-8 / Unicode, 默认GBK)
 */
public class BluetoothPrint {

    private final BluetoothService mService;

    public BluetoothPrint(BluetoothService service) {
        mService = service;
    }

    /**
     * @return 发送的字节数, 失败为-1
     */
    public int sendByteData(byte[] data) {
        // Null data also gives -1; on success the result is the byte count, for example 3 for a
        // three-byte command.
        if (data == null || !mService.write(data)) {
            return -1;
        }
        return data.length;
    }

    public int printText(String text) {
        try {
            // The charset is read from preferences on each call, so a change takes effect at once;
            // an unknown charset name gives -1.
            return sendByteData(text.getBytes(SharedPreferenceUtil.getString(MainApplication.getContext(), "print_code_style", "GBK")));
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }

    /**
     * 0 初始化打印机
     */
    public boolean setPrinter(int command) {
        // Only command 0 is recognised; any other number returns false and sends nothing.
        if (command != 0) {
            return false;
        }
        sendByteData(new byte[]{0x1b, 0x40});
        return true;
    }

    /**
     * 4 行间距, 6 加粗, 8 走纸, 13 对齐方式
     */
    public boolean setPrinter(int command, int value) {
        byte code;
        // The command number picks the second byte, and value becomes the third after a cast to
        // byte, so it wraps above 255: 256 becomes 0.
        switch (command) {
            case 4:
                code = 0x33;
                break;
            case 6:
                code = 0x45;
                break;
            case 8:
                code = 0x4a;
                break;
            case 13:
                code = 0x61;
                break;
            default:
                return false;
        }
        sendByteData(new byte[]{0x1b, code, (byte) value});
        return true;
    }

    /**
     * 字符放大倍数 0-7
     */
    public void setCharacterMultiple(int width, int height) {
        // Out-of-range sizes are dropped without sending anything.
        if (width < 0 || width > 7 || height < 0 || height > 7) {
            return;
        }
        // Width goes in the high four bits and height in the low four: width 1 and height 2 give
        // (1 << 4) + 2 = 18, which is 0x12.
        sendByteData(new byte[]{0x1D, 0x21, (byte) ((width << 4) + height)});
    }

    public void setLeftMargin(int nL, int nH) {
        // Each argument is cast to a single byte.
        sendByteData(new byte[]{0x1d, 0x4c, (byte) nL, (byte) nH});
    }

    public int printTable(Table table) {
        return printText(table.getTableText());
    }

    public int printTable(Table2 table) {
        return printText(table.getTableText());
    }
}
