// Stand-in for the com.sum.library utility classes (not served by any registry): only the members this app calls.
package com.sum.library.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程调度：ioThread 在单个后台线程上按顺序执行，ioMThread 在线程池中并发执行，
 * mainThread 投递到主线程（可延时，毫秒）。
 */
public class TaskExecutor {

    private static final ExecutorService sIoThread = Executors.newSingleThreadExecutor();
    private static final ExecutorService sIoMThread = Executors.newCachedThreadPool();

    public static void ioThread(Runnable runnable) {
        sIoThread.execute(runnable);
    }

    public static void ioMThread(Runnable runnable) {
        sIoMThread.execute(runnable);
    }

    public static void mainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void mainThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
