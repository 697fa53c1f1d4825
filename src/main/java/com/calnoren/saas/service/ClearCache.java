/*
 * Wipes locally stored data at three levels. On a cid change it clears all shared preferences and
 * every table in removeDB. On a uid change it removes only delivery-related rows, four preference
 * keys and the push-setting JSON. clearAllCache also empties the in-memory and disk caches and
 * removes files on an IO thread. All table access goes through DaoSessionUtil's session.
 */
package com.calnoren.saas.service;

import android.content.Context;

import cn.memedai.cache.CacheManager;

import com.blankj.utilcode.util.Utils;
import com.sum.library.utils.ACache;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.helper.AppFileHelper;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.SharedPreferenceUtil;

public class ClearCache {

    /**
     * Used for the SharedPreferenceUtil calls.
     */
    private Context context;

    public ClearCache(Context context) {
        this.context = context;
    }

    /**
     * 切换Cid，清空数据库和缓存
     */
    public void clearCacheWhenChangeCid() {
        // Preferences go first, then the tables; cached files and other caches are left in place.
        SharedPreferenceUtil.clear(context);
        removeDB();
    }

    public void clearDateWhenLogout() {


    }

    /**
     * 切换UId 需要清空的配送相关数据
     */
    public void clearCacheWhenChangeUid() {
        // Most tables are kept here. Only bill drafts and visit records without sign-out are
        // deleted, plus every row of the route, temp-data and position tables.
        DaoSessionUtil.getDaoSession().getSaleBillDao().deleteBillDraft();
        DaoSessionUtil.getDaoSession().getVisitRecordDao().deleteNoSignOutRecord();
        DaoSessionUtil.getDaoSession().getRouteDao().deleteAll();
        DaoSessionUtil.getDaoSession().getDataTempDao().deleteAll();
        DaoSessionUtil.getDaoSession().getPositionDao().deleteAll();
        // Only these four keys are removed; all other preferences survive the uid change.
        SharedPreferenceUtil.removeByCommit(context, "last_sync_time_rount");
        SharedPreferenceUtil.removeByCommit(context, "SALE_DELIVER_MAN");
        SharedPreferenceUtil.removeByCommit(context, "REJECT_DELIVER_MAN");
        SharedPreferenceUtil.removeByCommit(context, "IS_SHOW_HELP");
        JsonUtils.removeFile("curr_push_setting.json");
    }

    /**
     * 用来清空所有缓存
     */
    public void clearAllCache() {
        SharedPreferenceUtil.clear(context);
        CacheManager.getInstance().clear();
        ACache.get(Utils.getApp()).clear();
        // The file deletions run on the IO thread and may finish after this method returns, while
        // removeDB below runs on the calling thread.
        TaskExecutor.ioThread(() -> {
            JsonUtils.removeFile("curr_user.json");
            AppFileHelper.clearRootFile();
        });
        removeDB();
    }

    /**
     * 删除表下的数据
     */
    private void removeDB() {
        // Each call empties one whole table. With no transaction shown, an exception partway
        // through leaves the earlier tables empty and the later ones untouched.
        DaoSessionUtil.getDaoSession().getSaleBillDao().deleteAll();
        DaoSessionUtil.getDaoSession().getPayAdvanceDao().deleteAll();
        DaoSessionUtil.getDaoSession().getSaleBillDetailDao().deleteAll();
        DaoSessionUtil.getDaoSession().getConsumerDao().deleteAll();
        DaoSessionUtil.getDaoSession().getGoodsDao().deleteAll();
        DaoSessionUtil.getDaoSession().getSeqDao().deleteAll();
        DaoSessionUtil.getDaoSession().getVisitRecordDao().deleteAll();
        DaoSessionUtil.getDaoSession().getWarehouseDao().deleteAll();
        DaoSessionUtil.getDaoSession().getConsumerPaidBillDetailDao().deleteAll();
        DaoSessionUtil.getDaoSession().getNotificationRecordDao().deleteAll();
        DaoSessionUtil.getDaoSession().getDataTempDao().deleteAll();
        DaoSessionUtil.getDaoSession().getAccountDao().deleteAll();
        DaoSessionUtil.getDaoSession().getMoveBillDao().deleteAll();
        DaoSessionUtil.getDaoSession().getPurchaseBillDao().deleteAll();
        DaoSessionUtil.getDaoSession().getMoveBillDetailDao().deleteAll();
        DaoSessionUtil.getDaoSession().getPurachseBillDetailDao().deleteAll();
        DaoSessionUtil.getDaoSession().getRightDao().deleteAll();
        DaoSessionUtil.getDaoSession().getButtonRightDao().deleteAll();
        DaoSessionUtil.getDaoSession().getStockDao().deleteAll();
        DaoSessionUtil.getDaoSession().getCostPayDao().deleteAll();
        DaoSessionUtil.getDaoSession().getRouteDao().deleteAll();
        DaoSessionUtil.getDaoSession().getGoodsPricePlanDao().deleteAll();
        DaoSessionUtil.getDaoSession().getNewsInfoDao().deleteAll();
        DaoSessionUtil.getDaoSession().getWarningAlertDao().deleteAll();
        DaoSessionUtil.getDaoSession().getStockReportDao().deleteAll();
        DaoSessionUtil.getDaoSession().getStockReportDetailDao().deleteAll();
        DaoSessionUtil.getDaoSession().getCostAgreementDao().deleteAll();
        DaoSessionUtil.getDaoSession().getCostAgreementDetailDao().deleteAll();
        DaoSessionUtil.getDaoSession().getSalePromotionDetailDao().deleteAll();
        DaoSessionUtil.getDaoSession().getPriceStructureTableDao().deleteAll();
        DaoSessionUtil.getDaoSession().getWaterMarkDao().deleteAll();
        DaoSessionUtil.getDaoSession().getEventLogDao().deleteAll();
        DaoSessionUtil.getDaoSession().getReportGoodsDao().deleteAll();
        DaoSessionUtil.getDaoSession().getGoodsMaterialDao().deleteAll();
        DaoSessionUtil.getDaoSession().getLoanBillDao().deleteAll();
        DaoSessionUtil.getDaoSession().getLoanBillDetailDao().deleteAll();
    }
}
