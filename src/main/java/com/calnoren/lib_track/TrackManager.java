/*
 * Runs one location-tracking session through the LBSTraceClient SDK from a single shared instance.
 * init stores the TrackOption, builds the notification, creates the client and the Trace, and
 * registers the custom-attribute hook; start and stop then hand that same Trace and traceListener
 * to the client. Starting has two stages: startTrace only opens the service, and the listener
 * calls startGather once onStartTraceCallback reports success. The public flags isTraceStarted and
 * isGatherStarted are set by those callbacks and are cleared together when a stop succeeds.
 */
package com.calnoren.lib_track;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.model.OnCustomAttributeListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;

import java.util.Map;

public class TrackManager {

    private TrackOption mOption;
    private Notification notification = null;
    private LBSTraceClient mClient = null;
    private Trace mTrace = null;
    /**
     * These are set true by the listener callbacks and set back to false when the trace stops
     * successfully.
     */
    public boolean isTraceStarted = false;
    public boolean isGatherStarted = false;
    private static TrackManager manager;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TrackManager instance() {
        if (null == manager) {
            manager = new TrackManager();
        }
        return manager;
    }

    /**
     * Must run before start or stop, because only this method assigns mClient and mTrace. If any
     * step inside the try block throws, the exception is only printed, and the fields set up to
     * that point stay as they are.
     */
    public void init(Context context, TrackOption option) {
        Logger.i("轨迹SDK初始化:" + option.toString());
        // Stored before initNotification runs, because that method reads the notification settings
        // from mOption.
        mOption = option;
        Context mContext = context.getApplicationContext();
        if (mContext == null) {
            Logger.i("轨迹SDK初始化:" + "Context is Null");
            return;
        }
        // Privacy consent is set before the client is constructed a few lines below.
        LBSTraceClient.setAgreePrivacy(mContext, true);
        try {
            initNotification(mContext);
            mClient = new LBSTraceClient(mContext);

            // A zero or negative value in either interval skips this call, so the client keeps its
            // own intervals; with the defaults 5 and 30 the call is made.
            if (option.gatherInterval > 0 && option.packInterval > 0) {
                mClient.setInterval(option.gatherInterval, option.packInterval);
            }

            mTrace = new Trace(option.serviceId,
                    option.entityName, false);

            // initNotification ran earlier in this try block, so the notification built there is
            // attached here.
            mTrace.setNotification(notification);

            mClient.setOnCustomAttributeListener(new OnCustomAttributeListener() {
                @Override
                public Map<String, String> onTrackAttributeCallback() {
                    // mOption is read each time the SDK asks, so a later init with a new option
                    // changes the attributes returned, and both overloads return the same map.
                    return mOption.trackCustomAttr;
                }

                @Override
                public Map<String, String> onTrackAttributeCallback(long l) {
                    return mOption.trackCustomAttr;
                }

            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only requests the service start; gathering begins later from onStartTraceCallback.
     */
    public void start() {
        Logger.i("轨迹采集启动");
        mClient.startTrace(mTrace, traceListener);
    }

    /**
     * The flags are cleared only when onStopTraceCallback reports a matching status, not by this
     * call itself.
     */
    public void stop() {
        mClient.stopTrace(mTrace, traceListener);
    }

    /**
     * 初始化通知
     *
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context);

        Intent notificationIntent = new Intent();
        if (mOption.notifyJumpClass != null)
            notificationIntent.setClass(context, mOption.notifyJumpClass);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android M (API 23) on, the intent is made immutable; on older versions no flags are
        // passed. With no notifyJumpClass the intent has no target class set.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // 设置PendingIntent
        builder.setContentIntent(intent)
                .setContentTitle(mOption.notifyTitle)
                .setContentText(mOption.notifyContent)
                .setWhen(System.currentTimeMillis());
        // 0 is the int default on TrackOption and means "no icon", so either icon is set only when
        // a resource id was given.
        if (mOption.notifyLargeIconRes > 0)
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(), mOption.notifyLargeIconRes));
        if (mOption.notifySmallIconRes > 0)
            builder.setSmallIcon(mOption.notifySmallIconRes);
        // 获取构建好的Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            // From Android O (API 26) on, a notification needs a channel, so the channel "loc" is
            // created and the builder is tied to it.
            NotificationChannel channel = new NotificationChannel("loc", "loc_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId("loc");
        }
        notification = builder.build();
        // Set after build(), so these defaults replace whatever the builder put in defaults.
        notification.defaults = Notification.DEFAULT_SOUND;
    }

    /**
     * A single listener is shared by startTrace, startGather and stopTrace so that every callback
     * updates the same flags.
     */
    private final OnTraceListener traceListener = new OnTraceListener() {

        // 绑定服务回调接口
        @Override
        public void onBindServiceCallback(int i, String s) {
            Logger.i("onBindServiceCallback:" + i + "," + s);
        }

        // 开启服务回调接口
        @Override
        public void onStartTraceCallback(int status, String s) {
            Logger.i("onStartTraceCallback:" + status + "," + s);
            // Status 0, or any value at or above 10003 (for example 10004), counts as started, and
            // in that case gathering is started at once.
            if (status == 0 || 10003 <= status) {
                isTraceStarted = true;
                Logger.i("客户端开启成功,开始启动轨迹采集");
                mClient.startGather(traceListener);
            }
        }

        // 停止服务回调接口
        @Override
        public void onStopTraceCallback(int i, String s) {
            Logger.i("onStopTraceCallback:" + i + "," + s);
            // Only status 0 or 11004 clears both flags; any other status leaves them unchanged.
            if (i == 0 || 11004 == i) {
                Logger.i("客户端停止成功");
                isTraceStarted = false;
                isGatherStarted = false;
            }
        }

        // 开启采集回调接口
        @Override
        public void onStartGatherCallback(int status, String s) {
            Logger.i("onStartGatherCallback:" + status + "," + s);
            // Status 0 or 12003 sets isGatherStarted; any other value only gets logged.
            if (status == 0 || 12003 == status) {
                Logger.i("轨迹采集开启成功");
                isGatherStarted = true;
            }
        }

        // 停止采集回调接口
        @Override
        public void onStopGatherCallback(int i, String s) {
            Logger.i("onStopGatherCallback:" + i + "," + s);
            // Only logs here, and neither flag changes.
            if (i == 0 || 13003 == i) {
                Logger.i("轨迹采集停止成功");
            }
        }

        // 推送回调接口
        @Override
        public void onPushCallback(byte i, PushMessage pushMessage) {
            Logger.i("onPushCallback:" + i + "," + pushMessage.toString());
            if (i >= 3 && i <= 4 && pushMessage.getFenceAlarmPushInfo() == null) {
            }
        }

        @Override
        public void onInitBOSCallback(int i, String s) {
            Logger.i("onInitBOSCallback:" + i + "," + s);
        }
    };

}
