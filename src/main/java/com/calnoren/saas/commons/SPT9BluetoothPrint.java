/*
 * Translates numbered printer settings into raw byte commands and hands them to sendByteData from
 * the BluetoothPrint base, which is built on the given BluetoothService. setPrinter(int) sends a
 * fixed sequence for each code. setPrinter(int, int) sends a three-byte command made of prefix,
 * selector and value, and the other overrides pack sizes or margins into bytes. Tables go out as
 * plain text through printText, and barcodes go out as their prebuilt bytes.
 */
package com.calnoren.saas.commons;

import com.android.print.sdk.Barcode;
import com.android.print.sdk.Table;

public class SPT9BluetoothPrint extends BluetoothPrint {
    public static final int INIT_PRINTER = 0;

    public SPT9BluetoothPrint(BluetoothService service) {
        super(service);
    }

    @Override
    public boolean setPrinter(int command) {
        // Every branch sends something, and the method returns true whatever sendByteData reports.
        switch (command) {
            case INIT_PRINTER:
                sendByteData(new byte[]{0x1b, 0x40});
                break;
            case 1:
                sendByteData(new byte[]{0x00});
                break;
            case 2:
                sendByteData(new byte[]{0x0C});
                break;
            case 3:
                sendByteData(new byte[]{0x0A});
                break;
            case 4:
                sendByteData(new byte[]{0x0D});
                break;
            case 5:
                sendByteData(new byte[]{0x09});
                break;
            case 6:
                sendByteData(new byte[]{0x1B, 0x32});
                break;
            default:
                sendByteData(null);
                break;
        }
        return true;
    }

    @Override
    public boolean setPrinter(int command, int value) {
        // The layout is prefix, selector, value; cases 0 to 16 keep the prefix 0x1b, while cases
        // 17 to 20 overwrite it.
        byte[] cmd = new byte[3];
        cmd[0] = 0x1b;
        switch (command) {
            case 0:
                //常规参数
                cmd[1] = 0x20;
                break;
            case 1:
                //设置打印模式
                cmd[1] = 0x21;
                break;
            case 2:
                //选择/取消 用户自定义字符集
                cmd[1] = 0x25;
                break;
            case 3:
                //选择/取消 下划线模式
                cmd[1] = 0x2d;
                // Rejects values outside 0 to 2 before anything is sent, returning false.
                if (value > 2 || value < 0) {
                    return false;
                }
                break;
            case 4:
                //设置行间距为n个字点行
                cmd[1] = 0x33;
                break;
            case 5:
                //选择/取消 外围设置
                cmd[1] = 0x3d;
                break;
            case 6:
                //选择/取消 加粗模式
                cmd[1] = 0x45;
                break;
            case 7:
                //选择/取消 连续两张单据
                cmd[1] = 0x47;
                break;
            case 8:
                //打印并进纸n个字点行
                cmd[1] = 0x4a;
                break;
            case 9:
                //选择/取消 倒置模式
                cmd[1] = 0x4d;
                break;
            case 10:
                cmd[1] = 0x52;
                break;
            case 11:
                cmd[1] = 0x56;
                break;
            case 12:
                //页控制标识设置
                cmd[1] = 0x63;
                break;
            case 13:
                //选择对齐方式 0 左对齐 1 中间对齐
                cmd[1] = 0x61;
                if (value > 2 || value < 0) {
                    return false;
                }
                break;
            case 14:
                //打印并走纸n行
                cmd[1] = 100;
                break;
            case 15:
                //选择代码页
                cmd[1] = 0x74;
                break;
            case 16:
                //选择/取消 上下颠倒模式
                cmd[1] = 0x7b;
                break;

            case 17:
                cmd[0] = 0x1C;
                cmd[1] = 0x50;
                break;
            case 18:
                cmd[0] = 0x1D;
                cmd[1] = 0x2F;
                break;
            case 19:
                cmd[0] = 0x1D;
                cmd[1] = 0x42;
                break;
            case 20:
                cmd[0] = 0x1D;
                cmd[1] = 0x48;
                break;
            // An unknown code zeroes the prefix and leaves the selector at its initial zero, so
            // the bytes 0, 0, value are still sent.
            default:
                cmd[0] = 0;
                break;
        }
        // The int is narrowed to a byte, which keeps only its low eight bits; e.g. 260 becomes 4.
        cmd[2] = (byte)value;
        sendByteData(cmd);
        return true;
    }


    @Override
    public void setCharacterMultiple(int width, int height) {
        byte[] cmd = new byte[]{0x1D, 0x21, 0x00};
        // 设置范围0-7
        if (width < 0 || width > 7 || height < 0 || height > 7) {
            return;
        }
        // Width fills the high four bits and height the low four; e.g. width 1 and height 2 give
        // 0x12.
        cmd[2] = (byte) ((width << 4) + (height));
        sendByteData(cmd);
    }


    @Override
    public int printTable(Table table) {
        return printText(table.getTableText());
    }

    @Override
    public int printTable(Table2 table) {
        return printText(table.getTableText());
    }

    @Override
    public void setLeftMargin(int nL, int nH) {
        // Each argument is cast to a byte, so values above 255 wrap; e.g. 300 is sent as 44.
        byte[] cmd =  new byte[] { 0x1d, 0x4c, (byte)nL, (byte)nH };
        sendByteData(cmd);
    }

    /**
     * Returns whatever sendByteData reports for the barcode bytes.
     */
    public int printBarCode(Barcode barcode) {
        return sendByteData(barcode.getBarcodeData());
    }
}
