/*
 * Presenter for the return-goods screen: each method forwards its arguments to an AddGoodsModel
 * and turns the callback result into view updates or tips. The view is fetched from getView() on
 * first use and cached in addGoodsView for the callbacks. getAllSpecifGoodsListInputTakeUpStock
 * skips that step and just returns the model's map. loadGoodsStock fixes the bill type to
 * BACK_BILL, so callers pass none.
 */
package com.calnoren.saas.mvp.addgoods.backGoods;

import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.mvp.IMVPBasePresenter;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.pojo.server.Goods;

import java.util.List;
import java.util.Map;

public class AddGoodsPresenter extends IMVPBasePresenter<AddGoodsContract.AddGoodsView> implements AddGoodsContract.AddGoodsPresenter {
    /**
     * Filled on the first call of each entry method that reports to the view; the callbacks read
     * this field instead of calling getView().
     */
    private AddGoodsContract.AddGoodsView addGoodsView;
    private AddGoodsModel addGoodsMode = new AddGoodsModel();

    public AddGoodsPresenter() {
    }

    @Override
    public void loadGoodsStock(List<Goods> goodsList, Map<String, Object> paramsMap) {
        if (addGoodsView == null) {
            addGoodsView = getView();
        }
        // The bill type is fixed to BACK_BILL, and the true flag is passed to the model unchanged.
        addGoodsMode.getGoodsPriceAndStock(Constants.BillType.BACK_BILL.getValue(), goodsList, paramsMap, true, new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int type, Object... args) {
                addGoodsView.hideLoading();
                if (type == 1001) {
                    addGoodsView.showTips(args[0].toString());
                    return;
                }
                addGoodsView.updateGoodsListPriceAndStock(0, (List) args[0]);
            }

            @Override
            public void onStateFail(int type, Object... args) {
                addGoodsView.hideLoading();
                addGoodsView.showTips(args[0].toString());
            }
        });
    }

    @Override
    public void loadGoodsListProductDateStocks(List<Goods> goodsList, Map<String, Object> paramsMap) {
        if (addGoodsView == null) {
            addGoodsView = getView();
        }
        // Neither callback touches the loading indicator. On success, type 1001 shows args[0] as a
        // tip; otherwise the list goes to the view with type 0.
        addGoodsMode.getProductDateStocksByGoodsIds(goodsList, paramsMap, new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int type, Object... args) {
                if (type == 1001) {
                    addGoodsView.showTips(args[0].toString());
                    return;
                }
                addGoodsView.updateGoodsListPriceAndStock(0, (List) args[0]);
            }

            @Override
            public void onStateFail(int type, Object... args) {
                addGoodsView.showTips(args[0].toString());
            }
        });
    }



    @Override
    public void loadGoodsStocksFromWMS(Map<String, Object> paramsMap) {
        if (addGoodsView == null) {
            addGoodsView = getView();
        }
        // Shown before the request and hidden at the start of both callbacks.
        addGoodsView.showLoading();
        addGoodsMode.getGoodsStocksFromWMS(paramsMap, new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int type, Object... args) {
                addGoodsView.hideLoading();
                if (type == 1001) {
                    addGoodsView.showTips(args[0].toString());
                    return;
                }
                // The returned goods list opens a new screen through startNewActivity with the
                // value 1 instead of updating the current list.
                List<Goods> goodsList = (List<Goods>) args[0];
                addGoodsView.startNewActivity(1, goodsList);
            }

            @Override
            public void onStateFail(int type, Object... args) {
                addGoodsView.hideLoading();
                addGoodsView.showTips(args[0].toString());
            }
        });
    }


    @Override
    public void initGoodsListDatas( Long selectedWarehouseId, Long customerId, List<Goods> mGoodsList, Map<String, Goods> mSelectedGoodsMap) {
        if (addGoodsView == null) {
            addGoodsView = getView();
        }
        // The hand-off to the model is synchronous and nothing comes back to the view.
        addGoodsMode.initGoodsListDatas( selectedWarehouseId, customerId, mGoodsList, mSelectedGoodsMap );
    }

    @Override
    public void checkAllGoodsNumIsOver(List<Goods> goodsList, Long warehouseId, Long customerId) {

        if (addGoodsView == null) {
            addGoodsView = getView();
        }
        // args[0] is a Boolean. When it is true, args[1] holds the goods ID strings handed to the
        // view; otherwise the view gets null. A failure does not update the view.
        addGoodsMode.getOverGoodsIdsByCalculate( goodsList, warehouseId, customerId, new OnPresenterCallBackListener(){
            @Override
            public void onStateSuccess(int type, Object... args) {
                if((Boolean)args[0]){
                    addGoodsView.updateItemViewGoodsStockState(0, (List<String>)args[1]);
                }else {
                    addGoodsView.updateItemViewGoodsStockState(0, null);
                }
            }

            @Override
            public void onStateFail(int type, Object... args) {

            }
        } );
    }

    @Override
    public Map<String, Double> getAllSpecifGoodsListInputTakeUpStock(List<Goods> goodsList, Long selectedWarehouseId) {
        // Runs on the caller's thread and returns the model's map directly.
        return addGoodsMode.calculateSpecifGoodsAllInputStockNum( goodsList, selectedWarehouseId );
    }


}
