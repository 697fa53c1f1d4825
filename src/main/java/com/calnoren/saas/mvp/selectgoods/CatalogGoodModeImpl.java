/*
 * Loads goods categories and goods lists for a goods-picking screen, using the server when the
 * network is up and local data otherwise. The category call flattens the server's JSON tree into
 * up to four levels of TreeNode and caches it in shared preferences as JSON; offline calls read
 * that cache back. Goods list calls either post to the server and parse each item with
 * parseGoodsData, or page through GoodService. After a server list, checkGoodsAndSync starts a
 * goods sync when any returned id is missing from the lazily fetched GoodsDao. Results reach the
 * presenter through OnPresenterCallBackListener, with code 1000 for success and 0 for failure.
 */
package com.calnoren.saas.mvp.selectgoods;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.IMVPBaseModel;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsType;
import com.calnoren.saas.pojo.server.Stock;
import com.calnoren.saas.pojo.server.TreeNode;
import com.calnoren.saas.service.GoodService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.sync.SyncDataManager;
import com.calnoren.saas.service.sync.task.SyncTaskGoods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能出处： 商品中心->商品 功能名称：商品Modle类
 */
public class CatalogGoodModeImpl extends IMVPBaseModel {
    private final static String TAG = "CatalogGoodModeImpl";

    /**
     * Filled on first use by getGoodsDao and reused afterwards; always read it through that
     * method, not directly.
     */
    private GoodsDao mGoodsDao;

    /**
     * Keeps one cached category tree per stock mode and warehouse, so a tree fetched with server
     * stock is never shown in local mode. For example (true, 12) gives
     * "classify_by_goods_service_12", and a null warehouse id is concatenated as
     * "classify_by_goods_local_null".
     */
    private String getCacheClassifyTag(boolean retrieveServiceInventory, Long selectedWarehouseId) {
        return retrieveServiceInventory ? "classify_by_goods_service_" + selectedWarehouseId :
                "classify_by_goods_local_" + selectedWarehouseId;
    }

    /**
     * 描述： 获取商品分类列表 输入：无 关键条件：
     */
    public void getAllCatalogList(boolean retrieveServiceInventory, Long warehouseId, int showTasteGoods, final OnPresenterCallBackListener callBackListener) {
        // Offline, only the tree saved by an earlier successful online call can be returned; the
        // empty default means nothing was cached, which is reported as a fail. The early return
        // keeps any request from being sent.
        if (!Utils.checkNetWork(mContext)) {
            String classify = SharedPreferenceUtil.getString(MainApplication.getContext(), getCacheClassifyTag(retrieveServiceInventory, warehouseId), "");
            if (StringUtils.isEmpty(classify)) {
                if (callBackListener != null) {
                    callBackListener.onStateFail(0, "未获取到类别");
                }
            } else {
                // The TypeToken carries the generic List<TreeNode> type, which the class literal
                // alone cannot express because of erasure.
                List<TreeNode> classifyList = gson.fromJson(classify, new TypeToken<List<TreeNode>>() {
                }.getType());
                if (callBackListener != null) {
                    callBackListener.onStateSuccess(1000, classifyList);
                }
            }
            return;
        }

        Map<String, String> params = new TreeMap<>();
        params.put("state", "0");

        params.put("showTasteGoods", showTasteGoods + "");
        // The warehouse is sent only in server-stock mode; in local mode the server gets no
        // warehouse id even though the cache key still includes it.
        if(retrieveServiceInventory){
            params.put("saleByWarehouseStock", "1");
            params.put("warehouseId", String.valueOf(warehouseId));
        }

        HttpUtils.post(Api.ACTION.GETGOODSTYPELIST, params, new AbstractResult(mContext) {

            @Override
            public void onFailure(Call call, Exception e) {
                // A request failure is logged and reported to the listener as a fail.
                if (e != null) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
                if (callBackListener != null) {
                    callBackListener.onStateFail(0, "请检查网络连接");
                }
            }

            @Override
            public void onResponse(ResultRsp theResult) {
                // 解析数据
                if (!theResult.isResult()) {
                    if (callBackListener != null) {
                        callBackListener.onStateFail(0, theResult.getInfo());
                    }
                    return;
                }

                try {
                    // A retData that is not a JSONArray throws ClassCastException, handled below
                    // as a parse error. A null one reaches getAllCatalogs, which logs the failure
                    // and returns an empty list, so the listener sees success with no categories.
                    JSONArray jsonArray = (JSONArray) theResult.getRetData();
                    List<TreeNode> classifyList = getAllCatalogs(jsonArray);
                    // An empty tree is not written, so a previously cached tree survives a failed
                    // or empty parse, though the listener is still given the empty list.
                    if (!classifyList.isEmpty()) {
                        // 保存树形数据
                        String tree = gson.toJson(classifyList);
                        SharedPreferenceUtil.putString(MainApplication.getContext(), getCacheClassifyTag(retrieveServiceInventory, warehouseId), tree);
                    }

                    if (callBackListener != null) {
                        callBackListener.onStateSuccess(1000, classifyList);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                    if (callBackListener != null) {
                        callBackListener.onStateFail(0, "数据解析错误");
                    }
                }
            }

            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
            }

        });
    }

