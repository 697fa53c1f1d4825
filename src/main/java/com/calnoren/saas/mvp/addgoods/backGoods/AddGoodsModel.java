/*
 * Prepares goods rows for a back bill and checks the quantities typed into them against stock and
 * loan limits. It reports to the presenter only through OnPresenterCallBackListener.
 * initGoodsListDatas first stamps each row with bill, warehouse, date-display, specification and
 * stock-display state taken from local DAOs and SaleBillService, and mirrors that state onto
 * matching entries of a caller-supplied id map. The three network methods then post to the server
 * and fill each row's Stock or StockInfo list in place. The check methods convert the entered
 * package, middle, base and give quantities to base units and set over-stock or over-limit flags
 * on the same row objects, so callers see every change through their own lists.
 */
package com.calnoren.saas.mvp.addgoods.backGoods;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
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
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.pojo.PriceAndStock;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.Stock;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * daoSession and mContext are not declared here and so come from IMVPBaseModel; the DAO fields and
 * the request callbacks below depend on them.
 */
public class AddGoodsModel extends IMVPBaseModel {
    private static final String TAG = "AddGoodsModel";
    /**
     * The DAOs are read from the inherited daoSession when the model is constructed, so that
     * session has to exist before any AddGoodsModel is created.
     */
    private GoodsDao goodsDao = daoSession.getGoodsDao();
    private WarehouseDao warehouseDao = daoSession.getWarehouseDao();
    private SaleBillDetailDao saleBillDetailDao = daoSession.getSaleBillDetailDao();

    /**
     * One Gson instance serves two purposes: it parses price and stock replies, and it makes
     * independent copies of specification goods by serializing them and parsing them back.
     */
    private Gson gson = new Gson();

