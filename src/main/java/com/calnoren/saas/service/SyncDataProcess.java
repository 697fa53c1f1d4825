/*
 * Runs the legacy full data sync and refreshes the print settings and the server messages.
 * syncData checks the network. Then, on an IO thread, it starts the print-info and message
 * requests and runs eight table sync services on a four-thread pool. It waits up to 30 seconds and
 * then calls the listener on the main thread. The message requests send a saved timestamp, store
 * the news and alarm entries they get back, and broadcast how many arrived. Print settings come
 * from the server when online and from a JSON copy in shared preferences when offline. The header
 * and footer pictures are downloaded when needed.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.NotificationRecord;
import com.calnoren.saas.pojo.PrintInfo;
import com.calnoren.saas.pojo.server.NewsInfo;
import com.calnoren.saas.pojo.server.WarningAlert;
import com.calnoren.saas.service.impl.ConsumerSyncDataServiceImpl;
import com.calnoren.saas.service.impl.GetPriceStructureTableServiceImpl;
import com.calnoren.saas.service.impl.GoodsMaterialTableServiceImpl;
import com.calnoren.saas.service.impl.GoodsPricePlanSyncDataServiceImpl;
import com.calnoren.saas.service.impl.GoodsSyncDataServiceImpl;
import com.calnoren.saas.service.impl.OtherSyncDataServiceImpl;
import com.calnoren.saas.service.impl.RouteSyncDataServiceImpl;
import com.calnoren.saas.service.impl.WarehouseSyncDataServiceImpl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDataProcess {
    private static final String TAG = "Sync.DataProcess";
    private Context context;

    public SyncDataProcess(Context context) {
        this.context = context;
    }

    /**
     * The listener passed to syncData. onFinished runs on the main thread after doTask, or on the
     * caller's thread right away when offline.
     */
    public interface OnStartupListener {
        void onFinished();

        void onAbort();
    }

    /**
     * A null listener is allowed, as the hourly timer passes null. When offline, the method
     * reports finished at once and syncs nothing.
     */
    public void syncData(final OnStartupListener onSync) {
        if (!Utils.checkNetWork(context)) {
            if (onSync != null)
                onSync.onFinished();
            return;
        }
        TaskExecutor.ioMThread(() -> doTask(onSync));
    }

    /**
     * Used after the SyncDataManager path. It refreshes only print info and messages and skips the
     * table services.
     */
    void syncOtherInfo() {
        getPrintInfo();
        getGlobalConfig();
    }

    private void doTask(final OnStartupListener onSync) {
        long start = System.currentTimeMillis();

        // Both calls only start asynchronous requests and then return. The pool below does not
        // wait for them.
        getPrintInfo();
        getGlobalConfig();
        // Eight tasks share four threads, so at most four run at once and the rest wait in the
        // queue. An exception thrown inside a task is kept in its Future and is not logged here.
        ExecutorService es = Executors.newFixedThreadPool(4);
        try {
            es.submit(new ConsumerSyncDataServiceImpl(context));
            es.submit(new GoodsSyncDataServiceImpl(context));
            es.submit(new WarehouseSyncDataServiceImpl(context));
            es.submit(new OtherSyncDataServiceImpl(context));

            es.submit(new GoodsPricePlanSyncDataServiceImpl(context)); // 商品价格管理

            es.submit(new RouteSyncDataServiceImpl(context)); //  路线管理

            es.submit(new GetPriceStructureTableServiceImpl());//价格结构体

            es.submit(new GoodsMaterialTableServiceImpl());//商品物料管理->商品->物料ID

            es.shutdown();
            // Returns after all tasks finish or after 30 seconds, whichever comes first. A timeout
            // is ignored: the listener is still called, and any tasks still running keep going in
            // the background.
            es.awaitTermination(30, TimeUnit.SECONDS);

        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException e = " + e.getMessage());
        } catch (OutOfMemoryError oe) {
            Log.e(TAG, "out of memory e = " + oe.getMessage());
        }
        if (onSync != null) {
            TaskExecutor.mainThread(onSync::onFinished);
        }
        es.shutdown();

        Log.e(TAG, "sync data all time:" + (System.currentTimeMillis() - start));
        // Elapsed milliseconds, cast to int, are recorded under this event name.
        EventTrackHelper.trackDuration("k_time_counting_loadingData", (int) (System.currentTimeMillis() - start));
    }


    /**
     * Shared-preferences key for the news timestamp. The alarm timestamp uses its own literal key,
     * so each stream keeps its own timestamp.
     */
    private static final String LAST_SYNC_TIME_NEWSINFO = "last_sync_time_newsinfo";

    private Gson gson = new Gson();

    private static final int DAYS = -30;
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Returns the current time moved back 30 days, formatted as yyyy-MM-dd HH:mm:ss. It is the
     * default lastTime when no timestamp has been saved yet.
     */
    private String getDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, DAYS);// 30天前的今天
        return sdf.format(cal.getTime());
    }

    /**
     * Fetches news and alarm messages in two requests and stores them. It sums the counts of new
     * entries and broadcasts the total as an unread count.
     */
    private void getGlobalConfig() {
        Observable<Integer> observable1 = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                Map<String, String> map = new TreeMap<String, String>();
                // Sends the saved news timestamp, or the time 30 days ago on the first sync.
                map.put("lastTime", SharedPreferenceUtil.getString(context, LAST_SYNC_TIME_NEWSINFO, getDate()));
                HttpUtils.post(Api.ACTION.GETNEWSINFOMESSAGE, map, new AbstractResult(context) {
                    @Override
                    public void onResponse(ResultRsp resultRsp) {
                        // Each failure branch emits 0, so a bad response still lets zip combine a
                        // count.
                        if (resultRsp != null && resultRsp.isResult()) {
                            try {
                                JSONObject object = (JSONObject) resultRsp.getRetData();
                                String nextTime = object.getString("lasttime");
                                // A JSON or database error here throws before the timestamp is
                                // saved, so the same window is requested again next time.
                                insertNewsData(object, Constants.NotificationRecordType.SYSTEM.getValue());
                                JSONArray msgList = object.getJSONArray("msgList");
                                if (msgList != null) {
                                    e.onNext(msgList.length());
                                } else {
                                    e.onNext(0);
                                }
                                // The server's lasttime becomes the next lastTime. It is saved
                                // only after the entries are stored.
                                SharedPreferenceUtil.putString(context, LAST_SYNC_TIME_NEWSINFO, nextTime);
                            } catch (Exception ex) {
                                Log.e(TAG, "error = " + ex.getMessage());
                                e.onNext(0);
                            }
                        } else {
                            e.onNext(0);
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                    }

                    // A failed request emits nothing. zip then never produces a value, and no
                    // count is broadcast for this run.
                    @Override
                    public void onFailure(Call call, Exception e) {
                    }
                });
            }
        });

        Observable<Integer> observable2 = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                Map<String, String> map = new TreeMap<String, String>();
                // Same request shape as the news stream, but with the alarm action and its own
                // timestamp key.
                map.put("lastTime", SharedPreferenceUtil.getString(context, "last_sync_time_warningalert", getDate()));
                HttpUtils.post(Api.ACTION.GETALARMMESSAGE, map, new AbstractResult(context) {
                    @Override
                    public void onResponse(ResultRsp resultRsp) {
                        if (resultRsp != null && resultRsp.isResult()) {
                            try {
                                JSONObject object = (JSONObject) resultRsp.getRetData();
                                String nextTime = object.getString("lasttime");

                                insertNewsData(object, Constants.NotificationRecordType.WARNNING.getValue());
                                JSONArray newsList = object.getJSONArray("msgList");
                                if (newsList != null) {
                                    e.onNext(newsList.length());
                                } else {
                                    e.onNext(0);
                                }

                                SharedPreferenceUtil.putString(context, "last_sync_time_warningalert", nextTime);
                                // The news stream emits only once, so this extra 0 is never paired
                                // and zip still yields a single sum.
                                e.onNext(0);
                            } catch (Exception ex) {
                                Log.e(TAG, "error = " + ex.getMessage());
                                e.onNext(0);
                            }
                        } else {
                            e.onNext(0);
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {

                    }
                });
            }
        });

        // zip pairs the first value from each stream. For example, 3 news items and 2 alarms
        // broadcast UN_READ 5. Subscribing on the main thread starts both posts from there.
        Observable.zip(observable1.subscribeOn(AndroidSchedulers.mainThread()), observable2.subscribeOn(AndroidSchedulers.mainThread()), new BiFunction<Integer, Integer, Integer>() {
            @Override
            public Integer apply(@NonNull Integer integer, @NonNull Integer integer2) throws Exception {
                return integer + integer2;
            }
        }).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        Intent intent = new Intent("com.calnoren.saas.activity.UPDATE_COUNT");
                        intent.putExtra("UN_READ", integer.intValue());
                        context.sendBroadcast(intent);
                    }
                });

    }

    /**
     * Turns each entry of msgList into a notification record plus either a WarningAlert or a
     * NewsInfo, depending on type, and writes them to the database.
     */
    private void insertNewsData(JSONObject object, int type) throws Exception {
        // org.json's getJSONArray throws when the key is missing, which sends the caller to its
        // catch. An empty array returns without writing anything.
        JSONArray jsonArray = object.getJSONArray("msgList");
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        List<NotificationRecord> notificationRecordList = new ArrayList<>();
        List<NewsInfo> newsInfoList = new ArrayList<>();
        List<WarningAlert> warningAlertList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            // Every entry becomes a notification record with state 0 and a receive time of now,
            // tagged with the stream's type.
            NotificationRecord msg = new NotificationRecord();
            msg.setMsgId(item.getLong("id"));
            msg.setTitle(item.getString("title"));
            msg.setContent(item.getString("content"));
            msg.setReceiverTime(Calendar.getInstance().getTime());
            msg.setState(0);
            msg.setRecordType(type);
            notificationRecordList.add(msg);

            // The type selects the second table. jObject is the same array element as item.
            if (type == Constants.NotificationRecordType.WARNNING.getValue()) {
                JSONObject jObject = jsonArray.getJSONObject(i);

                WarningAlert w = new WarningAlert();
                w.toObject(jObject);
                w.setRecDate(Utils.parseDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

                warningAlertList.add(w);
            } else {
                NewsInfo n = new NewsInfo();
                n.toObject(item);
                n.setUpdateTime(Utils.parseDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                newsInfoList.add(n);
            }
        }
        // Database write errors are logged here and, like JSON errors in the loop above,
        // propagate to the caller.
        try {
            // Each list is written in one transaction. insertOrReplace overwrites rows that have
            // the same key, so a repeated entry replaces the stored one.
            DaoSessionUtil.getDaoSession().getNotificationRecordDao().insertOrReplaceInTx(notificationRecordList);
            if (type == Constants.NotificationRecordType.WARNNING.getValue()) {
                DaoSessionUtil.getDaoSession().getWarningAlertDao().insertOrReplaceInTx(warningAlertList);
            } else {
                DaoSessionUtil.getDaoSession().getNewsInfoDao().insertOrReplaceInTx(newsInfoList);
            }

        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
            throw e;
        }
    }

    /**
     * 获取打印信息
     **/
    private void getPrintInfo() {
        if (!Utils.checkNetWork(context)) {
            // When offline, it rebuilds the settings from the JSON saved by the last successful
            // fetch.
            String printInfoStr = SharedPreferenceUtil.getString(context, "print_info", null);
            if (StringUtils.isEmpty(printInfoStr)) {
                // With no saved copy, an empty PrintInfo is cached so later reads find an object.
                AppCache.getInstance().setPrintInfo(new PrintInfo());
            } else {
                initPrintInfo(new JsonParser().parse(printInfoStr).getAsJsonObject());
            }
            return;
        }
        // Posts with no parameters. Parsing moves to an IO thread, which keeps the JSON work and
        // the picture checks off the callback thread.
        HttpUtils.post(Api.ACTION.GETPRINTINFO, null, new AbstractResult(context) {
            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onResponse(final String result) {
                TaskExecutor.ioMThread(new Runnable() {
                    @Override
                    public void run() {
                        parseRusult(result);

                    }
                });


            }

            @Override
            public void onFailure(Call call, Exception e) {
            }
        }, true);
    }

    /**
     * An empty response changes nothing. Any parse error is caught and logged together with the
     * raw response.
     */
    private void parseRusult(String result) {
        try {
            if (StringUtils.isNotEmpty(result)) {
                JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                JsonObject retData = json.getAsJsonObject("retData");
                // A response with no retData caches an empty PrintInfo and leaves the saved JSON
                // copy unchanged.
                if (retData == null) {
                    AppCache.getInstance().setPrintInfo(new PrintInfo());
                    return;
                }
                String jsonStr = gson.toJson(retData);
                // Saves retData as JSON so that an offline start can rebuild the same settings.
                SharedPreferenceUtil.putString(context, "print_info", jsonStr);
                initPrintInfo(retData);
            }
        } catch (Exception e) {
            Log.e("getPrintInfo parseResult error. The json is=" + result);
        }
    }

    /**
     * Deserializes the settings and caches them. If parsing fails, null is cached, and then
     * downloadPic's calls on it throw and are logged.
     */
    private void initPrintInfo(JsonObject jsonObject) {
        PrintInfo printInfo = null;
        try {
            printInfo = gson.fromJson(jsonObject, new TypeToken<PrintInfo>() {
            }.getType());
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
        AppCache.getInstance().setPrintInfo(printInfo);
        downloadPic();
    }

    private void downloadPic() {
        try {
            String topTime = AppCache.getInstance().getPrintInfo().getTopPictureUpdateTime();
            String bottomTime = AppCache.getInstance().getPrintInfo().getBottomPictureUpdateTime();
            String topURL = AppCache.getInstance().getPrintInfo().getTopPicture();
            String bottomURL = AppCache.getInstance().getPrintInfo().getBottomPicture();
            // && binds tighter than ||, so the download runs when the URL is non-empty and the
            // file is missing, or when the update time says to download, even with an empty URL.
            // The bottom picture check below follows the same rule.
            if (StringUtils.isNotEmpty(topURL) && CommonService.getInstance().isNotExistTopPic(topURL) || CommonService.getInstance().isDownloadTop(topTime)) {
                CommonService.getInstance().downloadTopPic(topURL, topTime);
                com.calnoren.saas.commons.Log.i("download print top pic");
            }
            if (StringUtils.isNotEmpty(bottomURL) && CommonService.getInstance().isNotExistBottomloadPic(bottomURL) || CommonService.getInstance().isDownloadBottom(bottomTime)) {
                CommonService.getInstance().downloadBottomPic(bottomURL, bottomTime);
                com.calnoren.saas.commons.Log.i("download print bottom pic");
            }
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
    }
}
