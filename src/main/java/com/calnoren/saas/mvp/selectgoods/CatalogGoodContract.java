/*
 * Defines the MVP contract for picking goods by catalog. The view side receives catalog trees,
 * paged goods lists, price and stock updates, selection counts and special-price data. The
 * presenter side loads hot goods, catalogs, filtered goods lists and special prices, and it tracks
 * selected goods per catalog key. Shared constants give a common-goods label, its key string and
 * two brand position values.
 */
package com.calnoren.saas.mvp.selectgoods;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.ReportGoods;
import com.calnoren.saas.pojo.server.TreeNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface CatalogGoodContract extends IMvpBaseContract {

    interface Constants {
        public static final String COMMON_GOODS_STR = "常用商品";
        /**
         * The key is the literal name of the constant above, not its label text.
         */
        public static final String COMMON_GOODS = "COMMON_GOODS_STR";

        public static final int FIRST_BRAND = 0;
        public static final int OTHER_BRAND = 1;
    }

    /**
     * View接口层
     */
    interface CatalogGoodView extends IMVPBaseView {
        /**
         * 更新分类列表
         */
        void updateCatalogList(List<TreeNode> mData);

        /**
         * 更新商品列表
         */
        void updateGoodsListByCatelog(boolean isSearch, boolean hasMore, List<Goods> mGoodsD);

        /**
         * Search results come back here separately from the paged list update.
         */
        void updateSearchListPriceAndStock(List<Goods> goods);

        //更新分类选择数量
        void updateCatalogSelectCount(Map<String, List<Goods>> catalogGoodsListMap, HashMap<String, Goods> goodsMap);

        //更新商品分类选择
        void updateCatalogSelect(Goods goods);

        /**
         * Special-price data arrives as an untyped JSONObject rather than a model class.
         */
        void updateSpecialPriceInfo(JSONObject object);

    }

    /**
     * Presenter接口层
     */
    interface CatalogGoodPresenter {

        //加载热门商品列表
        void loadHotGoodsList(int page, Long partnerId, Long warehouseId,Long storeId);

        //加载商品分类列表
        void loadCatalogList(boolean isSearch, Long partnerId,int storeId);

        /**
         * 加载指定分类和品牌下的商品列表
         *
         * @param isSearch
         * @param type
         * @param searchStr
         * @param page
         * @param warehouseId
         * @param brand
         * @param catalog
         * @param sortField
         * @param sortOrder
         * @param partnerId
         */
        void loadGoodsListByBillTypeAndCatelog(boolean isSearch, int type, String searchStr, int page,
                                               Long warehouseId, Long brand, Long catalog, String sortField, String sortOrder, Long partnerId, boolean isSpecialPrice);

        /**
         * Takes a ReportGoods, not a Goods, as its lookup input.
         */
        void loadGoodsById(ReportGoods goods);

        /**
         * selectGoodsMap groups the selected goods under string keys.
         */
        void calculateCatalogSelectSingle(List<Goods> goodsList, Goods goods, Map<String, List<Goods>> selectGoodsMap);

        /**
         * The request parameters are a loosely typed map from String to Object.
         */
        void loadGoodsPriceAndStock(int goodsType, List<Goods> goods, Map<String, Object> param);

        //计算分类商品选择数量
        void calculateCatalogSelectCount(boolean isSearch, Goods goods, Map<String, List<Goods>> selectGoodsMap);


        void clearAllCache();

        //查询客户特价信息
        void querySpecialPriceInfo(Long partnerId, List<Long> goodsIds, String startDate, String endDate);

        /**
         * Unlike the void load methods, which reply through the view, this returns its merged list
         * directly.
         */
        List<Goods> mergeGoodsAndMaterialGoods(Long partnerId, String searchStr, List<Goods> goodsList);
    }

}