    /**
     * Derives display and rule flags for each row as a back bill in warehouseId and ties the row
     * to orderBillId. When goodsMap holds an entry under the row's id as a string, it copies the
     * derived state onto that entry as well. Nothing is returned; the goodsList and goodsMap
     * objects are changed in place. The warehouse is looked up once before the loop, and a missing
     * warehouse leaves the stock warehouse name unset on every row.
     */
    public void initGoodsListDatas(Long warehouseId,
                                   Long orderBillId,
                                   List<Goods> goodsList,
                                   Map<String, Goods> goodsMap
    ) {
        Warehouse warehouse = warehouseDao.getWarehouse(warehouseId);
        for (Goods goods : goodsList) {
            // regist SaleBill id to goodsObj
            goods.setOrderBillIdFromSaleBill(orderBillId);
            // regist warehouse id to goodsObj
            goods.setWarehouseId(warehouseId);
            // Every row is tagged with the back bill type, and the same constant drives each
            // service check in this loop.
            goods.setTmpBillType(Constants.BillType.BACK_BILL.getValue());
            // isCal is set from whether the local goods DAO finds child taste goods for this id.
            goods.setCal(goodsDao.isCalGoodsTasteByChild(goods.getId()));
            // showProductDate
            int productDateStatus = SaleBillService.getInstance()
                    .getProductDateStatus(Constants.BillType.BACK_BILL.getValue() ,
                            goods.getProductionDateState());
            // Status 1 and status 2 both show the production date. Any other status hides it,
            // which also skips the date-related steps below.
            if (productDateStatus == 2) {
                goods.setShowProductDate(true);
            } else if (productDateStatus == 1) {
                goods.setShowProductDate(true);
            } else {
                goods.setShowProductDate(false);
            }
            // Date display stays on only when the status allowed it and the bill is not an order
            // bill on a cloud warehouse. The selector starts hidden;
            // getProductDateStocksByGoodsIds turns it on later when more than one dated batch
            // exists.
            if (goods.isShowProductDate()) {
                // default not show productDate selector
                goods.setShowProductDateSelect(false);
                // hide productDate for order bills on cloud warehouses
                if (ChooseGoodsDateBar.isOrderBillAndCloudWareHouse(Constants.BillType.BACK_BILL.getValue(), warehouseId)) {
                    goods.setShowProductDate(false);
                }
            }
            // new Goods Date UI
            if (goods.isShowProductDate()){
                if(SaleBillService.isNewGoodsDateUi(Constants.BillType.BACK_BILL.getValue(),warehouseId)){
                    goods.productionDateSource = 1;
                }
            }
            //getGoodsObjFromDB
            Goods dbGoods = goodsDao.load(goods.getId());
            // A row whose id is not in the local goods table keeps whatever display date it
            // arrived with.
            if (dbGoods != null) {
                if (SaleBillService.getInstance().isOpenBillVirtualDateByBillType(Constants.BillType.BACK_BILL.getValue())) {
                    // The latest production date stored in local sale bill details for this goods
                    // and the back bill type is read as yyyy-MM-dd text. It is rewritten as
                    // yyyyMMdd, the same format used for displayProductionDate2 further down.
                    String productionDate = Utils.parseDate(Utils.parseDateFormat(saleBillDetailDao.getLatestPD(dbGoods.getId(),
                            Constants.BillType.BACK_BILL.getValue()), "yyyy-MM-dd"), "yyyyMMdd");
                    // The epoch day 19700101 is the stored form of the no-production-date case, so
                    // it is swapped for the display label here. getProductDateStocksByGoodsIds and
                    // getOverProductDateStockGoodsIds convert between the label and the epoch day
                    // in the other direction.
                    if("19700101".equals(productionDate)){
                        productionDate = "无生产日期";
                    }
                    goods.setDisPlayProductDate(productionDate);
                }
            }
            // set specifGoods to goods
            SaleBillService.SpecificationGoods specificationGoods = SaleBillService.getInstance()
                    .getSpecificationGoods(goods.getId());
            // Only goods with at least one specification child get child lists; all other rows
            // keep their existing specifGoods and specifGoodsGive values.
            if (specificationGoods != null && specificationGoods.getGoods() != null && !specificationGoods.getGoods().isEmpty()) {
                // Entered, give and original quantities are cleared on each child before copying,
                // so both new lists start with no input.
                for (Goods sg : specificationGoods.getGoods()) {
                    sg.setPkgQuantity(null);
                    sg.setMidQuantity(null);
                    sg.setBaseQuantity(null);

                    sg.setPkgGiveQuantity(null);
                    sg.setMidGiveQuantity(null);
                    sg.setBaseGiveQuantity(null);

                    sg.setOrigPkgQuantity(null);
                    sg.setOrigMidQuantity(null);
                    sg.setOrigBaseQuantity(null);
                }

                // Serializing once and parsing twice yields two separate object graphs. Typing a
                // sale quantity into a child in specifGoods therefore never changes the matching
                // child in specifGoodsGive.
                String json = gson.toJson(specificationGoods.getGoods());
                if(StringUtils.isNotEmpty(json)){
                    List<Goods> specifGoods = gson.fromJson(json,new TypeToken<List<Goods>>() {}.getType());
                    List<Goods> specifGoodsGive = gson.fromJson(json,new TypeToken<List<Goods>>() {}.getType());
                    goods.setSpecifGoods(specifGoods);
                    goods.setSpecifGoodsGive(specifGoodsGive);
                }

            }
            // Goods need input quantity,when goods have children
            if (specificationGoods != null && specificationGoods.getGoods() != null && !specificationGoods.getGoods().isEmpty()) {
                if (SaleBillService.getInstance().isTasteGoodOnCloud(Constants.BillType.BACK_BILL.getValue(), goods.getId(), warehouseId)) {
                    goods.setMustInputNumInSpecif(true);
                } else {
                    goods.setMustInputNumInSpecif(false);
                }
            } else {
                goods.setMustInputNumInSpecif(false);
            }
            // setNegativeStock
            goods.setNegativeStock(
                    SaleBillService.getInstance().isNegativeStock(Constants.BillType.BACK_BILL.getValue(), warehouseId));
            //setShowGive
            if(AppCache.getInstance().getCompanyConfig().isOpenPromotion()){
                goods.setShowGive(true);
            }else {
                goods.setShowGive(false);
            }
            //set stock
            Stock stock = new Stock();
            if (warehouse != null) {
                stock.setWarehouseName(warehouse.getName());
            }
            stock.setWarehouseId(warehouseId);
            goods.setStock(stock);
            // Warehouse stock text is written only when the stock has a display quantity and the
            // row has no dated StockInfo list. When dated batches exist,
            // getProductDateStocksByGoodsIds supplies that text instead.
            if (StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity()) && (goods.getStockInfos() == null || goods.getStockInfos().isEmpty())) {
                goods.setDisPlayRealStockStr(stock.getWarehouseName() + ": " + stock.getDisplayAvailableQuantity());
                goods.setDisPlayRealStockName(stock.getWarehouseName() + ": ");
            }
            // copy the computed state to the matching goods from goodsMap
            Goods tmpGoods = null;
            // Map keys are goods ids as strings, and a null or empty map skips the mirroring step
            // entirely.
            if (goodsMap != null && goodsMap.size() != 0) {
                tmpGoods = goodsMap.get(goods.getId().toString());
            }
            // The map entry is a different object from the list row with the same id. It receives
            // the computed flags rather than being replaced, so its own quantities and other
            // fields are kept.
            if (tmpGoods != null) {
                // new Goods Date UI
                if (goods.isShowProductDate()){
                    if(SaleBillService.isNewGoodsDateUi(Constants.BillType.BACK_BILL.getValue(),warehouseId)){
                        tmpGoods.productionDateSource = 1;
                    }
                }
                // regist SaleBill id to goodsObj
                tmpGoods.setOrderBillIdFromSaleBill(goods.getOrderBillIdFromSaleBill());
                tmpGoods.setTmpBillType(goods.getTmpBillType());
                tmpGoods.setShowSaleReject(goods.isShowSaleReject());
                tmpGoods.setCal(goods.isCal());
                // showProductDate
                tmpGoods.setShowProductDate(goods.isShowProductDate());
                tmpGoods.setShowProductDateSelect(goods.isShowProductDateSelect());
                tmpGoods.setDisPlayProductDate(goods.getDisPlayProductDate());
                // set specifGoods to goods
                SaleBillService.SpecificationGoods specificationGoods1 = SaleBillService.getInstance()
                        .getSpecificationGoods(tmpGoods.getId());
                List<Goods> specifGoods = specificationGoods1 != null ? specificationGoods1.getGoods() : null;
                if (specificationGoods1 != null&& specifGoods != null && !specifGoods.isEmpty()) {
                    for (Goods sg : specifGoods) {
                        sg.setPkgQuantity(null);
                        sg.setMidQuantity(null);
                        sg.setBaseQuantity(null);

                        sg.setPkgGiveQuantity(null);
                        sg.setMidGiveQuantity(null);
                        sg.setBaseGiveQuantity(null);

                        sg.setOrigPkgQuantity(null);
                        sg.setOrigMidQuantity(null);
                        sg.setOrigBaseQuantity(null);
                    }

                    String json = gson.toJson(specifGoods);
                    List<Goods> specifGoodsMap = gson.fromJson(json,new TypeToken<List<Goods>>() {}.getType());
                    List<Goods> specifGoodsGiveMap = gson.fromJson(json,new TypeToken<List<Goods>>() {}.getType());
                    tmpGoods.setSpecifGoods(specifGoodsMap);
                    tmpGoods.setSpecifGoodsGive(specifGoodsGiveMap);
                }
                // regist price to goodsObj
                if (goods.getPkgRealPrice() != null) {
                    tmpGoods.setPkgOrigPrice(goods.getPkgRealPrice());
                }
                if (goods.getMidRealPrice() != null) {
                    tmpGoods.setMidOrigPrice(goods.getMidRealPrice());
                }
                if (goods.getBaseRealPrice() != null) {
                    tmpGoods.setBaseOrigPrice(goods.getBaseRealPrice());
                }
                tmpGoods.setMustInputNumInSpecif(goods.isMustInputNumInSpecif());
                // setNegativeStock
                tmpGoods.setNegativeStock(goods.isNegativeStock());
                // mod price
                tmpGoods.setModPrice(goods.isModPrice());
                // setShowGive
                tmpGoods.setShowGive(goods.isShowGive());

                tmpGoods.setDisPlayRealStockStr(goods.getDisPlayRealStockStr());
                tmpGoods.setDisPlayRealStockName(goods.getDisPlayRealStockName());
            }

        }

    }

    /**
     * Requests per-date stock for oldGoods and turns the reply into a sorted StockInfo list on
     * each row. A null listener ends the call at once, and a missing network sends code 0 with a
     * connection message through onStateFail. A reply with no data succeeds with 1000 and leaves
     * the rows untouched. Otherwise success passes 1000 together with the same oldGoods list, now
     * updated.
     */
    public void getProductDateStocksByGoodsIds(List<Goods> oldGoods, Map<String, Object> params, final OnPresenterCallBackListener onPresenterCallBackListener) {
        if (onPresenterCallBackListener == null) {
            return;
        }
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            onPresenterCallBackListener.onStateFail(0, "请检查网络连接");
            return;
        }

        HttpUtils.postNew(Api.ACTION.GET_GOODPRODUCTIONDATE, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp resultRsp) {
                if (!resultRsp.isResult()) {
                    onPresenterCallBackListener.onStateFail(0, resultRsp.getInfo());
                } else {
                    if (resultRsp.getRetData() == null) {
                        onPresenterCallBackListener.onStateSuccess(1000);
                        return;
                    }
                    try {
                        // retData maps each goods id to an inner map. The inner map goes from
                        // display production date (yyyy-MM-dd or the no-date label) to a
                        // "displayQuantity_quantity" string.
                        Map<String, Map> goodsDateStocksMap = (Map<String, Map>) Utils.jsonToObj(resultRsp.getRetData().toString(),
                                new TypeToken<Map<String, Map>>() {
                                }.getType());
                        if (goodsDateStocksMap != null) {
                            for (Goods oldGoodsObj : oldGoods) {
                                Map<String, String> dateStockMap = goodsDateStocksMap.get(oldGoodsObj.getId().toString());
                                List<StockInfo> stockInfos = new ArrayList<>();
                                // Goods missing from the reply get an empty list, which still
                                // replaces any StockInfos they had before.
                                if (dateStockMap != null) {
                                    Iterator<Map.Entry<String, String>> iter = dateStockMap.entrySet().iterator();
                                    while (iter.hasNext()) {
                                        StockInfo stockInfo = new StockInfo();

                                        Map.Entry<String, String> entry = iter.next();
                                        String displayProductionDate = entry.getKey();
                                        String displayQuantityAndQuantity = entry.getValue();
                                        // Values without an underscore cannot be split into
                                        // display text and a number, so they are dropped.
                                        if (!displayQuantityAndQuantity.contains("_")) {
                                            continue;
                                        }
                                        String displayQuantity = displayQuantityAndQuantity.split("_")[0];
                                        String quantity;
                                        // Plain split("_") drops trailing empty strings, so "5_"
                                        // would give a one-element array. split with limit -1
                                        // keeps the empty tail, which is then read as quantity
                                        // "0". For "3 boxes_36" the display text is "3 boxes" and
                                        // the quantity is 36.
                                        if (StringUtils.isEmpty(displayQuantityAndQuantity.split("_", -1)[1])) {
                                            quantity = "0";
                                        } else {
                                            quantity = displayQuantityAndQuantity.split("_")[1];
                                        }

                                        Date productionDate;
                                        // The no-date label gets the epoch day as its Date, while
                                        // both of its display fields keep the label itself.
                                        if ("无生产日期".equals(displayProductionDate)) {
                                            productionDate = Utils.parseDateFormat("1970-01-01", "yyyy-MM-dd");
                                        } else {
                                            productionDate = Utils.parseDateFormat(displayProductionDate, "yyyy-MM-dd");
                                        }

                                        stockInfo.setProductionDate(productionDate);
                                        stockInfo.setDisplayQuantity(displayQuantity);
                                        // Double.parseDouble throws on non-numeric text, and the
                                        // catch below then reports a parse failure for the whole
                                        // reply.
                                        stockInfo.setQuantity(Double.parseDouble(quantity));
                                        stockInfo.setDisplayProductionDate(displayProductionDate);
                                        if ("无生产日期".equals(displayProductionDate)) {
                                            stockInfo.setDisplayProductionDate2(displayProductionDate);
                                        } else {
                                            // displayProductionDate2 holds yyyyMMdd text, matching
                                            // what initGoodsListDatas writes into
                                            // disPlayProductDate.
                                            stockInfo.setDisplayProductionDate2(Utils.parseDate(productionDate, "yyyyMMdd"));
                                        }

                                        stockInfos.add(stockInfo);
                                    }
                                }
                                // sort stock
                                Collections.sort(stockInfos, new StockInfo());

                                oldGoodsObj.setStockInfos(stockInfos);

                                // BillService receives the sorted list together with the row,
                                // zero, the row's warehouse id and an empty string, before the
                                // batch count is checked below.
                                BillService.getInstance().updatePDStockListByReduceTakeupForSale(stockInfos, oldGoodsObj, 0d, oldGoodsObj.getWarehouseId(), "");
                                // With one batch, the date is chosen automatically and the stock
                                // text shows that batch. With several batches, the selector opens,
                                // the chosen date is cleared and the text falls back to the
                                // warehouse total if one is known. With no batches neither branch
                                // runs, and the earlier display values stay.
                                if (stockInfos.size() == 1) {
                                    oldGoodsObj.setShowProductDateSelect(false);
                                    oldGoodsObj.setDisPlayProductDate(stockInfos.get(0).getDisplayProductionDate2());
                                    oldGoodsObj.setDisPlayRealStockStr(stockInfos.get(0).getDisplayProductionDate() + ": " + stockInfos.get(0).getDisplayQuantity());
                                    oldGoodsObj.setDisPlayRealStockName(stockInfos.get(0).getDisplayProductionDate() + ": ");
                                }
                                if (stockInfos.size() > 1) {
                                    oldGoodsObj.setShowProductDateSelect(true);
                                    oldGoodsObj.setDisPlayProductDate(null);
                                    Stock mStock = oldGoodsObj.getStock();
                                    if (mStock != null && StringUtils.isNotEmpty(mStock.getDisplayAvailableQuantity())) {
                                        oldGoodsObj.setDisPlayRealStockStr(mStock.getWarehouseName() + ": " + mStock.getDisplayAvailableQuantity());
                                        oldGoodsObj.setDisPlayRealStockName(mStock.getWarehouseName() + ": ");
                                    }
                                }
                            }
                        }
                        onPresenterCallBackListener.onStateSuccess(1000, oldGoods);
                    } catch (Exception e) {
                        // Any exception while parsing or applying the reply, including a bad date
                        // or number, becomes onStateFail with code 0. Rows already processed
                        // before the exception keep their changes.
                        Log.e(TAG, "error = " + e.getMessage());
                        onPresenterCallBackListener.onStateFail(0, "数据解析错误");
                    }
                }
            }
        }, null, false, null);
    }

    /**
     * Runs one of two stock checks: per production date when strict dating is on for all bills,
     * otherwise per goods id. It also runs the loan back-count check, then reports both lists with
     * code 1000 and a flag telling whether any stock key was exceeded. A null listener returns
     * before anything is checked.
     */
    public void getOverGoodsIdsByCalculate(List<Goods> goods, Long goodsId, Long saleBillDetailId, OnPresenterCallBackListener onPresenterCallBackListener) {
        if (onPresenterCallBackListener == null) {
            return;
        }
        List<String> overAvalibleStockGoodsIds;
        if (SaleBillService.isOpenAllBillStrictDate()) {
            overAvalibleStockGoodsIds = getOverProductDateStockGoodsIds(goods, goodsId);
        } else {
            overAvalibleStockGoodsIds = getOverStockGoodsIds(goods, goodsId);
        }
        List<Long> overToBackRangeGoodsIds = checkIsOverToBackCount(goods, goodsId,saleBillDetailId);
        if (overAvalibleStockGoodsIds != null && !overAvalibleStockGoodsIds.isEmpty()) {
            onPresenterCallBackListener.onStateSuccess(1000, true, overAvalibleStockGoodsIds, overToBackRangeGoodsIds);
        } else {
            onPresenterCallBackListener.onStateSuccess(1000, false, overAvalibleStockGoodsIds, overToBackRangeGoodsIds);
        }
    }

    /**
     * Finds the rows that belong to both goodsId and loan bill detail saleBillDetailId, and tests
     * whether their combined base input exceeds what is left to return. Double.MIN_VALUE marks
     * that no starting amount exists yet, so the starting amount comes from the first matching row
     * only: its baseLeftQuantity minus the amount local drafts take up. Each matching row's input
     * is then subtracted. For example, with 10 left, 2 taken by drafts and rows entering 3 and 6:
     * 10 − 2 − 3 − 6 = −1, so every matching row is flagged.
     */
    public List<Long> checkIsOverToBackCount(List<Goods> goods, Long goodsId, Long saleBillDetailId) {
        List<Long> resultids = new ArrayList<>();
        double baseQuantity = Double.MIN_VALUE;

        for (Goods so : goods) {
            if (so.getId() != null
                    && so.getId().equals(goodsId)
                    && so.getLoanBillDetailId() != null
                    && so.getLoanBillDetailId().equals(saleBillDetailId)) {
                if (baseQuantity == Double.MIN_VALUE) {
                    baseQuantity = so.getBaseLeftQuantity() - SaleBillService.getInstance().getLoanTakeUpByLocalDraft(saleBillDetailId, so);
                }
                double currentGoodsBaseQuantity = getCurrentAlreadyInputNumSum(so);
                baseQuantity = baseQuantity - currentGoodsBaseQuantity;
            }
        }

        // The same flag is set on all matching rows. goodsId is added once per matching row, so
        // the list can repeat the id, and a call with no matching row returns an empty list.
        for (Goods so : goods) {

            if (so.getId() != null
                    && so.getId().equals(goodsId)
                    && so.getLoanBillDetailId() != null
                    && so.getLoanBillDetailId().equals(saleBillDetailId)) {
                if (baseQuantity < 0) {
                    so.setOverLimitQuantity(true);
                } else {
                    so.setOverLimitQuantity(false);
                }
                resultids.add(goodsId);
            }
        }
        return resultids;
    }

    /**
     * Totals the base-unit input of specification children, but only under rows whose id equals
     * goodsId. Totals are keyed "childId_displayProductDate" using the parent row's date, and sale
     * children and give children feed the same key. A row marked isBack subtracts its input
     * instead of adding it: child 42 with 5 entered on a normal row and 2 on a back row gives 3
     * under its key. A null date becomes the text "null" inside the key.
     */
    public Map<String, Double> calculateSpecifGoodsAllInputStockNum(List<Goods> goods, Long goodsId) {
        Map<String, Double> quantityTotalMap = new HashMap<>();
        for (Goods g : goods) {
            String goodsIdStr = g.getId().toString();
            // disPlayProductDate
            String displayProductDate = g.getDisPlayProductDate();
            if (goodsIdStr.equals(goodsId.toString())) {
                // specifGoods
                List<Goods> specifGoods = g.getSpecifGoods();
                if (specifGoods != null) {
                    for (Goods key : specifGoods) {
                        // disPlayProductDate
                        String clickGoodsSpecGoodsStockKey = key.getId().toString() + "_" + displayProductDate;
                        Double currentSpecGoodsQuantity = 0d;
                        if (quantityTotalMap.containsKey(clickGoodsSpecGoodsStockKey)) {
                            currentSpecGoodsQuantity = quantityTotalMap.get(clickGoodsSpecGoodsStockKey);
                        }
                        // inputNum
                        Double inputNum = getCurrentAlreadyInputNumSum(key);
                        currentSpecGoodsQuantity = !g.isBack() ? currentSpecGoodsQuantity + inputNum : currentSpecGoodsQuantity - inputNum;
                        quantityTotalMap.put(clickGoodsSpecGoodsStockKey, currentSpecGoodsQuantity);
                    }
                }
                // specifGoodsGive
                List<Goods> specifGoodsGive = g.getSpecifGoodsGive();
                if (specifGoodsGive != null) {
                    for (Goods key : specifGoodsGive) {
                        // disPlayProductDate
                        String clickGoodsSpecGoodsGiveStockKey = key.getId().toString() + "_" + displayProductDate;
                        Double currentSpecGoodsGiveQuantity = 0d;
                        if (quantityTotalMap.containsKey(clickGoodsSpecGoodsGiveStockKey)) {
                            currentSpecGoodsGiveQuantity = quantityTotalMap.get(clickGoodsSpecGoodsGiveStockKey);
                        }
                        // inputNum
                        Double inputNum = getCurrentAlreadyInputNumSum(key);
                        currentSpecGoodsGiveQuantity = !g.isBack() ? currentSpecGoodsGiveQuantity + inputNum : currentSpecGoodsGiveQuantity - inputNum;
                        quantityTotalMap.put(clickGoodsSpecGoodsGiveStockKey, currentSpecGoodsGiveQuantity);
                    }
                }
            }
        }
        return quantityTotalMap;
    }

    //strict mode to check stocksProductDate
    private List<String> getOverProductDateStockGoodsIds(List<Goods> goods, Long goodsId) {
        // product_mockQuantity map
        Map<String, Double> goodsIdProductDateQuantityTotalMap = new HashMap<>();
        // Keys here are "goodsId_displayProductDate". The returned list holds each exceeded key
        // once, and the overAvalibleStock flag is rewritten on every row.
        List<String> overAvalibleGoodsIds = new ArrayList<>();
        // For each row, the inner loop sums the input of all non-back rows with the same key, so
        // rows of one goods and one date share a total. For example, two rows of goods 7 with the
        // same date entering 4 and 3 both record 7 under that key. The pass is quadratic in the
        // list size.
        for (Goods g : goods) {
            String key = g.getId().toString();
            // disPlayProductDate
            String displayProductDate = g.getDisPlayProductDate();
            String goodsProductKey = key + "_" + displayProductDate;
            Double productInputNum = 0.0d;
            for (Goods p : goods) {
                if (goodsProductKey.equals(p.getId().toString() + "_" + p.getDisPlayProductDate()) && !p.isBack()) {
                    // inputNum
                    Double inputNum = getCurrentAlreadyInputNumSum(p);
                    productInputNum = productInputNum + inputNum;
                }
            }
            // disPlayProductDate
            goodsIdProductDateQuantityTotalMap.put(key + "_" + displayProductDate, productInputNum);
        }

        // check product_mockQuantity greater to product_stockQuantity
        for (Goods s : goods) {
            String goodsIdStr = s.getId().toString();
            // disPlayProductDate
            String displayProductDate = s.getDisPlayProductDate();

            // Back rows are never marked over stock.
            if (goodsIdProductDateQuantityTotalMap.isEmpty() || s.isBack()) {
                s.setOverAvalibleStock(false);
            } else {
                String goodsProductKey = goodsIdStr + "_" + displayProductDate;
                boolean over = false;
                if (goodsIdProductDateQuantityTotalMap.containsKey(goodsProductKey)) {
                    Double productInputNum = goodsIdProductDateQuantityTotalMap.get(goodsProductKey);
                    // disPlayProductDate
                    if (StringUtils.isEmpty(displayProductDate)) {
                        Stock stock = s.getStock();
                        if (stock != null && !StringUtils.isEmpty(stock.getAvailableQuantity())) {
                            if (productInputNum - Double.parseDouble(stock.getAvailableQuantity()) > 0) {
                                over = true;
                            } else {
                                over = false;
                            }
                        } else {
                            over = true;
                        }
                        if (over) {
                            s.setOverAvalibleStock(true);
                            if (!overAvalibleGoodsIds.contains(goodsProductKey)) {
                                overAvalibleGoodsIds.add(goodsProductKey);
                            }
                        } else {
                            s.setOverAvalibleStock(false);
                        }
                    } else {
                        // A dated row is compared with the server stock that BillService finds in
                        // the row's StockInfos for that date; the no-date label is first mapped to
                        // 19700101. If no stock is found for the date, the row counts as over. An
                        // input equal to the stock is not over.
                        Double storageQuantity = BillService.getInstance().getServerStockForPD(s.getStockInfos(), Long.parseLong(goodsIdStr), displayProductDate.equals("无生产日期") ? "19700101" : displayProductDate);
                        if (storageQuantity != null) {
                            if (productInputNum > storageQuantity) {
                                over = true;
                            } else {
                                over = false;
                            }
                        }
                        if (storageQuantity == null || over) {
                            s.setOverAvalibleStock(true);
                            if (!overAvalibleGoodsIds.contains(goodsProductKey)) {
                                overAvalibleGoodsIds.add(goodsProductKey);
                            }
                        } else {
                            s.setOverAvalibleStock(false);
                        }
                    }
                } else {
                    s.setOverAvalibleStock(false);
                }
            }
        }
        return overAvalibleGoodsIds;
    }

    //check stocks by goods id
    private List<String> getOverStockGoodsIds(List<Goods> goods, Long goodsId) {
        // Per-goods check: totals the non-back input for each goods id across all rows and
        // compares it with each row's warehouse available quantity. It returns each exceeded id
        // once, as a string.
        List<String> overAvalibleGoodsIds = new ArrayList<>();
        Map<String, Double> goodsIdQuantityTotalMap = new HashMap<>();

        for (Goods g : goods) {
            String goodsIdStr = g.getId().toString();
            Double inputNum = 0.0d;
            // An id that already has a total is skipped, so each id is summed only once however
            // many rows share it.
            if (goodsIdQuantityTotalMap.containsKey(goodsIdStr)) {
                continue;
            } else {
                for (Goods k : goods) {
                    if (goodsIdStr.equals(k.getId().toString()) && !k.isBack()) {
                        inputNum = inputNum + getCurrentAlreadyInputNumSum(k);
                    }
                }
            }
            goodsIdQuantityTotalMap.put(goodsIdStr, inputNum);
        }

        for (Goods s : goods) {
            if (s.isBack()) {
                s.setOverAvalibleStock(false);
                continue;
            }
            String goodsIdStr = s.getId().toString();
            Double goodsQuantityInput = goodsIdQuantityTotalMap.get(goodsIdStr);
            Stock stock = s.getStock();
            boolean overStockVirtual = false;
            // Example: rows of id 7 entering 4 and 3 with available "6" give a difference of 1,
            // which is above zero, so both rows are flagged and "7" is added once. The difference
            // passes through Utils.parseQuantity before the sign test.
            if (stock != null && goodsQuantityInput != null) {
                Double differVal = Utils.parseQuantity(
                        goodsQuantityInput - Utils.parseDouble(stock.getAvailableQuantity()));
                if (differVal > 0.0) {
                    overStockVirtual = true;
                }
            }
            // A row is cleared only when it has a stock, a non-empty available quantity and no
            // excess. A missing stock or empty available quantity falls through to the flagging
            // below.
            if (stock != null && !StringUtils.isEmpty(stock.getAvailableQuantity())) {
                if (!overStockVirtual) {
                    s.setOverAvalibleStock(false);
                    continue;
                }
            }
            s.setOverAvalibleStock(true);
            if (!overAvalibleGoodsIds.contains(goodsIdStr)) {
                overAvalibleGoodsIds.add(goodsIdStr);
            }
        }
        return overAvalibleGoodsIds;
    }

    /**
     * Gives the total amount entered on one row in base units: sale input plus give input, each
     * built from the package, middle and base fields and added with Utils.addTwoDouble.
     */
    public double getCurrentAlreadyInputNumSum(Goods s) {
        double baseQuantity = 0.0d;
        baseQuantity = Utils.addTwoDouble(getBaseQuantity(s), getGivedBaseQuantity(s));
        return baseQuantity;
    }

    /**
     * Converts each give quantity to base units by unit code "P", "M" or "B", using the row's unit
     * factor and middle unit factor. Null fields add nothing, so a row with nothing entered gives
     * 0.
     */
    private double getGivedBaseQuantity(Goods g) {
        double baseQuantity = 0.0d;
        double currenQuantity;
        Double unitFactorD = g.getUnitFactor();
        Double midUnitFactorD = g.getMidUnitFactor();
        if (g.getPkgGiveQuantity() != null) {
            currenQuantity = Utils.toBaseUnitQuantityByUnitId("P", Utils.parseDouble(g.getPkgGiveQuantity().toString()), unitFactorD, midUnitFactorD);
            baseQuantity = Utils.addTwoDouble(baseQuantity, currenQuantity);
        }

        if (g.getMidGiveQuantity() != null) {
            currenQuantity = Utils.toBaseUnitQuantityByUnitId("M", Utils.parseDouble(g.getMidGiveQuantity().toString()), unitFactorD, midUnitFactorD);
            baseQuantity = Utils.addTwoDouble(baseQuantity, currenQuantity);
        }

        if (g.getBaseGiveQuantity() != null) {
            currenQuantity = Utils.toBaseUnitQuantityByUnitId("B", Utils.parseDouble(g.getBaseGiveQuantity().toString()), unitFactorD, midUnitFactorD);
            baseQuantity = Utils.addTwoDouble(baseQuantity, currenQuantity);
        }
        return baseQuantity;
    }

    /**
     * Applies the same conversion as getGivedBaseQuantity to the sale quantity fields.
     */
    private double getBaseQuantity(Goods g) {
        double baseQuantity = 0.0d;
        double currenQuantity;
        Double unitFactorD = g.getUnitFactor();
        Double midUnitFactorD = g.getMidUnitFactor();
        if (g.getPkgQuantity() != null) {
            currenQuantity = Utils.toBaseUnitQuantityByUnitId("P", Utils.parseDouble(g.getPkgQuantity().toString()), unitFactorD, midUnitFactorD);
            baseQuantity = Utils.addTwoDouble(baseQuantity, currenQuantity);
        }

        if (g.getMidQuantity() != null) {
            currenQuantity = Utils.toBaseUnitQuantityByUnitId("M", Utils.parseDouble(g.getMidQuantity().toString()), unitFactorD, midUnitFactorD);
            baseQuantity = Utils.addTwoDouble(baseQuantity, currenQuantity);
        }

        if (g.getBaseQuantity() != null) {
            currenQuantity = Utils.toBaseUnitQuantityByUnitId("B", Utils.parseDouble(g.getBaseQuantity().toString()), unitFactorD, midUnitFactorD);
            baseQuantity = Utils.addTwoDouble(baseQuantity, currenQuantity);
        }
        return baseQuantity;
    }

    /**
     * Reads warehouse-management stock for params and hands a StockInfo list to the listener with
     * code 1000. Server refusals, missing data and parse errors are all sent through
     * onStateSuccess with code 1001 and a message, so callers must check the code. Only a missing
     * network goes through onStateFail.
     */
    public void getGoodsStocksFromWMS(Map<String, Object> params, final OnPresenterCallBackListener onPresenterCallBackListener) {
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            onPresenterCallBackListener.onStateFail(0, "请检查网络连接");
            return;
        }
        HttpUtils.postNew(Api.ACTION.GETWMSSTOCK, params, new AbstractResult(mContext) {
            @Override
            public void onResponse(ResultRsp resultRsp) {
                if (resultRsp.isResult() && resultRsp.getRetData() != null) {
                    try {
                        // retData must be a JSONArray; anything else throws and is reported as
                        // 1001. Each element needs productionDate and quantityStr, while
                        // expireDate falls back to an empty string. An empty array produces an
                        // empty list with code 1000. These StockInfos carry only display text,
                        // with no Date and no numeric quantity.
                        JSONArray storagesJsonArray = (JSONArray) resultRsp.getRetData();
                        List<StockInfo> stockInfos = new ArrayList<StockInfo>();
                        if (storagesJsonArray != null && storagesJsonArray.length() > 0) {
                            for (int i = 0; i < storagesJsonArray.length(); i++) {
                                JSONObject stockObj = storagesJsonArray.getJSONObject(i);
                                StockInfo stockInfo = new StockInfo();
                                stockInfo.setDisplayProductionDate(stockObj.getString("productionDate"));
                                stockInfo.setDisplayQuantity(stockObj.getString("quantityStr"));
                                stockInfo.setExpireDate(JsonUtils.getString(stockObj, "expireDate", ""));
                                stockInfos.add(stockInfo);
                            }
                        }
                        onPresenterCallBackListener.onStateSuccess(1000, stockInfos);
                    } catch (Exception e) {
                        Log.e(TAG, "error = " + e.getMessage());
                        onPresenterCallBackListener.onStateSuccess(1001, "数据解析错误");
                    }
                } else {
                    onPresenterCallBackListener.onStateSuccess(1001, resultRsp.getInfo());
                }
            }
        }, null, false, null);
    }

    /**
     * Fetches price and stock for oldGoods and stores a new Stock on each row found in the reply.
     * If params contains "warehouseId", its value must be a Long; if the key is absent, both
     * warehouse id and name stay null. With reduceTakeUp, the take-up amount from
     * SaleBillService.getTakeupStockByAuditDraftUnApprove is subtracted from the available
     * quantity first.
     */
    public void getGoodsPriceAndStock(int billType, List<Goods> oldGoods, Map<String, Object> params, final boolean reduceTakeUp, final OnPresenterCallBackListener onPresenterCallBackListener) {
        String warehouseName = null;
        final Long warehouseId ;
        if(params.containsKey("warehouseId")){
            warehouseId = (Long)params.get("warehouseId");
            Warehouse warehouse = warehouseDao.getWarehouse(warehouseId);
            if(warehouse != null){
                warehouseName = warehouse.getName();
            }
        }else {
            warehouseId = null;
        }
        // The anonymous callback can only capture effectively final locals, and warehouseName is
        // reassigned above, so it is copied first.
        final String finalWarehouseName = warehouseName;
        HttpUtils.postNew(Api.ACTION.GETGOODSPRICEANDSTOCK, params, new AbstractResult(mContext) {

            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onResponse(ResultRsp resultRsp) {
                // The listener is checked for null only when the reply arrives, so the request is
                // still sent either way.
                if (onPresenterCallBackListener == null) {
                    return;
                }
                if (resultRsp.isResult() && resultRsp.getRetData() != null) {
                    try {
                        String result = resultRsp.getRetData().toString();
                        Map<String, PriceAndStock> priceAndStockMap = AddGoodsModel.this.gson.fromJson(result
                                , new TypeToken<Map<String, PriceAndStock>>() {
                                }.getType());
                        if (priceAndStockMap == null || priceAndStockMap.isEmpty()) {
                            return;
                        }
                        for (Goods goods : oldGoods) {
                            PriceAndStock priceAndStock = priceAndStockMap.get(goods.getId().toString());

                            // Rows absent from the reply keep their previous stock and display
                            // text.
                            if (priceAndStock == null) {
                                continue;
                            }

                            Stock stock = new Stock();
                            stock.setWarehouseName(finalWarehouseName);
                            stock.setWarehouseId(warehouseId);
                            stock.setDisplayAvailableQuantity(priceAndStock.getDisplayAvailableQuantity());
                            stock.setDisplayInQuantity(priceAndStock.getDisplayInQuantity());
                            stock.setInQuantity(priceAndStock.getInQuantity());
                            stock.setBaseGoodsPrice(priceAndStock.getBaseGoodsPrice());
                            stock.setMidGoodsPrice(priceAndStock.getMidGoodsPrice());
                            stock.setPkgGoodsPrice(priceAndStock.getPkgGoodsPrice());
                            // Example: a server available quantity of "10" and a take-up of 4 give
                            // 6.0. The raw number is stored as "6.0", and the display text is
                            // rebuilt from it using the row's unit factors and unit names. Without
                            // reduceTakeUp, the server's available quantity is stored as is and
                            // the server's display text is kept.
                            if(reduceTakeUp){
                                double takeupQuantity = SaleBillService.getInstance().getTakeupStockByAuditDraftUnApprove(false,goods,warehouseId,false,billType);
                                double availableQuantity = Double.parseDouble(priceAndStock.getAvailableQuantity()) - takeupQuantity;
                                String availableQuantityStr = Utils.parseQuantityWithUnit(availableQuantity,
                                        goods.getUnitFactor(),goods.getMidUnitFactor(),
                                        goods.getBaseUnitName(),goods.getPkgUnitName(),goods.getMidUnitName()
                                );
                                stock.setAvailableQuantity(String.valueOf(availableQuantity));
                                stock.setDisplayAvailableQuantity(availableQuantityStr);
                            }else {
                                stock.setAvailableQuantity(String.valueOf(priceAndStock.getAvailableQuantity()));
                            }
                            goods.setStock(stock);
                            // Warehouse stock text is written in every case except one: the row
                            // needs a goods date check and already has dated StockInfos. Those
                            // rows keep the text set by getProductDateStocksByGoodsIds. The other
                            // paths write the same text.
                            if (StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                                if (!goods.isNeedCheckGoodsDate()) {
                                    goods.setDisPlayRealStockStr(stock.getWarehouseName() + ": " + stock.getDisplayAvailableQuantity());
                                    goods.setDisPlayRealStockName(stock.getWarehouseName() + ": ");
                                    continue;
                                } else if (goods.getStockInfos() != null && !goods.getStockInfos().isEmpty()) {
                                    continue;
                                }
                                goods.setDisPlayRealStockStr(stock.getWarehouseName() + ": " + stock.getDisplayAvailableQuantity());
                                goods.setDisPlayRealStockName(stock.getWarehouseName() + ": ");
                            }
                        }
                        onPresenterCallBackListener.onStateSuccess(1000, oldGoods);
                    } catch (Exception e) {
                        Log.e(TAG, "error = " + e.getMessage());
                        onPresenterCallBackListener.onStateFail(0, "数据解析错误");
                    }
                } else {
                    onPresenterCallBackListener.onStateFail(0, resultRsp.getInfo());
                }
            }

            // A transport failure only logs the exception message when one is present.
            @Override
            public void onFailure(Call call, Exception e) {
                if (e != null) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
            }

            @Override
            public void onAfter() {

            }
        }, null, false, null);
    }
}
