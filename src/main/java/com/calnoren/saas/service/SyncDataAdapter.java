/*
 * Runs data synchronisation for the home screen: a sync at startup, manual refreshes, and two
 * repeating timers on a Handler. syncAdapter chooses between a task-based SyncDataManager path and
 * the older SyncDataProcess path using a global config flag. Both paths report progress to the
 * ISyncCallback that onCreate stores. When a sync ends, the cached signed-in visit customer is
 * refreshed and location tracking starts once location permission is granted. The no-argument
 * Handler binds to the Looper of the thread that builds this object, so construction needs a
 * Looper thread, and the timers run on that thread.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.os.Handler;

import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.saas.R;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.base.AppInitDelay;
import com.calnoren.saas.bgservice.LocationManager;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.PermissionManager;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.VisitRecordDao;
import com.calnoren.saas.dataCheck.DataCheckThread;
import com.calnoren.saas.dataCheck.DataCheckUtil;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.service.impl.SyncDataToServerServiceImpl;
import com.calnoren.saas.service.sync.ISyncCallback;
import com.calnoren.saas.service.sync.SyncDataManager;
import com.calnoren.saas.service.sync.SyncOption;
import com.calnoren.saas.service.sync.task.SyncTaskCompanyConfig;

public class SyncDataAdapter {
    private static final String TAG = "SyncDataAdapter";
    private Context mContext;
    private Handler handler;
    /**
     * Stays null until onCreate sets it, so refreshData called earlier runs without progress
     * reports; for this reason every forwarding call checks it for null.
     */
    private ISyncCallback mCallback;
    /**
     * Created in the constructor and never cleared, so the null check in checkAccessLocation
     * always passes here.
     */
    private LocationManager mLocManager;

    public SyncDataAdapter(Context context) {
        mContext = context;
        handler = new Handler();
        mLocManager = new LocationManager(mContext);
    }

    public void onCreate(ISyncCallback syncCallback) {
        this.mCallback = syncCallback;
        // The startup sync is a fast, concurrent sync, while a manual refresh uses the same
        // strategy with fast sync turned off.
        SyncOption syncOption = new SyncOption.Builder().setFastSync(true).setSyncStrategy(SyncOption.Strategy.Concurrent).build();
        syncAdapter(syncOption);
        // Two timers: offline bills first upload after 30 seconds and then every 5 minutes; the
        // change sync first runs after one hour and then every hour.
        autoCommit();
        autoSyncData();
        // These startup jobs run on an IO thread so that database and location work stays off the
        // calling thread.
        TaskExecutor.ioMThread(() -> {
            LocationManager.insertAppStartPoint();
            AppInitDelay.initCrashInfo();
            LocationHelper.getInstance().refreshLocationAsync();
            SaleBillService.getInstance().getWorkOperMore(null);
        });
    }


    /**
     * Reuses the callback stored by onCreate rather than taking one of its own.
     */
    public void refreshData() {
        Log.i(TAG, "手动刷新首页数据");
        SyncOption syncOption = new SyncOption.Builder().setFastSync(false).setSyncStrategy(SyncOption.Strategy.Concurrent).build();
        syncAdapter(syncOption);
    }

    private void syncAdapter(SyncOption option) {
        // The global config decides the path. When the flag is true, the SyncDataManager tasks
        // run; otherwise the legacy SyncDataProcess runs.
        if (AppCacheManager.getInstance().getGlobalConfig().syncDataByNewApi()) {
            asyncDataNew(option);
        } else {
            asyncData();
        }
    }

    private void asyncDataNew(SyncOption option) {
        // When offline, it shows a toast and still calls syncFinish, so a caller that shows a
        // loading state can leave it even though syncStart was never sent.
        if (!Utils.checkNetWork(mContext)) {
            ToastUtils.showShort(R.string.msg_net_iserr);
            if (mCallback != null)
                mCallback.syncFinish();
            return;
        }

        // The default task set plus the company-config task, with a timeout of 10 * 1000 = 10000.
        new SyncDataManager().buildDefaultSyncTask()
                .addTask(new SyncTaskCompanyConfig())
                .timeOut(10 * 1000)
                .startSync(new ISyncCallback() {
                    @Override
                    public void syncStart() {
                        if (mCallback != null) {
                            mCallback.syncStart();
                        }
                    }

                    @Override
                    public void syncIng(float percent) {
                        if (mCallback != null) {
                            mCallback.syncIng(percent);
                        }
                    }

                    @Override
                    public void syncFinish() {
                        if (mCallback != null) {
                            mCallback.syncFinish();
                        }
                        // Refreshes the signed customer and then re-fetches print info and server
                        // messages on an IO thread. The table data itself was already handled by
                        // the sync tasks.
                        TaskExecutor.ioMThread(() -> {
                            getSignCustomer();
                            new SyncDataProcess(mContext).syncOtherInfo();
                        });
                        checkAccessLocation();
                    }
                }, option);
    }

    private void asyncData() {
        if (!Utils.checkNetWork(mContext)) {
            ToastUtils.showShort(R.string.msg_net_iserr);
            if (mCallback != null)
                mCallback.syncFinish();
            return;
        }
        // The legacy path sends syncStart on its own, because SyncDataProcess reports only
        // completion.
        if (mCallback != null)
            mCallback.syncStart();

        // Both outcomes end the same way. doTask posts onFinished to the main thread, so
        // getSignCustomer runs on the main thread on this path.
        new SyncDataProcess(mContext).syncData(new SyncDataProcess.OnStartupListener() {
            @Override
            public void onFinished() {
                if (mCallback != null)
                    mCallback.syncFinish();
                getSignCustomer();
            }

            @Override
            public void onAbort() {
                if (mCallback != null)
                    mCallback.syncFinish();
                getSignCustomer();
            }
        });
        // Starts right away, in parallel with the data sync rather than after it. Location
        // tracking starts only when the config fetch finishes, and an abort does nothing.
        asyncCompanyConfig();
    }

    private void asyncCompanyConfig() {
        GetServerData getServerData = new GetServerData(mContext);
        getServerData.getGlobalConfig(new SyncDataProcess.OnStartupListener() {
            @Override
            public void onFinished() {
                checkAccessLocation();
            }

            @Override
            public void onAbort() {
            }
        });
    }


    private void checkAccessLocation() {
        // The handler receives the granted permissions. It logs them and starts location updates.
        PermissionManager.checkAccessLocationAndHandler(mContext, grantedList -> {
            Log.i(TAG, "允许权限:" + String.valueOf(grantedList));
            if (null != mLocManager) {
                mLocManager.start();
            }
        });
    }


    /**
     * 拜访后开单
     */
    private void getSignCustomer() {
        // Does nothing unless the company config enables billing after a visit.
        if (AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit()) {
            DaoSession daoSession = DaoSessionUtil.getDaoSession();
            VisitRecordDao visitRecordDao = daoSession.getVisitRecordDao();
            ConsumerDao consumerDao = daoSession.getConsumerDao();
            // A visit record that has no sign-out marks the customer as still signed in. A null or
            // zero consumer id keeps the previous cached id and name. A consumer that is missing
            // from the table keeps the previous name.
            ConsumerVisitRecord record = visitRecordDao.getNoSignoutRecord();
            if (null != record) {
                Long consumerId = record.getConsumerId();
                if (null != consumerId && consumerId != 0) {
                    AppCache.getInstance().setCurSignedCustomerId(consumerId);

                    Consumer consumer = consumerDao.queryById(consumerId);
                    if (null != consumer) {
                        AppCache.getInstance().setCurSignedCustomerName(consumer.getName());
                    }
                }
            } else {
                // With no open visit, both cached values are cleared, so no customer counts as
                // signed in.
                AppCache.getInstance().setCurSignedCustomerId(null);
                AppCache.getInstance().setCurSignedCustomerName(null);
            }
        }
    }

    /**
     * 自动提交
     */
    private void autoCommit() {
        // The first run is after 30 * 1000 = 30000 ms. After that the runnable reschedules itself.
        if (handler != null)
            handler.postDelayed(syncOfflineBill, 30 * 1000);
    }

    /**
     * Uploads offline data and event logs, then reposts itself after 5 * 60 * 1000 = 300000 ms,
     * which is five minutes.
     */
    private Runnable syncOfflineBill = new Runnable() {
        @Override
        public void run() {
            if (handler == null) {
                return;
            }
            new SyncDataToServerServiceImpl(mContext).start();
            EventLogUtils.uploadAllEventLog();
            try {
                handler.postDelayed(this, 5/* 分钟 */ * (60 * 1000));
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
        }
    };

    /**
     * Runs the legacy full sync with no listener, then reposts itself after 60 * 60 * 1000 =
     * 3600000 ms, which is one hour.
     */
    private Runnable syncChangeData = new Runnable() {
        @Override
        public void run() {
            if (handler == null) {
                return;
            }
            try {
                // syncData checks the network on its own and does its work on an IO thread. If
                // this call throws, the catch logs the error and the timer is not posted again.
                new SyncDataProcess(mContext).syncData(null);
                handler.postDelayed(this, 60/* 分钟 */ * (60 * 1000));
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
        }
    };

    private void autoSyncData() {
        if (handler != null)
            handler.postDelayed(syncChangeData, 60/* 分钟 */ * (60 * 1000));
    }

    /**
     * If the check date was already recorded today, the data check thread starts. Otherwise it
     * only records today as checked-for and not yet checked, so the first call on a given day
     * starts no check.
     */
    private void inspect() {
        DataCheckUtil dataCheckUtil = new DataCheckUtil(mContext);
        boolean isToday = dataCheckUtil.isCheckDateLastSetToday();
        if (isToday) {
            new DataCheckThread(mContext).start();
        } else {
            dataCheckUtil.setCheckDateLastSetToday();
            dataCheckUtil.setTodayCheckTimestamp();
            dataCheckUtil.setTodayNotChecked();
        }
    }

    public void onDestroy() {
        if (handler != null) {
            handler.removeMessages(0);
        }
    }
}
