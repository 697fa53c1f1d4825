/*
 * Builds one database session that holds its own copy of the configuration for each of 38 table
 * accessors, plus one accessor (DAO) per table, all bound to the SQLiteDatabase passed in. The
 * constructor works in three fixed phases. First it clones each config and gives it an identity
 * scope. Then it builds each DAO from its config. Last it registers each DAO under an entity class
 * with the base session. Callers get the DAOs through the getters, which return the same instances
 * for the life of the session, while clear() empties the per-table identity caches held in the
 * cloned configs.
 */
package com.calnoren.saas.dao;

import android.database.sqlite.SQLiteDatabase;

import com.calnoren.saas.bgservice.Point;
import com.calnoren.saas.mvp.push.model.ConsumerForPush;
import com.calnoren.saas.mvp.visit.model.WaterMark;
import com.calnoren.saas.pojo.DataTemp;
import com.calnoren.saas.pojo.NotificationRecord;
import com.calnoren.saas.pojo.Seq;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.ConsumerPaidBillDetail;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.pojo.server.CostAgreement;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.CostPay;
import com.calnoren.saas.pojo.server.EventLog;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsMaterial;
import com.calnoren.saas.pojo.server.GoodsPricePlan;
import com.calnoren.saas.pojo.server.MoveBill;
import com.calnoren.saas.pojo.server.MoveBillDetail;
import com.calnoren.saas.pojo.server.NewsInfo;
import com.calnoren.saas.pojo.server.PayAdvance;
import com.calnoren.saas.pojo.server.PriceStructureTable;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.PurchaseBillDetail;
import com.calnoren.saas.pojo.server.ReportGoods;
import com.calnoren.saas.pojo.server.Route;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.pojo.server.Stock;
import com.calnoren.saas.pojo.server.StockReport;
import com.calnoren.saas.pojo.server.StockReportDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.pojo.server.WarningAlert;
import com.calnoren.saas.right.Button;
import com.calnoren.saas.right.RightBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session configs, one for each DAO below. Each is a clone of a template from the
     * constructor's map, so the identity scope set up on it belongs to this session alone. They
     * are kept as fields so clear() can reach every scope after construction.
     */
    private final DaoConfig saleBillDaoConfig;
    private final DaoConfig loanBillDaoConfig;
    private final DaoConfig payAdvanceDaoConfig;
    private final DaoConfig saleBillDetailDaoConfig;
    private final DaoConfig loanBillDetailDaoConfig;
    private final DaoConfig consumerDaoConfig;
    private final DaoConfig goodsDaoConfig;
    private final DaoConfig reportGoodsDaoConfig;
    private final DaoConfig eventLogDaoConfig;
    private final DaoConfig seqDaoConfig;
    private final DaoConfig visitRecordDaoConfig;
    private final DaoConfig warehouseDaoConfig;
    private final DaoConfig consumerPaidBillDetailDaoConfig;
    private final DaoConfig notificationRecordDaoConfig;
    private final DaoConfig dataTempDaoConfig;
    private final DaoConfig accountDaoConfig;
    private final DaoConfig moveBillDaoConfig;
    private final DaoConfig purchaseBillDaoConfig;
    private final DaoConfig moveBillDetailDaoConfig;
    private final DaoConfig purchaseBillDetailDaoConfig;
    private final DaoConfig rightDaoConfig;
    private final DaoConfig buttonRightDaoConfig;
    private final DaoConfig stockDaoConfig;
    private final DaoConfig costPayDaoConfig;
    private final DaoConfig costAgreementDaoConfig;
    private final DaoConfig costAgreementDetailDaoConfig;
    private final DaoConfig salePromotionDetailDaoConfig;
    private final DaoConfig routeDaoConfig;
    private final DaoConfig goodsPricePlanDaoConfig;
    private final DaoConfig newsInfoDaoConfig;
    private final DaoConfig warningAlertDaoConfig;
    private final DaoConfig stockReportConfig;
    private final DaoConfig stockReportDetailConfig;
    private final DaoConfig priceStructureTableConfig;
    private final DaoConfig waterMarkConfig;
    private final DaoConfig consumerMapConfig;
    private final DaoConfig positionConfig;
    private final DaoConfig goodsMaterialConfig;
    /**
     * One DAO for each config above. Each is created once in the constructor and returned
     * unchanged by its getter; nothing reassigns these fields.
     */
    private final SaleBillDao saleBillDao;
    private final LoanBillDao loanBillDao;
    private final PayAdvanceDao payAdvanceDao;
    private final SaleBillDetailDao saleBillDetailDao;
    private final LoanBillDetailDao loanBillDetailDao;
    private final ConsumerDao consumerDao;
    private final GoodsDao goodsDao;
    private final ReportGoodsDao reportGoodsDao;
    private final EventLogDao eventLogDao;
    private final SeqDao seqDao;
    private final VisitRecordDao visitRecordDao;
    private final WarehouseDao warehouseDao;
    private final ConsumerPaidBillDetailDao consumerPaidBillDetailDao;
    private final NotificationRecordDao notificationRecordDao;
    private final DataTempDao dataTempDao;
    private final AccountDao accountDao;
    private final MoveBillDao moveBillDao;
    private final PurchaseBillDao purchaseBillDao;
    private final MoveBillDetailDao moveBillDetailDao;
    /**
     * The DAO type is PurachseBillDetailDao, its config field is purchaseBillDetailDaoConfig, and
     * its registered entity is PurchaseBillDetail, so a rename has to keep the class key, the
     * field and the getter in step.
     */
    private final PurachseBillDetailDao purachseBillDetailDao;
    private final RightDao rightDao;
    private final ButtonRightDao buttonRightDao;
    private final StockDao stockDao;
    private final CostPayDao costPayDao;
    private final CostAgreementDao costAgreementDao;
    private final CostAgreementDetailDao costAgreementDetailDao;
    private final SalePromotionDetailDao salePromotionDetailDao;
    private final RouteDao routeDao;
    private final GoodsPricePlanDao goodsPricePlanDao;
    private final NewsInfoDao newsInfoDao;
    private final WarningAlertDao warningAlertDao;
    private final StockReportDao stockReportDao;
    private final StockReportDetailDao stockReportDetailDao;
    private final PriceStructureTableDao priceStructureTableDao;
    private final WaterMarkDao waterMarkDao;
    private final ConsumerMapDao consumerMapDao;
    /**
     * These last two fields use an m prefix, unlike the rest; their getters are getPositionDao and
     * getGoodsMaterialDao.
     */
    private final PositionDao mPositionDao;
    private final GoodsMaterialDao mGoodsMaterialDao;

    /**
     * daoConfigMap must contain an entry for every DAO class looked up below. A missing key
     * returns null, the clone() call then throws NullPointerException, and the session is never
     * built. The type argument is applied the same way to all 38 configs, so every table gets the
     * same kind of identity scope.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The clone comes before initIdentityScope because the map's config is a shared template.
        // Setting the scope on the clone leaves the template unchanged, so a second session built
        // from the same map gets a separate cache instead of sharing this one.
        saleBillDaoConfig = daoConfigMap.get(SaleBillDao.class).clone();
        saleBillDaoConfig.initIdentityScope(type);

        loanBillDaoConfig = daoConfigMap.get(LoanBillDao.class).clone();
        loanBillDaoConfig.initIdentityScope(type);

        payAdvanceDaoConfig = daoConfigMap.get(PayAdvanceDao.class).clone();
        payAdvanceDaoConfig.initIdentityScope(type);

        saleBillDetailDaoConfig = daoConfigMap.get(SaleBillDetailDao.class).clone();
        saleBillDetailDaoConfig.initIdentityScope(type);

        loanBillDetailDaoConfig = daoConfigMap.get(LoanBillDetailDao.class).clone();
        loanBillDetailDaoConfig.initIdentityScope(type);

        consumerDaoConfig = daoConfigMap.get(ConsumerDao.class).clone();
        consumerDaoConfig.initIdentityScope(type);

        goodsDaoConfig = daoConfigMap.get(GoodsDao.class).clone();
        goodsDaoConfig.initIdentityScope(type);

        reportGoodsDaoConfig = daoConfigMap.get(ReportGoodsDao.class).clone();
        reportGoodsDaoConfig.initIdentityScope(type);

        eventLogDaoConfig = daoConfigMap.get(EventLogDao.class).clone();
        eventLogDaoConfig.initIdentityScope(type);

        seqDaoConfig = daoConfigMap.get(SeqDao.class).clone();
        seqDaoConfig.initIdentityScope(type);

        visitRecordDaoConfig = daoConfigMap.get(VisitRecordDao.class).clone();
        visitRecordDaoConfig.initIdentityScope(type);

        warehouseDaoConfig = daoConfigMap.get(WarehouseDao.class).clone();
        warehouseDaoConfig.initIdentityScope(type);

        consumerPaidBillDetailDaoConfig = daoConfigMap.get(ConsumerPaidBillDetailDao.class).clone();
        consumerPaidBillDetailDaoConfig.initIdentityScope(type);

        notificationRecordDaoConfig = daoConfigMap.get(NotificationRecordDao.class).clone();
        notificationRecordDaoConfig.initIdentityScope(type);

        dataTempDaoConfig = daoConfigMap.get(DataTempDao.class).clone();
        dataTempDaoConfig.initIdentityScope(type);

        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        moveBillDaoConfig = daoConfigMap.get(MoveBillDao.class).clone();
        moveBillDaoConfig.initIdentityScope(type);

        purchaseBillDaoConfig = daoConfigMap.get(PurchaseBillDao.class).clone();
        purchaseBillDaoConfig.initIdentityScope(type);

        moveBillDetailDaoConfig = daoConfigMap.get(MoveBillDetailDao.class).clone();
        moveBillDetailDaoConfig.initIdentityScope(type);

        // The lookup key is the class PurachseBillDetailDao; the name of the field that receives
        // the clone has no bearing on which template is taken.
        purchaseBillDetailDaoConfig = daoConfigMap.get(PurachseBillDetailDao.class).clone();
        purchaseBillDetailDaoConfig.initIdentityScope(type);

        rightDaoConfig = daoConfigMap.get(RightDao.class).clone();
        rightDaoConfig.initIdentityScope(type);

        buttonRightDaoConfig = daoConfigMap.get(ButtonRightDao.class).clone();
        buttonRightDaoConfig.initIdentityScope(type);

        stockDaoConfig = daoConfigMap.get(StockDao.class).clone();
        stockDaoConfig.initIdentityScope(type);

        costPayDaoConfig = daoConfigMap.get(CostPayDao.class).clone();
        costPayDaoConfig.initIdentityScope(type);

        costAgreementDaoConfig = daoConfigMap.get(CostAgreementDao.class).clone();
        costAgreementDaoConfig.initIdentityScope(type);

        costAgreementDetailDaoConfig = daoConfigMap.get(CostAgreementDetailDao.class).clone();
        costAgreementDetailDaoConfig.initIdentityScope(type);

        salePromotionDetailDaoConfig = daoConfigMap.get(SalePromotionDetailDao.class).clone();
        salePromotionDetailDaoConfig.initIdentityScope(type);

        routeDaoConfig = daoConfigMap.get(RouteDao.class).clone();
        routeDaoConfig.initIdentityScope(type);

        goodsPricePlanDaoConfig = daoConfigMap.get(GoodsPricePlanDao.class).clone();
        goodsPricePlanDaoConfig.initIdentityScope(type);

        newsInfoDaoConfig = daoConfigMap.get(NewsInfoDao.class).clone();
        newsInfoDaoConfig.initIdentityScope(type);

        warningAlertDaoConfig = daoConfigMap.get(WarningAlertDao.class).clone();
        warningAlertDaoConfig.initIdentityScope(type);

        stockReportConfig = daoConfigMap.get(StockReportDao.class).clone();
        stockReportConfig.initIdentityScope(type);

        stockReportDetailConfig = daoConfigMap.get(StockReportDetailDao.class).clone();
        stockReportDetailConfig.initIdentityScope(type);

        priceStructureTableConfig = daoConfigMap.get(PriceStructureTableDao.class).clone();
        priceStructureTableConfig.initIdentityScope(type);

        waterMarkConfig = daoConfigMap.get(WaterMarkDao.class).clone();
        waterMarkConfig.initIdentityScope(type);

        consumerMapConfig = daoConfigMap.get(ConsumerMapDao.class).clone();
        consumerMapConfig.initIdentityScope(type);

        positionConfig = daoConfigMap.get(PositionDao.class).clone();
        positionConfig.initIdentityScope(type);

        goodsMaterialConfig = daoConfigMap.get(GoodsMaterialDao.class).clone();
        goodsMaterialConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, because each DAO is handed its
        // config as it stands. The first sixteen, from saleBillDao through accountDao, also
        // receive this session; from moveBillDao on, each DAO gets only its config.
        saleBillDao = new SaleBillDao(saleBillDaoConfig, this);
        loanBillDao = new LoanBillDao(loanBillDaoConfig, this);
        payAdvanceDao = new PayAdvanceDao(payAdvanceDaoConfig, this);
        saleBillDetailDao = new SaleBillDetailDao(saleBillDetailDaoConfig, this);
        loanBillDetailDao = new LoanBillDetailDao(loanBillDetailDaoConfig, this);
        consumerDao = new ConsumerDao(consumerDaoConfig, this);
        goodsDao = new GoodsDao(goodsDaoConfig, this);
        reportGoodsDao = new ReportGoodsDao(reportGoodsDaoConfig, this);
        eventLogDao = new EventLogDao(eventLogDaoConfig, this);
        seqDao = new SeqDao(seqDaoConfig, this);
        visitRecordDao = new VisitRecordDao(visitRecordDaoConfig, this);
        warehouseDao = new WarehouseDao(warehouseDaoConfig, this);
        consumerPaidBillDetailDao = new ConsumerPaidBillDetailDao(consumerPaidBillDetailDaoConfig, this);
        notificationRecordDao = new NotificationRecordDao(notificationRecordDaoConfig, this);
        dataTempDao = new DataTempDao(dataTempDaoConfig, this);
        accountDao = new AccountDao(accountDaoConfig, this);
        // From this line to the end of the block, DAOs are constructed with the config alone,
        // without a reference to this session.
        moveBillDao = new MoveBillDao(moveBillDaoConfig);
        purchaseBillDao = new PurchaseBillDao(purchaseBillDaoConfig);
        moveBillDetailDao = new MoveBillDetailDao(moveBillDetailDaoConfig);
        purachseBillDetailDao = new PurachseBillDetailDao(purchaseBillDetailDaoConfig);
        rightDao = new RightDao(rightDaoConfig);
        buttonRightDao = new ButtonRightDao(buttonRightDaoConfig);
        stockDao = new StockDao(stockDaoConfig);
        costPayDao = new CostPayDao(costPayDaoConfig);
        costAgreementDao = new CostAgreementDao(costAgreementDaoConfig);
        costAgreementDetailDao = new CostAgreementDetailDao(costAgreementDetailDaoConfig);
        salePromotionDetailDao = new SalePromotionDetailDao(salePromotionDetailDaoConfig);
        routeDao = new RouteDao(routeDaoConfig);
        goodsPricePlanDao = new GoodsPricePlanDao(goodsPricePlanDaoConfig);
        newsInfoDao = new NewsInfoDao(newsInfoDaoConfig);
        warningAlertDao = new WarningAlertDao(warningAlertDaoConfig);
        stockReportDao = new StockReportDao(stockReportConfig);
        stockReportDetailDao = new StockReportDetailDao(stockReportDetailConfig);
        priceStructureTableDao = new PriceStructureTableDao(priceStructureTableConfig);
        waterMarkDao = new WaterMarkDao(waterMarkConfig);
        consumerMapDao = new ConsumerMapDao(consumerMapConfig);
        mPositionDao = new PositionDao(positionConfig);
        mGoodsMaterialDao = new GoodsMaterialDao(goodsMaterialConfig);

        // Registration maps an entity class to the DAO that the base session uses for its
        // entity-keyed operations, such as insert, update, delete and refresh of an entity object.
        // The order follows the construction list except for the cost agreement, promotion and
        // price structure entries, which come later. Order matters only where the same class is
        // registered twice.
        registerDao(SaleBill.class, saleBillDao);
        // SaleBill is registered a second time here, now with loanBillDao. The base session keeps
        // one DAO per entity class, so this later call replaces saleBillDao for entity-keyed
        // session calls on SaleBill objects. Code that must go through saleBillDao has to fetch it
        // with getSaleBillDao().
        registerDao(SaleBill.class, loanBillDao);
        registerDao(PayAdvance.class, payAdvanceDao);
        registerDao(SaleBillDetail.class, saleBillDetailDao);
        // As with SaleBill above, SaleBillDetail ends up mapped to loanBillDetailDao, because this
        // call comes after the saleBillDetailDao registration.
        registerDao(SaleBillDetail.class, loanBillDetailDao);
        registerDao(Consumer.class, consumerDao);
        registerDao(Goods.class, goodsDao);
        registerDao(ReportGoods.class, reportGoodsDao);
        registerDao(EventLog.class, eventLogDao);
        registerDao(Seq.class, seqDao);
        // The visit record DAO is keyed by ConsumerVisitRecord, not by a class named after the
        // DAO. Entity classes are matched to DAOs only by these calls.
        registerDao(ConsumerVisitRecord.class, visitRecordDao);
        registerDao(Warehouse.class, warehouseDao);
        registerDao(ConsumerPaidBillDetail.class, consumerPaidBillDetailDao);
        registerDao(NotificationRecord.class, notificationRecordDao);
        registerDao(DataTemp.class, dataTempDao);
        registerDao(Account.class, accountDao);
        registerDao(MoveBill.class, moveBillDao);
        registerDao(PurchaseBill.class, purchaseBillDao);
        registerDao(MoveBillDetail.class, moveBillDetailDao);
        registerDao(PurchaseBillDetail.class, purachseBillDetailDao);
        registerDao(RightBean.class, rightDao);
        registerDao(Button.class, buttonRightDao);
        registerDao(Stock.class, stockDao);
        registerDao(CostPay.class, costPayDao);
        registerDao(Route.class, routeDao);
        registerDao(GoodsPricePlan.class, goodsPricePlanDao);
        registerDao(NewsInfo.class, newsInfoDao);
        registerDao(WarningAlert.class, warningAlertDao);
        registerDao(StockReport.class, stockReportDao);
        registerDao(StockReportDetail.class, stockReportDetailDao);
        registerDao(CostAgreement.class, costAgreementDao);
        registerDao(CostAgreementDetail.class, costAgreementDetailDao);
        registerDao(SalePromotionDetail.class, salePromotionDetailDao);
        registerDao(PriceStructureTable.class, priceStructureTableDao);
        registerDao(WaterMark.class, waterMarkDao);
        // consumerMapDao serves ConsumerForPush and mPositionDao serves Point. Both entity classes
        // live outside the pojo packages that hold most entities.
        registerDao(ConsumerForPush.class, consumerMapDao);
        registerDao(Point.class, mPositionDao);
        registerDao(GoodsMaterial.class, mGoodsMaterialDao);
    }

    /**
     * Empties the identity cache in each of the 38 configs. Later loads then build entities from
     * database rows instead of returning objects cached earlier in this session. The DAOs and
     * configs stay usable afterwards. Only the watermark scope is null-checked; every other scope
     * is cleared directly, so this method expects the constructor's type to have produced a scope
     * for each of those configs.
     */
    public void clear() {
        saleBillDaoConfig.getIdentityScope().clear();
        loanBillDaoConfig.getIdentityScope().clear();
        payAdvanceDaoConfig.getIdentityScope().clear();
        saleBillDetailDaoConfig.getIdentityScope().clear();
        loanBillDetailDaoConfig.getIdentityScope().clear();
        consumerDaoConfig.getIdentityScope().clear();
        goodsDaoConfig.getIdentityScope().clear();
        reportGoodsDaoConfig.getIdentityScope().clear();
        eventLogDaoConfig.getIdentityScope().clear();
        seqDaoConfig.getIdentityScope().clear();
        visitRecordDaoConfig.getIdentityScope().clear();
        warehouseDaoConfig.getIdentityScope().clear();
        consumerPaidBillDetailDaoConfig.getIdentityScope().clear();
        notificationRecordDaoConfig.getIdentityScope().clear();
        dataTempDaoConfig.getIdentityScope().clear();
        accountDaoConfig.getIdentityScope().clear();
        moveBillDaoConfig.getIdentityScope().clear();
        purchaseBillDaoConfig.getIdentityScope().clear();
        moveBillDetailDaoConfig.getIdentityScope().clear();
        purchaseBillDetailDaoConfig.getIdentityScope().clear();
        rightDaoConfig.getIdentityScope().clear();
        buttonRightDaoConfig.getIdentityScope().clear();
        stockDaoConfig.getIdentityScope().clear();
        costPayDaoConfig.getIdentityScope().clear();
        costAgreementDaoConfig.getIdentityScope().clear();
        costAgreementDetailDaoConfig.getIdentityScope().clear();
        salePromotionDetailDaoConfig.getIdentityScope().clear();
        routeDaoConfig.getIdentityScope().clear();
        goodsPricePlanDaoConfig.getIdentityScope().clear();
        newsInfoDaoConfig.getIdentityScope().clear();
        warningAlertDaoConfig.getIdentityScope().clear();
        stockReportConfig.getIdentityScope().clear();
        stockReportDetailConfig.getIdentityScope().clear();
        priceStructureTableConfig.getIdentityScope().clear();
        // When the watermark config has no scope, clearing it is skipped and the loop of calls
        // continues with the consumer map, position and goods material scopes.
        if (waterMarkConfig.getIdentityScope() != null) {
            waterMarkConfig.getIdentityScope().clear();
        }
        consumerMapConfig.getIdentityScope().clear();
        positionConfig.getIdentityScope().clear();
        goodsMaterialConfig.getIdentityScope().clear();
    }

    /**
     * Returns the DAO first registered under SaleBill, before loanBillDao took that entry. Use
     * this getter, rather than the session's entity-keyed methods, to work through saleBillDao.
     */
    public SaleBillDao getSaleBillDao() {
        return saleBillDao;
    }

    /**
     * Returns the instance the session now uses for entity-keyed SaleBill operations, since it was
     * registered last for that class.
     */
    public LoanBillDao getLoanBillDao() {
        return loanBillDao;
    }

    public PayAdvanceDao getPayAdvanceDao() {
        return payAdvanceDao;
    }

    /**
     * Returns the DAO that was displaced from the SaleBillDetail registration; call it directly to
     * reach its table.
     */
    public SaleBillDetailDao getSaleBillDetailDao() {
        return saleBillDetailDao;
    }

    /**
     * Returns the DAO the session uses for entity-keyed SaleBillDetail operations, because it was
     * registered after saleBillDetailDao.
     */
    public LoanBillDetailDao getLoanBillDetailDao() {
        return loanBillDetailDao;
    }

    public ConsumerDao getConsumerDao() {
        return consumerDao;
    }

    public GoodsDao getGoodsDao() {
        return goodsDao;
    }

    /**
     * Sits among the goods getters but returns mGoodsMaterialDao, the last DAO built in the
     * constructor, registered for GoodsMaterial.
     */
    public GoodsMaterialDao getGoodsMaterialDao() {
        return mGoodsMaterialDao;
    }

    public ReportGoodsDao getReportGoodsDao() {
        return reportGoodsDao;
    }

    public EventLogDao getEventLogDao() {
        return eventLogDao;
    }

    public SeqDao getSeqDao() {
        return seqDao;
    }

    public VisitRecordDao getVisitRecordDao() {
        return visitRecordDao;
    }

    public WarehouseDao getWarehouseDao() {
        return warehouseDao;
    }

    public ConsumerPaidBillDetailDao getConsumerPaidBillDetailDao() {
        return consumerPaidBillDetailDao;
    }

    public NotificationRecordDao getNotificationRecordDao() {
        return notificationRecordDao;
    }

    public DataTempDao getDataTempDao() {
        return dataTempDao;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public MoveBillDao getMoveBillDao() {
        return moveBillDao;
    }

    public PurchaseBillDao getPurchaseBillDao() {
        return purchaseBillDao;
    }

    public MoveBillDetailDao getMoveBillDetailDao() {
        return moveBillDetailDao;
    }

    /**
     * Returns the DAO registered for PurchaseBillDetail, built from the
     * purchaseBillDetailDaoConfig clone.
     */
    public PurachseBillDetailDao getPurachseBillDetailDao() {
        return purachseBillDetailDao;
    }

    /**
     * rightDao is registered for RightBean and buttonRightDao for Button. Both entity classes come
     * from the right package rather than the pojo packages.
     */
    public RightDao getRightDao() {
        return rightDao;
    }

    public ButtonRightDao getButtonRightDao() {
        return buttonRightDao;
    }

    public StockDao getStockDao() {
        return stockDao;
    }

    public CostPayDao getCostPayDao() {
        return costPayDao;
    }

    public CostAgreementDao getCostAgreementDao() {
        return costAgreementDao;
    }

    public CostAgreementDetailDao getCostAgreementDetailDao() {
        return costAgreementDetailDao;
    }

    public SalePromotionDetailDao getSalePromotionDetailDao() {
        return salePromotionDetailDao;
    }

    public GoodsPricePlanDao getGoodsPricePlanDao() {
        return goodsPricePlanDao;
    }

    public NewsInfoDao getNewsInfoDao() {
        return newsInfoDao;
    }

    public WarningAlertDao getWarningAlertDao() {
        return warningAlertDao;
    }

    public RouteDao getRouteDao() {
        return routeDao;
    }

    /**
     * Stock report DAOs use configs named stockReportConfig and stockReportDetailConfig, without
     * the DaoConfig suffix used by the earlier fields.
     */
    public StockReportDao getStockReportDao() {
        return stockReportDao;
    }

    public StockReportDetailDao getStockReportDetailDao() {
        return stockReportDetailDao;
    }

    public PriceStructureTableDao getPriceStructureTableDao() {
        return priceStructureTableDao;
    }

    /**
     * This DAO's config is the one whose identity scope clear() checks for null before clearing
     * it.
     */
    public WaterMarkDao getWaterMarkDao() {
        return waterMarkDao;
    }

    public ConsumerMapDao getConsumerMapDao() {
        return consumerMapDao;
    }

    /**
     * Returns mPositionDao, the DAO registered for the Point class from the bgservice package.
     */
    public PositionDao getPositionDao() {
        return mPositionDao;
    }
}
