/*
 * Records tracking events into a content provider table and uploads them to the server in batches.
 * Every insert and upload trigger is posted to one background HandlerThread, so they run one at a
 * time in the order posted; an insert made on Wi-Fi also triggers an upload. An upload reads up to
 * 50 rows and sends them as JSON with the company id. On success it deletes the sent rows and
 * posts another round while rows remain. A three-state flag (idle, uploading, waiting) keeps two
 * uploads from overlapping and records a trigger that arrives during an upload.
 */
package com.calnoren.saas.commons.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.gson.Gson;
import com.sum.library.utils.TaskExecutor;
import com.tencent.bugly.crashreport.CrashReport;
import com.calnoren.common.utils.BuglyPostException;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.EventLogDao;
import com.calnoren.saas.pojo.server.EventLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

/**
 * 通用埋点helper
 */
public class EventLogHelper {

    private static EventLogHelper mHelper;

    /**
     * Rows are written, read and deleted through this provider address, while the DAO supplies
     * column names, row counts and the mapping from rows to entities.
     */
    private static Uri uri =
            Uri.parse("content://com.calnoren.saas.saascontentprovider/enventlog");

    private static final int IDLE = 0;
    private static final int UPLOADING = 1;
    private static final int WAITED = 2;

    /**
     * Static and changed only through the synchronized helpers below, because the server reply is
     * handled on an IO thread while triggers run on the task thread.
     */
    private static int isUploading = IDLE;

    //进行串行同步
    private Handler mTaskHandler;
    /**
     * Time of the last accepted upload trigger, used for the three-second throttle.
     */
    private long mLastTime = 0;

    public static EventLogHelper getInstance() {
        if (mHelper == null) {
            synchronized (EventLogHelper.class) {
                if (mHelper == null) {
                    mHelper = new EventLogHelper();
                }
            }
        }
        return mHelper;
    }

    private EventLogHelper() {
        // The thread is started before its looper is read; all work posted to mTaskHandler then
        // runs in order on this single thread.
        HandlerThread handlerThread = new HandlerThread("event_log_thread");
        handlerThread.start();
        mTaskHandler = new Handler(handlerThread.getLooper(), msg -> {
            switch (msg.what) {
                //存入事件埋点
                case 1:
                    EventLog log = (EventLog) msg.obj;
                    // The event is stored before any upload is triggered, so the round it starts
                    // can include it.
                    insertEventLogData(log);
                    if (Utils.isWifi(MainApplication.getContext())) {
                        notifyUploadLog();
                    }
                    // Also passed to EventTrackHelper by its action name, after local storage.
                    EventTrackHelper.trackEventLog(log.getAction());
                    break;
                //触发上传数据
                case 2:
                    uploadAllEventLog();
                default:
            }
            return true;
        });

    }

    /**
     * 记录事件埋点
     */
    public void addEventLog(EventLog eventLog) {
        // Callers on any thread only enqueue the event; the insert itself runs on the task thread.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = eventLog;
        mTaskHandler.sendMessage(msg);
    }

    /**
     * 触发上传数据
     */
    public void notifyUploadLog() {
        //避免高频触发
        if (System.currentTimeMillis() - mLastTime < 3000) {
            // Triggers within 3000 ms of the last accepted one are dropped; e.g. calls at 0, 2000
            // and 3500 ms post rounds only at 0 and 3500.
            return;
        } else {
            mLastTime = System.currentTimeMillis();
        }

        Message msg = Message.obtain();
        msg.what = 2;
        mTaskHandler.sendMessage(msg);
    }

