/*
 * Bound and started service that hosts one TaskLocation. On Android 8.0 and later it moves itself
 * to the foreground with the location notification in onCreate and in every onStartCommand, and
 * logs the error instead of failing if that throws. Each start with an intent passes its int extra
 * type, default 0, to the task. onDestroy forwards to the task's onDestroy.
 */
package com.calnoren.saas.bgservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.calnoren.saas.bgservice.location.ITask;
import com.calnoren.saas.bgservice.location.NotificationUtils;
import com.calnoren.saas.commons.Log;

public class PositionServiceAfter8 extends Service{
    private static final String TAG = "PositionServiceAfter8";
    /**
     * Counts every onStartCommand, restarts with a null intent included; it is used only in the
     * printOp text.
     */
    private int startCount = 0;
    /**
     * Lets clients in the same process get this service object straight from the binder.
     */
    public class LocalBinder extends Binder {
        public PositionServiceAfter8 getService(){
            return PositionServiceAfter8.this;
        }
    }
    private ITask mLocTask;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG,"PositionServiceAfter8 onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForeground(1, NotificationUtils.getLocNotification());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "启动前台服务异常1", e);
            }
            Log.i(TAG,"PositionServiceAfter8 startForeground");

        }

        initStart();

    }

    /**
     * Creates and starts the task only once for each service instance.
     */
    private void initStart() {
        if(mLocTask == null){
            mLocTask = new TaskLocation(this);
            mLocTask.onStart();
        }
    }

    private final IBinder mBinder = new LocalBinder();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForeground(1, NotificationUtils.getLocNotification());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "启动前台服务异常2", e);
            }
        }
        startCount ++;
        // The system sends a null intent when it restarts a sticky service. Nothing is dispatched,
        // and START_STICKY keeps the restart behaviour.
        if(intent == null ){
            return START_STICKY;
        }
        startBackgroundWork(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void startBackgroundWork(Intent intent) {
        int type = intent.getIntExtra("type",0);
        printOp("startBackgroundWork startCount:"+startCount + ",type:"+type);
        if(mLocTask != null){
            mLocTask.onStartCommand(type, intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG,"PositionServiceAfter8 onDestroy");
        if(mLocTask != null){
            mLocTask.onDestroy();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    private void printOp(String tag) {
    }
}
