/*
 * Finds goods for a picker and delivers the results to the Datacomplete listener. The local
 * searches query GoodsDao within the current user's cid and, when they find nothing, fall back to
 * a network text search through SearchGoodModeImpl. queryOnMove chooses between two DAO queries
 * depending on whether either warehouse is a cloud warehouse, as judged by SaleBillService.
 * getGoodsByWarehouseId asks CatalogGoodModeImpl for a warehouse's goods and syncs a single hit
 * into the local database. The local and text-search paths share one listGoods instance with the
 * listener, while the warehouse path passes fresh lists.
 */
package com.calnoren.saas.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.selectgoods.CatalogGoodModeImpl;
import com.calnoren.saas.mvp.selectgoods.SearchGoodModeImpl;
import com.calnoren.saas.pojo.server.Goods;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

/**
 * <pre>
 * 类描述：选择商品
 */
public class SelectGoodsService {
    private static final String TAG = "SelectGoodsService";
    private Datacomplete complete;
    private Gson gson;
    /**
     * One list is reused for every callback. The search paths clear it before adding results.
     */
    private List<Goods> listGoods = new ArrayList<Goods>();
    private GoodsDao goodsDao;
    private BaseActivity context;
    /**
     * Created once per service and reused by getGoodsByWarehouseId, including the syncDBGoods call
     * for a single hit.
     */
    private CatalogGoodModeImpl catalogGoodMode;

    public SelectGoodsService(BaseActivity context, Datacomplete complete) {
        this.context = context;
        this.complete = complete;
        initDao();
        gson = new Gson();
        catalogGoodMode = new CatalogGoodModeImpl();
    }

    private void initDao() {
        goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
    }

    /**
     * <pre>
     * 获取本地数据
     */
    public void getLoclData(String searchTxt) {
        // 本地数据库加载
        List<Goods> list = goodsDao.loadByName(searchTxt, getCid(), 1, 20);
        // A null or empty local result starts the network search and returns. The listener is then
        // called from that search's callback instead of here, and listGoods keeps its old contents
        // until the reply arrives.
        if (list == null || list.isEmpty()) {

            // 如果本地数据库没有找到，就去网络上查找
            getGoods(searchTxt);
            return;
        }


        // Clears first, so results from earlier searches do not stay in the list.
        listGoods.clear();
        listGoods.addAll(list);
        complete.onDatacomplete(listGoods);
    }

    /**
     * <pre>
     * 只从父编码中查数据
     */
    public void getLoclDataOnlyParent(String searchTxt) {
        // 本地数据库
        List<Goods> list = goodsDao.loadByNameOnlyParent(searchTxt, getCid(), 1, 20);
        // Same fallback as getLoclData: when the only-parent query finds nothing, the network
        // search runs on searchTxt alone.
        if (list == null || list.isEmpty()) {
            // 如果本地数据库没有找到，就去网络上查找
            getGoods(searchTxt);
            return;
        }

        listGoods.clear();
        listGoods.addAll(list);
        complete.onDatacomplete(listGoods);
    }

    /**
     * <pre>
     * 获取本地数据(根据分类）
     */
    public void getLoclData(String searchTxt, String catalog) {
        // 本地数据库
        List<Goods> list = goodsDao.loadByName(searchTxt, getCid(), 1, 20, catalog);
        // The fallback passes only searchTxt, so network results are not filtered by catalog.
        if (list == null || list.isEmpty()) {
            // 如果本地数据库没有找到，就去网络上查找
            getGoods(searchTxt);
            return;
        }
        listGoods.clear();
        listGoods.addAll(list);
        complete.onDatacomplete(listGoods);
    }

    /**
     * 在网络上寻找匹配的商品
     */
    private void getGoods(String searchTxt) {
        Map<String, Object> param = new HashMap<String, Object>();
        // Always asks for page 1 of the text search; param carries no page size.
        param.put("page", 1);
        param.put("queryText",searchTxt);

        new SearchGoodModeImpl().getGoodsBySync(param, new OnPresenterCallBackListener() {

            @Override
            public void onStateSuccess(int action, Object... result) {
                // The list is cleared inside the callback rather than before the call, so the
                // previous results stay in place until the reply arrives. result[0] is cast to
                // List<Goods> without a check.
                listGoods.clear();
                listGoods.addAll((List<Goods>) result[0]);
                complete.onDatacomplete(listGoods);
            }

            @Override
            public void onStateFail(int action, Object... result) {
                // A failed search still calls the listener, with the emptied shared list, so the
                // caller gets an answer on failure too.
                listGoods.clear();
                complete.onDatacomplete(listGoods);
            }
        });
    }