    private void insertEventLogData(EventLog... objs) {
        if (objs == null) {
            return;
        }

        try {
            EventLogDao eventLogDao = DaoSessionUtil.getDaoSession().getEventLogDao();
            ContentResolver resolver = MainApplication.getContext().getContentResolver();
            String[] properties = eventLogDao.getAllColumns();
            // Columns 1 to 8 are filled below, so a table with fewer than 9 columns is left alone;
            // column 0 is left out of the values.
            if (properties.length < 9) {
                return;
            }

            int count = objs.length;
            ContentValues[] contentValues = new ContentValues[count];

            for (int i = 0; i < objs.length; i++) {

                EventLog msg = objs[i];
                ContentValues cv = new ContentValues();

                cv.put(properties[1], msg.getEventType());
                cv.put(properties[2], msg.getUserIdTyped());
                cv.put(properties[3], msg.getDeviceId());
                cv.put(properties[4], msg.getDeviceType());
                cv.put(properties[5], msg.getSource());
                cv.put(properties[6], msg.getAction());
                cv.put(properties[7], msg.getProperty());
                cv.put(properties[8], msg.getEventTime());
                contentValues[i] = cv;
            }

            if (resolver != null) {
                // bulkInsert adds all values in one call; any exception is logged and reported to
                // Bugly instead of being thrown on.
                resolver.bulkInsert(uri, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(new BuglyPostException(e));
        }
    }

    private synchronized void startUploading() {
        isUploading = UPLOADING;
    }

    private synchronized boolean isUploading() {
        return isUploading == UPLOADING;
    }

    private synchronized void uploadFinish() {
        isUploading = IDLE;
    }

    private synchronized void startWaiting() {
        isUploading = WAITED;
    }

    private synchronized boolean isWaiting() {
        return isUploading == WAITED;
    }

    private void uploadAllEventLog() {
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            return;
        }

        EventLogDao eventLogDao = DaoSessionUtil.getDaoSession().getEventLogDao();

        // An empty table or no network ends the round without touching the state flag.
        if (eventLogDao.count() <= 0) {
            return;
        }

        // A trigger during an upload is only recorded as waiting; the running upload's success
        // handler then starts the next round.
        if (isUploading()) {
            startWaiting();
            return;
        }

        // While waiting, further triggers are ignored, since one follow-up round is already due.
        if (isWaiting()) {
            return;
        }

        startUploading();
        EventLog[] eventLogs = queryEventLogs();

        // When the query returns nothing, the flag goes back to idle so later triggers can upload.
        if (eventLogs == null || eventLogs.length <= 0) {
            uploadFinish();
            return;
        }

        Log.i("start upload event log:" + eventLogs.length);

        Gson gson = new Gson();
        final Map params = new TreeMap<>();
        params.put("cid", AppCache.getInstance().getUser().getCid());
        // All fetched events are sent as one JSON array string under buriedData.
        params.put("buriedData", gson.toJson(eventLogs));

        HttpUtils.postNew(Api.ACTION.SUBMITBURIEDDATA, params, new AbstractResult(
                MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed request returns to idle without deleting rows, so the same rows are
                // read again on a later trigger; no follow-up round is posted here.
                uploadFinish();
            }

            @Override
            public void onResponse(ResultRsp rspBean) {
                // Deleting and counting are moved to an IO thread instead of running in the HTTP
                // callback.
                TaskExecutor.ioThread(() -> {
                    if (rspBean == null || !rspBean.isResult()) {
                        uploadFinish();
                        return;
                    }

                    // The time of the last successful sync is stored under
                    // last_sync_time_enventlog.
                    SharedPreferenceUtil.putLong(MainApplication.getContext(),
                            "last_sync_time_enventlog", System.currentTimeMillis());

                    // Only the rows just uploaded are deleted, by id, so events stored during the
                    // request stay for the next round.
                    deleteData(eventLogs);
                    //查询剩余记录
                    long count = eventLogDao.count();
                    // Another round runs while rows remain or a trigger came during the upload.
                    // The state is reset first, so the next round, posted to the task thread, is not
                    // treated as busy.
                    if (isWaiting() || count > 0) {
                        uploadFinish();
                        mTaskHandler.sendEmptyMessage(2);
                    } else {
                        uploadFinish();
                    }
                    Log.i("upload event log suc:" + eventLogs.length + ",left:" + count);

                });
            }
        });
    }

    private synchronized void deleteData(EventLog... logs) {
        if (logs == null || logs.length <= 0) {
            return;
        }
        // Builds a comma list of ids, e.g. ids 3, 7 and 9 give ",3,7,9", and substring(1) drops
        // the leading comma to form id in (3,7,9); null entries are skipped.
        StringBuilder b = new StringBuilder();
        for (EventLog log : logs) {
            if (log != null) {
                b.append(",").append(log.getId());
            }
        }
        String where = "id in (" + b.substring(1) + ")";
        MainApplication.getContext().getContentResolver().delete(uri, where, new String[]{});

    }

    private EventLog[] queryEventLogs() {
        List<EventLog> list = new ArrayList<>();
        // Asks the provider for at most 50 rows, passing the limit as a selection argument; how
        // these arguments are applied is up to the provider.
        Cursor cursor = MainApplication.getContext().getContentResolver()
                .query(uri,
                        new String[]{},
                        "ORDER BY ID DESC LIMIT ?",
                        new String[]{String.valueOf(50)},
                        "");

        EventLogDao eventLogDao = DaoSessionUtil.getDaoSession().getEventLogDao();
        EventLog[] eventLogs = new EventLog[]{};
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The DAO maps each row to an EventLog, starting at column 0 of the cursor.
                    EventLog log = eventLogDao.readEntity(cursor, 0);
                    list.add(log);
                } while (cursor.moveToNext());
            }
            // Copied into an array sized to the rows read; on an exception the rows read so far
            // are dropped and an empty array is returned, and the cursor is closed either way.
            eventLogs = new EventLog[list.size()];
            for (int i = 0; i < list.size(); i++) {
                eventLogs[i] = list.get(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventLogs;
    }
}
