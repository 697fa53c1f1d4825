/*
 * Contract for adding taste goods. The presenter loads stock for a goods list and refreshes the
 * stock totals of all spec goods. The view gets the result through updateStockQuantity as a
 * success flag plus the goods list, and also shows loading and tips.
 */
package com.calnoren.saas.mvp.addgoods.tastegoods;

import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.pojo.server.Goods;

import java.util.List;
import java.util.Map;

/**
 * 口味(规格)商品添加契约
 */
public interface AddGoodsSpecifContract extends IMvpBaseContract {

    interface AddGoodsSpecifView {
        void showLoading();

        void hideLoading();

        void showTips(String msg);

        /**
         * 更新口味商品的库存
         */
        void updateStockQuantity(boolean isSucceed, List<Goods> goodsList);
    }

    interface AddGoodsSpecifPresenter {
        void loadStockForTaste(List<Goods> goodslist, Map<String, Object> paramMap, int dateType, String currentDate, Map<String, Double> mAllSpecifGoodsStockNumMap);

        void updateAllSpecifGoodsStockNum(List<Goods> goodslist);
    }
}
