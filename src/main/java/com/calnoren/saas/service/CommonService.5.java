package com.calnoren.saas.service;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.GoodsStock;
import com.calnoren.saas.pojo.server.CostAgreement;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.GoodsStockReq;
import com.calnoren.saas.pojo.server.MoveBill;
import com.calnoren.saas.pojo.server.PayAdvance;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.PurchaseBillDetail;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 通用web service
 */
public class CommonService {

	private MoveBill parseMoveBillResult(JSONObject jobject) throws Exception {
		JSONObject bill = jobject.getJSONObject("bill");

		// The id is read from the raw JSON before mapping, defaulting to -1 when it is absent. The
		// mapped id is then copied to serid.
		Long lid = JsonUtils.getLong(bill, "id", -1L);
		MoveBill body = new Gson().fromJson(String.valueOf(bill), MoveBill.class);
		body.setLid(lid);
		body.setSerid(body.getId());

		return body;
	}

	private PayAdvance parsePayAdvanceResult(JSONObject jobject) throws Exception {
		JSONObject bill = jobject.getJSONObject("bill");

		// serid is copied from the mapped id. No local id is set here, unlike the move bill.
		PayAdvance body = new Gson().fromJson(String.valueOf(bill), PayAdvance.class);
		body.setSerid(body.getId());

		return body;
	}

