/*
 * Location task run inside the background service. onStart creates a Baidu LocationClient that
 * takes a fix every SCAN_SPAN milliseconds and feeds each result to addPoint, onStartCommand
 * handles the four command types that PositionService sends, and onDestroy stops the client.
 * Points from the client and from TYPE_ADD_POINT commands both go through addPoint, which stamps
 * them with the last app state and passes them to PositionHelper. mAppState is written by commands
 * and read for every point.
 */
package com.calnoren.saas.bgservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calnoren.saas.bgservice.location.ITask;
import com.calnoren.saas.commons.Log;

/**
 * 定位任务: 定时定位并保存, 满10个点或每10分钟上传一次(PositionHelper)
 */
class TaskLocation extends BaseTask {

    /**
     * These are the command codes carried in the intent's "type" extra; PositionService writes
     * them and onStartCommand switches on them.
     */
    static final int TYPE_NEW_USER = 1;
    static final int TYPE_ADD_POINT = 2;
    static final int TYPE_APP_STATE = 3;
    static final int TYPE_STOP = 4;

    private static final String TAG = "TaskLocation";
    /**
     * 定位间隔(毫秒)
     */
    private static final int SCAN_SPAN = 60 * 1000;

    private PositionHelper mHelper;
    private LocationClient mClient;
    /**
     * This holds the last state from a TYPE_APP_STATE command and is 0 until one arrives.
     */
    private int mAppState;

    TaskLocation(Context context) {
        super(context);
        mHelper = new PositionHelper(context);
    }

    @Override
    public void onStart() {
        try {
            // The client gets the application context rather than the service itself.
            mClient = new LocationClient(mContext.getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setOpenGps(true);
            // Fixes are in Baidu's bd09ll coordinates, so the stored points use that system too.
            option.setCoorType("bd09ll");
            // With 60 * 1000 = 60000 ms, the client reports one fix per minute while it runs.
            option.setScanSpan(SCAN_SPAN);
            mClient.setLocOption(option);
            mClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // A null callback result is skipped rather than stored.
                    if (location != null) {
                        addPoint(new Point().build(location));
                    }
                }
            });
            mClient.start();
        } catch (Exception e) {
            Log.e(TAG, "定位启动异常", e);
        }
    }

    @Override
    public void onStartCommand(int type, Intent intent) {
        switch (type) {
            case TYPE_NEW_USER:
                mHelper.restState();
                break;
            case TYPE_ADD_POINT:
                // If the extra is missing the cast yields null, and addPoint ignores it.
                addPoint((Point) intent.getSerializableExtra("point"));
                break;
            case TYPE_APP_STATE:
                // The state falls back to 0 when the extra is absent.
                mAppState = intent.getIntExtra("state", 0);
                break;
            case TYPE_STOP:
                // mContext is cast to Service, so this task must be constructed with the service
                // itself; stopSelf runs only when uploadPointsWithExit invokes the callback.
                mHelper.uploadPointsWithExit(() -> ((Service) mContext).stopSelf());
                break;
        }
    }

    private void addPoint(Point point) {
        if (point == null) {
            return;
        }
        // Each point is stamped with the current state before it is stored, so a point keeps the
        // state that held when it arrived.
        point.setAppState(mAppState);
        Log.i(TAG, "addPoint " + getCurrentTime() + "," + point);
        mHelper.addPoint(point);
    }

    @Override
    public void onDestroy() {
        // mClient stays null if onStart never ran or the LocationClient constructor threw.
        if (mClient != null) {
            mClient.stop();
        }
    }
}
