// Stand-in for dx168 patchsdk com.dx168.patchsdk.TinkerManager (not served).
package com.dx168.patchsdk;

import android.app.Application;
import android.content.Context;

import com.tencent.tinker.entry.ApplicationLike;

/**
 * There is no patch server here, so no patch is ever downloaded or applied; the calls are written to the disk
 * log given, and a query finds no update.
 */
public final class TinkerManager {

    /** Receives the patch manager's log lines. */
    public interface DiskLog {
        void log(String tag, String msg);
    }

    private static final String TAG = "TinkerManager";

    private static DiskLog sDiskLog;
    private static String sPatchUrl;
    private static String sTag;
    private static String sAlias;

    private TinkerManager() {
    }

    private static void log(String msg) {
        if (sDiskLog != null) {
            sDiskLog.log(TAG, msg);
        }
    }

    public static void addTinkerDiskLog(DiskLog diskLog) {
        sDiskLog = diskLog;
    }

    public static void installTinker(ApplicationLike applicationLike) {
        log("installTinker: no patch to load");
    }

    public static void init(Application application, String appId, String appSecret, String url, boolean debug) {
        sPatchUrl = url;
        log("init appId=" + appId + " url=" + url + " debug=" + debug);
    }

    /** Version of the loaded patch; empty, as no patch is ever loaded here. */
    public static String getTinkerPatchVersion(Context context) {
        return "";
    }

    public static void setTagAndAlias(String tag, String alias) {
        sTag = tag;
        sAlias = alias;
    }

    /** Reports that the app is up to date. */
    public static void queryServerApp(AppUpdateListener listener, boolean showToast) {
        log("queryServerApp tag=" + sTag + " alias=" + sAlias + ": no update");
        if (listener != null) {
            listener.onQueryResult(false, "");
        }
    }

    public static void queryServerPatch() {
        log("queryServerPatch " + sPatchUrl + ": no patch");
    }

    public static void downloadDebugPatch(String url) {
        log("downloadDebugPatch " + url + ": not downloaded");
    }

    public static void installDebugPatch() {
        log("installDebugPatch: no debug patch");
    }

    public static void removeDebugPatchFile() {
        log("removeDebugPatchFile: no debug patch");
    }

    public static void clearTinkerPatch() {
        log("clearTinkerPatch: no patch");
    }
}