	private CostAgreement parseCostAgreementResult(JSONObject jobject) throws Exception {
		JSONObject bill = jobject.getJSONObject("bill");

		CostAgreement agreement = new CostAgreement();
		agreement.setOperId(JsonUtils.getLong(bill, "operId", 0L));
		agreement.setCreateTime(JsonUtils.getString(bill, "createTime", ""));
		agreement.setRemark(JsonUtils.getString(bill, "remark", ""));
		agreement.setSaleRemark(JsonUtils.getString(bill, "saleRemark", ""));
		agreement.setSubmitTime(JsonUtils.getString(bill, "submitTime", ""));
		agreement.setState(JsonUtils.getInt(bill, "state", 0));
		agreement.setOperTime(JsonUtils.getString(bill, "operTime", ""));
		agreement.setMgrId(JsonUtils.getLong(bill, "mgrId", 0L));
		agreement.setCostTypeName(JsonUtils.getString(bill, "costTypeName", ""));
		agreement.setConsumerName(JsonUtils.getString(bill, "consumerName", ""));
		agreement.setConsumerPhoneNumber(JsonUtils.getString(bill, "consumerPhoneNumber", ""));
		agreement.setWorkOperName(JsonUtils.getString(bill, "workOperName", ""));
		agreement.setWorkOperPhone(JsonUtils.getString(bill, "workOperPhone", ""));
		// uuid defaults to null when absent, while the other string fields default to "".
		agreement.setUuid(JsonUtils.getString(bill, "uuid", null));
		agreement.setId(JsonUtils.getLong(bill, "id", 0L));
		agreement.setBillTypeFlag(JsonUtils.getInt(bill, "billTypeFlag", 0));
		agreement.setBillNo(JsonUtils.getString(bill, "billNo", ""));
		agreement.setUserId(JsonUtils.getLong(bill, "userId", 0L));
		agreement.setUserName(JsonUtils.getString(bill, "userName", ""));
		agreement.setIsFromMgr(JsonUtils.getInt(bill, "isFromMgr", 0));
		agreement.setYear(JsonUtils.getString(bill, "year", ""));
		agreement.setBillType(JsonUtils.getInt(bill, "billType", 0));
		agreement.setApproveFlag(JsonUtils.getInt(bill, "approveFlag", 0));
		agreement.setApproveFlagName(JsonUtils.getString(bill, "approveFlagName", ""));
		agreement.setApproveOperName(JsonUtils.getString(bill, "approveOperName", ""));
		agreement.setApproveOperId(JsonUtils.getLong(bill, "approveOperId", 0L));
		agreement.setUseType(JsonUtils.getInt(bill, "useType", 0));
		agreement.setUpdateTime(JsonUtils.getString(bill, "updateTime", ""));
		agreement.setCostTypeId(JsonUtils.getLong(bill, "costTypeId", 0L));
		agreement.setCid(JsonUtils.getLong(bill, "cid", 0L));
		agreement.setConsumerId(JsonUtils.getLong(bill, "consumerId", 0L));
		agreement.setApproveTime(JsonUtils.getString(bill, "approveTime", ""));
		agreement.setDeptid(JsonUtils.getLong(bill, "deptid"));

		// 解析details
		JSONArray details = bill.getJSONArray("details");
		// A missing "details" array throws JSONException to the caller. An empty array leaves the
		// agreement's details unset rather than an empty list.
		if (details.length() > 0) {
			List<CostAgreementDetail> datas = new ArrayList<CostAgreementDetail>();
			for (int i = 0; i < details.length(); i++) {
				JSONObject detail = details.getJSONObject(i);
				CostAgreementDetail data = new CostAgreementDetail();
				data.setGoodsId(JsonUtils.getLong(detail, "goodsId", 0L));
				data.setRemark(JsonUtils.getString(detail, "remark", ""));
				data.setPkgWholesale(JsonUtils.getDouble(detail, "pkgWholesale", 0.0));
				data.setAmount(JsonUtils.getDouble(detail, "amount"));
				data.setMidWholesale(JsonUtils.getDouble(detail, "midWholesale", 0.0));
				data.setBillNo(JsonUtils.getString(detail, "billNo", ""));
				data.setQuantity(JsonUtils.getDouble(detail, "quantity", 0.0));
				data.setLeftQuantity(JsonUtils.getDouble(detail, "leftQuantity", 0.0));
				data.setBaseWholesale(JsonUtils.getDouble(detail, "baseWholesale", 0.0));
				data.setBarcode(JsonUtils.getString(detail, "barcode", ""));
				data.setBaseUnitFactor(JsonUtils.getDouble(detail, "baseUnitFactor", 0.0));
				data.setCid(JsonUtils.getLong(detail, "cid", 0L));
				data.setCurrUnitId(JsonUtils.getString(detail, "currUnitId", ""));
				data.setUsedQuantity(JsonUtils.getDouble(detail, "usedQuantity", 0.0));
				data.setMonth(JsonUtils.getInt(detail, "month", 0));
				// Each detail takes its year from the parent bill, not from the detail JSON.
				data.setYear(agreement.getYear());
				data.setUnitFactorName(JsonUtils.getString(detail, "unitFactorName", ""));
				data.setGoodsName(JsonUtils.getString(detail, "goodsName", ""));
				data.setMidUnitName(JsonUtils.getString(detail, "midUnitName", ""));
				data.setCurrUnitName(JsonUtils.getString(detail, "currUnitName", ""));
				data.setBaseUnitName(JsonUtils.getString(detail, "baseUnitName", ""));
				data.setCurrUnitFactor(JsonUtils.getDouble(detail, "currUnitFactor", 0.0));
				data.setBaseUnitId(JsonUtils.getString(detail, "baseUnitId", ""));
				data.setLeftAmount(JsonUtils.getDouble(detail, "leftAmount"));
				data.setLid(JsonUtils.getLong(detail, "id", 0L));
				data.setUsedAmount(JsonUtils.getDouble(detail, "usedAmount"));
				data.setPkgBarcode(JsonUtils.getString(detail, "pkgBarcode", ""));
				data.setBillId(JsonUtils.getLong(detail, "billId", 0L));
				data.setMidUnitFactor(JsonUtils.getDouble(detail, "midUnitFactor", 0.0));
				data.setPkgUnitName(JsonUtils.getString(detail, "pkgUnitName", ""));
				data.setBaseBarcode(JsonUtils.getString(detail, "baseBarcode", ""));
				data.setCurrUnitFactorName(JsonUtils.getString(detail, "currUnitFactorName", ""));
				data.setPkgUnitFactor(JsonUtils.getDouble(detail, "pkgUnitFactor", 0.0));
				data.setMidBarcode(JsonUtils.getString(detail, "midBarcode", ""));
				data.setPkgUnitId(JsonUtils.getString(detail, "pkgUnitId", ""));
				data.setSeq(JsonUtils.getLong(detail, "seq", 0L));
				data.setMidUnitId(JsonUtils.getString(detail, "midUnitId", ""));
				datas.add(data);
			}
			agreement.setDetails(datas);
		}

		return agreement;
	}

