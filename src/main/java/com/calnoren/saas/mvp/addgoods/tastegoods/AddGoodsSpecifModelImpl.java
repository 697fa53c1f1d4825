/*
 * Works out stock state for each specification Goods. getCurrentAlreadyInputNumSum compares the
 * quantity already entered, taken from AddGoodsModeImpl, with the available and real stock held on
 * each Goods, then sets the over-stock flags and the current input. getStockMesTask fetches stock
 * from the server, subtracts quantities held by unsubmitted and unapproved bill details, and
 * stores the numbers, display strings and a Stock on each Goods, which the adapter later reads.
 * Results come back through the presenter callback: code 1000 on success, code 0 with a message on
 * failure.
 */
package com.calnoren.saas.mvp.addgoods.tastegoods;

import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.IMVPBaseModel;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.addgoods.AddGoodsModeImpl;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.Stock;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AddGoodsSpecifModelImpl extends IMVPBaseModel {
	private static final String TAG = "AddGoodsSpecifModelImpl";
	
	/**
	 * DAO from the shared daoSession, used to load unsubmitted bill details.
	 */
	private SaleBillDetailDao mSaleBillDetailDao = daoSession.getSaleBillDetailDao();
	
	/**
	 * Supplies the base-unit quantity already entered for a goods.
	 */
	private AddGoodsModeImpl addGoodsMode =  new AddGoodsModeImpl();
	
	/**
	 * Updates each Goods in place and returns nothing.
	 */
	public void getCurrentAlreadyInputNumSum(List<Goods> secondTypeGoodses) {
		Double shoppingCartNum;
		Double availableStockNum;
		Double realStockNum;
		for (Goods goods : secondTypeGoodses) {
			
			shoppingCartNum = addGoodsMode.getCurrentAlreadyInputNumSum(goods);
			availableStockNum = goods.getAvalibleStockNum();
			// Over-available is set when a non-zero entered amount exceeds available stock, or
			// when available stock is null or negative; e.g. entered 12 against available 10 sets
			// it, entered 0 against 10 clears it, and null available always sets it. Real stock
			// follows the same rule.
			realStockNum = goods.getRealStockNum();
			// 是否超过可售
			if ((shoppingCartNum != null && !Utils.isZero(shoppingCartNum) && availableStockNum != null && shoppingCartNum - availableStockNum > 0) 
					|| availableStockNum == null || availableStockNum < 0) {
			    goods.setOverAvalibleStock(true);
			} else {
			    goods.setOverAvalibleStock(false);
			}
			// 是否超过实际
			if ((shoppingCartNum != null && !Utils.isZero(shoppingCartNum) && realStockNum != null && shoppingCartNum - realStockNum > 0) 
			        || realStockNum == null || realStockNum < 0) {
			    goods.setOverRealStock(true);
			} else {
			    goods.setOverRealStock(false);
			}
			
			// The entered amount is stored even when it is null.
			goods.setCurrInputStockNum(shoppingCartNum);
		}
	}


	/**
	 * 获取口味商品库存信息
	 * @param oldGoods
	 * @param params
	 * @param billType
	 * @param parentDisplayProductDate
	 * @param specifGoodsListStockNum
	 * @param callBackListener
	 */
	public void getStockMesTask(final List<Goods> oldGoods, Map<String, Object> params,final int billType, final String parentDisplayProductDate, final Map<String, Double>  specifGoodsListStockNum,
			final OnPresenterCallBackListener callBackListener) {
		// Every result goes through the callback, so without one nothing runs.
		if (null == callBackListener) {
			return;
		}

		// When offline it fails with code 0 before any request is sent.
		if (!Utils.checkNetWork(MainApplication.getContext())) {
			callBackListener.onStateFail(0, "请检查网络连接");
			return;
		}


		HttpUtils.postNew(Api.ACTION.GET_STOCKMES, params, new AbstractResult(MainApplication.getContext()) {
			@Override
			public void onResponse(ResultRsp resultRsp) {
				if (resultRsp.isResult()) {
					// Success with no data reports 1000 without the list and leaves every Goods
					// unchanged.
					if(null==resultRsp.getRetData()){
						callBackListener.onStateSuccess(1000);
						return;
					}
					
					try {
						// Response data is read as a map keyed by goods id string, each value
						// holding availableQuantity and quantity.
						Map<String, Map> map = (Map<String, Map>) Utils.jsonToObj(resultRsp.getRetData().toString(), new TypeToken<Map<String, Map>>() {}.getType());
						
						Map<String, Object> unitNameMap;
						// 获取未提交的已存在的订单
						List<SaleBillDetail> unsumbitExistSaleBillDetails = null;
						// Unsubmitted details are looked up by the first goods' parent id, the
						// warehouseId parameter and the bill type.
						if (null != oldGoods && !oldGoods.isEmpty()) {
							unsumbitExistSaleBillDetails = mSaleBillDetailDao.getUnsumbitExistSaleBillDetails(false, oldGoods.get(0)
									.getParentId(), params.get("warehouseId").toString(),false,billType,null);
						}
						// Unapproved details from DataValue are merged in: appended to the DAO's
						// list when it has entries, otherwise the shared list itself is used.
						if (null != DataValue.UNAPPROVE_BILLDETAILS && !DataValue.UNAPPROVE_BILLDETAILS.isEmpty()) {
							if (null != unsumbitExistSaleBillDetails && !unsumbitExistSaleBillDetails.isEmpty()) {
								unsumbitExistSaleBillDetails.addAll(DataValue.UNAPPROVE_BILLDETAILS);
							} else {
								unsumbitExistSaleBillDetails = DataValue.UNAPPROVE_BILLDETAILS;
							}
						}
						
						for (Goods goods : oldGoods) {
						  //遍历规格商品
							String key = goods.getId().toString()+"_"+ parentDisplayProductDate;//商品id + 指定生产日期
							Double rowQty = specifGoodsListStockNum.get(key);
							
							Stock stock = new Stock();
							
							// With no map at all, each goods gets zeroed stock; with a map that
							// lacks this id, the goods keeps its previous values and receives an
							// empty Stock.
							if(null != map ) {
								unitNameMap = map.get(goods.getId().toString());
								if(null != unitNameMap){
									double availableQuantity = (double) unitNameMap.get("availableQuantity");
									double realQuantity = (double) unitNameMap.get("quantity");
									Long id = goods.getId();
									
									double totalTasteUSE = 0d;
									if(null != unsumbitExistSaleBillDetails && !unsumbitExistSaleBillDetails.isEmpty()){
										
										// Sums the base units held by other bill details: each
										// taste detail for this goods id adds its num times that
										// detail's current unit factor, e.g. num 2 with factor 12
										// adds 24.
										for (SaleBillDetail saleBillDetail2 : unsumbitExistSaleBillDetails) {
											List<GoodsTasteDetail> goodsTastedetails = saleBillDetail2.getGoodsTasteDetail();
											if(null != goodsTastedetails && !goodsTastedetails.isEmpty()){
												for (GoodsTasteDetail details : goodsTastedetails) {
													if(details.getId().longValue() == id.longValue() && null != details.getNum()){
														totalTasteUSE =   totalTasteUSE + saleBillDetail2.getCurrUnitFactor() * details.getNum();
													}
												}
											}
										}
									}
									
									// Worked example: rowQty 30, already entered 20 and 24 held
									// give num 10 and convertNum 34, so available 100 becomes 66.
									Double currentAlreadyInputNumSum = addGoodsMode.getCurrentAlreadyInputNumSum(goods); // 当前已录入小包数(包含口味)
									double num = rowQty == null ? 0d:rowQty; // 当前已录入小包数(不包含口味)
									num = num - currentAlreadyInputNumSum; // 当前小包修正数(已录入数-调整数)(不包含口味)
									double convertNum = Utils.addTwoDouble(totalTasteUSE, num);
									// 可售库存
									double tmpavalibleStockNum = Utils.subtract(availableQuantity, convertNum);
									String avalibleStockStr = Utils.parseQuantityWithUnit(tmpavalibleStockNum,
											goods.getUnitFactor(), goods.getMidUnitFactor(), goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
									
									// Real stock is the server quantity unchanged; only available
									// stock is reduced by holds.
									double tmpRealStockNum = Utils.subtract(realQuantity, 0d);
									String realStockNumStr = Utils.parseQuantityWithUnit(tmpRealStockNum,
											goods.getUnitFactor(), goods.getMidUnitFactor(), goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
									// 是否超过可售
									if ((tmpavalibleStockNum < 0 || (currentAlreadyInputNumSum != null && currentAlreadyInputNumSum - tmpavalibleStockNum > 0))) {
										// Here the flags are only ever set to true; in the example
										// above, entered 20 against available 66 leaves the flag
										// as it was.
										goods.setOverAvalibleStock(true);
									}
									// 是否超过实际
									if ((tmpRealStockNum < 0 || (currentAlreadyInputNumSum != null && currentAlreadyInputNumSum - tmpRealStockNum > 0))) {
										goods.setOverRealStock(true);
									}
									
									goods.setAvalibleStockNum(tmpavalibleStockNum);//商品可售小包数
									goods.setRealStockNum(tmpRealStockNum);//商品实际库存小包数
									
									//实际库存
									goods.setDisPlayRealStockStr(realStockNumStr);
									goods.setDisPlayRealStockName(realStockNumStr);
									//可售库存
									goods.setDisPlayAvalibleStockStr(avalibleStockStr);
									
									// The Stock carries the real quantity as text along with its
									// display string.
									stock.setAvailableQuantity(tmpRealStockNum+"");
									stock.setDisplayAvailableQuantity(realStockNumStr);
								}
							}else{
								// With no stock map, both quantities become null and every display
								// string is 0.
								goods.setAvalibleStockNum(null);//商品可售小包数
								goods.setRealStockNum(null);
								goods.setDisPlayRealStockStr(String.valueOf(0));
								goods.setDisPlayRealStockName(String.valueOf(0));
								goods.setDisPlayAvalibleStockStr(String.valueOf(0));
								
								stock.setAvailableQuantity(String.valueOf(0));
								stock.setDisplayAvailableQuantity(String.valueOf(0));
							}
							goods.setStock(stock);

						}

						// Reports the same list instance, now updated in place.
						callBackListener.onStateSuccess(1000, oldGoods);
					} catch (Exception e) {
						Log.e(TAG, "error = " + e.getMessage());
						callBackListener.onStateFail(0, "数据解析错误");
					}
				} else {
					callBackListener.onStateFail(0, resultRsp.getInfo());
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				super.onFailure(call, e);
				// Transport failures run the base handling first, then report code 0.
				callBackListener.onStateFail(0, "网络错误");
			}
		}, null, false, null);
	}
}
