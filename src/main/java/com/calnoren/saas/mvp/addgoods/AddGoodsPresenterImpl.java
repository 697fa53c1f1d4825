/*
 * Drives the add-goods screen: each load method forwards its arguments to SearchGoodModeImpl,
 * AddGoodsModeImpl or BillService, then turns the callback's result into view updates or a tip
 * message. Every method except getAllSpecifGoodsListInputTakeUpStock fetches the view from
 * getView() on first use and caches it in addGoodsView, and the callbacks use that field.
 * querySpecialPriceInfo also writes special prices and remarks into the passed Goods objects
 * before it hands the same list back to the view.
 */
package com.calnoren.saas.mvp.addgoods;

import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.mvp.IMVPBasePresenter;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.selectgoods.SearchGoodModeImpl;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.BillService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddGoodsPresenterImpl extends IMVPBasePresenter<AddGoodsContract.AddGoodsView> implements AddGoodsContract.AddGoodsPresenter {
    /**
     * Filled lazily by the entry methods, so callbacks that run later read this field instead of
     * calling getView().
     */
    private AddGoodsContract.AddGoodsView addGoodsView;
	/**
	 * Handles the combined price-and-stock query; all other requests go through addGoodsMode or
	 * BillService.
	 */
	private SearchGoodModeImpl searchGoodMode = new SearchGoodModeImpl();
	private AddGoodsModeImpl addGoodsMode = new AddGoodsModeImpl();
	public AddGoodsPresenterImpl() {
    }

    @Override
    public void loadGoodsPriceAndStock(int billType, List<Goods> goodsList, Map<String, Object> paramsMap) {
        if (addGoodsView == null) {
            addGoodsView = getView();
        }
        searchGoodMode.getGoodsPriceAndStock(billType, goodsList, paramsMap, true, new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int type, Object... args) {
                addGoodsView.hideLoading();
                // For type 1001, args[0] is shown as a tip and the list update below is skipped.
                if (type == 1001) {
                    addGoodsView.showTips(args[0].toString());
                    return;
                }
                addGoodsView.updateGoodsListPriceAndStock(0, (List) args[0]);
            }

            @Override
            public void onStateFail(int type, Object... args) {
                addGoodsView.hideLoading();
                // Only a non-null args[0] is shown, so a failure without a message just hides the
                // loading indicator.
                if(args[0] != null){
                    addGoodsView.showTips(args[0].toString());
                }
            }
        });
    }

    @Override
    public void loadGoodsListProductDateStocks(List<Goods> goodsList, Map<String, Object> paramsMap) {
        if (addGoodsView == null) {
            addGoodsView = getView();
        }
        // Neither callback here touches the loading indicator, and on failure args[0] is always
        // shown as a tip.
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
        // Loading is shown before the request and hidden first in both callbacks, so it is cleared
        // however the request ends.
        addGoodsView.showLoading();
        addGoodsMode.getGoodsStocksFromWMS(paramsMap, new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int type, Object... args) {
                addGoodsView.hideLoading();
                if (type == 1001) {
                    addGoodsView.showTips(args[0].toString());
                    return;
                }
                // The stock list is not shown on this screen; it goes to a new screen through
                // startNewActivity with the value 1.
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
    public void loadPriceForSelectedGoodsMap(Long customerId, Goods itemGoods, String date, String unitType, int position) {
        if (addGoodsView == null) {
            addGoodsView = getView();
        }
        addGoodsMode.getPriceForSelectedGoodsMap(customerId, itemGoods, date, unitType, new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int type, Object... args) {
                addGoodsView.updatePriceForChangeIsBackState(itemGoods , position);
            }
            @Override
            public void onStateFail(int type, Object... args) {

            }
        });
    }


    @Override
    public void initGoodsListDatas(int billType,Long selectedWarehouseId, Long customerId, List<Goods> mGoodsList, Map<String, Goods> mSelectedGoodsMap) {
        if (addGoodsView == null) {
            addGoodsView = getView();
        }
        // The hand-off is synchronous and nothing is reported back to the view.
        addGoodsMode.initGoodsListDatas(billType,selectedWarehouseId, customerId, mGoodsList, mSelectedGoodsMap);
    }

    @Override
    public void updateAllGoodsStockNum(List<Goods> goodsList, Long warehouseId) {

        if (addGoodsView == null) {
            addGoodsView = getView();
        }
        // The model reports args[0] as a Boolean flag. When the flag is true, args[1] is a list of
        // goods ID strings for the view; when it is false, the view gets null instead of a list.
        addGoodsMode.getOverStockGoodsIdsByCalculate(goodsList, warehouseId, new OnPresenterCallBackListener(){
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
        });
    }

    @Override
    public Map<String, Double> getAllSpecifGoodsListInputTakeUpStock(List<Goods> goodsList, Long selectedWarehouseId, Long customerId, int billType) {
        // Runs on the caller's thread and returns the model's String-to-Double map as is.
        return addGoodsMode.calculateSpecifGoodsAllInputStockNum(goodsList, selectedWarehouseId,customerId,billType);
    }

    @Override
    public void querySpecialPriceInfo(int billType ,final List<Goods> mGoods, Long customerId,String billNo) {
        if (addGoodsView == null) {
            addGoodsView = getView();
        }
      // Only ORDER and NORMAL bill types query special prices. Any other type, a null list or an
      // empty list returns without a request or a view update.
      if( (billType != Constants.BillType.ORDER.getValue() && billType != Constants.BillType.NORMAL.getValue() ) || mGoods == null || mGoods.isEmpty()){
          return;
      }
        // IDs are collected in list order, one per goods, so duplicate goods in mGoods give
        // duplicate IDs.
        List<Long> goodsIdList = new ArrayList<>();
        for(Goods item: mGoods){
            goodsIdList.add(item.getId());
        }
        String docType = BillService.getInstance().getDocTypeFromBillType(billType);
        BillService.getInstance().querySpecialPriceInfo(customerId, goodsIdList, billNo, docType, new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int type, Object... args) {
                JSONObject result = (JSONObject) args[0];
                // A null result leaves every goods item unchanged and skips the view update.
                if(result == null){
                    return;
                }
                for(Goods item: mGoods){
                    // The result is keyed by goods ID as a string: a goods with ID 42 is read from
                    // key "42". A missing entry, or a missing specialPriceInfo object, clears that
                    // item's special price flag.
                    JSONObject goodInfo =  result.optJSONObject(String.valueOf(item.getId()));
                    if(goodInfo == null){
                        item.setSpecialPrice(false);
                        continue;
                    }
                    JSONObject specialPriceInfoJson =  goodInfo.optJSONObject("specialPriceInfo");
                    if(specialPriceInfoJson == null){
                        item.setSpecialPrice(false);
                        continue;
                    }
                    item.setSpecialPrice(true);
                    // Each specialPriceInfo is parsed into a SpecialPriceBean. Its package, middle
                    // and base prices become the item's real prices and are also applied per unit
                    // through setSubAmountByUnit with the matching unit ID.
                    Goods.SpecialPriceBean specialPriceBean = new Gson().fromJson(specialPriceInfoJson.toString(), Goods.SpecialPriceBean.class);
                    item.setPkgRealPrice(specialPriceBean.pkgPrice );
                    item.setMidRealPrice(specialPriceBean.midPrice );
                    item.setBaseRealPrice(specialPriceBean.basePrice );
                    item.setSubAmountByUnit(specialPriceBean.pkgPrice, item.getPkgUnitId());
                    item.setSubAmountByUnit(specialPriceBean.midPrice, item.getMidUnitId());
                    item.setSubAmountByUnit(specialPriceBean.basePrice, item.getBaseUnitId());
                    item.setSpecialPriceBean(specialPriceBean);
                    // The special price remark only fills unit remarks that are empty, so a remark
                    // already set on the package, middle or base unit is kept.
                    if(specialPriceBean != null && StringUtils.isNotEmpty(specialPriceBean.remark)){
                        if(StringUtils.isEmpty(item.getPkgRemark())){
                            item.setPkgRemark(specialPriceBean.remark);
                        }
                        if(StringUtils.isEmpty(item.getMidRemark())){
                            item.setMidRemark(specialPriceBean.remark);
                        }
                        if(StringUtils.isEmpty(item.getBaseRemark())){
                            item.setBaseRemark(specialPriceBean.remark);
                        }
                    }
                }
                // The view gets the same list whose items were just changed in place.
                addGoodsView.updateSpecialPriceInfo(mGoods);
            }
            @Override
            public void onStateFail(int type, Object... args) {
            }
        });
    }


}