    /**
     * 从第一个根结点开始解析商品分类树，第三级结点的子结点由 getCatalog 解析
     */
    private List<TreeNode> getAllCatalogs(JSONArray jsonArray) {
        // Only element 0 of the array is used; it becomes the single level-one node, whose
        // children and grandchildren become levels two and three, and getCatalog adds a fourth
        // level. On any exception the list is returned as built so far: the root is added before
        // its children are parsed, so a failure midway leaves the root with only the level-two
        // nodes completed before it.
        List<TreeNode> classifyList = new ArrayList<>();

        try {
            // An empty array makes get(0) throw, which the catch turns into an empty result.
            JSONObject root = (JSONObject) jsonArray.get(0);
            // 第一级
            TreeNode lev1_TN = new TreeNode();
            String id = root.getString("id");
            lev1_TN.setId(Utils.parseLong(id));
            lev1_TN.setText(root.getString("text"));
            // A node with no "children" has no child nodes, and a node with no "extra" simply has
            // no typeChain.
            JSONObject extra = root.optJSONObject("extra");
            JSONArray children = JsonUtils.hasProperty(root, "children") ? root.getJSONArray("children") : new JSONArray();

            if (extra != null) {
                // Once "extra" is present, getString requires "typeChain" in it; a missing key
                // throws and stops parsing of all later nodes.
                String typeChain = extra.getString("typeChain");
                lev1_TN.getExtra().put("typeChain", typeChain);
            }

            // 第二级
            List<TreeNode> lev2_list = new ArrayList<>();
            // The level-two list is attached before it is filled, so nodes added by the loop below
            // appear under the root.
            lev1_TN.setChildren(lev2_list);
            classifyList.add(lev1_TN);

            for (int i = 0; i < children.length(); i++) {
                JSONObject jsonObject = (JSONObject) children.get(i);
                TreeNode lev2_TN = new TreeNode();
                id = jsonObject.getString("id");
                lev2_TN.setId(Utils.parseLong(id));
                lev2_TN.setText(jsonObject.getString("text"));

                JSONObject extraLevel2 = jsonObject.optJSONObject("extra");
                if (extraLevel2 != null) {
                    String typeChainLev2 = extraLevel2.getString("typeChain");
                    lev2_TN.getExtra().put("typeChain", typeChainLev2);
                }

                // 第三级
                JSONArray subChildren = JsonUtils.hasProperty(jsonObject, "children") ? jsonObject.getJSONArray("children") : new JSONArray();
                List<TreeNode> subList = new ArrayList<>();
                for (int j = 0; j < subChildren.length(); j++) {
                    JSONObject tempJSON = (JSONObject) subChildren.get(j);
                    TreeNode subTN = new TreeNode();
                    id = tempJSON.getString("id");
                    subTN.setId(Utils.parseLong(id));
                    subTN.setText(tempJSON.getString("text"));

                    JSONObject subExtra = tempJSON.optJSONObject("extra");
                    if (subExtra != null) {
                        String subTypeChainLev2 = subExtra.getString("typeChain");
                        subTN.getExtra().put("typeChain", subTypeChainLev2);
                    }

                    // getCatalog returns null when the node has no "children" key; then
                    // setChildren is skipped and the node keeps whatever children TreeNode starts
                    // with.
                    List<TreeNode> catalog = getCatalog(tempJSON);
                    if (catalog != null) {
                        subTN.setChildren(catalog);
                    }
                    subList.add(subTN);
                }
                lev2_TN.setChildren(subList);
                lev2_list.add(lev2_TN);
            }
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
        return classifyList;
    }

    /**
     * Builds the level-four nodes from item's "children" without descending further. Returns null
     * when the key is absent, an empty list when it is present but empty, and on a parse error the
     * nodes read before the failure.
     */
    private List<TreeNode> getCatalog(JSONObject item) {
        List<TreeNode> catalogList = new ArrayList<>();
        try {
            if (!JsonUtils.hasProperty(item, "children")) {
                return null;
            }
            JSONArray children = item.getJSONArray("children");
            for (int i = 0; i < children.length(); i++) {
                JSONObject jsonObject = (JSONObject) children.get(i);
                TreeNode treeNode = new TreeNode();
                String id = jsonObject.getString("id");
                treeNode.setId(Utils.parseLong(id));
                treeNode.setText(jsonObject.getString("text"));

                JSONObject extraLevel2 = jsonObject.optJSONObject("extra");
                if (extraLevel2 != null) {
                    String subTypeChainLev2 = extraLevel2.getString("typeChain");
                    treeNode.getExtra().put("typeChain", subTypeChainLev2);
                }

                catalogList.add(treeNode);
            }
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
        return catalogList;
    }

    /**
     * Returns without any callback when the listener is null or typeChain is empty. With
     * isLoadData set and the network up, the list comes from getGoodsByWarehouseId; otherwise a
     * page is read from GoodService and delivered synchronously as a success.
     */
    void getGoodsListByBillTypeAndCatelog(boolean isLoadData, int billType, String typeChain, int page, Long warehouseId, Long targetWarehouseId, Long consumerId, String chooseUnitPriceType, String queryText, Long notSaleOrderId, final OnPresenterCallBackListener callBackListener) {
        if (callBackListener == null || StringUtils.isEmpty(typeChain)) {
            return;
        }

        if (isLoadData && Utils.checkNetWork(mContext)) {

            // Move bills query the target warehouse, and showTasteGoods is 1 when either warehouse
            // is a cloud warehouse. Every other bill type queries warehouseId with 0.
            if (billType == Constants.BillType.MOVE.getValue() || billType == Constants.BillType.MOVE_SHIP.getValue() || billType == Constants.BillType.MOVE_STOCK.getValue()) {
                getGoodsByWarehouseId(queryText, targetWarehouseId, typeChain, consumerId,
                        chooseUnitPriceType, page, notSaleOrderId,
                        SaleBillService.getInstance().isCloudWarehouse(warehouseId) || SaleBillService.getInstance().isCloudWarehouse(targetWarehouseId) ? 1 : 0,
                        callBackListener);

            } else {
                getGoodsByWarehouseId(queryText, warehouseId, typeChain, consumerId,
                        chooseUnitPriceType, page, notSaleOrderId, 0, callBackListener);

            }
        } else {
            List<Goods> goodList;
            // Pre-order and cost-agree bills read the same list, cloud move or purchase bills (see
            // isSubOrNormalGoodOnCloud) read another, and every other bill type reads the
            // stock-count list.
            if (billType == Constants.BillType.PRE_ORDER.getValue()) {
                goodList = GoodService.getInstance().getGoodList_noTaste_tasteParent(typeChain, page);

            } else if (billType == Constants.BillType.COST_AGREE.getValue()) {
                goodList = GoodService.getInstance().getGoodList_noTaste_tasteParent(typeChain, page);

            } else if (isSubOrNormalGoodOnCloud(billType, warehouseId, targetWarehouseId)) {
                goodList = GoodService.getInstance().getGoodList_noTaste_tasteChild(typeChain, page);
            } else {
                goodList = GoodService.getInstance().getGoodList_stockCount(typeChain, page);
            }

            // Clears the per-entry input and selection fields so each listed item reaches the
            // presenter with none set; a null list skips this and is passed on as a success.
            if (goodList != null) {
                for (Goods item : goodList) {
                    item.setTypeInput(null);
                    item.setOriginaTypeInput(null);
                    item.setTypeSelect(null);
                    item.setResultGoodsList(null);
                }
            }

            callBackListener.onStateSuccess(1000, goodList);
        }
    }

    /**
     * True only when the bill is one of the three move types or a purchase order and at least one
     * of the two warehouses is a cloud warehouse. For example, a purchase order whose warehouseId
     * is a cloud warehouse gives true; a sale bill always gives false.
     */
    private boolean isSubOrNormalGoodOnCloud(int billType, Long warehouseId, Long targetWarehouseId) {
        return (billType == Constants.BillType.MOVE.getValue()
                || billType == Constants.BillType.MOVE_SHIP.getValue()
                || billType == Constants.BillType.MOVE_STOCK.getValue()
                || billType == Constants.BillType.PURCHASE_ORDER.getValue()) &&
                (SaleBillService.getInstance().isCloudWarehouse(warehouseId) || SaleBillService.getInstance().isCloudWarehouse(targetWarehouseId));
    }

    /******************************************************************************************************
     * 以下网络操作
     ******************************************************************************************************/
    /**
     * <p>
     * 根据仓库ID获取在售商品列表
     *
     * @param queryWord               查询名称
     * @param warehouseId             仓库ID
     * @param typeChain               类型ID链
     * @param consumerId              门店ID
     * @param priceParam              选择返回的商品价格
     * @param page                    页码
     * @param excludeSaleIds          作为 notSaleOrderIds 传给服务端
     * @param showTasteGoods          作为 showTasteGoods 传给服务端
     * @param mOnPresenterCallBackListener 结果回调
     */
    public void getGoodsByWarehouseId(String queryWord, Long warehouseId, String typeChain, Long consumerId, String priceParam, int page,
                                      Long excludeSaleIds, int showTasteGoods, final OnPresenterCallBackListener mOnPresenterCallBackListener) {

        // A null listener means nothing is requested, since there would be no one to report to.
        if (mOnPresenterCallBackListener == null) {
            return;
        }
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            mOnPresenterCallBackListener.onStateFail(0, "请检查网络连接");
            return;
        }

        // 拼装参数
        Map<String, String> params = new TreeMap<String, String>();
        // An empty query word or typeChain is left out of the request instead of being sent as an
        // empty value.
        if (!StringUtils.isEmpty(queryWord)) {
            params.put("queryText", queryWord);
        }
        if (StringUtils.isNotEmpty(typeChain)) {
            params.put("typeChain", typeChain);
        }
        // With no price choice the request falls back to "pricestructure".
        if (StringUtils.isNotEmpty(priceParam)) {
            params.put("priceParam", priceParam);
        } else {
            params.put("priceParam", "pricestructure");
        }
        // Null and -1 both mean no consumer, so the consumerId key is omitted.
        if (consumerId != null && consumerId != -1) {
            params.put("consumerId", String.valueOf(consumerId));
        }
        // warehouseId is always sent; a null id becomes the string "null".
        params.put("warehouseId", String.valueOf(warehouseId));
        params.put("showTasteGoods", String.valueOf(showTasteGoods));
        params.put("page", String.valueOf(page));
        params.put("rows", "50");
        // Only a positive id is sent as notSaleOrderIds; null, zero and negative values omit the
        // key.
        if (excludeSaleIds != null && excludeSaleIds > 0) {
            params.put("notSaleOrderIds", String.valueOf(excludeSaleIds));
        }

        HttpUtils.post(Api.ACTION.LIST_GOODS_BY_WAREHOUSEID, params, new AbstractResult(MainApplication.getContext()) {

            @Override
            public void onResponse(ResultRsp theResult) {
                try {
                    // When the result flag is false or retData is null, the listener gets a fail.
                    if (theResult.isResult() && theResult.getRetData() != null) {
                        JSONArray jsonArray = (JSONArray) theResult.getRetData();
                        // parseGoodsListData never returns null, so the list handed to
                        // checkGoodsAndSync and the listener is at least empty.
                        List<Goods> cloudGoodList = parseGoodsListData(jsonArray);
                        if (cloudGoodList != null && !cloudGoodList.isEmpty()) {
                            // Copies each unit level's wholesale price into both real and original
                            // price. For example, pkgWholesale 12.5 gives pkgRealPrice 12.5 and
                            // pkgOrigPrice 12.5; parseGoodsData had already set only the real
                            // price.
                            for (Goods goods : cloudGoodList) {
                                goods.setPkgRealPrice(goods.getPkgWholesale());
                                goods.setMidRealPrice(goods.getMidWholesale());
                                goods.setBaseRealPrice(goods.getBaseWholesale());

                                goods.setPkgOrigPrice(goods.getPkgWholesale());
                                goods.setMidOrigPrice(goods.getMidWholesale());
                                goods.setBaseOrigPrice(goods.getBaseWholesale());
                            }
                        }

                        //本地商品检查和补充数据。
                        checkGoodsAndSync(cloudGoodList);
                        // The listener gets the server-parsed goods, not local records; a sync
                        // started by checkGoodsAndSync does not change this list.
                        mOnPresenterCallBackListener.onStateSuccess(1000, cloudGoodList);
                    } else {
                        mOnPresenterCallBackListener.onStateFail(0, "获取数据失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "error = " + e.getMessage());
                    mOnPresenterCallBackListener.onStateFail(0, "数据解析错误");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // The base handling runs first, then the listener is told the request failed.
                super.onFailure(call, e);
                mOnPresenterCallBackListener.onStateFail(0, "请检查网络连接");
            }
        });
    }

    /**
     * <p>
     * 根据门店ID或仓库ID获取热销商品列表
     */
    public void getTopGoods(Long consumerId, Long warehouseId, Long notSaleOrderIds, final OnPresenterCallBackListener mOnPresenterCallBackListener) {
        if (mOnPresenterCallBackListener == null) {
            return;
        }
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            mOnPresenterCallBackListener.onStateFail(0, "请检查网络连接");
            return;
        }
        if (consumerId == null || consumerId == -1) {
            mOnPresenterCallBackListener.onStateFail(0, "参数有错");
            return;
        }

        // 拼装参数
        Map<String, String> params = new TreeMap<String, String>();

        params.put("page", "1");
        params.put("rows", "50");

        if (consumerId != null && consumerId != -1) {
            params.put("consumerId", String.valueOf(consumerId));
        }
        // Null and -1 both send warehouse "0".
        if (warehouseId != null && warehouseId != -1) {
            params.put("warehouseId", String.valueOf(warehouseId));
        } else {
            params.put("warehouseId", "0");
        }
        if (notSaleOrderIds != null && notSaleOrderIds > 0) {
            params.put("notSaleOrderIds", String.valueOf(notSaleOrderIds));
        }

        HttpUtils.post(Api.ACTION.LIST_TOPN_GOODS_LIST, params, new AbstractResult(mContext) {

            @Override
            public void onResponse(ResultRsp theResult) {
                // 解析数据
                if (theResult.isResult() && !StringUtils.isEmpty(theResult.getRepDate())) {
                    try {

                        JSONArray jsonArray = (JSONArray) theResult.getRetData();
                        List<Goods> goodsList = new ArrayList<>();

                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Goods goods = parseGoodsData(jsonObject);
                                // A missing "id" looks up "0". When the goods exist locally their
                                // original prices replace the unset ones from parsing; otherwise
                                // those prices stay as parsed.
                                Goods localGoods = getGoodsDao().getGoodsById(String.valueOf(JsonUtils.getLong(jsonObject, "id", 0)));
                                if (localGoods != null) {
                                    goods.setPkgOrigPrice(localGoods.getPkgOrigPrice());
                                    goods.setMidOrigPrice(localGoods.getMidOrigPrice());
                                    goods.setBaseOrigPrice(localGoods.getBaseOrigPrice());
                                }

                                goods.setTypeInput(null);
                                goods.setTypeSelect(null);
                                goods.setOriginaTypeInput(null);
                                goods.setResultGoodsList(null);
                                GoodsType type = goods.getType();
                                // Goods whose JSON carried a typeChain have that type flagged as
                                // coming from the top list.
                                if (type != null) {
                                    type.setFromTop(true);
                                } else {
                                    new GoodsType().setFromTop(true);
                                }
                                goodsList.add(goods);
                            }

                            //本地商品检查和补充数据。
                            checkGoodsAndSync(goodsList);
                            mOnPresenterCallBackListener.onStateSuccess(1000, goodsList);
                        } else {
                            // An empty or null array still succeeds with an empty list, and no
                            // sync check runs.
                            mOnPresenterCallBackListener.onStateSuccess(1000, goodsList);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "error = " + e.getMessage());
                        mOnPresenterCallBackListener.onStateFail(0, "数据解析错误");
                    }
                } else {
                    mOnPresenterCallBackListener.onStateFail(0, "获取数据失败");
                }
            }
        });
    }

    /**
     * A null array gives an empty list, and entries that are not JSON objects are skipped by
     * optJSONObject instead of failing.
     */
    private List<Goods> parseGoodsListData(JSONArray jsonArray) {
        List<Goods> goodsList = new ArrayList<>();
        if (jsonArray == null) return goodsList;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject data = jsonArray.optJSONObject(i);
            if (data != null) {
                Goods goods = parseGoodsData(data);
                goodsList.add(goods);
            }
        }
        return goodsList;
    }

