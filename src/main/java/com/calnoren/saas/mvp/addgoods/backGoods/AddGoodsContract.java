/*
 * Declares the view and presenter interfaces for adding goods to a return bill. The set is smaller
 * than the add-goods contract: loadGoodsStock and initGoodsListDatas take no bill type, and there
 * are no special-price calls. Both interfaces are package-private, so only code in this package
 * can use them.
 */
package com.calnoren.saas.mvp.addgoods.backGoods;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.pojo.server.Goods;

import java.util.List;
import java.util.Map;

public class AddGoodsContract {
    interface AddGoodsView extends IMVPBaseView {
        void updateGoodsListPriceAndStock(int type, List<Goods> goodsList);
        void updateItemViewGoodsStockState(int state, List<String> noStockStatusgoodsIds);
    }

    interface AddGoodsPresenter {
        void loadGoodsStock(List<Goods> goodsList, Map<String, Object> paramsMap);

        void loadGoodsListProductDateStocks(List<Goods> goodsList, Map<String, Object> paramsMap);

        /**
         * Unlike getAllSpecifGoodsListInputTakeUpStock below, this check also takes the customer
         * ID.
         */
        void checkAllGoodsNumIsOver(List<Goods> goodsList, Long selectedWarehouseId, Long customerId);

        void loadGoodsStocksFromWMS(Map<String, Object> paramsMap);

        Map<String, Double> getAllSpecifGoodsListInputTakeUpStock(List<Goods> goodsList, Long selectedWarehouseId );

        void initGoodsListDatas( Long selectedWarehouseId, Long customerId, List<Goods> mGoodsList, Map<String, Goods> mSelectedGoodsMap );

    }
}