	private PurchaseBill parsePurchaseOrderResult(JSONObject jobject) throws Exception {
		JSONObject bill = jobject.getJSONObject("bill");
		PurchaseBill body = new Gson().fromJson(String.valueOf(bill), PurchaseBill.class);
		if (body.getDetails() != null) {
			for (PurchaseBillDetail item : body.getDetails()) {
				// The server sends -1 for an unknown real price or subtotal. These are turned into
				// null so they are not treated as real amounts.
				if (item.getRealPrice() != null && item.getRealPrice() == -1) {
					item.setRealPrice(null);
				}
				if (item.getSubAmount() != null && item.getSubAmount() == -1) {
					item.setSubAmount(null);
				}
			}
		}
		return body;
	}

	/**
	 * 获取单据类型
	 */
	public static String getBillTypeStr(int type) {
		return Constants.getType(type);
	}
	/**
	 * 通过单据字符串获取单据类型
	 */
	public static int getBillType(String type) {
		return Constants.getBillTypeInt(type);
	}

	/**
	 * 获取商品库存集合
	 * 
	 * @param handler
	 * @param goodsStockReq
	 */
	public void getGoodsStock(final CommonHandler handler, GoodsStockReq goodsStockReq, Long notSaleOrderId,
			final int billTypeFlag, final int id) {

		// Both early exits report through the handler instead of throwing. Integer.MIN_VALUE means
		// no network, the same code used by onFailure, and 99999 means the user has no cid.
		if (!Utils.checkNetWork(MainApplication.getContext())) {
			Message msg = Message.obtain();
			msg.what = Integer.MIN_VALUE;
			handler.sendMessage(msg);
			return;
		}
		if (AppCache.getInstance().getUser().getCid() == null) {
			Message msg = Message.obtain();
			msg.what = 99999;
			handler.sendMessage(msg);
			return;
		}

		// A TreeMap keeps the request parameters ordered by key. notSaleOrderIds is sent only for
		// a positive id.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("cid", AppCache.getInstance().getUser().getCid().toString());
		if (notSaleOrderId != null && notSaleOrderId > 0)
			params.put("notSaleOrderIds", String.valueOf(notSaleOrderId));
		HttpUtils.post(Api.ACTION.GETGOODSSTOCK, params, new AbstractResult(MainApplication.getContext()) {
			@Override
			public void onAfter() {
			}

			@Override
			public void onFailure(Call call, Exception e) {
				Message msg = Message.obtain();
				msg.what = Integer.MIN_VALUE;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(ResultRsp result) {

				// The bill type that decides reserved stock comes from the handler's id, not from
				// the method parameters.
				int billType1 = handler.getId();
				Message msg = Message.obtain();
				if (result.isResult()) {
					JSONArray dataList = (JSONArray) result.getRetData();

					List<GoodsStock> datas = parseGoodsStock(dataList, billType1);

					// Code 14 carries the parsed list in obj, which can be null when the data is
					// empty or unreadable. Code 15 carries the server message under "info".
					msg.what = 14;
					msg.obj = datas;
				} else {
					msg.what = 15;
					Bundle data = new Bundle();
					data.putString("info", result.getInfo());
					msg.setData(data);
				}
				handler.sendMessage(msg);
			}
		}, null, false, goodsStockReq);
	}

	public List<GoodsStock> parseGoodsStock(JSONArray dataList, int billType) {

		// A null or empty array gives null rather than an empty list, and an exception on any row
		// gives null for the whole batch.
		if (dataList == null || dataList.length() == 0) {
			return null;
		}

		List<GoodsStock> datas = new ArrayList<GoodsStock>();

		try {
			for (int i = 0; i < dataList.length(); ++i) {
				JSONObject goodsStockObj = dataList.getJSONObject(i);

				GoodsStock goodsStock = new GoodsStock();
				goodsStock.setProductionDate(JsonUtils.getString(goodsStockObj, "productionDate", ""));
				goodsStock.setGoodsId(JsonUtils.getLong(goodsStockObj, "goodsId", 0L));
				goodsStock.setProductionDateState(JsonUtils.getInt(goodsStockObj, "productionDateState", 0));
				goodsStock.setWarehouseId(JsonUtils.getLong(goodsStockObj, "warehouseId", 0L));

				double quantity =  JsonUtils.getDouble(goodsStockObj, "availableQuantity", 0.0);
				double availableQuantity =  JsonUtils.getDouble(goodsStockObj, "availableQuantity", 0.0);
				if(AppCache.getInstance().getCompanyConfig().getUseReserveStock() == 1 && (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue())){
					goodsStock.setQuantity(availableQuantity);
				}else{
					goodsStock.setQuantity(quantity);
				}
				
				datas.add(goodsStock);
			}

		} catch (Exception ex) {
			return null;
		}
		return datas;
	}

	public Map<String, GoodsStock> parseGoodsStockToMap(JSONArray dataList, int billType) {

		// A null or empty array gives null rather than an empty map, and any parse error also
		// gives null, discarding rows already read. Callers must check for null.
		if (dataList == null || dataList.length() == 0) {
			return null;
		}

		Map<String, GoodsStock> datas = new HashMap<String, GoodsStock>();
		try {
			for (int i = 0; i < dataList.length(); ++i) {
				JSONObject goodsStockObj = dataList.getJSONObject(i);

				GoodsStock goodsStock = new GoodsStock();
				goodsStock.setProductionDate(JsonUtils.getString(goodsStockObj, "productionDate", ""));
				goodsStock.setGoodsId(JsonUtils.getLong(goodsStockObj, "goodsId", 0L));
				goodsStock.setProductionDateState(JsonUtils.getInt(goodsStockObj, "productionDateState", 0));
				goodsStock.setWarehouseId(JsonUtils.getLong(goodsStockObj, "warehouseId", 0L));

				double quantity = JsonUtils.getDouble(goodsStockObj, "quantity", 0.0);
				double availableQuantity = JsonUtils.getDouble(goodsStockObj, "availableQuantity", 0.0);
				// Reserved stock applies only when the company config's useReserveStock is 1 and
				// the bill type is NORMAL, ORDER or PUSH. Those bills take availableQuantity;
				// every other case takes quantity.
				if(AppCache.getInstance().getCompanyConfig().getUseReserveStock() == 1 && (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue())){
					goodsStock.setQuantity(availableQuantity);
				}else{
					goodsStock.setQuantity(quantity);
				}
				
				// The key is the goods id followed directly by the production date string, so rows
				// with the same goods and date share one entry and the later row replaces the
				// earlier one. With goodsId 12 and an empty productionDate the key is "12".
				datas.put(goodsStock.getGoodsId() + goodsStock.getProductionDate(), goodsStock);
			}
		} catch (Exception ex) {
			return null;
		}
		return datas;
	}

	public void getTodaySummaryDetails(Map params, final CommonHandler handler, String type) {

		if (!Utils.checkNetWork(MainApplication.getContext())) {
			Message msg = Message.obtain();
			msg.what = Integer.MIN_VALUE;
			handler.sendMessage(msg);
			return;
		}
		if (AppCache.getInstance().getUser().getCid() == null) {
			Message msg = Message.obtain();
			msg.what = 99999;
			handler.sendMessage(msg);
			return;
		}

		// This writes cid and type into the caller's map, so the caller sees these entries
		// afterwards.
		params.put("cid", AppCache.getInstance().getUser().getCid().toString());
		params.put("type", type);
		HttpUtils.postNew(Api.ACTION.GETTODAYSUMMARYDETAIL, params, new AbstractResult(MainApplication.getContext()) {
			@Override
			public void onAfter() {
				// onAfter sends code 13 on every completed request, in addition to the 7 or 8 sent
				// from onResponse.
				Message msg = Message.obtain();
				msg.what = 13;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(ResultRsp result) {
				Message msg = Message.obtain();
				if (result.isResult()) {
					List<HashMap<String, String>> datas = null;
					try {
						// A successful response with no data is reported as code 8, the same as a
						// failure.
						if(result.getRetData() == null ){
							msg.what = 8;
							handler.sendMessage(msg);
							return;
						}
						
						// The summary parser is chosen from the handler's id, not from the type
						// argument. An unrecognised type leaves datas null and is reported as code
						// 8.
						String currType = getTodaySummaryType(handler.getId());
						JSONObject dataList = (JSONObject) result.getRetData();
						Bundle data = new Bundle();
						if ("XSSK".equals(currType)) {
							datas = doParseTodaySummarySaleCollect(dataList);
						} else if ("THK".equals(currType)) {
							datas = doParseTodaySummaryRtnGoods(dataList);
						} else if ("SQK".equals(currType)) {
							datas = doParseTodaySummaryCollectDeBts(dataList);
						} else if ("YSK".equals(currType)) {
							datas = doParseTodaySummaryPreCollect(dataList);
						} else if ("FYZC".equals(currType)) {
							datas = doParseTodaySummaryCostPay(dataList);
						} else if ("XSSP".equals(currType)) {
							datas = doParseTodaySummarySaleGoods(dataList);
						} else if ("THSP".equals(currType)) {
							datas = doParseTodaySummaryReturnGoods(dataList);
						} else if ("ZSSP".equals(currType)) {
							datas = doParseTodaySummaryGivenGoods(dataList);
						} else if ("SDHK".equals(currType)) {
							datas = doParseTodaySummaryPreOrder(dataList);
						} else if ("XSTHSK".equals(currType)) {
							datas = doParseTodaySummarySaleReturn(dataList);
						}
						if (datas != null) {

							// The total goes under the key "totle", taken from a different field
							// per summary type. The goods types also carry a "summary" string.
							if ("FYZC".equals(currType)) {
								data.putString("totle", JsonUtils.getString(dataList, "payAmount", ""));
							} else if ("XSSP".equals(currType) || "THSP".equals(currType) || "ZSSP".equals(currType)) {
								data.putString("totle", JsonUtils.getString(dataList, "subAmount", ""));
								data.putString("summary", JsonUtils.getString(dataList, "summary", ""));
							} else if ("YSK".equals(currType)) {
								data.putString("totle", JsonUtils.getString(dataList, "prepayAmount", ""));
							} else {
								data.putString("totle", JsonUtils.getString(dataList, "nowPaidAmount", ""));

							}
							msg.what = 7;
							msg.obj = datas;
							msg.setData(data);
						} else {
							msg.what = 8;
						}
						handler.sendMessage(msg);
						// This return keeps a handled response from reaching the trailing code 8
						// below. Only an exception thrown while parsing falls through to it.
						return;
					} catch (Exception ex) {
						Log.e("CommonService", "error = " + ex.getMessage());
					}
				}

				msg.what = 8;
				handler.sendMessage(msg);
			}
		}, null, false, null);
	}

	/**
	 * Empty rows or a parse error give null. collectState is stored as "1" or "0", and selectState
	 * always starts at "0".
	 */
	private List<HashMap<String, String>> doParseTodaySummarySaleCollect(JSONObject dataList) {

		try {
			JSONArray rows = dataList.getJSONArray("rows");
			if (rows != null && rows.length() > 0) {
				List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> data;
				for (int i = 0; i < rows.length(); ++i) {
					data = new HashMap<String, String>();
					JSONObject object = rows.getJSONObject(i);
					data.put("billNo", JsonUtils.getString(object, "billNo", ""));
					data.put("name", JsonUtils.getString(object, "name", ""));
					data.put("workTime", JsonUtils.getString(object, "workTime", ""));
					data.put("workTime1", JsonUtils.getString(object, "workTime1", ""));
					data.put("saleTotalAmount",
							NumberUtils.formatMin2(JsonUtils.getDouble(object, "saleTotalAmount")));
					data.put("prepayAmount", NumberUtils.formatMin2(JsonUtils.getDouble(object, "prepayAmount")));
					data.put("nowPaidAmount", NumberUtils.formatMin2(JsonUtils.getDouble(object, "nowleftAmount")));
					data.put("preOrderAmount", NumberUtils.formatMin2(JsonUtils.getDouble(object, "preOrderAmount")));
					data.put("leftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(object, "nowPaidAmount")));
					data.put("collectState", JsonUtils.getBoolean(object, "collectState", false) ? "1" : "0");
					data.put("selectState", "0");
					datas.add(data);
				}
				return datas;
			}

		} catch (Exception ex) {
			Log.e("CommonService", "error = " + ex.getMessage());
		}
		return null;
	}

}
