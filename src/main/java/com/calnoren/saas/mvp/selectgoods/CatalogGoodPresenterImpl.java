/*
 * Runs the goods-selection screen. It loads the catalog tree, common (top) goods, paged
 * per-category goods, price and stock, special prices and single goods through the model objects
 * and BillService, and passes the results to the view. Most methods first fetch mView lazily from
 * getView(). The first page of each category is cached in categoryGoodsCacheMap, keyed by
 * typeChain, until clearAllCache is called; top goods are cached in TopGoodsCacheManager. The two
 * selection methods change the caller's selectGoodsMap in place, and the view gets a count map
 * with one entry per distinct goods id. mergeGoodsAndMaterialGoods adds raw-material goods from
 * the local database to bill goods, with scaled quantities and prices.
 */
package com.calnoren.saas.mvp.selectgoods;

import com.calnoren.common.utils.CalcUtils;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.IMVPBasePresenter;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsType;
import com.calnoren.saas.pojo.server.TreeNode;
import com.calnoren.saas.pojo.server.MaterialGoodsWithFactor;
import com.calnoren.saas.pojo.server.ReportGoods;
import com.calnoren.saas.pojo.server.UnitPrice;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.TopGoodsCacheManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CatalogGoodPresenterImpl extends IMVPBasePresenter<CatalogGoodContract.CatalogGoodView> implements CatalogGoodContract.CatalogGoodPresenter {

    /**
     * Filled on first use; the async callbacks below read this field when they run.
     */
    private CatalogGoodContract.CatalogGoodView mView;
    private CatalogGoodModeImpl modeImpl;

    private SearchGoodModeImpl searchGoodMode;


    /**
     * Holds only page-1 results per typeChain; later pages are never stored here.
     */
    private Map<String, List<Goods>> categoryGoodsCacheMap = new HashMap();

    public CatalogGoodPresenterImpl() {
        super();
        modeImpl = new CatalogGoodModeImpl();
        searchGoodMode = new SearchGoodModeImpl();
    }

    @Override
    public void loadCatalogList(boolean isAllCatalog,Long supplierId, int flag) {
        if (mView == null) {
            mView = getView();
        }

        mView.showLoading();

        modeImpl.getAllCatalogList(isAllCatalog,supplierId,flag,new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int flag, Object... params) {
                mView.hideLoading();
                // A success flag of 1001 carries a message in params[0] instead of data; any other
                // flag carries the List<TreeNode>.
                if (flag == 1001) {

                    mView.showTips(params[0].toString());
                } else {
                    mView.updateCatalogList((List<TreeNode>) params[0]);
                }
            }

            @Override
            public void onStateFail(int flag, Object... params) {
                mView.hideLoading();
                // On failure, only flag 0 with a non-null message shows a tip; any other flag just
                // hides the loading state.
                if (flag == 0) {
                    if (params[0] != null) {
                        mView.showTips(params[0].toString());
                    }
                }
            }

        });
    }


    @Override
    public void loadHotGoodsList(int billType,Long customerId,Long supplierId,Long billDate) {
        if (mView == null) {
            mView = getView();
        }

        // The cache is split by bill type through Constants.getType. Stock reports key on the
        // customer only, and other bills on both ids. Example: customer 12 and supplier null give
        // the key "12_null", because string concatenation turns a null Long into "null".
        String type = Constants.getType(billType);
        String keyStr;
        if(billType == Constants.BillType.STOCK_REPORT.getValue()){
            keyStr = String.valueOf(customerId);
        }else {
            keyStr = customerId + "_" + supplierId;
        }

        List<Goods> cacheTopGoodsList = TopGoodsCacheManager.getInstance().load(type,keyStr);
        // An empty cached list counts as a miss and is fetched again; a hit returns without
        // showing the loading state.
        if(cacheTopGoodsList != null && !cacheTopGoodsList.isEmpty()){

            Log.d("常用商品_使用缓存数据 size:" + cacheTopGoodsList.size());

            mView.updateGoodsListByCatelog(true, false, cacheTopGoodsList);

            return;
        }

        final String typeFine = type;
        final String returnKey = keyStr;

        // billDate goes into the request but not into the cache key, so a cached list is reused
        // for any date with the same type and key.
        modeImpl.getTopGoods(customerId,supplierId,billDate, new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int flag, Object... params) {
                mView.hideLoading();
                if (flag == 1001) {

                    mView.showTips(params[0].toString());
                    // Passing null lets the view clear its top-goods list after showing the
                    // message.
                    mView.updateGoodsListByCatelog(true, false, null);
                    return;
                }
                List<Goods> goodsList = (List<Goods>) params[0];
                mView.updateGoodsListByCatelog(true, false, goodsList);

                // The result is saved after the view update, whatever its content; a later load
                // treats a null or empty saved list as a miss.
                TopGoodsCacheManager.getInstance().save(typeFine,returnKey,goodsList);
            }

            @Override
            public void onStateFail(int flag, Object... params) {
                mView.hideLoading();
                // Flags MIN_VALUE and 0 both show params[0] as a tip. In every failure case the
                // view is then given null.
                if (flag == Integer.MIN_VALUE) {
                    mView.showTips(params[0].toString());
                }
                if (flag == 0) {
                    mView.showTips(params[0].toString());
                }
                mView.updateGoodsListByCatelog(true, false, null);

            }

        });
    }

    /**
     * Set when a page comes back empty. While set, append requests stop before reaching the model,
     * until a page-1 request resets it.
     */
    private boolean mLoadEndPage = false;

    @Override
    public void loadGoodsListByBillTypeAndCatelog(boolean isAppend,int billType,String typeChain,int pageNum,Long customerId,
            Long supplierId,Long billDate,String typeStr,String goodsBrand, Long promotionId, boolean showZero) {
        if (mView == null) {
            mView = getView();
        }

        final String key = typeChain;
        // Page 1 always resets the end flag. It is then served from the category cache when a
        // non-empty list is stored under this typeChain.
        if(pageNum == 1){
            mLoadEndPage = false;
            List<Goods> list =this.categoryGoodsCacheMap.get(key);
            if(list != null && !list.isEmpty()){
                Log.d("分类商品_使用缓存数据 typeChain:" + typeChain + " size:" + list.size());

                mView.updateGoodsListByCatelog(false, isAppend, list);

                return;
            }
        }

        // Only append requests are blocked once the end is reached; a non-append request for a
        // later page still goes out.
        if(mLoadEndPage && isAppend){
            return;
        }

        mView.showLoading();

        modeImpl.getGoodsListByBillTypeAndCatelog(showZero,billType,typeChain,pageNum,customerId,supplierId,billDate, typeStr, goodsBrand, promotionId,new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int flag, Object... params) {
                mView.hideLoading();

                // A null list and an empty list are handled alike: both end paging.
                List<Goods> list = (List<Goods>) params[0];
                if(list != null && !list.isEmpty()){

                    // Only the first page is cached. After a cache hit on page 1, page 2 is still
                    // requested from the model as usual.
                    if(pageNum == 1)
                        categoryGoodsCacheMap.put(key,list);

                }else {
                    // Ends paging, shows the no-more-data tip and removes any stale page-1 cache
                    // entry; the view still receives the null or empty list.
                    mLoadEndPage = true;
                    mView.showTips("没有更多数据");

                    if(pageNum == 1)
                        categoryGoodsCacheMap.remove(key);
                }

                mView.updateGoodsListByCatelog(false, isAppend, list);
            }

            @Override
            public void onStateFail(int flag, Object... params) {
                // A failure leaves mLoadEndPage unchanged, so the same page can be requested
                // again.
                mView.hideLoading();
                if (flag == 0) {
                    mView.showTips(params[0].toString());

                }
            }

        });
    }

    /**
     * A click on the cart image toggles the goods' selection. Any other call adds the goods to the
     * matching lists without creating duplicates. Both paths then rebuild the count map from
     * selectGoodsMap.
     */
    @Override
    public void calculateCatalogSelectCount(boolean isClickCarImage, Goods goods,
            Map<String, List<Goods>> selectGoodsMap) {

        if (mView == null) {
            mView = getView();
        }

        // Goods without a type or with an empty typeChain are rejected with a tip, and
        // selectGoodsMap stays unchanged.
        if(goods.getType() == null){
            mView.showTips("数据错误请检查商品类型");
            return;
        }

        final GoodsType goodsType = goods.getType();

        final String typeChain = goodsType.getTypeChain();
        if (StringUtils.isEmpty(typeChain)) {
            mView.showTips("商品：" + goods.getName() + " 的typeChain为空");
            return;
        }

        boolean findedInCatMap = false;
        if (isClickCarImage) {
            if (goods.getTypeSelect() != null && goods.getTypeSelect() == 1) {
                //取消
                goods.setTypeSelect(0);
                goods.setTypeInput(0);

                Iterator<Map.Entry<String, List<Goods>>> it = selectGoodsMap.entrySet().iterator();
                while (it.hasNext()) {

                    Map.Entry<String, List<Goods>> entry = it.next();
                    // Deselect matches every entry whose key occurs as a substring of typeChain,
                    // plus the COMMON_GOODS_STR entry for top-list goods. Ids are compared as long
                    // values, and i-- keeps the index correct so adjacent duplicates are all
                    // removed.
                    if (typeChain.contains(entry.getKey()) || (entry.getKey().equals("COMMON_GOODS_STR") && goodsType.isFromTop())) {
                        List<Goods> goodsList = entry.getValue();
                        for (int i = 0; i < goodsList.size(); i++) {
                            if (goodsList.get(i).getId().longValue() == goods.getId().longValue()) {
                                goodsList.remove(i);
                                i--;
                            }
                        }
                    }
                }

            } else {
                //选择
                goods.setTypeSelect(1);
                // Selecting restores typeInput from the goods' saved original value, while
                // deselecting above forces it to 0.
                goods.setTypeInput(goods.getOriginaTypeInput());

                Iterator<Map.Entry<String, List<Goods>>> it = selectGoodsMap.entrySet().iterator();
                while (it.hasNext()) {

                    Map.Entry<String, List<Goods>> entry = it.next();

                    // The goods is added to every entry whose key occurs in typeChain; this path
                    // does not check for duplicates.
                    if (typeChain.contains(entry.getKey())) {
                        entry.getValue().add(goods);
                        findedInCatMap = true;
                    }
                }

                // The common list gets the goods only when no category entry matched. If no
                // COMMON_GOODS_STR entry exists, the goods is added nowhere.
                if(!findedInCatMap && goodsType.isFromTop()){
                    List<Goods> list = selectGoodsMap.get("COMMON_GOODS_STR");
                    if(list != null){
                        list.add(goods);
                    }
                }

            }
        } else {
            // This path leaves typeSelect unchanged. It adds the goods to each matching entry
            // unless the same id, compared as strings, is already in that list.
            Iterator<Map.Entry<String, List<Goods>>> it = selectGoodsMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<Goods>> entry = it.next();

                if (typeChain.contains(entry.getKey())) {
                    boolean isExist = false;
                    for (Goods g2 : entry.getValue()) {
                        //goods already selected, do not add again
                        if (goods.getId().toString().equals(g2.getId().toString())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        entry.getValue().add(goods);
                    }
                }
            }
        }

        // Keyed by goods id as a string. The first instance found in map order is kept, so goods
        // held in several lists count once.
        HashMap<String, Goods> selectGoodsCount = new HashMap<>();

        Iterator<Map.Entry<String, List<Goods>>> it = selectGoodsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<Goods>> entry = it.next();

            List<Goods> goodsList = entry.getValue();
            if (goodsList == null) {
                continue;
            }
            if (goodsList.isEmpty()) {
                continue;
            }

            //把修改后的结果列表设置进去，因为里面是List不需要再一次put进去
            for (Goods cacheGoods : goodsList) {
                // Every cached instance with this goods' id gets the goods' resultGoodsList, which
                // keeps the copies in different lists consistent.
                if (cacheGoods.getId().toString().equals(goods.getId().toString())) {
                    cacheGoods.setResultGoodsList(goods.getResultGoodsList());
                }
                if (!selectGoodsCount.containsKey(cacheGoods.getId().toString())) {
                    selectGoodsCount.put(cacheGoods.getId().toString(), cacheGoods);
                }
            }
        }

        // With no list keyed by exactly this typeChain, and the goods not from the top-goods list,
        // the count holds this goods if it is selected, and drops it otherwise.
        if (!selectGoodsMap.containsKey(typeChain) && !goodsType.isFromTop()) {
            if (goods.getTypeSelect() != null && goods.getTypeSelect() == 1) {
                selectGoodsCount.put(goods.getId().toString(), goods);
            } else {
                selectGoodsCount.remove(goods.getId().toString());
            }
        }

        // The view receives the same map instance it passed in, now modified, together with the
        // fresh count.
        mView.updateCatalogSelectCount(selectGoodsMap, selectGoodsCount);
    }

    /**
     * Makes this goods the only selection. It resets the flags of every catalog goods and empties
     * every list in selectGoodsMap, keeping the keys. Then it selects the goods and adds it to
     * each entry whose key occurs in typeChain, so the count always holds exactly one entry.
     */
    @Override
    public void calculateCatalogSelectSingle(List<Goods> catalogGoodList, Goods goods,
            Map<String, List<Goods>> selectGoodsMap) {

        if (mView == null) {
            mView = getView();
        }

        if(goods.getType() == null){
            mView.showTips("数据错误请检查商品类型");
            return;
        }

        final String typeChain = goods.getType().getTypeChain();

        if (StringUtils.isEmpty(typeChain)) {
            mView.showTips("商品：" + goods.getName() + " 的typeChain为空");
            return;
        }

        for (Goods g : catalogGoodList) {
            g.setTypeInput(0);
            g.setOriginaTypeInput(0);
            g.setTypeSelect(0);
        }

        Iterator<Map.Entry<String, List<Goods>>> it = selectGoodsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<Goods>> entry = it.next();
            List<Goods> goodsList = entry.getValue();
            // Lists are cleared in place rather than removed, so the map keeps its keys and anyone
            // holding a list sees it empty.
            goodsList.clear();
        }

        // Set after the reset loop, which would otherwise clear it if this goods is also in
        // catalogGoodList.
        goods.setTypeSelect(1);

        it = selectGoodsMap.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<String, List<Goods>> entry = it.next();
            if (typeChain.contains(entry.getKey())) {
                entry.getValue().add(goods);
            }
        }

        HashMap<String, Goods> selectGoodsCount = new HashMap<>();
        selectGoodsCount.put(goods.getId().toString(), goods);

        mView.updateCatalogSelectCount(selectGoodsMap, selectGoodsCount);
    }

    /**
     * Does not fetch mView itself; it expects an earlier call to have set it. A failure or a null
     * JSON result leaves the view unchanged.
     */
    @Override
    public void  querySpecialPriceInfo(Long promotionId, List<Long> goodIds, String userId,
            String orgId) {

        BillService.getInstance()
                .querySpecialPriceInfo(promotionId, goodIds, userId, orgId, new OnPresenterCallBackListener() {
                    @Override
                    public void onStateSuccess(int flag, Object... params) {
                        JSONObject jsonObject = (JSONObject) params[0];
                        if (jsonObject != null) {
                            mView.updateSpecialPriceInfo(jsonObject);
                        }
                    }

                    @Override
                    public void onStateFail(int flag, Object... params) {

                    }
                });
    }


    @Override
    public void loadGoodsPriceAndStock(int catalogId, List<Goods> goodsList, Map<String, Object> paramsMap) {
        if (mView == null) {
            mView = getView();
        }

        // On success, params[0] is the priced goods list handed to the view; this method never
        // shows the loading state, but both callbacks hide it.
        searchGoodMode
                .getGoodsPriceAndStock(catalogId, goodsList, paramsMap, false, new OnPresenterCallBackListener() {
                    @Override
                    public void onStateSuccess(int flag, Object... params) {
                        mView.hideLoading();

                        mView.updateSearchListPriceAndStock((List<Goods>) params[0]);
                    }

                    @Override
                    public void onStateFail(int flag, Object... params) {
                        //当请求数据时页面已经消失
                        if (mView != null) {
                            // The null check covers a failure arriving after the view has gone;
                            // the success path has no such check.
                            mView.hideLoading();
                        }
                    }

                });
    }

    @Override
    public void clearAllCache() {
        // Clears only the page-1 category cache; top goods stored in TopGoodsCacheManager are
        // untouched.
        categoryGoodsCacheMap.clear();
    }

    @Override
    public void loadGoodsById(ReportGoods reportGoods) {
        if (mView == null) {
            mView = getView();
        }

        modeImpl.getGoodsById(reportGoods.getGoodsId(), new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int flag, Object... params) {
                mView.hideLoading();
                Goods goods = (Goods) params[0];
                // The fetched goods takes the report entry's sortTimestamp before the view
                // receives it.
                goods.setSortTimestamp(reportGoods.getSortTimestamp());
                mView.updateCatalogSelect(goods);
            }

            @Override
            public void onStateFail(int flag, Object... params) {
                mView.hideLoading();

                // As in loadCatalogList, only flag 0 with a non-null message shows a tip.
                if (flag == 0) {
                    if (params[0] != null) {
                        mView.showTips(params[0].toString());
                    }
                }
            }

        });
    }

    /**
     * 同步：商品列表中加入原材料生成的商品
     * 例如：
     * 用户选择了商品:ID1511禾柴黄鸡汁，此商品原材料又对应ID21王老吉、ID517西乡菜花，那么这里返回的商品列表就会包含商品：ID1511、ID21、ID517
     * @param customerId
     * @param userId
     * @param bills
     * @return
     */
    @Override
    public List<Goods> mergeGoodsAndMaterialGoods(Long customerId, String userId, List<Goods> bills) {
        // Null or empty input returns null, not an empty list.
        if(bills == null || bills.size() <= 0) {
            return null;
        }

        // 备份商品列表bills和原材料商品列表billMaterialgoods的副本，并且不影响原本的结果
        List<Goods> billMaterialgoods = new ArrayList<>();
        // 获取数据库原材料对象层，用于查询原材料对应数据
        GoodsDao goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
        // 遍历商品列表
        for (Goods goods : bills) {
            // 更新原材料商品列表的副本
            billMaterialgoods.add(goods);
            // 获取商品的数量[将大单位商品、中单位商品、小单位商品统统转化为小单位商品的数量进行计算]
            double baseQuantity = CalcUtils.addAll(
                    Utils.toBaseUnitQuantityByUnitId(goods.getPkgUnitId(), Utils.parseDouble(goods.getPkgQuantity()), goods.getUnitFactor(), goods.getMidUnitFactor()),
                    Utils.toBaseUnitQuantityByUnitId(goods.getMidUnitId(), Utils.parseDouble(goods.getMidQuantity()), goods.getUnitFactor(), goods.getMidUnitFactor()),
                    Utils.parseDouble(goods.getBaseQuantity()));
            // 查询商品对应的原材料及对应系数设置，例如：禾柴黄鸡汁对应王老吉、西乡菜花；王老吉标准尺寸（系数）是320，禾柴黄鸡汁标准尺寸（系数）是1230，……
            List<MaterialGoodsWithFactor> materialGoodsList = goodsDao.queryMaterialGoodWithFactor(goods.getId());
            // Goods without material records add only themselves to the result.
            if (materialGoodsList == null || materialGoodsList.isEmpty()) {
                continue;
            }
            // 计算原材料商品列表的数量（该商品 对应各个原材料）
            List<Goods> materialGoods = new ArrayList<>();
            List<Long> materialIds = new ArrayList<>();
            for (MaterialGoodsWithFactor materialGoodsWithFactor : materialGoodsList) {
                // 获取原材料对象
                Goods materialGood = materialGoodsWithFactor.getGoodInfo();
                // 原材料ID列表
                materialIds.add(materialGood.getId());
                // ！！计算原材料数量：如王老吉=（一件商品的小单位数量 ✖ 原材料系数 ）/ 商品系数
                BigDecimal materialQuantity = BigDecimal.valueOf(baseQuantity)
                        .multiply(BigDecimal.valueOf(materialGoodsWithFactor.getMaterialGoodsFactor()))
                        .divide(BigDecimal.valueOf(materialGoodsWithFactor.getMainGoodsFactor()), 4, BigDecimal.ROUND_HALF_EVEN);
                // The product of base quantity and material factor is divided by the main factor
                // and rounded to 4 decimals (half-even), then goes through NumberUtils.ceilDouble.
                // Example: base quantity 10, material factor 320 and main factor 1230 give
                // 10 × 320 / 1230 = 2.6016. A main factor of 0 makes BigDecimal.divide throw ArithmeticException.
                materialGood.setBaseQuantity(NumberUtils.ceilDouble(materialQuantity.doubleValue()));
                // A material inherits the parent's return (back) flag and has isNeedShowDateSource
                // turned off.
                materialGood.setBack(goods.isBack());
                materialGood.isNeedShowDateSource = false;
                // 加入原材料商品列表
                materialGoods.add(materialGood);
            }

            // 是否启用变价配置：原材料商品不能按照之前的价格计算[应该按照原材料自己的变价配置][如果此开关开启，后续使用localprice]
            boolean isOpenLocalPrice = false;
            // A company setting of exactly 1 turns on the per-customer price lookup for materials;
            // any other value keeps wholesale prices.
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                isOpenLocalPrice = true;
            }
            Map<String, UnitPrice> unitPriceMap = null;
            if (isOpenLocalPrice) {
                // 获取原材料商品的变价
                unitPriceMap = BillService.getInstance().getPriceOnOffLine(customerId, materialIds, userId);
            }
            for (Goods materialGood : materialGoods) {
                // 开启变价配置，读取变价表
                if (isOpenLocalPrice && unitPriceMap != null) {
                    // Prices are keyed by the material id as a string. A material with no entry
                    // falls back to its wholesale price for both original and real price.
                    UnitPrice unitPrice = unitPriceMap.get(String.valueOf(materialGood.getId()));
                    if(unitPrice == null) {
                        materialGood.setBaseOrigPrice(materialGood.getBaseWholesale());
                        materialGood.setBaseRealPrice(materialGood.getBaseWholesale());
                        continue;
                    }
                    materialGood.setBaseOrigPrice(unitPrice.getBaseGoodsPrice());
                    materialGood.setBaseRealPrice(unitPrice.getBaseGoodsPrice());

                } else { //否则走普通逻辑，价格设置为批发价
                    materialGood.setBaseOrigPrice(materialGood.getBaseWholesale());
                    materialGood.setBaseRealPrice(materialGood.getBaseWholesale());
                }
            }
            // Materials are appended after their parent goods, so the result holds the inputs plus
            // every material generated for them.
            billMaterialgoods.addAll(materialGoods);
        }
        return billMaterialgoods;
    }




    /**
     * Hands the list straight to the model's syncDBGoods and returns its result unchanged.
     */
    public List<Goods> syncDBGoods(List<Goods> goodsList){
        return modeImpl.syncDBGoods(goodsList);
    }
}
