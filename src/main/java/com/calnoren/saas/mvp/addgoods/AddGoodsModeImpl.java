/*
 * Prepares goods for an add-goods screen and checks them against stock and price. For a bill type
 * and warehouse, initGoodsListDatas sets per-goods display and behaviour flags, attaches a
 * warehouse-level Stock, and copies those flags onto goods already in the bill.
 * getProductDateStocksByGoodsIds then fills each goods with its production-date stock list from
 * the server. The over-stock checks read that stock, the chosen production date and the entered
 * quantities. Prices and WMS stock are fetched separately. Results go back to the presenter
 * through OnPresenterCallBackListener, with 1000 marking success; the bill's existing details come
 * from the static DataValue.saleBillDetailsList.
 */
package com.calnoren.saas.mvp.addgoods;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.IMVPBaseModel;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.Stock;
import com.calnoren.saas.pojo.server.UnitPrice;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the superclass for daoSession and mContext, which this class reads but does not
 * declare.
 */
public class AddGoodsModeImpl extends IMVPBaseModel {

    private static final String TAG = "AddGoodsModeImpl";
    /**
     * Field initializers run after the superclass constructor, so daoSession must already be set
     * when these three DAOs are fetched.
     */
    private GoodsDao goodsDao = daoSession.getGoodsDao();
    private WarehouseDao warehouseDao = daoSession.getWarehouseDao();
    private SaleBillDetailDao saleBillDetailDao = daoSession.getSaleBillDetailDao();

    /**
     * Shared instance, used to deep-copy specification member lists by a JSON round trip and in
     * the generic fromJson calls.
     */
    private Gson gson = new Gson();


