/*
 * Connects the goods search view to two queries run through SearchGoodModeImpl: a
 * warehouse-filtered network search and a paged local database search. Each query's callback turns
 * the model result into view calls, such as loading indicator, tips text, or updateSearchList with
 * the append flag the caller passed. The view comes from the constructor or, when none was given,
 * from getView() on the first load; detachView releases both model objects.
 */
package com.calnoren.saas.mvp.selectgoods;

import com.calnoren.saas.mvp.IMVPBasePresenter;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.pojo.server.Goods;

import java.util.List;

/**
 * @ClassName SearchGoodPresenterImpl
 */
public class SearchGoodPresenterImpl extends IMVPBasePresenter<SearchGoodContract
    .SearchGoodView>
        implements SearchGoodContract.SearchGoodPresenter {

    private SearchGoodModeImpl searchGoodMode;

    private CatalogGoodModeImpl catalogGoodMode;

    /**
     * Null after the no-arg constructor; filled from getView() on the first load call and kept
     * from then on.
     */
    private SearchGoodContract.SearchGoodView mView;

    public SearchGoodPresenterImpl() {
        searchGoodMode = new SearchGoodModeImpl();
        catalogGoodMode = new CatalogGoodModeImpl();
    }

    public SearchGoodPresenterImpl(SearchGoodContract.SearchGoodView mView) {
        this.mView = mView;
        searchGoodMode = new SearchGoodModeImpl();
        catalogGoodMode = new CatalogGoodModeImpl();

    }

    /**
     * Loading is shown before the request and hidden on success, failure and after the response.
     * On success args[0] is cast unchecked to List<Goods>, and isAppend tells the view whether to
     * add to or replace its list. The model receives mainUnitId before warehouseId, in a different
     * order from this method's parameters.
     */
    @Override
    public void loadSearchListByWarehouseIdFromNet(final boolean isAppend, String queryCondition, int queryType,
        Long categoryId, Long warehouseId, String sortField,
        String sortOrder, Long modelId, Long mainUnitId) {
        if (mView == null) {
            mView = getView();
        }
        searchGoodMode.getGoodsByWarehouseId(queryCondition, queryType ,categoryId, mainUnitId, warehouseId,
            sortField, sortOrder, modelId, new OnPresenterCallBackListener() {
                @Override
                public void onResponseBefore(Object... args) {
                    mView.showLoading();
                }

                @Override
                public void onStateSuccess(int sateNo, Object... args) {
                    mView.hideLoading();
                    mView.updateSearchList(isAppend, (List<Goods>) args[0]);

                }

                @Override
                public void onStateFail(int sateNo, Object... args) {
                    mView.hideLoading();
                }

                @Override
                public void onResponseAfter(Object... args) {
                    mView.hideLoading();
                }

            }
        );
    }

    /**
     * This method never shows loading itself. Any success state other than 1001 hands args[0] to
     * the view as the goods list, without hiding loading; failures hide loading, and only state 0
     * shows args[0] as a tip.
     */
    @Override
    public void loadSearchListFromLocal(final boolean isAppend, int start,int pageSize, String queryCondition,
        Long categoryId, Long warehouseId) {

        if (mView == null) {
            mView = getView();
        }

        searchGoodMode.getGoodsListBySearchDB(start, pageSize,queryCondition,
            categoryId, warehouseId, new OnPresenterCallBackListener() {
                @Override
                public void onStateSuccess(int sateNo, Object... args) {
                    // 1001: no data found, args[0] holds the tip text
                    if (sateNo == 1001) {
                        mView.hideLoading();
                        mView.showTips(args[0].toString());

                    } else {
                        mView.updateSearchList(isAppend, (List<Goods>) args[0]);
                    }
                }

                @Override
                public void onStateFail(int sateNo, Object... args) {
                    mView.hideLoading();
                    if (sateNo == 0) {
                        mView.showTips(args[0].toString());
                    }

                }

            }
        );
    }





    /**
     * Parent detach runs first, then both model objects are released through onDestory.
     */
    @Override
    public void detachView() {
        super.detachView();
        searchGoodMode.onDestory();
        catalogGoodMode.onDestory();
    }

}
