/*
 * Backs the inventory-count detail screen: it turns goods passed in as a JSON array into editable
 * InventoryBillDetail rows, loads stock figures from the server into those rows, checks the rows
 * before they are confirmed, and reports each outcome to the view. The rows list is the central
 * shared state; the view reads and edits it through the getter, and every request, lookup and
 * validation walks it in order. Per-goods stock split by production date is kept in
 * mGoodStockInfoList, filled by requestGoodsStock or getProductDateStocksByGoodsIds, and read by
 * getQuantityByProduction and the product picker, so those lookups only return real figures after
 * one of the fetches has completed. onOkBtnClick detects duplicate goods-and-date rows, counting
 * keys already on the bill that were handed in at construction.
 */
package com.calnoren.saas.mvp.inventory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.mvp.inventory.model.StockCheckBill;
import com.calnoren.saas.pojo.GoodsStock;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsStockReq;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyInventorPresenter implements ModifyInventoryDetailContract.PresenterInterface {

    private static final String TAG = "ModifyInventorPresenter";

    private ModifyInventoryDetailContract.View mView;

    /**
     * Goods parsed by initGoods, keyed by the decimal string of their id; getGoodsByID must be
     * called with that same string form.
     */
    private HashMap<String, Goods> mGoodMaps = new HashMap<String, Goods>();

    /**
     * Keys of lines already on the bill before this screen opened; containsGoods compares against
     * them and onOkBtnClick starts its duplicate list from them.
     */
    private List<String> mHasAddInventoryGoods = new ArrayList<String>();

    /**
     * Stock lines per goods id string; each fetch replaces a goods entry wholesale, and an empty
     * list means the server gave no dated stock for it.
     */
    private HashMap<String, List<StockInfo>> mGoodStockInfoList = new HashMap<String, List<StockInfo>>();

    /**
     * The rows the view shows; the getter returns this same list, so view edits are what
     * validation and requests later read.
     */
    private ArrayList<InventoryBillDetail> mInventoryBillDetailList = null;

    private Long mWarehouseId;

    /**
     * Set by setModifyInventoryDetail and never cleared here.
     */
    private boolean mIsModify = false;// 是否是修改的

    private StockCheckBill mStockCheckBill;

    public ModifyInventorPresenter(ModifyInventoryDetailContract.View view, String strArr, Long warehouseId,
                                   List<String> hasAddInventoryGoodsList, StockCheckBill stockCheckBill) {
        mView = view;
        mWarehouseId = warehouseId;
        // Created before initGoods runs, because initGoods appends one row per parsed goods.
        mInventoryBillDetailList = new ArrayList<InventoryBillDetail>();
        mStockCheckBill = stockCheckBill;
        // A null or empty array skips parsing, leaving no rows and no goods.
        if (!StringUtils.isEmpty(strArr)) {
            initGoods(strArr);
        }
        if (hasAddInventoryGoodsList != null) {
            // Copied into this presenter's own list so later additions by the caller are not seen
            // here.
            mHasAddInventoryGoods.addAll(hasAddInventoryGoodsList);
        }
    }

    @Override
    public boolean containsGoods(String goodGsonString) {
        // Exact string match against the pre-added keys.
        return mHasAddInventoryGoods.contains(goodGsonString);
    }

    /**
     * Parses strArr with Gson into a list of Goods; null elements are skipped. Row order follows
     * array order, and a repeated id still yields two rows while the map keeps only the later
     * goods.
     */
    private void initGoods(String strArr) {
        Gson gson = new Gson();
        List<Goods> goodslist = gson.fromJson(strArr, new TypeToken<List<Goods>>() {
        }.getType());
        for (int i = 0; i < goodslist.size(); i++) {
            Goods good = goodslist.get(i);
            if (good != null) {
                Log.i(TAG, "goods= " + good.getName());
                mGoodMaps.put(String.valueOf(good.getId()), good);
                mInventoryBillDetailList.add(InventoryBillDetail.builderByGoods(good));
            }
        }
    }

    @Override
    public ArrayList<InventoryBillDetail> getmInventoryBillDetailList() {
        return mInventoryBillDetailList;
    }

    @Override
    public Goods getGoodsByID(String goodId) {
        return mGoodMaps.get(goodId);
    }

    /**
     * Builds the body for updateGoodsStock: the warehouse plus one item per non-null row, each
     * carrying the fixed date 1970-01-01. That date is why the reply map is looked up with goods
     * id plus "1970-01-01".
     */
    private GoodsStockReq buildGoodStockReq() {
        GoodsStockReq req = new GoodsStockReq();
        req.setWarehouseId(mWarehouseId);
        List<GoodsStockReq.GoodsStockItem> list = new ArrayList<GoodsStockReq.GoodsStockItem>();
        for (InventoryBillDetail bean : mInventoryBillDetailList) {
            if (null == bean) {
                continue;
            }
            GoodsStockReq.GoodsStockItem item = req.new GoodsStockItem();
            item.setGoodsId(bean.getGoodID());
            item.setProductionDate("1970-01-01");
            list.add(item);
        }
        req.setGoods(list);
        return req;
    }

    /**
     * 是否支持库存查询按钮
     *
     * @return
     */
    @Override
    public boolean isShowStockNum() {
        // With no warehouse chosen there is nothing to query, so the stock button stays hidden.
        if (mWarehouseId == null) {
            return false;
        }
        return !SaleBillService.getInstance().isHideStockNum(mWarehouseId);
    }

    /**
     * Fetches stock for every row in the warehouse. An empty list reports failure at once, before
     * showLoading, with an empty message.
     */
    @Override
    public void requestGoodsStock() {
        if (mInventoryBillDetailList == null || mInventoryBillDetailList.isEmpty()) {
            mView.onUdateGoodsStockFail("");
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Joins row goods ids with commas, no trailing comma: ids 12 and 34 give "12,34".
        for (int i = 0; i < mInventoryBillDetailList.size(); i++) {
            sb.append(mInventoryBillDetailList.get(i).getGoodID());
            if (i < mInventoryBillDetailList.size() - 1) {
                sb.append(",");
            }
        }
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("warehouseId", mWarehouseId);
        params.put("goodsId", sb.toString());
        mView.showLoading();
        HttpUtils.postNew(Api.ACTION.GET_STOCKMES, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp rsp) {
                try {
                    // Anything but a non-null reply with a true result is a failure; parsing
                    // errors below are caught and also reported as failure.
                    if (rsp == null || !rsp.isResult()) {
                        mView.onUdateGoodsStockFail("");
                        return;
                    }
                    // The reply data is read as a JSON object keyed by goods id string.
                    updateDetailList((JSONObject) rsp.getRetData());
                    mView.onUpdateGoodsStockSuc();
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                    mView.onUdateGoodsStockFail("");
                }
            }

            @Override
            public void onFailure(Call call, Exception exception) {
                super.onFailure(call, exception);
                // The base handler runs first, then the view is told so it can stop loading.
                mView.onUdateGoodsStockFail("");
            }
        }, null, false, null);
    }

    @Override
    public void updateGoodsStock() {
        mView.showLoading();
        Map<String, String> params = new TreeMap<>();
        params.put("cid", AppCache.getInstance().getUser().getCid().toString());
        params.put("workTime", Utils.parseDate(DateUtils.parseDateFormat(mStockCheckBill.getWorkTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd"));
        HttpUtils.post(Api.ACTION.GETGOODSSTOCK, params, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                mView.onUdateGoodsStockFail("");
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (rsp == null) {
                    mView.onUdateGoodsStockFail("");
                    return;
                }
                if (rsp.isResult()) {
                    JSONArray args = (JSONArray) rsp.getRetData();
                    // The reply array is turned into a map with the INVENTORY bill type; its keys
                    // are looked up in the Map overload of updateDetailList.
                    Map<String, GoodsStock> productMaps = CommonService.getInstance().parseGoodsStockToMap(args,
                            Constants.BillType.INVENTORY.getValue());
                    updateDetailList(productMaps);
                    mView.onUpdateGoodsStockSuc();
                } else {
                    // A false result passes the server's info text to the view.
                    mView.onUdateGoodsStockFail(rsp.getInfo());
                }
            }
        }, null, false, buildGoodStockReq());
    }

    @Override
    public void startDeleteItem(int position) {
        // Out-of-range positions do nothing, so no dialog opens for a stale index.
        if (position >= 0 && position < mInventoryBillDetailList.size()) {
            mView.showDeleteItemDialog(position);
        }
    }

    /**
     * For each row whose goods id is a key of the reply, sets the row's total quantity from
     * "quantity" and rebuilds that goods' stock list from "stockList". Rows with no key are left
     * as they were, and a missing or empty "stockList" stores an empty list.
     */
    private void updateDetailList(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        for (InventoryBillDetail bean : mInventoryBillDetailList) {
            String goodID = String.valueOf(bean.getGoodID());
            if (!jsonObject.has(goodID)) {
                continue;
            }
            JSONObject stockOjb = jsonObject.optJSONObject(goodID);
            bean.setQuantity(stockOjb.optDouble("quantity"));

            List<StockInfo> stockInfoList = new ArrayList<StockInfo>();
            JSONArray stockList = stockOjb.optJSONArray("stockList");
            if (stockList != null && stockList.length() > 0) {
                int stockSize = stockList.length();
                for (int i = 0; i < stockSize; i++) {
                    JSONObject stockInfoOjb = stockList.optJSONObject(i);
                    // Each array element is mapped into a StockInfo by Gson.
                    StockInfo sotckinfo = new Gson().fromJson(stockInfoOjb.toString(),
                            new TypeToken<StockInfo>() {
                            }.getType());
                    // The 1970-01-01 date marks stock without a production date; both display
                    // fields get the fixed label instead of a formatted date.
                    if (stockInfoOjb.optString("productionDate").equals("1970-01-01")) {
                        sotckinfo.setDisplayProductionDate("\u65e0\u751f\u4ea7\u65e5\u671f");
                        sotckinfo.setDisplayProductionDate2("\u65e0\u751f\u4ea7\u65e5\u671f");
                    } else {
                        sotckinfo.setDisplayProductionDate(Utils.parseDate(sotckinfo.getProductionDate(), "yyyy-MM-dd"));
                        // The compact yyyyMMdd form is what getQuantityByProduction compares with
                        // the typed date input.
                        sotckinfo.setDisplayProductionDate2(Utils.parseDate(sotckinfo.getProductionDate(), "yyyyMMdd"));
                    }
                    stockInfoList.add(sotckinfo);
                }
            }
            mGoodStockInfoList.put(goodID, stockInfoList);
        }
    }

    /**
     * Copies quantities from the reply map. Keys are the goods id with "1970-01-01" appended, so
     * goods 12 is looked up as "121970-01-01"; rows without a match keep their quantity, and a
     * null or empty map changes nothing.
     */
    private void updateDetailList(Map<String, GoodsStock> goodsStockMap) {
        if (goodsStockMap == null || goodsStockMap.isEmpty()) {
            return;
        }
        for (InventoryBillDetail bean : mInventoryBillDetailList) {
            GoodsStock goodsStock = goodsStockMap.get(bean.getGoodID() + "1970-01-01");
            if (goodsStock != null) {
                bean.setQuantity(goodsStock.getQuantity());
            }
        }
    }

    @Override
    public boolean onOkBtnClick() {
        if (mInventoryBillDetailList == null || mInventoryBillDetailList.isEmpty()) {
            return true;
        }
        List<String> tempGoods = new ArrayList<String>();
        if (mHasAddInventoryGoods != null && !mHasAddInventoryGoods.isEmpty()) {
            tempGoods.addAll(mHasAddInventoryGoods);
        }
        LinkedHashMap<Integer, InventoryBillDetail> detailMap = new LinkedHashMap<Integer, InventoryBillDetail>();
        for (int i = 0; i < mInventoryBillDetailList.size(); i++) {
            InventoryBillDetail bill = mInventoryBillDetailList.get(i);
            if (bill == null) {
                continue;
            }
            // pkg check
            if (StringUtils.isNotEmpty(bill.getPkgUnitName()) && (bill.getNewPkgQuantity() != null)
                    && !Utils.isValidQuantiy(bill.getNewPkgQuantity())) {
                mView.showTips(
                        MainApplication.getContext().getString(R.string.over_total, String.valueOf(i + 1),
                                MainApplication.getContext().getString(R.string.lable_pkg_name)));
                return false;
            }
            // mid check
            if (StringUtils.isNotEmpty(bill.getMidUnitName()) && (bill.getNewMidQuantity() != null)
                    && !Utils.isValidQuantiy(bill.getNewMidQuantity())) {
                mView.showTips(
                        MainApplication.getContext().getString(R.string.over_total, String.valueOf(i + 1),
                                MainApplication.getContext().getString(R.string.lable_mid_name)));
                return false;
            }
            // base check
            if (StringUtils.isNotEmpty(bill.getBaseUnitName()) && (bill.getNewBaseQuantity() != null)
                    && !Utils.isValidQuantiy(bill.getNewBaseQuantity())) {
                mView.showTips(
                        MainApplication.getContext().getString(R.string.over_total, String.valueOf(i + 1),
                                MainApplication.getContext().getString(R.string.lable_base_name)));
                return false;
            }
            // 启用生产日期的商品必须选择生产日期
            if (SaleBillService.isOpenAllBillStrictDate() && bill.isOpenProduct()) {// 商品启用生产日期
                if (StringUtils.isEmpty(bill.getProductionDate())) {
                    mView.showTips(
                            MainApplication.getContext().getString(R.string.input_productdate, String.valueOf(i + 1)));
                    return false;
                }
                // Digits are checked by SaleBillService; any other input must exactly equal the
                // lable_productdate_item string, or the row is rejected.
                if (Utils.isNumeric(bill.getProductionDateInputStr())) {
                    if (!SaleBillService.getInstance().validateInputProductDate(bill.getProductionDateInputStr())) {
                        mView.showTips(MainApplication.getContext().getString(R.string.msg_inputproductdate_error));
                        return false;
                    }
                } else {
                    if (!MainApplication.getContext().getString(R.string.lable_productdate_item).equals(bill.getProductionDateInputStr())) {
                        mView.showTips(MainApplication.getContext().getString(R.string.msg_inputproductdate_error));
                        return false;
                    }
                }
                // Dates after today are rejected; when the input does not parse to a date this
                // check is skipped.
                Date date = Utils.parseDateFormat(bill.getProductionDateInputStr(), "yyyyMMdd");
                Date today = Utils.getTodayDate();
                if (date != null && date.after(today)) {
                    mView.showTips(MainApplication.getContext().getString(R.string.msg_query_date));
                    return false;
                }
            }
            // Duplicates are keyed by goods id plus production date, starting from the pre-added
            // keys. The map key is the 1-based index of the earlier entry. Example: pre-added
            // "5A", rows "7B", "5A", "7B": the list becomes ["5A","7B"], row two maps to 1 and row
            // three to 2. Two repeats of one key keep only the later row.
            if (tempGoods.contains(bill.getGoodID() + bill.getProductionDate())) {
                detailMap.put(tempGoods.indexOf(bill.getGoodID() + bill.getProductionDate()) + 1, bill);
            } else {
                tempGoods.add(bill.getGoodID() + bill.getProductionDate());
            }
        }
        if (detailMap.isEmpty()) {
            return true;
        }
        // The dialog gets the duplicates in the order they were found, thanks to the
        // LinkedHashMap.
        mView.showDuplicateDialog(detailMap);
        return false;
    }

    @Override
    public void setModifyInventoryDetail(InventoryBillDetail bill) {
        // Creates the list if it is missing, then appends the row and marks the screen as
        // modifying.
        if (mInventoryBillDetailList == null) {
            mInventoryBillDetailList = new ArrayList<InventoryBillDetail>();
        }
        mIsModify = true;
        mInventoryBillDetailList.add(bill);
    }

    @Override
    public boolean isModify() {
        return mIsModify;
    }

    @Override
    public void onItemProductSelectClick(InventoryBillDetail inventoryBillDetail, int position) {
        // The stock list may be null when no fetch has stored one for this goods.
        mView.showProductListDialog(inventoryBillDetail, position,
                mGoodStockInfoList.get(String.valueOf(inventoryBillDetail.getGoodID())));
    }

    @Override
    public Double getQuantityByProduction(InventoryBillDetail inventoryBillDetail) {
        if (inventoryBillDetail == null) {
            return null;
        }
        if (StringUtils.isEmpty(inventoryBillDetail.getProductionDate())) {
            return null;
        }
        List<StockInfo> stockInfoList = mGoodStockInfoList.get(String.valueOf(inventoryBillDetail.getGoodID()));
        if (stockInfoList == null || stockInfoList.isEmpty()) {
            return 0.0;// 商品没有生产日期的库存表情况
        }
        for (StockInfo stockInfo : stockInfoList) {
            if (stockInfo == null) {
                continue;
            }
            if (StringUtils.isEmpty(stockInfo.getDisplayProductionDate())) {
                continue;
            }
            if (stockInfo.getDisplayProductionDate2().equals(inventoryBillDetail.getProductionDateInputStr())) {
                return stockInfo.getQuantity();
            }
        }
        return 0.0;// 没有匹配的生产日期库存
    }

    @Override
    public void onCopyClick() {
        // The button text is driven by the current row count.
        mView.updateOkButTxt(mInventoryBillDetailList.size());
    }


    /**
     * 根据商品ID获取商品对应的生产日期和库存量
     */
    public void getProductDateStocksByGoodsIds() {
        if (mInventoryBillDetailList == null || mInventoryBillDetailList.isEmpty()) {
            return;
        }
        final Map<String, Object> params = new HashMap<>();
        params.put("warehouseId", mWarehouseId);
        StringBuffer goodsIds = new StringBuffer();
        final List<InventoryBillDetail> detailList = new ArrayList<>();
        for (InventoryBillDetail detail : mInventoryBillDetailList) {
            if (detail.getProductDateState() == 1 && SaleBillService.isOpenAllBillStrictDate()) {
                detailList.add(detail);
                // Each id is prefixed with a comma and the first character is dropped later: ids
                // 12 and 34 give ",12,34" then "12,34".
                goodsIds.append(",");
                goodsIds.append(detail.getGoodID());
            }
        }
        // With no qualifying rows no request is sent.
        if(StringUtils.isEmpty(goodsIds)||goodsIds.length()<1){// 没有启用生产日期的商品，不需要查询
            return;
        }
        params.put("goodsId", goodsIds.toString().substring(1));
        String workTime = Utils.parseDate(DateUtils.parseDateFormat(mStockCheckBill.getWorkTime(), "yyyy-MM-dd " +
                "HH:mm:ss"), "yyyy-MM-dd");
        params.put("workTime", workTime);
        HttpUtils.postNew(Api.ACTION.GET_GOODPRODUCTIONDATE, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp rsp) {
                if (rsp.isResult()) {
                    try {
                        // The reply is read as goods id to a map of production date text to
                        // "display_value" strings.
                        Map<String, Map<String, String>> goodsMap = (Map) Utils.jsonToObj(rsp.getRetData().toString
                                (), new TypeToken<Map<String, Map>>() {
                        }.getType());
                        if (goodsMap != null) {
                            for (InventoryBillDetail detail : detailList) {
                                Map<String, String> stockMap = goodsMap.get(String.valueOf(detail.getGoodID()));
                                List<StockInfo> stockInfoList = new ArrayList<>();
                                // A goods missing from the reply still gets an empty list,
                                // clearing older stock.
                                if (stockMap != null) {
                                    for (Map.Entry<String, String> entry : stockMap.entrySet()) {
                                        StockInfo stockInfo = new StockInfo();
                                        String productionDateStr = entry.getKey();
                                        // 值的格式为 "显示数量_数量"
                                        String quantityStr = entry.getValue();
                                        // Values without an underscore cannot be split, so the
                                        // entry is dropped.
                                        if (!quantityStr.contains("_")) {
                                            continue;
                                        }
                                        // The -1 limit keeps a trailing empty part, so "3box_"
                                        // gives an empty value that becomes "0".
                                        String[] quantityStrArr = quantityStr.split("_", -1);
                                        String quantityDisplayStr = quantityStrArr[0];
                                        String quantityValueStr = StringUtils.isEmpty(quantityStrArr[1]) ? "0" :
                                                quantityStrArr[1];
                                        Date productionDate;
                                        // 无生产日期的库存按 1970-01-01 处理
                                        if ("\u65e0\u751f\u4ea7\u65e5\u671f".equals
                                                (productionDateStr)) {
                                            productionDate= Utils.parseDateFormat("1970-01-01", "yyyy-MM-dd");
                                        }else{
                                            productionDate = Utils.parseDateFormat(productionDateStr, "yyyy-MM-dd");
                                        }
                                        stockInfo.setProductionDate(productionDate);
                                        stockInfo.setDisplayQuantity(quantityDisplayStr);
                                        // A value that is not a number throws here; the catch
                                        // below logs it and the remaining goods keep their old
                                        // lists.
                                        stockInfo.setQuantity(Double.parseDouble(quantityValueStr));
                                        stockInfo.setDisplayProductionDate(productionDateStr);
                                        if ("\u65e0\u751f\u4ea7\u65e5\u671f".equals
                                                (productionDateStr)) {
                                            stockInfo.setDisplayProductionDate2(productionDateStr);
                                        }else{
                                            stockInfo.setDisplayProductionDate2(Utils.parseDate(productionDate,
                                                    "yyyyMMdd"));
                                        }
                                        stockInfoList.add(stockInfo);
                                    }
                                }
                                mGoodStockInfoList.put(String.valueOf(detail.getGoodID()), stockInfoList);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                } else {
                    Log.e(TAG, "get stock error = ");
                }
            }
        }, null, false, null);
    }
}
