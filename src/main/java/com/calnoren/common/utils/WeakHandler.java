/*
 * Wraps a main-looper Handler that reaches the callback only through a WeakReference, while
 * WeakHandler keeps the strong reference. The callback therefore lives as long as this WeakHandler
 * is reachable. Once the WeakHandler is dropped, pending messages may find the callback gone and
 * are ignored.
 */
package com.calnoren.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler：消息队列里只弱引用回调，回调由WeakHandler自己持有，不会泄漏外部对象
 */
public class WeakHandler {
    private final Handler.Callback mCallback;
    private final ExecHandler mExec;

    public WeakHandler(Handler.Callback callback) {
        // This strong reference keeps the callback alive; without it, a lambda or anonymous
        // callback could be collected before its delayed message runs.
        mCallback = callback;
        mExec = new ExecHandler(new WeakReference<>(callback));
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mExec.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean hasMessages(int what) {
        return mExec.hasMessages(what);
    }

    public final void removeMessages(int what) {
        mExec.removeMessages(what);
    }

    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> mCallback;

        ExecHandler(WeakReference<Handler.Callback> callback) {
            super(Looper.getMainLooper());
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback callback = mCallback.get();
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }
}
