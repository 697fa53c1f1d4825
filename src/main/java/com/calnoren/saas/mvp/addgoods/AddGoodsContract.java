/*
 * Declares the view and presenter interfaces for the add-goods screen. The presenter takes goods
 * lists, request parameter maps and warehouse and customer IDs, loads prices, stock and special
 * prices, and reports back through the view's update methods. AddGoodsPresenterImpl passes 0 for
 * the int type and state arguments of the view methods.
 */
package com.calnoren.saas.mvp.addgoods;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.pojo.server.Goods;

import java.util.List;
import java.util.Map;

public interface AddGoodsContract extends IMvpBaseContract {
    interface AddGoodsView extends IMVPBaseView {
        void updateGoodsListPriceAndStock(int type, List<Goods> goodsList);
        void updatePriceForChangeIsBackState(Goods goods, int position);
        void updateItemViewGoodsStockState(int state, List<String> noStockStatusgoodsIds);
        void updateSpecialPriceInfo(List<Goods> goodsList);
    }

    interface AddGoodsPresenter {
        void loadGoodsPriceAndStock(int billType, List<Goods> goodsList, Map<String, Object> paramsMap);

        void loadGoodsListProductDateStocks(List<Goods> goodsList, Map<String, Object> paramsMap);

        void updateAllGoodsStockNum(List<Goods> goodsList, Long warehouseId);

        void loadGoodsStocksFromWMS(Map<String, Object> paramsMap);

        /**
         * AddGoodsPresenterImpl hands the two String arguments to the model as a date and a unit
         * type, and returns position unchanged to updatePriceForChangeIsBackState.
         */
        void loadPriceForSelectedGoodsMap(Long customerId, Goods goods, String selectedIds, String tag, int position);

        /**
         * Unlike the load methods, which report through the view later, this returns its map
         * directly to the caller.
         */
        Map<String, Double> getAllSpecifGoodsListInputTakeUpStock(List<Goods> goodsList, Long selectedWarehouseId, Long customerId, int billType);

        void initGoodsListDatas(int billType, Long selectedWarehouseId, Long customerId, List<Goods> mGoodsList, Map<String, Goods> mSelectedGoodsMap);

        void querySpecialPriceInfo(int billType,List<Goods> mGoods, Long customerId, String uniqueId );
    }
}
