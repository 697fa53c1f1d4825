/*
 * Process-wide crash hook kept as one eager instance. init must run first: it saves whatever
 * default handler was installed and puts this one in its place. On an uncaught throwable it logs
 * the throwable text and every stack frame, raises a flag in Log when that text mentions
 * SQLiteFullException, and then passes the same thread and throwable to the saved handler.
 */
package com.calnoren.saas.base;

import com.calnoren.saas.commons.Log;

/**
 * APP异常捕捉，判断异常是SQLiteFullException类型，如果是则标记一个flag用于启动后续的
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler{
    private static CrashHandler crashHandler = new CrashHandler();
    //系统默认的异常处理类
    private Thread.UncaughtExceptionHandler mDefaultCaughtExceptionHandler;
    private static final String TAG = "CrashHandler";

    public static CrashHandler getInstance(){
        return crashHandler;
    }

    public void init(){
        mDefaultCaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StackTraceElement[] stackTrace = e.getStackTrace();// 获得棧地址

        StringBuffer sb = new StringBuffer(e.toString() + "\n");
        if (stackTrace != null) {

            for (int i = 0, length = stackTrace.length; i < length; i++) {         //打印信息

                sb.append(stackTrace[i].toString() + "\n");

            }

        }
        Log.e(TAG, sb.toString());

        try {
            // The match runs on the whole built text, so the name counts whether it is in the
            // exception line or in any frame.
            if (sb.toString().contains("SQLiteFullException")) {
                Log.setNeedShowFullToast();
            }
        } catch (Exception e1) {
            Log.e(TAG, "error = " + e1.getMessage());
        }

        // This is null when no default handler existed at init time, and then nothing runs after
        // the logging.
        if(mDefaultCaughtExceptionHandler != null){

            mDefaultCaughtExceptionHandler.uncaughtException(thread, e);

        }
    }
}
