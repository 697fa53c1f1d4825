/*
 * Sets up the app's local SQLite database through greenDAO. The static helpers create or drop
 * every entity table, and OpenHelper ties the database file to SCHEMA_VERSION. DevOpenHelper
 * upgrades older files by first creating any missing tables and then running the ALTER and DELETE
 * statements for each version step. The DaoMaster constructor registers each Dao class against an
 * open database, and newSession hands the collected config map to a DaoSession. Failures in table
 * creation, dropping and each migration statement are caught and logged rather than thrown.
 */
package com.calnoren.saas.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.dao.task.SqlTask1076;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed to SQLiteOpenHelper, which compares it with the version stored in the file to choose
     * between onCreate and onUpgrade. Raising it makes existing installs run onUpgrade. It should
     * rise together with a matching "oldVersion < N" block; today the last block is < 1087, equal
     * to this value.
     */
    public static final int SCHEMA_VERSION = 1087;

    private static final String TAG = "DaoMaster";

    /**
     * 创建所有的表 （所有的表都要在这里建立）
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // A single try wraps every call, so an exception from one createTable skips all the tables
        // listed after it and only its message is logged. A newly added Dao must also be listed
        // here, in dropAllTables and in the constructor.
        try{
            RightDao.createTable(db, ifNotExists);
            SaleBillDao.createTable(db, ifNotExists);
            LoanBillDao.createTable(db, ifNotExists);
            ButtonRightDao.createTable(db,ifNotExists);
            PayAdvanceDao.createTable(db,ifNotExists);
            SaleBillDetailDao.createTable(db,ifNotExists);
            LoanBillDetailDao.createTable(db,ifNotExists);
            ConsumerDao.createTable(db,ifNotExists);
            GoodsDao.createTable(db,ifNotExists);
            ReportGoodsDao.createTable(db,ifNotExists);
            EventLogDao.createTable(db,ifNotExists);
            SeqDao.createTable(db,ifNotExists);
            VisitRecordDao.createTable(db,ifNotExists);
            WarehouseDao.createTable(db,ifNotExists);
            ConsumerPaidBillDetailDao.createTable(db,ifNotExists);
            NotificationRecordDao.createTable(db,ifNotExists);
            DataTempDao.createTable(db,ifNotExists);
            MoveBillDao.createTable(db,ifNotExists);
            PurchaseBillDao.createTable(db,ifNotExists);
            MoveBillDetailDao.createTable(db,ifNotExists);
            PurachseBillDetailDao.createTable(db,ifNotExists);
            AccountDao.createTable(db, ifNotExists);
            StockDao.createTable(db,ifNotExists);
            CostPayDao.createTable(db,ifNotExists);
            RouteDao.createTable(db,ifNotExists);
            GoodsPricePlanDao.createTable(db,ifNotExists);
            NewsInfoDao.createTable(db,ifNotExists);
            WarningAlertDao.createTable(db,ifNotExists);
            StockReportDao.createTable(db,ifNotExists);
            StockReportDetailDao.createTable(db,ifNotExists);
            CostAgreementDao.createTable(db,ifNotExists);
            CostAgreementDetailDao.createTable(db,ifNotExists);
            SalePromotionDetailDao.createTable(db,ifNotExists);
            PriceStructureTableDao.createTable(db,ifNotExists);
            WaterMarkDao.createTable(db,ifNotExists);
            ConsumerMapDao.createTable(db,ifNotExists);
            PositionDao.createTable(db,ifNotExists);
            GoodsMaterialDao.createTable(db,ifNotExists);
        }catch(Exception e){
            Log.e(TAG,"error = "+e.getMessage());
        }
    }

    /**
     * 删除全部表  （在这里删除全部表）
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // As in createAllTables, the first exception ends the loop over tables. The order differs
        // from the creation order, and the shown code does not depend on either order.
        try{
            SaleBillDao.dropTable(db, ifExists);
            SaleBillDetailDao.dropTable(db, ifExists);
            LoanBillDao.dropTable(db, ifExists);
            LoanBillDetailDao.dropTable(db,ifExists);
            ConsumerDao.dropTable(db,ifExists);
            GoodsDao.dropTable(db,ifExists);
            ReportGoodsDao.dropTable(db,ifExists);
            EventLogDao.dropTable(db,ifExists);
            SeqDao.dropTable(db,ifExists);
            VisitRecordDao.dropTable(db,ifExists);
            WarehouseDao.dropTable(db,ifExists);
            ConsumerPaidBillDetailDao.dropTable(db,ifExists);
            NotificationRecordDao.dropTable(db,ifExists);
            DataTempDao.dropTable(db,ifExists);
            MoveBillDao.dropTable(db,ifExists);
            PurachseBillDetailDao.dropTable(db,ifExists);
            PurchaseBillDao.dropTable(db,ifExists);
            MoveBillDetailDao.dropTable(db,ifExists);
            AccountDao.dropTable(db, ifExists);
            RightDao.dropTable(db, ifExists);
            ButtonRightDao.dropTable(db, ifExists);
            StockDao.dropTable(db,ifExists);
            CostPayDao.dropTable(db,ifExists);
            PayAdvanceDao.dropTable(db,ifExists);
            RouteDao.dropTable(db,ifExists);
            GoodsPricePlanDao.dropTable(db,ifExists);
            NewsInfoDao.dropTable(db,ifExists);
            WarningAlertDao.dropTable(db,ifExists);
            StockReportDao.dropTable(db,ifExists);
            StockReportDetailDao.dropTable(db,ifExists);
            CostAgreementDao.dropTable(db,ifExists);
            CostAgreementDetailDao.dropTable(db,ifExists);
            SalePromotionDetailDao.dropTable(db,ifExists);
            PriceStructureTableDao.dropTable(db,ifExists);
            WaterMarkDao.dropTable(db,ifExists);
            ConsumerMapDao.dropTable(db,ifExists);
            PositionDao.dropTable(db,ifExists);
            GoodsMaterialDao.dropTable(db,ifExists);
        }catch(Exception e){
            Log.e(TAG,"error = "+e.getMessage());
        }
    }

    /**
     * Passing SCHEMA_VERSION to the super constructor is what makes SQLiteOpenHelper record the
     * version and trigger onUpgrade when the constant grows. The class is abstract because it
     * leaves onUpgrade to subclasses.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
            Log.e(TAG,"Creating OpenHelper,sqlite version :" + SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.e(TAG,"Creating tables for schema version :" + SCHEMA_VERSION);
            // On a brand-new file no table exists yet, so false is passed and no existence check
            // is requested.
            createAllTables(db, false);
        }
    }

    /**
     * Upgrades in place rather than rebuilding, so rows already stored survive the migration,
     * except for T_COST_PAY at the 1084 step.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "Upgrading schema from " + oldVersion + " to " + newVersion);
            // Runs first so that tables added in later versions exist before any ALTER below
            // touches them. It passes true because most tables are already present on an upgraded
            // file.
            createAllTables(db, true);
            // Versions older than 1066 only get missing tables created, no column migrations
            if(oldVersion >= 1066){
                if(oldVersion < 1067){
                    // The preference write is skipped when the application context is null, while
                    // the column changes below still run. The stored sync time is then left as it
                    // was.
                    if (MainApplication.getContext() != null) {
                        SharedPreferenceUtil.putString(MainApplication.getContext(),"last_sync_time_warehouse", "2016-01-01 00:00:00");
                    }
                    // Each ALTER goes through doExecSQL, so a statement that fails, for example
                    // because the column already exists, is logged and the next one still runs.
                    doExecSQL(db, "ALTER TABLE T_WAREHOUSE ADD COLUMN NEGATIVESTOCKMERGE INTEGER");
                    doExecSQL(db, "ALTER TABLE T_DOC_CONSUMER ADD COLUMN MAXDEBTAMOUNT TEXT");
                }
                if(oldVersion < 1068){
                    doExecSQL(db, "ALTER TABLE T_COST_PAY ADD COLUMN ACCOUNTID INTEGER");
                }
                // For files from 1066 to 1073, this block adds the promotion price type, rewrites
                // the consumer sync time and adds the OPENWECHAT column.
                if(oldVersion < 1074){
                    doExecSQL(db, "ALTER TABLE T_SALE_PROMOTION_DETAIL ADD COLUMN PROMOTIONPRICETYPE INTEGER");
                    /*重置客户同步时间以进行全量同步*/
                    if (MainApplication.getContext() != null) {
                        SharedPreferenceUtil.putString(MainApplication.getContext(),"last_sync_time_consumer", "2016-01-01 00:00:00");
                    }
                    doExecSQL(db, "ALTER TABLE T_DOC_CONSUMER ADD COLUMN OPENWECHAT TEXT");
                }
                if(oldVersion < 1075){
                    doExecSQL(db, "ALTER TABLE T_SALE_PROMOTION_DETAIL ADD COLUMN promotionType INTEGER");
                    doExecSQL(db, "ALTER TABLE T_SALE_PROMOTION_DETAIL ADD COLUMN ruleId INTEGER");
                    doExecSQL(db, "ALTER TABLE T_SALE_PROMOTION_DETAIL ADD COLUMN promotionName TEXT");
                    doExecSQL(db, "ALTER TABLE T_SALEBILL ADD COLUMN billFrom TEXT");
                    doExecSQL(db, "ALTER TABLE T_POINTS ADD COLUMN expandData TEXT");
                }
                if(oldVersion < 1076){
                    // For this step the work is handed to SqlTask1076, built on the same db,
                    // instead of being written as inline statements.
                    new SqlTask1076(db).start();
                }
                if(oldVersion < 1077){
                    doExecSQL(db, "ALTER TABLE T_CONSUMER_VISIT_RECORD ADD COLUMN visitTaskDetailId TEXT");
                }
                if(oldVersion < 1078){
                    doExecSQL(db, "ALTER TABLE T_DOC_GOODS ADD COLUMN picture1 TEXT");
                    doExecSQL(db, "ALTER TABLE T_DOC_GOODS ADD COLUMN picture2 TEXT");
                    doExecSQL(db, "ALTER TABLE T_DOC_GOODS ADD COLUMN picture3 TEXT");
                    if (MainApplication.getContext() != null) {
                        SharedPreferenceUtil.putString(MainApplication.getContext(),"last_sync_time_goods", "2016-01-01 00:00:00");
                    }

                }
                if(oldVersion < 1079){
                    doExecSQL(db, "ALTER TABLE T_SALEBILL ADD COLUMN wechatAccountId TEXT");
                    doExecSQL(db, "ALTER TABLE T_SALEBILL ADD COLUMN wechatAccountName TEXT");
                    // NUMERIC(10,2) and the other declared types only set SQLite column affinity.
                    // They do not enforce precision.
                    doExecSQL(db, "ALTER TABLE T_SALEBILL ADD COLUMN wechatAmount NUMERIC(10,2)");
                    doExecSQL(db, "ALTER TABLE T_SALEBILL ADD COLUMN useRedEnvelopeAmount NUMERIC(10,2)");
                    doExecSQL(db, "ALTER TABLE T_SALEBILL ADD COLUMN payMode INTEGER");
                    doExecSQL(db, "ALTER TABLE T_SALEBILL ADD COLUMN payResult INTEGER");
                }
                if(oldVersion < 1080){
                    doExecSQL(db, "ALTER TABLE T_SALEBILLDETAIL ADD COLUMN productionDateSource INTEGER");
                    doExecSQL(db, "ALTER TABLE T_SALEBILLDETAIL ADD COLUMN parentId INTEGER");
                }
                if(oldVersion < 1081){
                    doExecSQL(db, "ALTER TABLE T_SALEBILLDETAIL ADD COLUMN guidePrice NUMERIC(10,4)");
                    doExecSQL(db, "ALTER TABLE T_SALEBILLDETAIL ADD COLUMN priceDiscountRate NUMERIC(4,4)");
                    doExecSQL(db, "ALTER TABLE T_PURCHASEBILLDETAIL ADD COLUMN guidePrice NUMERIC(10,4)");
                    doExecSQL(db, "ALTER TABLE T_PURCHASEBILLDETAIL ADD COLUMN priceDiscountRate NUMERIC(4,4)");
                }
                if(oldVersion < 1082){
                    doExecSQL(db, "ALTER TABLE T_WATER_MARK ADD COLUMN GROUP_ID TEXT");
                    doExecSQL(db, "ALTER TABLE T_WATER_MARK ADD COLUMN GROUP_NAME TEXT");
                    doExecSQL(db, "ALTER TABLE T_WATER_MARK ADD COLUMN IMG_ID TEXT");
                    doExecSQL(db, "ALTER TABLE T_CONSUMER_VISIT_RECORD ADD COLUMN groupJson TEXT");
                    doExecSQL(db, "ALTER TABLE T_CONSUMER_VISIT_RECORD ADD COLUMN visitTaskId TEXT");
                }
                if(oldVersion < 1083){
                    doExecSQL(db, "ALTER TABLE T_SALEBILLDETAIL ADD COLUMN source TEXT");
                    doExecSQL(db, "ALTER TABLE T_SALEBILLDETAIL ADD COLUMN sourceId TEXT");
                }
                if(oldVersion < 1084){
                    if (MainApplication.getContext() != null) {
                        // The consumer sync key is removed first and then written again at the end
                        // of this block. When the context is present, the final state is the fixed
                        // timestamp string.
                        SharedPreferenceUtil.removeByCommit(MainApplication.getContext(),"last_sync_time_consumer");
                    }
                    // Removes every T_COST_PAY row before the new columns are added. No existing
                    // row is left with the new columns empty.
                    doExecSQL(db, "DELETE FROM T_COST_PAY");
                    doExecSQL(db, "ALTER TABLE T_COST_PAY ADD COLUMN nowLeftAmount NUMERIC(10,2)");
                    doExecSQL(db, "ALTER TABLE T_COST_PAY ADD COLUMN settleConsumerId INTEGER");
                    doExecSQL(db, "ALTER TABLE T_COST_PAY ADD COLUMN settleConsumerName TEXT");
                    doExecSQL(db, "ALTER TABLE T_DOC_CONSUMER ADD COLUMN settleConsumerId INTEGER");
                    doExecSQL(db, "ALTER TABLE T_DOC_CONSUMER ADD COLUMN settleConsumerName TEXT");
                    doExecSQL(db, "ALTER TABLE T_DOC_CONSUMER ADD COLUMN maxDebtDays INTEGER");
                    doExecSQL(db, "ALTER TABLE T_SALEBILL ADD COLUMN settleConsumerId INTEGER");
                    doExecSQL(db, "ALTER TABLE T_SALEBILL ADD COLUMN settleConsumerName TEXT");
                    doExecSQL(db, "ALTER TABLE T_PAY_ADVANCE ADD COLUMN nowLeftAmount NUMERIC(10,2)");
                    if (MainApplication.getContext() != null) {
                        SharedPreferenceUtil.putString(MainApplication.getContext(),"last_sync_time_consumer", "2016-01-01 00:00:00");
                    }
                }
                // Because the guard is < 1086, a file at 1085 also runs this step.
                if(oldVersion < 1086){
                    doExecSQL(db, "ALTER TABLE T_MOVEBILL ADD COLUMN moveBillType INTEGER");
                    doExecSQL(db, "ALTER TABLE T_MOVEBILLDETAIL ADD COLUMN contractPrice  NUMERIC(14,4)");
                }
                if(oldVersion < 1087){
                    doExecSQL(db, "ALTER TABLE T_SALEBILL ADD COLUMN deptid INTEGER");
                }
            }
        }
    }

    /**
     * Each registerDaoClass call adds an entry to daoConfigMap. newSession passes that map to
     * every DaoSession, so a Dao missing from this list is not part of any session's config.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SaleBillDao.class);
        registerDaoClass(LoanBillDao.class);
        registerDaoClass(LoanBillDetailDao.class);
        registerDaoClass(PayAdvanceDao.class);
        registerDaoClass(SaleBillDetailDao.class);
        registerDaoClass(ConsumerDao.class);
        registerDaoClass(GoodsDao.class);
        registerDaoClass(ReportGoodsDao.class);
        registerDaoClass(SeqDao.class);
        registerDaoClass(EventLogDao.class);
        registerDaoClass(VisitRecordDao.class);
        registerDaoClass(WarehouseDao.class);
        registerDaoClass(ConsumerPaidBillDetailDao.class);
        registerDaoClass(NotificationRecordDao.class);
        registerDaoClass(DataTempDao.class);
        registerDaoClass(AccountDao.class);
        registerDaoClass(MoveBillDao.class);
        registerDaoClass(PurchaseBillDao.class);
        registerDaoClass(PurachseBillDetailDao.class);
        registerDaoClass(MoveBillDetailDao.class);
        registerDaoClass(RightDao.class);
        registerDaoClass(ButtonRightDao.class);
        registerDaoClass(StockDao.class);
        registerDaoClass(CostPayDao.class);
        registerDaoClass(RouteDao.class);
        registerDaoClass(GoodsPricePlanDao.class);
        registerDaoClass(NewsInfoDao.class);
        registerDaoClass(WarningAlertDao.class);
        registerDaoClass(StockReportDao.class);
        registerDaoClass(StockReportDetailDao.class);
        registerDaoClass(CostAgreementDao.class);
        registerDaoClass(CostAgreementDetailDao.class);
        registerDaoClass(SalePromotionDetailDao.class);
        registerDaoClass(PriceStructureTableDao.class);
        registerDaoClass(WaterMarkDao.class);
        registerDaoClass(ConsumerMapDao.class);
        registerDaoClass(PositionDao.class);
        registerDaoClass(GoodsMaterialDao.class);
    }

    public DaoSession newSession() {
        // Defaults to a session-wide identity scope. Within one session, the same key can resolve
        // to a single cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, for example IdentityScopeType.None to skip
        // the cache, over the same db and config map.
        return new DaoSession(db, type, daoConfigMap);
    }

    private static void doExecSQL(SQLiteDatabase db, String sql){
        // Catching per statement is what lets migrations continue past a failing ALTER. The
        // success log runs only after execSQL returns without throwing.
        try{
            db.execSQL(sql);
            Log.i(TAG,"do sql ->"+sql);
        }catch(Exception e){
            // Only the exception message is logged. The failed SQL text is not included, and the
            // exception is not rethrown to onUpgrade.
            Log.e(TAG,"error = "+e.getMessage());
        }
    }
}