    /**
     * Maps the flat JSON fields onto a new Goods; a missing id becomes 0 and missing names become
     * "". A type is attached only when typeChain is non-empty and a Stock only when
     * displayAvailableQuantity is non-empty, so either can stay null. Each unit level's real price
     * starts equal to its wholesale price.
     */
    private Goods parseGoodsData(JSONObject data) {
        Goods goods = new Goods();
        goods.setId(JsonUtils.getLong(data, "id", 0));
        goods.setName(JsonUtils.getString(data, "name", ""));
        String typeChain = JsonUtils.getString(data, "typeChain", "");
        if (StringUtils.isNotEmpty(typeChain)) {
            GoodsType type = new GoodsType();
            type.setTypeChain(typeChain);
            goods.setType(type);
        }
        goods.setPkgWholesale(JsonUtils.getDouble(data, "pkgWholesale"));
        goods.setPkgRealPrice(JsonUtils.getDouble(data, "pkgWholesale"));
        goods.setPkgUnitName(JsonUtils.getString(data, "pkgUnitName", ""));
        goods.setMidWholesale(JsonUtils.getDouble(data, "midWholesale"));
        goods.setMidRealPrice(JsonUtils.getDouble(data, "midWholesale"));
        goods.setMidUnitName(JsonUtils.getString(data, "midUnitName", ""));
        goods.setBaseWholesale(JsonUtils.getDouble(data, "baseWholesale"));
        goods.setBaseRealPrice(JsonUtils.getDouble(data, "baseWholesale"));
        goods.setBaseUnitName(JsonUtils.getString(data, "baseUnitName", ""));
        String displayAvailableQuantity = JsonUtils.getString(data, "displayAvailableQuantity", "");
        if (StringUtils.isNotEmpty(displayAvailableQuantity)) {
            Stock stock = new Stock();
            stock.setDisplayAvailableQuantity(displayAvailableQuantity);
            goods.setStock(stock);
        }
        return goods;
    }