    /**
     * Mutates every goods in goodList in place; nothing is returned. map_added is keyed by goods
     * id as a string and holds the goods already entered on the bill. Each goods gets its flags
     * computed first, and then any matching bill entry receives copies of them. Finally every
     * goods is marked if it already appears in the bill details.
     */
    public void initGoodsListDatas(int billType, Long warehouseId, Long orderBillId, List<Goods> goodList, Map<String, Goods> map_added) {

        // Loaded once for the whole list. It may be null, in which case each Stock below gets only
        // the warehouse id and no name.
        Warehouse warehouse = warehouseDao.getWarehouse(warehouseId);
        Stock stockTmp;
        for (Goods good : goodList) {
            good.setOrderBillIdFromSaleBill(orderBillId);
            good.setWarehouseId(warehouseId);
            good.setTmpBillType(billType);
            //销售退货 和售后单，才会有这种 退货模式
            if (billType == Constants.BillType.NORMAL.getValue()
                    || billType == Constants.BillType.ORDER.getValue()) {
                if (SaleBillService.getInstance().isAllowRejectInSale()) {
                    good.setShowSaleReject(true);
                } else {
                    good.setShowSaleReject(false);
                }
            } else {
                good.setShowSaleReject(false);
            }
            //订单，云仓库，不显示退货
            boolean isOwnWarehouse = false;
            // This runs after the reject decision and can only turn it off. Order bills on a cloud
            // warehouse never show returns, whatever the setting above gave.
            if (billType == Constants.BillType.ORDER.getValue()
                    && SaleBillService.getInstance().isCloudWarehouse(warehouseId)) {
                isOwnWarehouse = true;
            } else {
                isOwnWarehouse = false;
            }
            if (isOwnWarehouse) {
                good.setShowSaleReject(false);
            }

            // Asks the DAO whether the goods has child records for flavour calculation, and stores
            // the answer as the cal flag.
            boolean hasChild = goodsDao.isCalGoodsTasteByChild(good.getId());
            good.setCal(hasChild);

            int productionDateState = good.getProductionDateState();
            int productTime = SaleBillService.getInstance().getProductDateStatus(billType,
                    productionDateState);
            // Status values 1 and 2 both show the production date; any other value, for example 0,
            // hides it.
            if (productTime == 2) {
                good.setShowProductDate(true);
            } else if (productTime == 1) {
                good.setShowProductDate(true);
            } else {
                good.setShowProductDate(false);
            }
            // The date selector starts hidden. getProductDateStocksByGoodsIds turns it on later
            // when the server returns more than one date. An order bill on a cloud warehouse hides
            // the date entirely.
            if (good.isShowProductDate()) {
                good.setShowProductDateSelect(false);
                if (ChooseGoodsDateBar.isOrderBillAndCloudWareHouse(billType, warehouseId)) {
                    good.setShowProductDate(false);
                }
            }

            // Marks the goods as using the newer date UI source. The same marker is copied onto an
            // existing bill entry further down.
            if (good.isShowProductDate() && SaleBillService.isNewGoodsDateUi(billType, warehouseId)) {
                good.productionDateSource = 1;
            }

            // Pre-fills the date only for goods that exist in the local DAO and when virtual dates
            // are enabled for this bill type. The latest saved date is parsed as yyyy-MM-dd and
            // re-formatted as yyyyMMdd. The epoch value 19700101 serves as the no-date marker, so
            // it is replaced by the no-production-date label.
            Goods tmpGoods = goodsDao.load(good.getId());
            //生产日期显示该商品最近保存的生产日期
            if (tmpGoods != null && SaleBillService.getInstance().isOpenBillVirtualDateByBillType(billType)) {
                String tempDate = saleBillDetailDao.getLatestPD(tmpGoods.getId(), billType);
                Date temparatureProduct = Utils.parseDateFormat(tempDate, "yyyy-MM-dd");

                tempDate = Utils.parseDate(temparatureProduct, "yyyyMMdd");
                if ("19700101".equals(tempDate)) {
                    tempDate = "无生产日期";
                }
                good.setDisPlayProductDate(tempDate);
            }

            //具体化商品，不需要传递进来，直接计算本地单商品的
            SaleBillService.SpecificationGoods specificationGoods =
                    SaleBillService.getInstance().getSpecificationGoods(good.getId());
            if (specificationGoods != null) {
                if (specificationGoods.getGoods() != null && !specificationGoods.getGoods().isEmpty()) {
                    for (Goods tmpMbrGoods : specificationGoods.getGoods()) {
                        tmpMbrGoods.setPkgQuantity(null);
                        tmpMbrGoods.setMidQuantity(null);
                        tmpMbrGoods.setBaseQuantity(null);
                        tmpMbrGoods.setPkgGiveQuantity(null);
                        tmpMbrGoods.setMidGiveQuantity(null);
                        tmpMbrGoods.setBaseGiveQuantity(null);


                        tmpMbrGoods.setOrigPkgQuantity(null);
                        tmpMbrGoods.setOrigMidQuantity(null);
                        tmpMbrGoods.setOrigBaseQuantity(null);
                    }
                    String jsonStr = gson.toJson(specificationGoods.getGoods());
                    if (StringUtils.isNotEmpty(jsonStr)) {
                        List<Goods> goodsList = gson.fromJson(jsonStr, new TypeToken<List<Goods>>() {
                        }.getType());
                        List<Goods> giveGoodsList = gson.fromJson(jsonStr, new TypeToken<List<Goods>>() {
                        }.getType());
                        good.setSpecifGoods(goodsList);
                        good.setSpecifGoodsGive(giveGoodsList);
                    }
                }
            }

            // 开关控制，是必填，还是选填
            if (specificationGoods != null && specificationGoods.getGoods() != null && !specificationGoods.getGoods().isEmpty()) {
                if (SaleBillService.getInstance().isTasteGoodOnCloud(billType, good.getId(), warehouseId)) {
                    good.setMustInputNumInSpecif(true);
                } else {
                    good.setMustInputNumInSpecif(false);
                }
            } else {
                good.setMustInputNumInSpecif(false);
            }

            //开关上传，是否可以没有库存
            if (SaleBillService.getInstance().isNegativeStock(billType, warehouseId)) {
                good.setNegativeStock(true);
            } else {
                good.setNegativeStock(false);
            }

            good.setModPrice(isModPrice(good, billType));
            //支持赠品的开关
            if (billType == Constants.BillType.NORMAL.getValue()
                    || billType == Constants.BillType.ORDER.getValue()
                    || billType == Constants.BillType.PUSH.getValue()) {
                //退货，都是能赠品，否则需要开启促销
                if (good.isBack()) {
                    good.setShowGive(true);
                } else {
                    if (AppCache.getInstance().getCompanyConfig().isOpenPromotion()) {
                        good.setShowGive(true);
                    } else {
                        good.setShowGive(false);
                    }
                }
            } else {
                good.setShowGive(true);
            }

            // Each goods gets a new Stock carrying only the warehouse id and, if loaded, its name.
            // Available quantities are not filled in here.
            stockTmp = new Stock();
            if (warehouse != null) {
                stockTmp.setWarehouseName(warehouse.getName());
            }

            stockTmp.setWarehouseId(warehouseId);
            good.setStock(stockTmp);

            // The warehouse-level stock text is used only when a display quantity exists and no
            // production-date stock list is attached yet. Goods that already have date stock keep
            // their date-based text.
            if (StringUtils.isNotEmpty(stockTmp.getDisplayAvailableQuantity())
                    && (good.getStockInfos() == null
                    || good.getStockInfos().isEmpty())) {
                good.setDisPlayRealStockStr(stockTmp.getWarehouseName() + ": " + stockTmp
                        .getDisplayAvailableQuantity());
                good.setDisPlayRealStockName(stockTmp.getWarehouseName() + ": ");
            }

            Goods oldInBillGoods = null;
            //已存在，默认先加入单据里面的商品
            if (map_added != null && map_added.size() != 0) {
                oldInBillGoods = map_added.get(good.getId().toString());
            }

            // The entry already on the bill keeps its entered quantities. It receives the flags
            // just computed for the fresh goods, so the screen reflects the current rules for
            // both.
            if (oldInBillGoods != null) {
                if (good.isShowProductDate() && SaleBillService.isNewGoodsDateUi(billType, warehouseId)) {
                    oldInBillGoods.productionDateSource = 1;
                }

                oldInBillGoods.setOrderBillIdFromSaleBill(good.getOrderBillIdFromSaleBill());
                oldInBillGoods.setTmpBillType(good.getTmpBillType());
                oldInBillGoods.setShowSaleReject(good.isShowSaleReject());
                oldInBillGoods.setCal(good.isCal());

                oldInBillGoods.setShowProductDate(good.isShowProductDate());
                oldInBillGoods.setShowProductDateSelect(good.isShowProductDateSelect());
                oldInBillGoods.setDisPlayProductDate(good.getDisPlayProductDate());

                // Rebuilds the entry's specification lists from the service, with quantities
                // cleared and the same double JSON copy as above. Member lists the entry held
                // before are replaced.
                specificationGoods = SaleBillService.getInstance().getSpecificationGoods(oldInBillGoods.getId());
                List<Goods> goodsList = specificationGoods != null ? specificationGoods.getGoods() : null;
                if (specificationGoods != null && goodsList != null && !goodsList.isEmpty()) {
                    for (Goods tmpMbrGoods : goodsList) {
                        tmpMbrGoods.setPkgQuantity(null);
                        tmpMbrGoods.setMidQuantity(null);
                        tmpMbrGoods.setBaseQuantity(null);
                        tmpMbrGoods.setPkgGiveQuantity(null);
                        tmpMbrGoods.setMidGiveQuantity(null);
                        tmpMbrGoods.setBaseGiveQuantity(null);


                        tmpMbrGoods.setOrigPkgQuantity(null);
                        tmpMbrGoods.setOrigMidQuantity(null);
                        tmpMbrGoods.setOrigBaseQuantity(null);
                    }
                    String jsonStr = gson.toJson(goodsList);
                    List<Goods> goodsList2 = gson.fromJson(jsonStr, new TypeToken<List<Goods>>() {
                    }.getType());
                    List<Goods> giveGoodsList2 = gson.fromJson(jsonStr, new TypeToken<List<Goods>>() {
                    }.getType());
                    oldInBillGoods.setSpecifGoods(goodsList2);
                    oldInBillGoods.setSpecifGoodsGive(giveGoodsList2);
                }

                //用原价代替，单据上的价格

                if (good.getPkgRealPrice() != null) {
                    oldInBillGoods.setPkgOrigPrice(good.getPkgRealPrice());
                }

                if (good.getMidRealPrice() != null) {
                    oldInBillGoods.setMidOrigPrice(good.getMidRealPrice());
                }

                if (good.getBaseRealPrice() != null) {
                    oldInBillGoods.setBaseOrigPrice(good.getBaseRealPrice());
                }

                oldInBillGoods.setMustInputNumInSpecif(good.isMustInputNumInSpecif());
                oldInBillGoods.setNegativeStock(good.isNegativeStock());
                oldInBillGoods.setModPrice(good.isModPrice());
                oldInBillGoods.setShowGive(good.isShowGive());
                oldInBillGoods.setDisPlayRealStockStr(good.getDisPlayRealStockStr());
                oldInBillGoods.setDisPlayRealStockName(good.getDisPlayRealStockName());
            }
        }
        //判断，是否已经存在单据中
        checkGoodsHasAdded(goodList);
    }

