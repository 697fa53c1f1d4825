/*
 * Looks up goods for bill entry, either from the local goods table with a server fallback or
 * through a debounced keyword stream handled by the catalog model, and then fills in prices and
 * stock for a chosen list. A keyword search starts in getGoodsByWarehouseId, which stores its
 * parameters and listener in fields and pushes the keyword into the subject built in the
 * constructor; the pipeline reads those fields only after the debounce, so they must be set before
 * the keyword is emitted. getGoodsListBySearchDB pages through local rows and calls getGoodsBySync
 * when a page comes back empty. getGoodsPriceAndStock posts the goods to the server and writes
 * prices and a stock record onto the same Goods objects, falling back to getOfflinePrice for some
 * bill types when the network is down or the call fails.
 */
package com.calnoren.saas.mvp.selectgoods;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.IMVPBaseModel;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.pojo.PriceAndStock;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.Stock;
import com.calnoren.saas.pojo.server.UnitPrice;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All search parameters and the last priced warehouse live in instance fields, so overlapping
 * calls on one instance overwrite each other's state.
 */
public class SearchGoodModeImpl extends IMVPBaseModel {
    private static final String TAG = "SearchGoodModeImpl";

    /**
     * 搜索商品列表调用接口-订单接口是否返回试吃商品，是返回1
     */
    private int showTasteGoods = 0;
    /**
     * Set by getGoodsPriceAndStock and copied into every Stock it builds; the values persist
     * between calls, so a request whose params hold no warehouse keeps the previous warehouse.
     */
    private Long warehouseId;
    private String warehouseName;

    private GoodsDao goodsDao;
    private WarehouseDao warehouseDao;
    private SaleBillDetailDao saleBillDetailDao;
    private CatalogGoodModeImpl catalogGoodMode;

    // 搜索参数
    private PublishSubject<String> searchSubject;
    /**
     * These fields hold the latest getGoodsByWarehouseId call and are read when the search body
     * runs after the debounce, so a search always uses the most recent call's parameters, not
     * those current when its keyword was pushed.
     */
    private Long mWarehouseId;
    private String mTypeChain;
    private Long mConsumerId;
    private String mPriceType;
    private int mPage;
    private Long mOrderBillId;
    /**
     * Subscription to the keyword pipeline, released in onDestory.
     */
    private Disposable disposable;
    /**
     * Receives the before, after and result events of keyword searches; it stays null until
     * getGoodsByWarehouseId is first called.
     */
    private OnPresenterCallBackListener searchCallBackListener;


    /**
     * The DAOs come from the inherited daoSession, and the pipeline is built here so keywords can
     * be pushed as soon as the object exists.
     */
    public SearchGoodModeImpl() {
        goodsDao = daoSession.getGoodsDao();
        warehouseDao = daoSession.getWarehouseDao();
        saleBillDetailDao = daoSession.getSaleBillDetailDao();
        catalogGoodMode = new CatalogGoodModeImpl();
        initSearch();
    }