    /**
     * 库存异动 从本地查询商品
     *
     * @param outWarehouseId
     * @param inWarehouseId
     * @param searchTxt
     * @param catalog
     */
    public void queryOnMove(Long outWarehouseId, Long inWarehouseId, String searchTxt, String catalog) {
        List<Goods> list = new ArrayList<Goods>();
        // Any exception from reading cid or from the DAO is logged and swallowed. The list then
        // stays empty and the network search runs, just as when nothing matches.
        try {
            Long cid = AppCache.getInstance().getUser().getCid();
            // Example: a move from a cloud warehouse to an ordinary one makes
            // isSubOrNormalGoodOnCloud true, so loadSubOrNormalByName is used. A move between two
            // ordinary warehouses uses loadByName.
            if (!isSubOrNormalGoodOnCloud(outWarehouseId, inWarehouseId)) {
                list = goodsDao.loadByName(searchTxt, cid, 1, 20, catalog);
            } else {
                list = goodsDao.loadSubOrNormalByName(searchTxt, cid, 1, 20, catalog);
            }

        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }

        if (list == null || list.isEmpty()) {
            // 如果本地数据库没有找到，就去网络上查找
            getGoods(searchTxt);
            return;
        }

        listGoods.clear();
        listGoods.addAll(list);
        complete.onDatacomplete(listGoods);
    }

    /**
     * 出库或入库仓库是否为云仓。
     *
     * @param outWarehouseId
     * @param inWarehouseId
     * @return
     */
    private boolean isSubOrNormalGoodOnCloud(Long outWarehouseId, Long inWarehouseId) {
        // True when either id is a cloud warehouse according to SaleBillService.isCloudWarehouse.
        return SaleBillService.getInstance().isCloudWarehouse(outWarehouseId)
                || SaleBillService.getInstance().isCloudWarehouse(inWarehouseId);
    }

    /**
     * 获取cid
     *
     * @return
     */
    private Long getCid() {
        return AppCache.getInstance().getUser().getCid();
    }

    /**
     * <pre>
     * 获取服务器上数据
     */
    @Deprecated
    public void getServerData2(String searchTxt) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("queryText", searchTxt);

        HttpUtils.post(Api.ACTION.GETGOODSLIST, params, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                SelectGoodsService.this.context.showProgressDialog();
            }

            @Override
            public void onAfter() {
                SelectGoodsService.this.context.dismissProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                parseRusult(response);
            }
        }, true);
    }

    private void parseRusult(String responseString) {
        listGoods.clear();
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(responseString);
        JsonObject object = element.getAsJsonObject();
        JsonObject retDataObj = object.getAsJsonObject("retData");
        JsonArray array = retDataObj.getAsJsonArray("rows");

        Type listType = new TypeToken<List<Goods>>() {
        }.getType();
        List<Goods> temp = gson.fromJson(array, listType);

        listGoods.addAll(temp);
        complete.onDatacomplete(listGoods);
    }

    /**
     * <pre>
     * 数据获取完成监听
     */
    public interface Datacomplete {
        void onDatacomplete(List<Goods> list);
    }

    /**
     * 通过仓库ID获取仓库下面的商品
     *
     * @param searchTxt
     * @param warehouseId
     * @param catalogs
     * @param page
     * @param goodsId
     * @param barcode
     * @param supplierId
     * @param size
     */
    public void getGoodsByWarehouseId(String searchTxt, Long warehouseId, String catalogs,
                                      int page, Long goodsId, String barcode, Long supplierId, int size) {
        // Without a network the method returns silently, and the listener is never called for this
        // request.
        if (!Utils.checkNetWork(context)) {
            return;
        }
        catalogGoodMode.getGoodsByWarehouseId(searchTxt, warehouseId, catalogs, goodsId,
                barcode, page, supplierId, size, new OnPresenterCallBackListener() {

                    @Override
                    public void onStateSuccess(int action, Object... result) {
                        List<Goods> goodsList = (List<Goods>) result[0];
                        // Only a single match is synced to the local database. An empty or
                        // multi-row page is passed through unchanged, and a null list reaches the
                        // listener as null.
                        if (goodsList != null && goodsList.size() == 1) {

                            goodsList = catalogGoodMode.syncDBGoods(goodsList);
                            // If syncing leaves no goods, a toast is shown and the listener is not
                            // called.
                            if (goodsList.isEmpty()) {
                                context.showToast("请选择商品");
                                return;
                            }
                        }

                        // This path hands the listener the list from the model or from
                        // syncDBGoods, never the shared listGoods.
                        complete.onDatacomplete(goodsList);
                    }

                    @Override
                    public void onStateFail(int action, Object... result) {
                        // Failures are logged and reported to the caller as an empty list.
                        Log.e(TAG, "error = " + (result != null && result.length > 0 ? result[0] : null));
                        complete.onDatacomplete(new ArrayList<Goods>());
                    }
                });
    }
}