    /**
     * 标记已经存在于单据中的商品
     */
    private void checkGoodsHasAdded(List<Goods> goods) {
        List<SaleBillDetail> temp = DataValue.saleBillDetailsList;
        if (temp == null || temp.isEmpty()) {
            return;
        }
        if (goods == null || goods.isEmpty()) {
            return;
        }
        for (Goods item : goods) {
            boolean exitBill = SaleBillService.getInstance().isDuplicatedGood(item.getId(), temp);
            item.isExitBill = exitBill;
        }
    }

    /**
     * Rejected and rejected-order bills always allow price edits. For other types, both the
     * company-wide modify-price switch and the goods' own discount flag must be on. For example, a
     * normal bill with the company switch on but discount off gives false.
     */
    private boolean isModPrice(Goods goods, int billType) {
        if (billType == Constants.BillType.REJECTED.getValue()
                || billType == Constants.BillType.REJECTED_ORDER.getValue()) {
            return true;
        }

        if (!AppCache.getInstance().getCompanyConfig().isSupportModifyPrice()) {
            return false;
        }

        if (!goods.getDiscount()) {
            return false;
        }

        return true;
    }

    /**
     * True only for normal, order or push bills whose order line still has a positive left
     * quantity. A null order line or a null or zero left quantity gives false.
     */
    private boolean isPreOrder(OrderGoods orderGoods, int billtype) {

        boolean isRightBillType = false;
        if (billtype == Constants.BillType.NORMAL.getValue()
                || billtype == Constants.BillType.ORDER.getValue()
                || billtype == Constants.BillType.PUSH.getValue()) {
            isRightBillType = true;
        }

        if (isRightBillType && orderGoods != null && orderGoods.getLeftQuantity() != null
                && orderGoods.getLeftQuantity() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Posts data to the production-date stock action. The response maps each goods id to a map
     * from production date to a "display_quantity" string. Every goods in oldGoods gets a sorted
     * StockInfo list, plus date and stock text chosen by how many dates came back. A null listener
     * returns before any request. A failed or non-result response reports onStateFail(0, ...). A
     * null payload reports 1000 with no data, and a parsed one reports 1000 with oldGoods.
     */
    public void getProductDateStocksByGoodsIds(
            final List<Goods> oldGoods,
            final Map<String, Object> data,
            final OnPresenterCallBackListener callBackListener) {
        if (callBackListener == null) {
            return;
        }
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            callBackListener.onStateFail(0, "请检查网络连接");
            return;
        }
        HttpUtils.postNew(
                Api.ACTION.GET_GOODPRODUCTIONDATE,
                data,
                new AbstractResult(MainApplication.getContext()) {

                    @Override
                    public void onResponse(ResultRsp rsp) {
                        if (!rsp.isResult()) {
                            callBackListener.onStateFail(0, rsp.getInfo());
                            return;
                        }

                        if (rsp.getRetData() == null) {
                            callBackListener.onStateSuccess(1000);
                            return;
                        }

                        // The payload is converted with a raw Map type token and then cast. Values
                        // are read as strings below, so a non-string value would fail in the loop
                        // and be caught as a parse error.
                        Map<String, Map<String, String>> tmp = null;
                        try {
                            tmp = (Map<String, Map<String, String>>)
                                    Utils.jsonToObj(rsp.getRetData().toString(),
                                            new TypeToken<Map<String, Map>>() {
                                            }.getType());

                            if (tmp != null) {
                                Map<String, String> oneGoodSkus;
                                StockInfo stockInfo;
                                List<StockInfo> stockList;
                                String productDateStr;
                                String productDateStr2;
                                for (Goods goods : oldGoods) {
                                    // Goods missing from the response still get an empty list.
                                    // That clears any earlier stock list, and both size checks
                                    // below are then skipped.
                                    oneGoodSkus = tmp.get(goods.getId().toString());
                                    stockList = new ArrayList<>();
                                    if (oneGoodSkus != null) {
                                        for (Map.Entry<String, String> entry : oneGoodSkus.entrySet()) {
                                            stockInfo = new StockInfo();
                                            productDateStr = entry.getKey();
                                            productDateStr2 = entry.getValue();
                                            //值的格式为：显示数量_数量
                                            if (!productDateStr2.contains("_")) {
                                                continue;
                                            }
                                            String displayQuantity = productDateStr2.split("_")[0];
                                            // The -1 limit keeps a trailing empty field. With it,
                                            // "A_" yields an empty quantity, which becomes "0"
                                            // below; without it, index 1 would be out of bounds.
                                            String quantityStr = productDateStr2.split("_", -1)[1];
                                            if (StringUtils.isEmpty(quantityStr)) {
                                                quantityStr = "0";
                                            }
                                            Date tempDate = null;
                                            // The no-date key is stored as the epoch date. It then
                                            // sorts with the real dates and matches the 19700101
                                            // marker used in initGoodsListDatas and
                                            // getOverProductDateStockGoodsIds.
                                            if ("无生产日期".equals(productDateStr)) {
                                                tempDate = Utils.parseDateFormat("1970-01-01",
                                                        "yyyy-MM-dd");
                                            } else {
                                                tempDate = Utils.parseDateFormat(productDateStr,
                                                        "yyyy-MM-dd");
                                            }
                                            stockInfo.setProductionDate(tempDate);
                                            stockInfo.setDisplayQuantity(displayQuantity);
                                            stockInfo.setQuantity(Double.parseDouble(quantityStr));
                                            // Keeps two display forms. The first holds the raw key
                                            // text. The second holds either the no-date label or
                                            // the date formatted as yyyyMMdd, the form stored as
                                            // the goods' chosen date.
                                            stockInfo.setDisplayProductionDate(productDateStr);
                                            if ("无生产日期".equals(productDateStr)) {
                                                stockInfo.setDisplayProductionDate2(productDateStr);
                                            } else {

                                                String date =
                                                        Utils.parseDate(tempDate, "yyyyMMdd");
                                                stockInfo.setDisplayProductionDate2(date);
                                            }
                                            stockList.add(stockInfo);
                                        }
                                    }

                                    // A fresh StockInfo instance acts as the comparator, so the
                                    // sort order is whatever StockInfo defines.
                                    Collections.sort(stockList,
                                            new StockInfo());
                                    goods.setStockInfos(stockList);

                                    // The list is adjusted by BillService before the size checks,
                                    // so the single-date and multi-date decisions below read the
                                    // list as that call leaves it.
                                    BillService.getInstance().updatePDStockListByReduceTakeupForSale(stockList, goods, 0.0, goods.getWarehouseId(), "");
                                    // With exactly one date, that date is chosen automatically and
                                    // the selector stays hidden. The stock text then shows that
                                    // date's quantity.
                                    if (stockList.size() == 1) {
                                        goods.setShowProductDateSelect(false);
                                        goods.setDisPlayProductDate(
                                                stockList.get(0).getDisplayProductionDate2());
                                        goods.setDisPlayRealStockStr(
                                                stockList.get(0).getDisplayProductionDate()
                                                        + ": "
                                                        + stockList.get(0).getDisplayQuantity());
                                        goods.setDisPlayRealStockName(
                                                stockList.get(0).getDisplayProductionDate() + ": ");
                                    }
                                    // With several dates, the user must pick one. The chosen date
                                    // is cleared, and the text falls back to the warehouse-level
                                    // quantity when the Stock has one.
                                    if (stockList.size() > 1) {
                                        goods.setShowProductDateSelect(true);
                                        goods.setDisPlayProductDate(null);
                                        Stock stock = goods.getStock();
                                        if (stock != null
                                                && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                                            goods.setDisPlayRealStockStr(
                                                    stock.getWarehouseName()
                                                            + ": "
                                                            + stock.getDisplayAvailableQuantity());
                                            goods.setDisPlayRealStockName(
                                                    stock.getWarehouseName() + ": ");
                                        }
                                    }
                                }
                            }
                            callBackListener.onStateSuccess(1000, oldGoods);
                        } catch (Exception e) {
                            Log.e(TAG, "error = " + e.getMessage());
                            callBackListener.onStateFail(0, "数据解析错误");
                        }
                    }
                },
                null,
                false,
                null);
    }

    /**
     * 计算输入数量超过库存数量的商品
     */
    public void getOverStockGoodsIdsByCalculate(
            List<Goods> oldGoods,
            Long warehouseId,
            OnPresenterCallBackListener callBackListener) {

        if (callBackListener == null) {
            return;
        }

        List<String> goodsIds;

        if (SaleBillService.isOpenAllBillStrictDate()) {
            goodsIds = getOverProductDateStockGoodsIds(oldGoods, warehouseId);
        } else {
            goodsIds = getOverStockGoodsIds(oldGoods, warehouseId);
        }
        if (goodsIds != null && !goodsIds.isEmpty()) {
            callBackListener.onStateSuccess(1000, true, goodsIds);
        } else {
            callBackListener.onStateSuccess(1000, false);
        }
    }

    /**
     * 计算具体化商品所有输入的数目
     *
     * @param goodsId
     * @return
     */
    public Map<String, Double> calculateSpecifGoodsAllInputStockNum(List<Goods> oldGoods, Long
            goodsId, Long warehouseId, int billType) {
        Map<String, Double> oldGoodsMap = new HashMap<>();

        String key;
        List<Goods> mbrGoodsList;
        Double tempDuplicatedGoodsNum;
        String tmpGoodsId;
        String tmpPD;
        for (Goods oneGoods : oldGoods) {

            tmpGoodsId = oneGoods.getId().toString();
            tmpPD = oneGoods.getDisPlayProductDate();
            // Rows for other goods are skipped. The result therefore covers only the members of
            // this one goods, grouped by each row's chosen date.
            if (!tmpGoodsId.equals(goodsId.toString())) {
                continue;
            }
            mbrGoodsList = oneGoods.getSpecifGoods();

            if (mbrGoodsList != null) {
                for (Goods goods : mbrGoodsList) {
                    key = goods.getId().toString() + "_" + tmpPD;
                    tempDuplicatedGoodsNum = 0D;
                    if (oldGoodsMap.containsKey(key)) {
                        tempDuplicatedGoodsNum = oldGoodsMap.get(key);
                    }
                    //正常单，加数目。退货单，符合销售规则，减数目
                    if (!oneGoods.isBack()) {
                        oldGoodsMap.put(key, tempDuplicatedGoodsNum + getCurrentAlreadyInputNumSum(goods));
                    } else {
                        oldGoodsMap.put(key, tempDuplicatedGoodsNum - getCurrentAlreadyInputNumSum(goods));
                    }
                }
            }

            mbrGoodsList = oneGoods.getSpecifGoodsGive();
            if (mbrGoodsList != null) {
                for (Goods goods : mbrGoodsList) {
                    key = goods.getId().toString()
                            + "_"
                            + tmpPD;
                    tempDuplicatedGoodsNum = 0D;
                    if (oldGoodsMap.containsKey(key)) {
                        tempDuplicatedGoodsNum = oldGoodsMap.get(key);
                    }
                    //正常单，加数目。退货单，符合销售规则，减数目
                    if (!oneGoods.isBack()) {
                        oldGoodsMap.put(key, tempDuplicatedGoodsNum + getCurrentAlreadyInputNumSum(goods));
                    } else {
                        oldGoodsMap.put(key, tempDuplicatedGoodsNum - getCurrentAlreadyInputNumSum(goods));
                    }
                }
            }
        }
        return oldGoodsMap;
    }

    /**
     * 获取输入数量大于库存数量的商品
     *
     * @param oldGoods
     * @param warehouseId
     * @return
     */
    private List<String> getOverProductDateStockGoodsIds(List<Goods> oldGoods, Long warehouseId) {
        Map<String, Double> map = new HashMap<>(); //商品数量Map
        List<String> goodsIds = new ArrayList<>(); //库存数量不足的商品id
        for (Goods good : oldGoods) {
            String productdate = good.getDisPlayProductDate();
            String key = good.getId().toString() + "_" + productdate;
            Double value = 0D;

            for (Goods good2 : oldGoods) {
                String key2 = good2.getId().toString() + "_" + good2.getDisPlayProductDate();
                if (key.equals(key2)
                        //不是退货
                        && !good2.isBack()) {
                    value += getCurrentAlreadyInputNumSum(good2);                 //商品已输入的数量
                }
            }

            //保存商品id_PD为key，保存数目为value
            map.put(good.getId().toString() + "_" + productdate, value);
        }

        for (Goods good : oldGoods) {
            String tmpGoodsId = good.getId().toString();

            String productdate = good.getDisPlayProductDate();

            // Return rows are never flagged; only sales are checked against stock.
            if (map.isEmpty() || good.isBack()) {
                good.setOverAvalibleStock(false);
                continue;
            }

            String tmpKey = good.getId().toString() + "_" + productdate;
            if (!map.containsKey(tmpKey)) {
                good.setOverAvalibleStock(false);
                continue;
            }

            boolean bStockNotEnough = false;
            Double value = map.get(tmpKey);
            // With no date chosen, the total is checked against the warehouse Stock. For example,
            // a total of 12 against an available "10" gives a diff of 2, so the row is flagged. A
            // missing Stock or an empty available quantity flags the row at once.
            if (StringUtils.isEmpty(productdate)) {
                //没有生产日期，直接判断当前仓库的库存
                Stock tmpStock = good.getStock();
                if (tmpStock != null && !StringUtils.isEmpty(tmpStock.getAvailableQuantity())) {
                    double diff = value - Double.parseDouble(tmpStock.getAvailableQuantity());

                    if (diff > 0) {
                        bStockNotEnough = true;
                    }
                } else {
                    good.setOverAvalibleStock(true);

                    if (!goodsIds.contains(tmpKey)) {
                        goodsIds.add(tmpKey);
                    }
                    continue;
                }
            } else {
                // With a date chosen, the stock for that date is looked up in the row's
                // production-date list. The no-date label is translated to 19700101 to match the
                // stored key. A missing quantity counts as not enough.
                Double quantity =
                        BillService.getInstance().getServerStockForPD(good.getStockInfos(),
                                Long.parseLong(tmpGoodsId), productdate.equals("无生产日期") ?
                                        "19700101" : productdate);
                if (quantity == null || value > quantity) {
                    bStockNotEnough = true;
                }
            }

            if (bStockNotEnough) {
                good.setOverAvalibleStock(true);

                if (!goodsIds.contains(tmpKey)) {
                    goodsIds.add(tmpKey);
                }
            } else {
                good.setOverAvalibleStock(false);
            }
        }
        return goodsIds;
    }

    /**
     * 获取输入数量大于库存数量的商品
     *
     * @param oldGoods
     * @return
     */
    private List<String> getOverStockGoodsIds(List<Goods> oldGoods, Long warehouseId) {
        List<String> goodsIds = new ArrayList<>();
        Map<String, Double> map = new HashMap<>();//商品数量Map
        for (Goods good : oldGoods) {
            String key = good.getId().toString();

            if (map.containsKey(key)) {
                continue;
            }
            Double value = 0D;
            for (Goods good2 : oldGoods) {
                String key2 = good2.getId().toString();
                if (key.equals(key2)) {
                    //退货不算
                    if (!good2.isBack()) {
                        value += getCurrentAlreadyInputNumSum(good2);//商品已输入的数量
                    }
                }
            }
            map.put(key, value);
        }


        for (Goods good : oldGoods) {
            //退货，直接不算了，假设退货一定合法
            if (good.isBack()) {
                good.setOverAvalibleStock(false);
                continue;
            }
            String tmpGoodsId = good.getId().toString();
            Double value = map.get(tmpGoodsId);
            Stock tmpStock = good.getStock();
            boolean bStockNotEnough = false;
            if (tmpStock != null && value != null) {
                // For example, rows of goods 7 with 6 and 5 base units against an available "10"
                // give a total of 11 and a diff of 1. After Utils.parseQuantity the diff is still
                // above 0, so both rows are flagged and "7" is added once.
                double diff = value - Utils.parseDouble(tmpStock.getAvailableQuantity());

                Double diffValue = Utils.parseQuantity(diff);
                if (diffValue > 0) {
                    bStockNotEnough = true;
                }
            }

            if (tmpStock != null && !StringUtils.isEmpty(tmpStock.getAvailableQuantity()) && !bStockNotEnough) {
                good.setOverAvalibleStock(false);
            } else {
                good.setOverAvalibleStock(true);

                if (!goodsIds.contains(tmpGoodsId)) {
                    goodsIds.add(tmpGoodsId);
                }
            }
        }

        return goodsIds;
    }

    /***
     * 获取商品已输入总数
     * @param goods
     * @return
     */
    public double getCurrentAlreadyInputNumSum(Goods goods) {
        //基础单位总数目
        double baseQuantity = getBaseQuantity(goods);
        // Gift quantities count toward stock use the same way as sold quantities.
        double baseGivedQuantity = getGivedBaseQuantity(goods);
        return Utils.addTwoDouble(baseQuantity, baseGivedQuantity);
    }

    /***
     * 获取商品基础单位总数目
     * @param goods
     * @return
     */
    private double getBaseQuantity(Goods goods) {
        Double unitFactor =
                goods.getUnitFactor();
        Double midUnitFactor = goods.getMidUnitFactor();
        Double pkgQuantity = goods.getPkgQuantity();//箱
        double quantityByUnitId = 0D;
        if (pkgQuantity != null) {
            quantityByUnitId =
                    Utils.toBaseUnitQuantityByUnitId("P",
                            Utils.parseDouble(goods.getPkgQuantity()
                                    .toString()), unitFactor,
                            midUnitFactor);
            quantityByUnitId = Utils.addTwoDouble(0D, quantityByUnitId);
        }
        if (goods.getMidQuantity() != null) {
            double temQuantityByUnitId =
                    Utils.toBaseUnitQuantityByUnitId("M",
                            Utils.parseDouble(goods.getMidQuantity()
                                    .toString()), unitFactor,
                            midUnitFactor);
            quantityByUnitId = Utils.addTwoDouble(quantityByUnitId, temQuantityByUnitId);
        }
        if (goods.getBaseQuantity() != null) {
            double temQuantityByUnitId =
                    Utils.toBaseUnitQuantityByUnitId("B", Utils.parseDouble(goods
                                    .getBaseQuantity()
                                    .toString()),
                            unitFactor,
                            midUnitFactor);
            quantityByUnitId = Utils.addTwoDouble(quantityByUnitId, temQuantityByUnitId);
        }
        return quantityByUnitId;
    }

    /***
     * 获取商品赠品基础单位总数目
     * @param goods
     * @return
     */
    private double getGivedBaseQuantity(Goods goods) {
        Double unitFactor =
                goods.getUnitFactor();
        Double midUnitFactor = goods.getMidUnitFactor();
        Double pkgQuantity = goods.getPkgGiveQuantity();//箱
        double quantityByUnitId = 0D;
        if (pkgQuantity != null) {
            quantityByUnitId =
                    Utils.toBaseUnitQuantityByUnitId("P",
                            Utils.parseDouble(goods.getPkgGiveQuantity()
                                    .toString()), unitFactor,
                            midUnitFactor);
            quantityByUnitId = Utils.addTwoDouble(0D, quantityByUnitId);
        }
        if (goods.getMidGiveQuantity() != null) {
            double temQuantityByUnitId =
                    Utils.toBaseUnitQuantityByUnitId("M",
                            Utils.parseDouble(goods.getMidGiveQuantity()
                                    .toString()), unitFactor,
                            midUnitFactor);
            quantityByUnitId = Utils.addTwoDouble(quantityByUnitId, temQuantityByUnitId);
        }
        if (goods.getBaseGiveQuantity() != null) {
            double temQuantityByUnitId =
                    Utils.toBaseUnitQuantityByUnitId("B", Utils.parseDouble(goods
                                    .getBaseGiveQuantity()
                                    .toString()),
                            unitFactor,
                            midUnitFactor);
            quantityByUnitId = Utils.addTwoDouble(quantityByUnitId, temQuantityByUnitId);
        }
        return quantityByUnitId;
    }

    /**
     * Asks BillService for the shop's prices over the date range and updates itemGoods in place.
     * Only a message with what equal to 6000 triggers the callback; any other message produces no
     * callback at all. Every UnitPrice in the returned map is applied to the same goods, so a
     * later entry overwrites the unit prices an earlier one set.
     */
    public void getPriceForSelectedGoodsMap(
            Long shopId,
            final Goods itemGoods,
            String priceBeginDate,
            String priceEndDate,
            final OnPresenterCallBackListener callBackListener) {
        if (callBackListener == null) {
            return;
        }
        //获取价格
        BillService.getInstance().getPriceForSelectedGoodsMap(shopId, itemGoods.getId(),
                priceBeginDate, priceEndDate, new MyHandler() {
                    @Override
                    public void onHandleMessage(Message msg) {
                        if (msg.what == 6000) {
                            for (Map.Entry<String, UnitPrice> entry :
                                    ((Map<String, UnitPrice>) msg.obj).entrySet()) {
                                UnitPrice price = entry.getValue();
                                updatePriceByRate(itemGoods, price);
                            }
                            callBackListener.onStateSuccess(1000, itemGoods);
                        }
                    }
                });
    }

    /**
     * 通过系数后的价格
     */
    private void updatePriceByRate(Goods goods, UnitPrice price) {
        Double packageGoodsPrice = CommonService.getPrice(price.getPkgGoodsPrice() == null ? "" : price
                .getPkgGoodsPrice()
                .toString());
        Double pkgMiddlePrice = CommonService.getPrice(price.getMidGoodsPrice() == null ? "" : price.getMidGoodsPrice().toString());
        Double baseGoodsPrice = CommonService.getPrice(price.getBaseGoodsPrice() == null ? "" : price.getBaseGoodsPrice().toString());
        boolean bPrePriceRateConfig = CommonService.isPrePriceRateConfig();

        if (bPrePriceRateConfig && (packageGoodsPrice != null || pkgMiddlePrice != null || baseGoodsPrice != null)) {
            Map<CommonService.ValueInputType, Double> map = null;
            Double midUnifatcor = CommonService.getUnifactor(String.valueOf(goods.getMidUnitFactor()));
            Double pkgUnifatcor = CommonService.getUnifactor(String.valueOf(goods.getUnitFactor()));

            // All three branches can run, and each replaces map. The last non-null source
            // therefore wins: base over middle, and middle over package.
            if (price.getPkgGoodsPrice() != null) {
                map = CommonService.computePriceInUnifactor(CommonService.ValueInputType.PAKAGE_PRICE, baseGoodsPrice,
                        pkgMiddlePrice,
                        packageGoodsPrice, midUnifatcor,
                        pkgUnifatcor);
            }
            if (price.getMidGoodsPrice() != null) {
                map = CommonService.computePriceInUnifactor(CommonService.ValueInputType.MID_PRICE, baseGoodsPrice,
                        pkgMiddlePrice,
                        packageGoodsPrice, midUnifatcor,
                        pkgUnifatcor);
            }
            if (price.getBaseGoodsPrice() != null) {
                map = CommonService.computePriceInUnifactor(CommonService.ValueInputType.BASE_PRICE, baseGoodsPrice,
                        pkgMiddlePrice,
                        packageGoodsPrice, midUnifatcor,
                        pkgUnifatcor);
            }
            // This point is reached only when at least one parsed price is non-null. If
            // CommonService.getPrice gave a value for a price that was itself null, all three
            // branches are skipped and map stays null. The goods is then left unchanged.
            if (map == null) {
                return;
            }
            Object packageGoodsPrice2 = map.get(CommonService.ValueInputType.PAKAGE_PRICE);
            Object pkgMiddlePrice2 = map.get(CommonService.ValueInputType.MID_PRICE);
            Object baseGoodsPrice2 = map.get(CommonService.ValueInputType.BASE_PRICE);
            goods.setPkgRealPrice(
                    packageGoodsPrice2 == null ? null :
                            ((Double) packageGoodsPrice2).doubleValue());
            goods.setMidRealPrice(
                    pkgMiddlePrice2 == null ? null : ((Double) pkgMiddlePrice2).doubleValue());
            goods.setBaseRealPrice(
                    baseGoodsPrice2 == null ? null : ((Double) baseGoodsPrice2).doubleValue());

            //对原来商品价格进行赋值
            if (goods.getPkgRealPrice() != null) {
                goods.setPkgOrigPrice(goods.getPkgRealPrice());
            }
            if (goods.getMidRealPrice() != null) {
                goods.setMidOrigPrice(goods.getMidRealPrice());
            }
            if (goods.getBaseRealPrice() != null) {
                goods.setBaseOrigPrice(goods.getBaseRealPrice());
            }
            return;
        }

        //没系数的时候
        if (price.getPkgGoodsPrice() != null) {
            goods.setPkgRealPrice(packageGoodsPrice);

            //对原来商品价格进行赋值
            goods.setPkgOrigPrice(packageGoodsPrice);
        } else {
            goods.setPkgRealPrice(null);
            goods.setPkgOrigPrice(null);
        }
        if (price.getMidGoodsPrice() != null) {
            goods.setMidRealPrice(pkgMiddlePrice);

            //对原来商品价格进行赋值
            goods.setMidOrigPrice(pkgMiddlePrice);
        } else {
            goods.setMidRealPrice(null);
            goods.setMidOrigPrice(null);
        }

        if (price.getBaseGoodsPrice() != null) {
            goods.setBaseRealPrice(baseGoodsPrice);

            //对原来商品价格进行赋值
            goods.setBaseOrigPrice(baseGoodsPrice);
        } else {
            goods.setBaseRealPrice(null);
            goods.setBaseOrigPrice(null);
        }
    }


    /**
     * Posts data to the WMS stock action and turns the JSON array payload into StockInfo objects
     * holding date, display quantity and expire date. Unlike the production-date request, failures
     * are reported through onStateSuccess with 1001 and a message, and a good result as 1000 with
     * the list. The listener is used without a null check, and the response handler is built with
     * the base model's mContext.
     */
    public void getGoodsStocksFromWMS(
            Map<String, Object> data, final OnPresenterCallBackListener callBackListener) {
        //网络连接检查
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            callBackListener.onStateFail(0, "请检查网络连接");
            return;
        }

        HttpUtils.postNew(
                Api.ACTION.GETWMSSTOCK,
                data,
                new AbstractResult(mContext) {
                    @Override
                    public void onResponse(ResultRsp rsp) {
                        //请求失败处理
                        if (!rsp.isResult() || rsp.getRetData() == null) {
                            callBackListener.onStateSuccess(1001, rsp.getInfo
                                    ());
                            return;
                        }
                        //获取数据
                        try {
                            // A payload that is not a JSONArray throws here. The exception is
                            // caught below and reported as 1001 with a parse-error message.
                            JSONArray tmps = (JSONArray) rsp.getRetData();
                            List<StockInfo> stockInfoList = new ArrayList<>();

                            StockInfo stockInfo;
                            if (tmps != null && tmps.length() > 0) {
                                JSONObject tmp;
                                for (int i = 0; i < tmps.length(); i++) {
                                    tmp = tmps.getJSONObject(i);

                                    stockInfo = new StockInfo();
                                    // org.json getString throws when productionDate or quantityStr
                                    // is missing, which aborts the whole list. expireDate is
                                    // optional and defaults to an empty string.
                                    stockInfo.setDisplayProductionDate(tmp.getString("productionDate"));
                                    stockInfo.setDisplayQuantity(tmp.getString("quantityStr"));
                                    stockInfo.setExpireDate(JsonUtils.getString(tmp, "expireDate",
                                            ""));

                                    stockInfoList.add(stockInfo);
                                }
                            }
                            // An empty array still reports success, with an empty list.
                            callBackListener.onStateSuccess(1000,
                                    stockInfoList);
                        } catch (Exception e) {
                            Log.e(TAG, "error = " + e.getMessage());
                            callBackListener.onStateSuccess(1001, "数据解析错误");
                        }
                    }
                },
                null, false, null);
    }
}
