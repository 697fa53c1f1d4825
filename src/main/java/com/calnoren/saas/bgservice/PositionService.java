/*
 * Builds command intents for the location background service and starts that service. Each public
 * method puts an int "type" extra, one of the TaskLocation TYPE_ constants, plus that command's
 * own extras into an intent aimed at PositionServiceAfter8, and start() delivers it. TaskLocation
 * dispatches on the same constants, so a new command needs a constant there and a matching case in
 * its onStartCommand.
 */
package com.calnoren.saas.bgservice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.location.BDLocation;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.pojo.User;

/**
 * 定位后台服务的入口: 以命令(intent 的 "type")启动 PositionServiceAfter8, 由 TaskLocation 处理
 */
public class PositionService {

    private static final String TAG = "PositionService";

    public static Intent buildPositionServiceIntent(Context context) {
        return new Intent(context, PositionServiceAfter8.class);
    }

    /**
     * 用户登录后开始定位
     */
    public static void startNewUserInfo(Context context, User user) {
        Intent intent = buildPositionServiceIntent(context);
        intent.putExtra("type", TaskLocation.TYPE_NEW_USER);
        // The user must not be null; only its id travels in the intent.
        intent.putExtra("uid", user.getId());
        start(context, intent);
    }

    /**
     * 保存一个定位点
     */
    public static void addOnePoint(Context context, BDLocation bdLocation) {
        Intent intent = buildPositionServiceIntent(context);
        intent.putExtra("type", TaskLocation.TYPE_ADD_POINT);
        // TaskLocation reads this back with getSerializableExtra and casts it to Point, so the
        // extra must keep that type.
        intent.putExtra("point", new Point().build(bdLocation));
        start(context, intent);
    }

    /**
     * 程序状态: 2 返回前台, 3 进入后台
     */
    public static void changeAppState(Context context, int state) {
        Intent intent = buildPositionServiceIntent(context);
        intent.putExtra("type", TaskLocation.TYPE_APP_STATE);
        // TaskLocation stores this value and stamps it on every point it adds afterwards.
        intent.putExtra("state", state);
        start(context, intent);
    }

    /**
     * 上传剩余的定位点后停止服务
     */
    public static void stopServiceSelf(Context context) {
        Intent intent = buildPositionServiceIntent(context);
        intent.putExtra("type", TaskLocation.TYPE_STOP);
        start(context, intent);
    }

    /**
     * From Android 8.0 a service started from the background must use startForegroundService,
     * which obliges the service to call startForeground soon after; older versions use
     * startService. Any exception is logged and that command is dropped, for example an
     * IllegalStateException when a background start is refused.
     */
    private static void start(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "启动定位服务异常", e);
        }
    }
}
