/*
 * Handler bound to the main looper, so onHandleMessage runs on the UI thread whichever thread
 * posts to it. When it is built with an Activity, it drops messages once that Activity is gone or
 * finishing. Subclasses put their work in onHandleMessage.
 */
package com.calnoren.saas.commons;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler, 消息交给onHandleMessage; 传入界面时, 界面关闭后不再处理消息
 */
public class MyHandler extends Handler {

    private WeakReference<Activity> mActivity;

    public MyHandler() {
        super(Looper.getMainLooper());
    }

    public MyHandler(Activity activity) {
        this();
        // Held weakly, so a pending message does not keep a closed Activity in memory.
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if (mActivity != null) {
            Activity activity = mActivity.get();
            // The Activity was collected or is finishing, so the message is discarded.
            if (activity == null || activity.isFinishing()) {
                return;
            }
        }
        onHandleMessage(msg);
    }

    public void onHandleMessage(Message msg) {
    }
}