    /**
     * Null or empty input does nothing. Otherwise all ids are checked in one DAO call, and if even
     * one is missing a full goods sync starts.
     */
    private void checkGoodsAndSync(List<Goods> goods) {

        long time = System.currentTimeMillis();

        if (goods != null && !goods.isEmpty()) {
            List<String> goodIds = new ArrayList<>();

            for (Goods item : goods) {
                goodIds.add(String.valueOf(item.getId()));
            }

            //本地缺少商品时同步商品信息。
            boolean isAllGoodsExists = getGoodsDao().isAllGoodsExist(goodIds);
            if (!isAllGoodsExists) {
                startSyncTask();
            }
        }

    }

    /**
     * Each call builds a new SyncDataManager with a single goods task and starts it.
     */
    private void startSyncTask() {
        //同步商品信息。
        SyncDataManager syncDataManager = new SyncDataManager().addTask(new SyncTaskGoods());
        syncDataManager.startSync();
    }

    /**
     * Replaces each incoming goods with its local record, merged with the caller's prices and
     * state, and keeps the input order. Null or empty input returns null, not an empty list. For
     * example, three goods with one missing locally return two entries and start one sync after
     * the loop.
     */
    public List<Goods> syncDBGoods(List<Goods> goods) {
        long time = System.currentTimeMillis();

        if (goods == null || goods.isEmpty()) {
            return null;
        }
        boolean allExist = true;
        List<Goods> filterGoodsList = new ArrayList<>(goods.size());
        for (Goods item : goods) {
            //typeInput 为 1 的商品不从本地取，直接使用传入的商品
            if (item.getTypeInput() != null && item.getTypeInput() == 1) {
                filterGoodsList.add(item);
                continue;
            }

            // Goods not stored locally are dropped from the result; the flag makes one sync run
            // after the loop instead of one per missing item.
            Goods dbGoods = getGoodsDao().getGoodsById(String.valueOf(item.getId()));
            if (dbGoods == null) {
                //商品不存在，启动同步，并从返回列表中去掉。
                allExist = false;
                Log.d("补全商品信息耗时商品不存在 goodsId=" + item.getId());
                continue;
            }

            //补全类别，库存，排序时间戳，售价，特价到商品。
            dbGoods.setType(item.getType());
            dbGoods.setStock(item.getStock());
            dbGoods.setSortTimestamp(item.getSortTimestamp());
            dbGoods.setPkgRealPrice(item.getPkgRealPrice());
            dbGoods.setMidRealPrice(item.getMidRealPrice());
            dbGoods.setBaseRealPrice(item.getBaseRealPrice());
            dbGoods.setSpecialPrice(item.isSpecialPrice());
            dbGoods.setSpecialPriceBean(item.getSpecialPriceBean());
            filterGoodsList.add(dbGoods);
        }
        if (!allExist) {
            startSyncTask();
        }
        Log.d("补全商品信息耗时 time=" + (System.currentTimeMillis() - time) + "毫秒");
        return filterGoodsList;
    }

    /**
     * The DAO is looked up from the session once and then reused through mGoodsDao.
     */
    private GoodsDao getGoodsDao() {
        if (mGoodsDao == null) {
            mGoodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
        }
        return mGoodsDao;
    }

    /**
     * 根据商品id从本地数据库获取商品信息
     */
    public void getGoodsById(Long goodsId, final OnPresenterCallBackListener mOnPresenterCallBackListener) {
        // Runs synchronously on the caller's thread. When no local goods match, or the listener is
        // null, no callback is made at all, neither success nor fail.
        Goods goods = getGoodsDao().getGoodsById(String.valueOf(goodsId));
        if (mOnPresenterCallBackListener != null) {
            if (goods != null) {
                mOnPresenterCallBackListener.onStateSuccess(1000, goods);
            }
        }
    }
}
