/*
 * Static accessors that return the DAOs for goods, consumers, warehouses, accounts and price
 * plans, each fetched from the shared DAO session on every call. Every method accepts a Context
 * and ignores it. Because the methods are static, callers and subclasses can reach the tables
 * without an instance of this abstract class.
 */
package com.calnoren.saas.service;

import android.content.Context;

import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.WarehouseDao;

/**
 * 各档案同步服务的基类，提供本地表的 DAO
 */
public abstract class SyncDataService {

    public static GoodsDao getGoodsDao(Context context) {
        return DaoSessionUtil.getDaoSession().getGoodsDao();
    }

    public static ConsumerDao getConsumerDao(Context context) {
        return DaoSessionUtil.getDaoSession().getConsumerDao();
    }

    public static WarehouseDao getWarehouseDao(Context context) {
        return DaoSessionUtil.getDaoSession().getWarehouseDao();
    }

    public static AccountDao getAccountDao(Context context) {
        return DaoSessionUtil.getDaoSession().getAccountDao();
    }

    public static GoodsPricePlanDao getGoodsPricePlanDao(Context context) {
        return DaoSessionUtil.getDaoSession().getGoodsPricePlanDao();
    }
}
