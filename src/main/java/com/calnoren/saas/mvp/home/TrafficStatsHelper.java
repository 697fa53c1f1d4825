/*
 * Logs byte counters from android.net.TrafficStats: mobile and total traffic for the device, plus
 * the traffic of this app's uid. Each figure is formatted as B, KB, MB or GB with three decimals.
 * total logs once, and autoLog repeats it every five seconds.
 */
package com.calnoren.saas.mvp.home;

import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.blankj.utilcode.util.Utils;
import com.calnoren.saas.commons.Log;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TrafficStatsHelper {

    public static void total() {
        // 获得3G/4G下载流量
        long rxMobile = TrafficStats.getMobileRxBytes();
        // 获得3G/4G上传流量
        long txMobile = TrafficStats.getMobileTxBytes();
        // 获得总共下载流量
        long rxTotal = TrafficStats.getTotalRxBytes();
        // 获得总共上传流量
        long txTotal = TrafficStats.getTotalTxBytes();

        String rxMobileSize = getSize(rxMobile);// 以近似值的形式返回当前大小的一个字符串的表示,转换为B KB MB GB
        String txMobileSize = getSize(txMobile);
        String rxTotalSize = getSize(rxTotal);
        String txTotalSize = getSize(txTotal);

        int uid = getUid();
        long uidRxBytes = TrafficStats.getUidRxBytes(uid);
        long uidTxBytes = TrafficStats.getUidTxBytes(uid);

        Log.i("Traffic", "系统 流量-接收:" + rxMobileSize + ",流量-发送:" + txMobileSize +
				",总共-接收:" + rxTotalSize + ",总共-发送:" + txTotalSize +
				",App uid:" + uid + " 接收：" + getSize(uidRxBytes) + " 发送：" + getSize(uidTxBytes)
        );
    }

    private static int getUid() {
        // -1 is returned when the package lookup fails.
        int currentUid = -1;
        try {
            currentUid = Utils.getApp().getPackageManager().getApplicationInfo(Utils.getApp().getPackageName(), PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentUid;
    }

    public static void autoLog() {
        // The first run comes after 5 seconds and then every 5 seconds on the Timer's own thread;
        // the Timer isn't kept, so nothing here cancels it.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                total();

            }
        }, 5000, 5000);
    }

    private static String getSize(long size) {
        String suffix = null;
        double fSize = 0;
        // Negative values, such as the -1 TrafficStats returns when a counter is unsupported, are
        // logged as this message instead of a size.
        if (size < 0) return "shouldn't be less than zero!";
        else if (size < 1024) {
            fSize = size;
            suffix = "B";
            return String.format(Locale.getDefault(), "%.3f" + suffix, fSize);
        } else if (size < 1_048_576)   //1048576 = 1024 x 1024
        {
            // Units are binary: 1536 bytes gives 1.500KB and 5,000,000 bytes gives 4.768MB; the
            // default locale decides the decimal separator.
            fSize = (double) size / 1024;
            suffix = "KB";
            return String.format(Locale.getDefault(), "%.3f" + suffix, fSize);
        } else if (size < 1_073_741_824)    //1024 x 1024 x 1024
        {
            fSize = (double) size / 1_048_576;
            suffix = "MB";
            return String.format(Locale.getDefault(), "%.3f" + suffix, fSize);
        } else {
            fSize = (double) size / 1_073_741_824;
            suffix = "GB";
            return String.format(Locale.getDefault(), "%.3f" + suffix, fSize);
        }
    }
}