    /**
     * Builds the keyword pipeline once: debounce, blank filter, a search per keyword that cancels
     * the previous one, and delivery of results on the main thread.
     */
    private void initSearch() {
        searchSubject = PublishSubject.create();
        disposable = searchSubject
                .debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(@NonNull String s) throws Exception {
                        // Empty keywords stop here, yet onResponseAfter is still sent for every
                        // keyword that survives the debounce, blank or not.
                        boolean result = s != null && s.length() > 0;
                        searchCallBackListener.onResponseAfter();
                        return result;
                    }
                })
                .switchMap(new Function<String, ObservableSource<List<Goods>>>() {
                    @Override
                    public ObservableSource<List<Goods>> apply(@NonNull final String s) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<List<Goods>>() {
                            @Override
                            public void subscribe(@NonNull final ObservableEmitter<List<Goods>> observableEmitter) throws Exception {
                                // Signals the start of a server search with flag 1003 before the
                                // catalog request is made.
                                searchCallBackListener.onResponseBefore(1003);
                                Log.d("接口搜索关键词为：" + s);
                                // The warehouse, type chain, consumer, price type, page, order id
                                // and taste flag are read from the fields at this moment, not
                                // captured when the keyword was pushed.
                                catalogGoodMode.getGoodsByWarehouseId(s, mWarehouseId, mTypeChain, mConsumerId, mPriceType,
                                        mPage, mOrderBillId, showTasteGoods, new OnPresenterCallBackListener() {

                                            @Override
                                            public void onStateSuccess(int flag, Object... value) {
                                                // The first value of a successful callback is taken
                                                // as the goods list; one item is emitted and the
                                                // inner stream completes so switchMap can move on.
                                                observableEmitter.onNext((List<Goods>) value[0]);
                                                observableEmitter.onComplete();
                                            }

                                            @Override
                                            public void onStateFail(int flag, Object... value) {
                                                // A failed request turns into an empty list, so the
                                                // outer stream never receives an error and keeps
                                                // working for later keywords.
                                                observableEmitter.onNext(new ArrayList<Goods>());
                                                observableEmitter.onComplete();
                                            }
                                        });
                            }
                        }).subscribeOn(AndroidSchedulers.mainThread());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Goods>>() {
                    @Override
                    public void accept(List<Goods> goods) throws Exception {
                        // Every list, including the empty one produced by a failure, is reported
                        // as success with flag 1000.
                        searchCallBackListener.onStateSuccess(1000, goods);
                    }
                });
    }

    /**
     * Counts the matching local goods first to get the page count, then loads the requested 50-row
     * page with the query that matches the bill type, and asks the server when that page is empty.
     */
    public void getGoodsListBySearchDB(int page, int billType, String queryText, final Long orgwarehouseId, final Long lnWarehouseId, final OnPresenterCallBackListener callBackListener) {
        // Without a listener there is nobody to tell, so nothing is queried.
        if (callBackListener == null) return;
        long count;
        int maxPage;
        goodsDao.count();
        // Clearing the session's cached entities makes the queries below build fresh Goods
        // objects, so the price edits further down do not leak into entities cached by other
        // screens.
        DaoSessionUtil.getDaoSession().clear();
        // The branch order matters: pre-order and agreed-price bills are matched before the
        // cloud-warehouse test, and the list query below repeats the same order so the count and
        // the page always come from the same query.
        if (billType == Constants.BillType.PRE_ORDER.getValue()) {//预订单
            count = goodsDao.loadByNameForParentGoodsMethodCount(queryText, " shortName asc");
        } else if (billType == Constants.BillType.COST_AGREE.getValue()) { // 协议价
            count = goodsDao.loadByNameMethodOnlyParentCount(queryText, " shortName asc");
        } else if (isSubOrNormalGoodOnCloud(billType, orgwarehouseId, lnWarehouseId)) { // 调拨单、 移仓单据、 受订时，含子商品，默认正常品
            count = goodsDao.loadSubOrNormalByNameCount(queryText, " shortName asc");
        } else {
            count = goodsDao.loadByNameMethodCount(queryText, " shortName asc");
        }
        int pageItem = 50;
        // Ceiling division by the page size: 101 matches give (101 + 49) / 50 = 3 pages; 0 matches
        // give 0 pages, so page 1 is already past the end.
        maxPage = (int) ((count + pageItem - 1) / pageItem);
        // A page past the end is reported on the success path with flag 1001 and a message, not as
        // a failure.
        if (page > maxPage) {
            callBackListener.onStateSuccess(1001, "没有搜索到商品");
            return;
        }
        List<Goods> list;
        // The current user's cid is passed to every page query.
        Long currentId = AppCache.getInstance().getUser().getCid();
        if (billType == Constants.BillType.PRE_ORDER.getValue()) {//预订单
            list = goodsDao.loadByNameForParentGoods(queryText, currentId, page, 50, " shortName asc");
        } else if (billType == Constants.BillType.COST_AGREE.getValue()) { // 协议价
            list = goodsDao.loadByNameOnlyParent(queryText, currentId, page, 50, " shortName asc");
        } else if (isSubOrNormalGoodOnCloud(billType, orgwarehouseId, lnWarehouseId)) { // 调拨单、移仓单据、受订时，含子商品，默认正常品
            list = this.goodsDao.loadSubOrNormalByName(queryText, currentId, page, 50, " shortName asc");
        } else {
            list = goodsDao.loadByName(queryText, currentId, page, 50, " shortName asc");
        }
        // Local rows start with their wholesale prices as real prices until getGoodsPriceAndStock
        // replaces them.
        if (list != null) {
            for (Goods goods : list) {
                goods.setPkgRealPrice(goods.getPkgWholesale());
                goods.setMidRealPrice(goods.getMidWholesale());
                goods.setBaseRealPrice(goods.getBaseWholesale());
            }
        }
        // The server fallback only gets the page and keyword, not the bill type or warehouses.
        if (list == null || list.isEmpty()) {
            // 本地库没有找到时从服务器同步
            Map<String, Object> params = new HashMap<>();
            params.put("page", page);
            params.put("queryText", queryText);
            getGoodsBySync(params, callBackListener);
        } else {
            callBackListener.onStateSuccess(1000, list);
        }
    }

    /**
     * Asks the server for goods matching the params, stores any it returns in the local table so
     * later local searches can find them, and records the search SQL, ids and params to a file.
     */
    public void getGoodsBySync(Map<String, Object> params, final OnPresenterCallBackListener callBackListener) {
        // Without a network the listener gets a failure with flag 1000 and no request is sent.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            callBackListener.onStateFail(1000, "请检查网络连接");
            return;
        }

        HttpUtils.postNew(Api.ACTION.GETSEARCHGOODSSYNC, params, new AbstractResult(mContext) {
            @Override
            public void onResponse(ResultRsp rsp) {
                List<Goods> list = new ArrayList<>();
                // Every outcome reports success with flag 1000: a failed or empty response gives
                // an empty list, and a parse error part way gives the goods parsed so far, which
                // have not been saved yet.
                if (rsp.isResult() && rsp.getRetData() != null) {
                    try {
                        JSONObject object = (JSONObject) rsp.getRetData();
                        JSONArray goodsArray = object.getJSONArray("updateList");
                        StringBuffer exceGoodsIds = new StringBuffer();
                        if (goodsArray != null && goodsArray.length() > 0) {
                            // The stored search SQL is written to the file and cleared only when
                            // the server actually returns goods.
                            Utils.saveDataToFile("出现异常搜索条件 SQL："+ AppCache.getInstance().getCurrentSearchSql().toString());
                            AppCache.getInstance().setCurrentSearchSqlNull();

                            for (int i = 0; i < goodsArray.length(); i++) {
                                JSONObject good = goodsArray.getJSONObject(i);
                                Goods goods = new Goods();
                                goods.toObject(good);
                                // Real prices are set from wholesale prices, the same as for
                                // locally loaded rows.
                                goods.setPkgRealPrice(goods.getPkgWholesale());
                                goods.setMidRealPrice(goods.getMidWholesale());
                                goods.setBaseRealPrice(goods.getBaseWholesale());
                                list.add(goods);
                                // Ids are joined with a trailing comma, for example ids 12 and 15
                                // give "12,15,".
                                exceGoodsIds.append(goods.getId() + ",");
                            }
                            // All parsed goods are written in one transaction, replacing rows that
                            // have the same key.
                            goodsDao.insertOrReplaceInTx(list);
                            Utils.saveDataToFile("搜索商品数据异常IDS：" + exceGoodsIds);
                            Utils.saveDataToFile("搜索商品数据异常searchParams：" + gson.toJson(params));
                        }
                        callBackListener.onStateSuccess(1000, list);
                    } catch (Exception e) {
                        Log.e(TAG, "error = " + e.getMessage());
                        callBackListener.onStateSuccess(1000, list);
                    }
                } else {
                    callBackListener.onStateSuccess(1000, list);
                }
            }
        }, null, false, null);
    }

    /**
     * 调拨单、移仓单据、采购订单且任一仓库为云仓时返回true
     */
    private boolean isSubOrNormalGoodOnCloud(int billType, final Long orgwarehouseId, final Long lnWarehouseId) {

        // True only for the three move bill types and purchase orders, and only when
        // SaleBillService reports at least one of the two warehouses as a cloud warehouse.
        boolean isMoveOrPurchaseOrder = (billType == Constants.BillType.MOVE.getValue() || billType == Constants.BillType.MOVE_SHIP.getValue()
                || billType == Constants.BillType.MOVE_STOCK.getValue() || billType == Constants.BillType.PURCHASE_ORDER.getValue());
        //  调拨单、 移仓单据、 受订时，含子商品，默认正常品
        return isMoveOrPurchaseOrder && (SaleBillService.getInstance().isCloudWarehouse(orgwarehouseId)
                || SaleBillService.getInstance().isCloudWarehouse(lnWarehouseId));
    }

    /**
     * 按仓库搜索商品
     *
     * @param typeChain         商品分类
     * @param page              页码
     * @param warehouseId       搜索的仓库ID
     * @param targetWarehouseId 调拨单和移仓单据选择的对方仓库Id，有效且任一仓库为云仓时返回试吃商品
     * @param consumerId        客户ID
     * @param priceType         价格类型
     * @param key               搜索关键字
     * @param orderBillId       订单ID
     * @param callBackListener
     */
    public void getGoodsByWarehouseId(String typeChain, int page, Long warehouseId, Long targetWarehouseId, Long consumerId,
                                      String priceType, String key, Long orderBillId, final OnPresenterCallBackListener callBackListener) {
        // Stores the search parameters for the pipeline and pushes the keyword; the search itself
        // runs after the 400 ms debounce.
        mTypeChain = typeChain;
        mPage = page;
        mWarehouseId = warehouseId;
        mConsumerId = consumerId;
        mPriceType = priceType;
        mOrderBillId = orderBillId;
        searchCallBackListener = callBackListener;
        // Reset on every call so a taste-goods flag from an earlier move never carries over.
        showTasteGoods = 0;
        // A positive target warehouse replaces the searched warehouse: warehouseId 5 with target 8
        // searches warehouse 8, and taste goods are asked for when either 5 or 8 is a cloud
        // warehouse.
        if (targetWarehouseId != null && targetWarehouseId > 0) {
            if ((SaleBillService.getInstance().isCloudWarehouse(targetWarehouseId)
                    || SaleBillService.getInstance().isCloudWarehouse(warehouseId))) {
                showTasteGoods = 1;
            }
            mWarehouseId = targetWarehouseId;
        }
        searchSubject.onNext(key);
    }


    /**
     * 从服务器获取商品价格和库存
     */
    public void getGoodsPriceAndStock(int billType, final List<Goods> oldGoods, final Map<String, Object> params,
                                      final boolean isReduceTakeUp, final OnPresenterCallBackListener callBackListener) {
        /**
         * 获取参数中的仓库
         */
        if (params.containsKey("warehouseId")) {
            // The warehouseId value must be a Long or the cast throws; the name is only updated
            // when the local warehouse table has the id.
            warehouseId = (Long) params.get("warehouseId");
            Warehouse warehouse = warehouseDao.getWarehouse(warehouseId);
            if (warehouse != null) {
                warehouseName = warehouse.getName();
            }
        }
        /**
         * 如果是调拨单，从新赋值warehouseId
         */
        if (billType == Constants.BillType.MOVE.getValue() || billType == Constants.BillType.MOVE_SHIP.getValue()
                || billType == Constants.BillType.MOVE_STOCK.getValue()) {
            // For move bills the incoming warehouse overrides the one above; if inWarehouseId is
            // missing, warehouseId becomes null.
            warehouseId = (Long) params.get("inWarehouseId");
            Warehouse warehouse = warehouseDao.getWarehouse(warehouseId);
            if (warehouse != null) {
                warehouseName = warehouse.getName();
            }
        }
        //是否支持离线价格（订单/销售/退货支持离线价格）
        final boolean supportOfflinePrice = (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.NORMAL.getValue() ||
                billType == Constants.BillType.REJECTED.getValue() || billType == Constants.BillType.REJECTED_ORDER.getValue()
                || billType == Constants.BillType.PUSH.getValue());

        // Offline, bill types without offline prices return without calling the listener at all,
        // and the others use locally stored prices.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            if (!supportOfflinePrice){
                return;
            }
            getOfflinePrice(oldGoods, params, callBackListener);
            return;
        }

        HttpUtils.postNew(Api.ACTION.GETGOODSPRICEANDSTOCK, params, new AbstractResult(mContext) {
            @Override
            public void onFailure(Call call, Exception error) {
                if (error != null) {
                    Log.e(TAG, "error = " + error.getMessage());
                }
                if (!supportOfflinePrice){
                    return;
                }
                getOfflinePrice(oldGoods, params, callBackListener);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                if (callBackListener == null) return;
                if (rsp.isResult() && rsp.getRetData() != null) {
                    try {
                        String jvalues = rsp.getRetData().toString();

                        // The response data is a JSON map keyed by goods id as a string; an empty
                        // or null map returns without calling the listener.
                        Map<String, PriceAndStock> priceAndStockMap = gson.fromJson(jvalues, new TypeToken<Map<String, PriceAndStock>>() {
                        }.getType());
                        if (priceAndStockMap == null || priceAndStockMap.isEmpty()) {
                            return;
                        }
                        PriceAndStock priceAndStock;
                        Stock stock;
                        // Goods are updated in place, and goods without an entry in the map are
                        // left as they were.
                        for (Goods goods : oldGoods) {
                            priceAndStock = priceAndStockMap.get(goods.getId().toString());
                            if (priceAndStock == null) continue;
                            //更新返回价格
                            if (goods.getTypeInput() == null || !(goods.getTypeInput() == 1)) {
                                if (StringUtils.isNotEmpty(priceAndStock.getPkgGoodsPrice())) {
                                    goods.setPkgRealPrice(Double.parseDouble(priceAndStock.getPkgGoodsPrice()));
                                    goods.setPkgOrigPrice(Double.parseDouble(priceAndStock.getPkgGoodsPrice()));
                                } else {
                                    goods.setPkgRealPrice(null);
                                }
                                if (StringUtils.isNotEmpty(priceAndStock.getMidGoodsPrice())) {
                                    goods.setMidRealPrice(Double.parseDouble(priceAndStock.getMidGoodsPrice()));
                                    goods.setMidOrigPrice(Double.parseDouble(priceAndStock.getMidGoodsPrice()));
                                } else {
                                    goods.setMidRealPrice(null);
                                }

                                if (StringUtils.isNotEmpty(priceAndStock.getBaseGoodsPrice())) {
                                    goods.setBaseRealPrice(Double.parseDouble(priceAndStock.getBaseGoodsPrice()));
                                    goods.setBaseOrigPrice(Double.parseDouble(priceAndStock.getBaseGoodsPrice()));
                                } else {
                                    goods.setBaseRealPrice(null);
                                }

                                if (StringUtils.isNotEmpty(priceAndStock.getPkgGuidePrice())) {
                                    goods.setPkgGuidePrice(Utils.parseDouble(priceAndStock.getPkgGuidePrice()));
                                } else {
                                    goods.setPkgGuidePrice(null);
                                }
                                if (StringUtils.isNotEmpty(priceAndStock.getMidGuidePrice())) {
                                    goods.setMidGuidePrice(Utils.parseDouble(priceAndStock.getMidGuidePrice()));
                                } else {
                                    goods.setMidGuidePrice(null);
                                }
                                if (StringUtils.isNotEmpty(priceAndStock.getBaseGuidePrice())) {
                                    goods.setBaseGuidePrice(Utils.parseDouble(priceAndStock.getBaseGuidePrice()));
                                } else {
                                    goods.setBaseGuidePrice(null);
                                }
                            }

                            //更新返回库存
                            stock = new Stock();
                            // The warehouse name and id come from the fields set at the start of
                            // this request.
                            stock.setWarehouseName(warehouseName);
                            stock.setWarehouseId(warehouseId);
                            stock.setDisplayAvailableQuantity(priceAndStock.getDisplayAvailableQuantity());
                            stock.setDisplayInQuantity(priceAndStock.getDisplayInQuantity());
                            stock.setInQuantity(priceAndStock.getInQuantity());
                            stock.setBaseGoodsPrice(priceAndStock.getBaseGoodsPrice());
                            stock.setMidGoodsPrice(priceAndStock.getMidGoodsPrice());
                            stock.setPkgGoodsPrice(priceAndStock.getPkgGoodsPrice());
                            stock.setAvailableQuantity(String.valueOf(priceAndStock.getAvailableQuantity()));
                            // With isReduceTakeUp, stock held by draft, audited or unapproved
                            // bills is subtracted: an available quantity of "10" with 3 taken up
                            // is stored as "7.0", and the display text is rebuilt from the unit
                            // factors and names.
                            if (isReduceTakeUp) {
                                double availableQuantity = Double.parseDouble(priceAndStock.getAvailableQuantity())
                                        - SaleBillService.getInstance().getTakeupStockByAuditDraftUnApprove(false, goods, warehouseId, false, billType);
                                String display = Utils.parseQuantityWithUnit(Double.valueOf(availableQuantity), goods.getUnitFactor(),
                                        goods.getMidUnitFactor(), goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
                                stock.setAvailableQuantity(String.valueOf(availableQuantity));
                                stock.setDisplayAvailableQuantity(display);
                            }
                            goods.setStock(stock);
                            //刷新可用库存展示
                            if (StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                                if (!goods.isNeedCheckGoodsDate()) {
                                    goods.setDisPlayRealStockStr(stock.getWarehouseName() + ": " + stock.getDisplayAvailableQuantity());
                                    goods.setDisPlayRealStockName(stock.getWarehouseName() + ": ");
                                } else if (goods.getStockInfos() == null || goods.getStockInfos().isEmpty()) {
                                    goods.setDisPlayRealStockStr(stock.getWarehouseName() + ": " + stock.getDisplayAvailableQuantity());
                                    goods.setDisPlayRealStockName(stock.getWarehouseName() + ": ");
                                }
                            }
                        }
                        // The same list passed in is returned, now holding the updated goods.
                        callBackListener.onStateSuccess(1000, oldGoods);
                    } catch (Exception e) {
                        Log.e(TAG, "error = " + e.getMessage());
                        // Any parse or number format error ends the request with flag 0 and a
                        // message, even if some goods were already changed.
                        callBackListener.onStateFail(0, "数据解析错误");
                    }
                } else {
                    callBackListener.onStateFail(0, rsp.getInfo());
                }
            }

            // These hooks are overridden with empty bodies, so this request does nothing before it
            // is sent or after it ends.
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
            }
        }, null, false, null);

    }


    /**
     * Fallback without a network: params must hold consumerId and priceType, since a missing key
     * throws on toString and a non-numeric consumerId throws in parseLong.
     */
    private void getOfflinePrice(final List<Goods> listGoods, final Map<String, Object> params, final OnPresenterCallBackListener callBackListener) {
        List<Long> goodsIds = new ArrayList<>();
        for (Goods goods : listGoods) {
            goodsIds.add(goods.getId());
        }

        // An empty goods list, or no stored prices for any of them, is reported as a network
        // failure with flag 0.
        if (goodsIds.isEmpty()) {
            callBackListener.onStateFail(0, "请检查网络连接");
            return;
        }

        Map<String, UnitPrice> priceOnOffLine = BillService.getInstance().getPriceOnOffLine(
                Long.parseLong(params.get("consumerId").toString()), goodsIds, params.get("priceType").toString());

        if (priceOnOffLine == null || priceOnOffLine.isEmpty()) {
            callBackListener.onStateFail(0, "请检查网络连接");
            return;
        }
        UnitPrice unitPrice;
        for (Goods goods : listGoods) {
            unitPrice = priceOnOffLine.get(goods.getId().toString());
            if (unitPrice == null) continue;

            // Offline prices replace the real prices, and stock is cleared because there is no
            // offline stock to show.
            updatePriceByRate(goods, unitPrice);

            goods.setStock(null);
            goods.setDisPlayRealStockStr(null);
            goods.setDisPlayRealStockName(null);
        }

        Log.i("网络异常,使用离线价格数据");
        // Success with flag 1000 carries the same list, changed in place.
        callBackListener.onStateSuccess(1000, listGoods);
    }


    /**
     * Returns the larger of the two, so checkPrice acts as a floor: (5.0, 4.0) gives 5.0, (5.0,
     * 6.0) gives 6.0, and (5.0, null) gives 5.0.
     */
    private Double getMiniPrice(double checkPrice, Double compareValue) {

        if (compareValue == null) {
            return checkPrice;
        }

        if (compareValue < checkPrice) {
            return checkPrice;
        }
        return compareValue;
    }

    /**
     * 用离线价格更新商品每个单位的价格，不低于最低价
     */
    private void updatePriceByRate(Goods goods, UnitPrice unitPrice) {

        // A missing unit price is passed to CommonService.getPrice as an empty string.
        Double pkgGoodsPriceValue = CommonService.getPrice(unitPrice.getPkgGoodsPrice() == null ? "" : unitPrice.getPkgGoodsPrice().toString());
        Double midGoodsPriceValue = CommonService.getPrice(unitPrice.getMidGoodsPrice() == null ? "" : unitPrice.getMidGoodsPrice().toString());
        Double baseGoodsPriceValue = CommonService.getPrice(unitPrice.getBaseGoodsPrice() == null ? "" : unitPrice.getBaseGoodsPrice().toString());

        // Each unit's cheapest price, when set, is a floor on the offline price; a null offline
        // price becomes the cheapest price.
        if (goods.getPkgCheapest() != null) {
            pkgGoodsPriceValue = getMiniPrice(goods.getPkgCheapest(), pkgGoodsPriceValue);
        }

        if (goods.getMidCheapest() != null) {
            midGoodsPriceValue = getMiniPrice(goods.getMidCheapest(), midGoodsPriceValue);
        }

        if (goods.getBaseCheapest() != null) {
            baseGoodsPriceValue = getMiniPrice(goods.getBaseCheapest(), baseGoodsPriceValue);
        }

        //更新实际价格
        if (goods.getTypeInput() == null || !(goods.getTypeInput() == 1)) {
            goods.setPkgRealPrice(pkgGoodsPriceValue);
            goods.setMidRealPrice(midGoodsPriceValue);
            goods.setBaseRealPrice(baseGoodsPriceValue);
        }

        // The original and wholesale prices follow the real price, whether it was set just now or
        // kept from before.
        if (goods.getPkgRealPrice() != null) {
            goods.setPkgOrigPrice(goods.getPkgRealPrice());
            goods.setPkgWholesale(goods.getPkgRealPrice());
        }

        if (goods.getMidRealPrice() != null) {
            goods.setMidOrigPrice(goods.getMidRealPrice());
            goods.setMidWholesale(goods.getMidRealPrice());
        }

        if (goods.getBaseRealPrice() != null) {
            goods.setBaseOrigPrice(goods.getBaseRealPrice());
            goods.setBaseWholesale(goods.getBaseRealPrice());
        }
    }


    @Override
    public void onDestory() {
        super.onDestory();
        // Disposing ends the keyword pipeline; keywords pushed after this are not searched.
        disposable.dispose();
    }

}
