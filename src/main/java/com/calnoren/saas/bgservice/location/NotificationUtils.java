/*
 * Builds the notification shown by the location foreground service. It uses the fixed "location"
 * channel, the app name as title and the app's own icon.
 */
package com.calnoren.saas.bgservice.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

/**
 * 定位前台服务的通知
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "location";

    public static Notification getLocNotification() {
        Context context = Utils.getApp();
        // Notification channels exist only from Android 8.0. Creating a channel with an id that
        // already exists does not add a second one, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "定位服务", NotificationManager.IMPORTANCE_LOW));
        }
        // On versions below 8.0, NotificationCompat ignores the channel id.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(AppUtils.getAppName())
                .setContentText("正在定位")
                .setSmallIcon(context.getApplicationInfo().icon)
                .build();
    }
}
