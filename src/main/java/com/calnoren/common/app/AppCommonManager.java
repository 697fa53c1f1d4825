/*
 * Holds the app-supplied HTTP, event-log and disk-log implementations in static fields, so
 * common-library code can reach them without depending on the app. The init methods only store a
 * reference. Until the matching init call runs, each getter returns null. Later calls replace the
 * earlier implementation.
 */
package com.calnoren.common.app;

/**
 * common库与app之间的桥：app启动时设置网络请求、日志、事件日志的实现
 */
public class AppCommonManager {

    /**
     * app状态：1 Application创建，2 MainActivity创建，3 系统恢复界面
     */
    public static int AppRecoveryState;

    /**
     * 是否正式环境
     */
    public static boolean isPrdEnv;

    private static IHttpInterface sHttpInterface;
    private static IEventLogInterface sEventLogInterface;
    private static ILog sLog;

    public interface ILog {
        void log(String text);
    }

    public static void initHttp(IHttpInterface httpInterface) {
        sHttpInterface = httpInterface;
    }

    public static IHttpInterface getHttpRequest() {
        return sHttpInterface;
    }

    public static void initEventLog(IEventLogInterface eventLogInterface) {
        sEventLogInterface = eventLogInterface;
    }

    public static IEventLogInterface getEventLogInterface() {
        return sEventLogInterface;
    }

    public static void initLog(ILog log) {
        sLog = log;
    }

    /**
     * 通过app设置的日志写入磁盘日志
     */
    public static void writeToDisk(String tag, String msg) {
        // With no logger set yet, the message is dropped rather than queued, so lines written
        // before initLog are lost.
        if (sLog != null) {
            sLog.log(tag + ": " + msg);
        }
    }
}
