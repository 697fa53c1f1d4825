/*
 * Defines the roles for the goods search screen. The presenter loads pages of goods either from
 * local storage by page, keyword and category, or from the network by warehouse, supplier, date
 * range, brand and property. The view receives each resulting list with the isLoadMore flag passed
 * back, and a separate update that carries price and stock.
 */
package com.calnoren.saas.mvp.selectgoods;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.pojo.server.Goods;

import java.util.List;

public interface SearchGoodContract extends IMvpBaseContract {
    interface SearchGoodView extends IMVPBaseView {
        void updateSearchList(boolean isLoadMore, List<Goods> list);
        void updateSearchListPriceAndStock(List<Goods> list);
    }

    interface SearchGoodPresenter {
        void loadSearchListFromLocal(boolean isLoadMore, int pageIndex, int billType, String keyWord, Long warehouseId, Long categoryId);
        void loadSearchListByWarehouseIdFromNet(boolean isLoadMore, String warehouseType, int billType, Long warehouseId, Long supplierId, String beginDate, String endDate, Long stockBrandId, Long stockPropertyId);
    }

    /**
     * This nested Constants shares its simple name with com.calnoren.saas.commons.Constants. Qualify
     * whichever one is meant.
     */
    interface Constants {
        /**
         * Text constant for the common goods entry.
         */
        String COMMON_GOODS_STR = "常用商品";
    }
}
