/*
 * Presenter that sends a stock query for taste/spec goods to AddGoodsSpecifModelImpl and passes
 * the result to the view. The view is set in the constructor, and getView() is used only if it is
 * still null when loading starts. Loading state, tips and the stock list are all reported back
 * through the anonymous callback.
 */
package com.calnoren.saas.mvp.addgoods.tastegoods;

import com.calnoren.saas.mvp.IMVPBasePresenter;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.pojo.server.Goods;

import java.util.List;
import java.util.Map;

public class AddGoodsSpecifPresenterImpl extends IMVPBasePresenter<AddGoodsSpecifContract.AddGoodsSpecifView>
        implements AddGoodsSpecifContract.AddGoodsSpecifPresenter {
    private AddGoodsSpecifModelImpl modelImpl = new AddGoodsSpecifModelImpl();
    /**
     * Set by the constructor; loadStockForTaste falls back to getView() only if this is null.
     */
    private AddGoodsSpecifContract.AddGoodsSpecifView mSpecifView;

    public AddGoodsSpecifPresenterImpl(AddGoodsSpecifContract.AddGoodsSpecifView specifView) {
        mSpecifView = specifView;
    }

    @Override
    public void loadStockForTaste(List<Goods> goodslist, Map<String, Object> paramMap, int dateType, String currentDate, Map<String, Double> mAllSpecifGoodsStockNumMap) {
        if (mSpecifView == null) {
            mSpecifView = getView();
        }
        modelImpl.getStockMesTask(goodslist, paramMap, dateType, currentDate, mAllSpecifGoodsStockNumMap, new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int requestCode, Object... objs) {
                // Loading is hidden before anything else on both success and failure.
                mSpecifView.hideLoading();
                // Request code 1001 also shows the first result's text as a tip, and the code then
                // still hands that same first object to updateStockQuantity as a list.
                if (requestCode == 1001) {
                    mSpecifView.showTips(objs[0].toString());
                }
                mSpecifView.updateStockQuantity(true, (List) objs[0]);
            }

            @Override
            public void onStateFail(int requestCode, Object... objs) {
                mSpecifView.hideLoading();
                mSpecifView.showTips(objs[0].toString());
            }
        });
    }

    @Override
    public void updateAllSpecifGoodsStockNum(List<Goods> goodslist) {
        // Only forwards the goods list to the model; nothing here touches the view.
        modelImpl.getCurrentAlreadyInputNumSum(goodslist);
    }
}
