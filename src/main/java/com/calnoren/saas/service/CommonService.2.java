package com.calnoren.saas.service;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.Result;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @注释 服务器访问工具类
 */
public class CommonService {
	
    /**
     * Delay in milliseconds before listnerTimeout reports a timeout.
     */
    public static int TIMEOUT = 3000;// 本地超时时间
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	private WarehouseDao warehouseDao = DaoSessionUtil.getDaoSession().getWarehouseDao();
	public static class BillList {
		private int total=0;
		private Double totalAmount;
		private Double noBackAmount;
		private List<SaleBill> saleBillList=new ArrayList<SaleBill>();

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public Double getTotalAmount() {
			return totalAmount;
		}

		public void setTotalAmount(Double totalAmount) {
			this.totalAmount = totalAmount;
		}

		public Double getNoBackAmount() {
			return noBackAmount;
		}

		public void setNoBackAmount(Double noBackAmount) {
			this.noBackAmount = noBackAmount;
		}

		public List<SaleBill> getSaleBillList() {
			return saleBillList;
		}

		public void setSaleBillList(List<SaleBill> saleBillList) {
			this.saleBillList = saleBillList;
		}
	}

	public static class HistoryPrices {
		private Double pkgWholesale;
		private Double midWholesale;
		private Double baseWholesale;

		public Double getBaseWholesale() {
			return baseWholesale;
		}

		public void setBaseWholesale(Double baseWholesale) {
			this.baseWholesale = baseWholesale;
		}

		public Double getMidWholesale() {
			return midWholesale;
		}

		public void setMidWholesale(Double midWholesale) {
			this.midWholesale = midWholesale;
		}

		public Double getPkgWholesale() {
			return pkgWholesale;
		}

		public void setPkgWholesale(Double pkgWholesale) {
			this.pkgWholesale = pkgWholesale;
		}
	}

	/**
	 * 超时检测任务的基类
	 */
	public static class TimerTask implements Runnable {
		@Override
		public void run() {
		}
	}

	/**
	 * 解析单据列表数据
	 * 
	 * @param object
	 * @param billType
	 * @return
	 * @throws JSONException
	 */
	private BillList doParseGetBillList(JSONObject object, int billType)
			throws JSONException {
		BillList list = new BillList();
		// A missing total is reported as Integer.MIN_VALUE, not 0. A missing footer gives a
		// totalAmount of 0.0. noBackAmount is never filled here.
		list.setTotal(JsonUtils.getInt(object, "total", Integer.MIN_VALUE));
		JSONObject footer = JsonUtils.getJSONObject(object, "footer");
		Double zero = 0.0;
		list.setTotalAmount(footer != null ? Double.valueOf(JsonUtils.getDouble(footer, "totalAmount", 0.0)) : zero);
		JSONArray rowArray = object.getJSONArray("rows");
		if (rowArray != null) {
			for (int i = 0; i < rowArray.length(); i++) {
				// Each row must be a JSON object, otherwise the cast throws and the whole parse
				// fails.
				JSONObject obj = (JSONObject) rowArray.get(i);
				SaleBill bill = new SaleBill();
				bill.setLid(JsonUtils.getLong(obj, "id"));
				bill.setSaleBillId(JsonUtils.getLong(obj, "saleBillId"));
				bill.setSaleBillNo(JsonUtils.getString(obj, "saleBillNo", null));
				bill.setBillFrom(JsonUtils.getString(obj, "billFrom", null));
				bill.setType(JsonUtils.getInt(obj, "type", -1));
				bill.setBillNo(JsonUtils.getString(obj, "billNo", ""));
				bill.setConsumerName(JsonUtils.getString(obj, "consumerName", ""));
				bill.setConsumerAddress(JsonUtils.getString(obj, "consumerAddress", ""));
				bill.setConsumerPhoneNumber(JsonUtils.getString(obj, "consumerPhoneNumber", ""));
				bill.setSupplierName(JsonUtils.getString(obj, "supplierName", ""));
				bill.setWorkOperName(JsonUtils.getString(obj, "workOperName", ""));
				bill.setCarId(JsonUtils.getLong(obj, "carId"));
				bill.setCarName(JsonUtils.getString(obj, "carName", ""));
				bill.setIsCalStock(JsonUtils.getInt(obj, "isCalStock", -1));
				bill.setWorkTime(JsonUtils.getString(obj, "workTime", ""));
				bill.setSignTime(JsonUtils.getString(obj, "signTime", ""));
				bill.setApproveTime(JsonUtils.getString(obj, "approveTime", ""));
				bill.setDiscountAmount(JsonUtils.getDouble(obj, "discountAmount", 0.0));
				bill.setTotalAmount(JsonUtils.getDouble(obj, "totalAmount", 0.0));
				bill.setPayAmount(JsonUtils.getDouble(obj, "payAmount", 0.0));
				bill.setApproveFlag(JsonUtils.getInt(obj, "approveFlag", 0));
				bill.setSignState(JsonUtils.getInt(obj, "signState", 0));
				bill.setRemark(JsonUtils.getString(obj, "remark", ""));
				bill.setPaidAccountName(JsonUtils.getString(obj, "paidAccountName", ""));
				bill.setPrepayAccountName(JsonUtils.getString(obj, "prepayAccountName", ""));
				bill.setPaidAmount(JsonUtils.getDouble(obj, "paidAmount", 0.0));
				bill.setPrepayAmount(JsonUtils.getDouble(obj, "prepayAmount", 0.0));
				bill.setHasReject(JsonUtils.getBoolean(obj, "hasReject", false));
				bill.setPriceChangeFlag(JsonUtils.getBoolean(obj, "priceChangeFlag", false));
				bill.setPriceChangeType(JsonUtils.getInt(obj, "priceChangeType", 0));
				bill.setMpState(JsonUtils.getInt(obj, "mpState"));
				bill.setAfterDiscountAmount(JsonUtils.getDouble(obj, "afterDiscountAmount"));
				// Runs after the full number has been read with a "" default, so the list shows
				// only the 6-character suffix.
				bill.setBillNo(getSuffixBillno(bill.getBillNo()));
				if (billType == Constants.BillType.MOVE.getValue()) {
					// A move bill is cloud if either its in or its out warehouse is cloud.
					// inWarehouseCloud is only set when at least one of them is cloud, and tells
					// which side it is.
					if (!warehouseDao.isWarehouseCloud(JsonUtils.getLong(obj, "inWarehouseId"))
							&& !warehouseDao.isWarehouseCloud(JsonUtils.getLong(obj, "outWarehouseId"))) {
						bill.setWarehouseCloud(false);
					} else {
						if (warehouseDao.isWarehouseCloud(JsonUtils.getLong(obj, "inWarehouseId"))) {
							bill.setInWarehouseCloud(true);
						} else {
							bill.setInWarehouseCloud(false);
						}
						bill.setWarehouseCloud(true);
					}
				}
				if (billType == Constants.BillType.PURCHASE_ORDER.getValue()) {
					if (warehouseDao.isWarehouseCloud(JsonUtils.getLong(obj, "warehouseId"))) {
						bill.setWarehouseCloud(true);
					} else {
						bill.setWarehouseCloud(false);
					}
				}
				// For cost agreement rows, userName and operTime replace the operator and time
				// read above.
				if (billType == Constants.BillType.COST_AGREE.getValue()) {
					bill.setWorkOperName(JsonUtils.getString(obj, "userName", ""));
					bill.setWorkTime(JsonUtils.getString(obj, "operTime", ""));
					bill.setState(JsonUtils.getInt(obj, "state", 0));
				}
				list.getSaleBillList().add(bill);
			}
		}
		return list;
	}

	/**
	 * 取单号的后6位
	 */
	private String getSuffixBillno(String billNo) {
		// Keeps the last 6 characters, e.g. "AB12345678" becomes "345678". A number of 6
		// characters or fewer is returned unchanged.
		int start = billNo.length() - 6;
		return start >= 0 ? billNo.substring(start) : billNo;
	}

	/**
	 * 获取业务员列表
	 * 
	 * @param handler
	 */
	public void getSalesmanList(final Handler handler) {
		// Messages: Integer.MIN_VALUE means no network, 1 a List of Salesman, 2 a failure or parse
		// error.
		if (!Utils.checkNetWork(MainApplication.getContext())) {
			Message message = Message.obtain();
			message.what = Integer.MIN_VALUE;
			handler.sendMessage(message);
			return;
		}

		TreeMap<String, String> params = new TreeMap<String, String>();
		HttpUtils.post(Api.ACTION.GETSALESMANLIST, params, new AbstractResult(
				MainApplication.getContext()) {

			@Override
			public void onResponse(ResultRsp msg) {
				Message message = Message.obtain();
				try {
					if (msg.isResult() && msg.getRetData() != null) {
						JSONObject jsonObject = (JSONObject) msg.getRetData();
						List<Salesman> list = doParseGetSalesmanList(jsonObject);
						message.what = 1;
						message.obj = list;
						handler.sendMessage(message);
						return;
					}
				} catch (Exception e) {
					Log.e("CommonService", "error = " + e.getMessage());
				}
				message.what = 2;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 获取历史价
	 * 
	 * @param consumerId
	 * @param goodsId
	 * @param handler
	 */
	public void getGoodsPrices(String consumerId, String goodsId,
			final CommonHandler handler) {
		Message message = null;
		if (!Utils.checkNetWork(MainApplication.getContext())) {
			message = Message.obtain();
			message.what = Integer.MIN_VALUE;
			handler.sendMessage(message);
			return;
		}

		// Messages: Integer.MIN_VALUE means no network, 99999 a missing argument or cid, 7 a
		// HistoryPrices object, 8 a failure, 6001 a transport failure, 6003 request finished
		// (always sent), 100000 a timeout.
		if (StringUtils.isEmpty(consumerId) || StringUtils.isEmpty(goodsId)
				|| AppCache.getInstance().getUser().getCid() == null) {
			message = Message.obtain();
			message.what = 99999;
			handler.sendMessage(message);
			return;
		}

		Map<String, String> params = new TreeMap<String, String>();
		params.put("cid", AppCache.getInstance().getUser().getCid().toString());
		params.put("consumerId", consumerId);
		params.put("goodsId", goodsId);

		HttpUtils.post(Api.ACTION.GETGOODSPRICES, params,
				new AbstractResult(MainApplication.getContext()) {

					@Override
					public void onFailure(Call call, Exception e) {
						Message message = handler.obtainMessage();
						message.what = 6001;
						handler.sendMessage(message);
					}

					@Override
					public void onAfter() {
						Message message = handler.obtainMessage();
						message.what = 6003;
						handler.sendMessage(message);
					}

					@Override
					public void onResponse(ResultRsp msg) {
						Message message = Message.obtain();
						// The timeout check must come before setDone, so that a reply arriving
						// after the 100000 message is dropped instead of producing a second
						// result.
						if (handler.isTimeout()) {
							return;
						}
						handler.setDone(true);
						try {
							if (msg.isResult() && msg.getRetData() != null) {

								JSONObject jsonObject = (JSONObject) msg
										.getRetData();
								JSONObject historyPrices = jsonObject
										.getJSONObject("historyPrices");

								HistoryPrices historyPrices2 = new HistoryPrices();
								historyPrices2
										.setPkgWholesale(JsonUtils.getDouble(
												historyPrices, "pkgWholesale"));
								historyPrices2
										.setMidWholesale(JsonUtils.getDouble(
												historyPrices, "midWholesale"));
								historyPrices2
										.setBaseWholesale(JsonUtils.getDouble(
												historyPrices,
												"baseWholesale"));

								message.what = 7;
								message.obj = historyPrices2;
								handler.sendMessage(message);
								return;
							}
						} catch (Exception e) {
							Log.e("CommonService", "error = " + e.getMessage());
						}

						message.what = 8;
						handler.sendMessage(message);
					}
				});
		// The timer is armed only after the request has been posted. A response and the timer both
		// reach the handler, and whichever runs first decides the outcome.
		this.listnerTimeout(handler, TIMEOUT);
	}

	/**
	 * Races the network callback through the handler's done and timeout flags: if the response has
	 * not set done after the delay, timeout is set and what=100000 is sent, and any later
	 * onResponse then returns without sending. new Handler() binds to the calling thread's Looper,
	 * so this must run on a thread that has one.
	 */
	private void listnerTimeout(final CommonHandler handler, int time) {
		final Handler timer = new Handler();
		timer.postDelayed(new TimerTask() {
			@Override
			public void run() {
				try {
					if (handler.isDone()) {
						return;
					}
					handler.setTimeout(true);
					Message message = Message.obtain();
					message.what = 100000;
					handler.sendMessage(message);
				} finally {
					timer.removeCallbacks(this);
				}
			}
		}, time);
	}

	/**
	 * 解析业务员列表数据
	 * 
	 * @param object
	 * @return
	 * @throws JSONException
	 */
	private List<Salesman> doParseGetSalesmanList(JSONObject object)
			throws JSONException {

		List<Salesman> list = new ArrayList<Salesman>();
		JSONArray rowArray = object.getJSONArray("rows");
		Salesman salesman;
		if (rowArray != null) {
			salesman = new Salesman();
			for (int i = 0; i < rowArray.length(); i++) {
				salesman = new Salesman();
				JSONObject obj = (JSONObject) rowArray.get(i);
				// getString throws if a field is absent, so one incomplete row fails the whole
				// list and the caller gets what=2.
				salesman.setId(obj.getString("id"));
				salesman.setName(obj.getString("name"));
				salesman.setPhone(obj.getString("phone"));
				list.add(salesman);
			}
		}
		return list;
	}

	/**
	 * 获取最后使用的预付款账户ID
	 * @param consumerId
	 * @param handler
	 */
	public void getLastUsedPrepayAccount(Long consumerId, final Handler handler) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("consumerId", String.valueOf(consumerId));

		HttpUtils.post(Api.ACTION.GET_LAST_USED_PREPAYACCOUNT, params,
				new AbstractResult(MainApplication.getContext()) {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);

			}

			@Override
			public void onAfter() {
				super.onAfter();
			}

			@Override
			public void onFailure(Call call, Exception e) {
				super.onFailure(call, e);
			}

			@Override
			public void onResponse(ResultRsp msg) {
				// what=0 means no result. what=1 carries a Long account id, or -1 when the field
				// is absent. There is no network check or timeout here.
				Message message = handler.obtainMessage();
				message.what = 0;
				if (msg.isResult() && msg.getRetData() != null) {
					JSONObject jsonObject = (JSONObject) msg.getRetData();
					message.obj = JsonUtils.getLong(jsonObject, "lastestAccountId", -1L);
					message.what = 1;
				}
				handler.sendMessage(message);
			}
		});
	}

	/**
     * 查询可用优惠券
     * */
    public void getMayUseCoupon(final SaleBill saleBill, Result handler) {
        HttpUtils.post(Api.ACTION.GET_MAY_USE_COUPON,handler, saleBill);
    }

    /**
	 * 从服务器上拉取单据最新数据
	 * @param billId
	 * @param billTypeStr
	 * @param handler
	 */
	public void getBillInfoFromServer(Long billId, final String billTypeStr, final Handler handler) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("billType", billTypeStr);
		params.put("billId", String.valueOf(billId));
		
		HttpUtils.post(Api.ACTION.GETBILLINFOBYID, params, new AbstractResult(MainApplication.getContext()) {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				// Sent after every request, so the handler also receives an empty what=0 message
				// besides any result below. When the result succeeds but carries no data, this is
				// the only message sent.
				Message message = Message.obtain();
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(ResultRsp msg) {
				Message message = Message.obtain();
				try {
					if(msg.isResult()) {
						if (msg.getRetData() != null) {
							JSONObject jsonObject = (JSONObject) msg.getRetData();
							
							// A missing flag counts as existing. Only an explicit false gives
							// what=-1.
							boolean isBillExist = JsonUtils.getBoolean(jsonObject, "isBillExist", true);
							if(!isBillExist) {
								message.what = -1;
								message.obj = "单据不存在";
								handler.sendMessage(message);
								return;
							}
							// The parser is chosen by the summary type. An unmatched type still
							// sends what=5, with a null obj.
							if (Constants.BillSummaryType.NORMAL.getValue().equals(
									billTypeStr)) {
								message.obj = parseBillResult(jsonObject);
							} else if (Constants.BillSummaryType.REJECTED.getValue()
									.equals(billTypeStr)) {
								message.obj = parseBillResult(jsonObject);
							} else if (Constants.BillSummaryType.ORDER.getValue()
									.equals(billTypeStr)) {
								message.obj = parseBillResult(jsonObject);
							} else if (Constants.BillSummaryType.PAID.getValue()
									.equals(billTypeStr)) {
								message.obj = parsePaidBillResult(jsonObject);
							} else if (Constants.BillSummaryType.COST.getValue()
									.equals(billTypeStr)) {
								message.obj = parseCostPayRusult(jsonObject);
							} else if (Constants.BillSummaryType.REJECTED_ORDER
									.getValue().equals(billTypeStr)) {
								message.obj = parseBillResult(jsonObject);
							} else if (Constants.BillSummaryType.PRE_ORDER
									.getValue().equals(billTypeStr)) {
								message.obj = parseBillResult(jsonObject);
							} else if (Constants.BillSummaryType.COST_AGREE
									.getValue().equals(billTypeStr)) {
								message.obj = parseCostAgreementResult(jsonObject);
							} else if (Constants.BillSummaryType.MOVE
									.getValue().equals(billTypeStr)) {
								message.obj = parseMoveBillResult(jsonObject);
							}else if (Constants.BillSummaryType.PAY_ADVANCE
									.getValue().equals(billTypeStr)) {
								message.obj = parsePayAdvanceResult(jsonObject);
							} else if (Constants.BillSummaryType.PURCHASE_ORDER
									.getValue().equals(billTypeStr)) {
								message.obj = parsePurchaseOrderResult(jsonObject);
							}else if (Constants.BillSummaryType.LOAN_BILL
									.getValue().equals(billTypeStr) 
									|| Constants.BillSummaryType.BACK_BILL
									.getValue().equals(billTypeStr)) {
								message.obj = parseBillResult(jsonObject);
							}
							message.what = 5;
							handler.sendMessage(message);
							return;
						}
					}  else {
				        message.what = 6;
				        message.obj = msg.getInfo();
				        handler.sendMessage(message);
				    }
				} catch (Exception e) {
					Log.e("CommonService", "error = "+e.getMessage());
					message.what = 6;
					message.obj = "数据解析错误";
					handler.sendMessage(message);
				}
			}
			
		});
	}

	public void getGoodsById(String id, final CommonHandler handler) {
		if (!Utils.checkNetWork(MainApplication.getContext())) {
			Message message = Message.obtain();
			message.what = Integer.MIN_VALUE;
			handler.sendMessage(message);
			return;
		}

		Long cid = AppCache.getInstance().getUser().getCid();
		// Messages: Integer.MIN_VALUE means no network, 99999 a missing id or cid, 9 a Goods
		// object, 10 a failure, 100000 a timeout.
		if (id == null || cid == null) {
			Message message = Message.obtain();
			message.what = 99999;
			handler.sendMessage(message);
			return;
		}

		Map<String, String> params = new TreeMap<String, String>();
		params.put("id", id);
		params.put("cid", cid.toString());

		HttpUtils.post(Api.ACTION.GETGOODSBYID, params, new AbstractResult(
				MainApplication.getContext()) {

			@Override
			public void onResponse(ResultRsp msg) {
				Message message = Message.obtain();
				if (handler.isTimeout()) {
					return;
				}
				handler.setDone(true);
				try {
					if (msg.isResult() && msg.getRetData() != null) {
						Goods goods = gson.fromJson(msg.getRetData().toString(),
								new TypeToken<Goods>() {
								}.getType());

						message.what = 9;
						message.obj = goods;
						handler.sendMessage(message);
						return;
					}
				} catch (Exception e) {
					Log.e("CommonService", "error = "+e.getMessage());
				}
				message.what = 10;
				handler.sendMessage(message);
			}
		});
		this.listnerTimeout(handler, TIMEOUT);
	}

	public void getConsumerById(String id, final CommonHandler handler) {
		if (!Utils.checkNetWork(MainApplication.getContext())) {
			Message message = Message.obtain();
			message.what = Integer.MIN_VALUE;
			handler.sendMessage(message);
			return;
		}

		Long cid = AppCache.getInstance().getUser().getCid();
		// Missing input uses the same code 12 as a failed request, so the caller cannot tell them
		// apart.
		if (id == null || cid == null) {
			Message message = Message.obtain();
			message.what = 12;
			handler.sendMessage(message);
			return;
		}

		Map<String, String> params = new TreeMap<String, String>();
		params.put("id", id);
		params.put("cid", cid.toString());
		HttpUtils.post(Api.ACTION.GETCONSUMERBYID, params,
				new AbstractResult(MainApplication.getContext()) {
					@Override
					public void onResponse(ResultRsp msg) {
						Message message = Message.obtain();
						if (handler.isTimeout()) {
							return;
						}
						handler.setDone(true);

						try {
							if (msg.isResult() && msg.getRetData() != null) {
								JSONObject jsonObject = (JSONObject) msg.getRetData();
								// Parsed with the class gson, which expects dates as "yyyy-MM-dd
								// HH:mm:ss".
								Consumer consumer = gson.fromJson(
										jsonObject.toString(),
										new TypeToken<Consumer>() {
										}.getType());
								// 此处把时间过滤掉
								consumer.setUpdateTime(null);
								consumer.setSubmitTime(null);

								message.obj = consumer;
								message.what = 11;
								handler.sendMessage(message);
								return;
							} else {
								// Error code "110011" is passed on as what=-1 with the server's
								// message. Every other failure falls through to what=12.
								if (!TextUtils.isEmpty(msg.getErrCode())
										&& msg.getErrCode()
												.equals("110011")) {

									message.what = -1;
									message.obj = msg.getInfo();
									handler.sendMessage(message);
									return;
								}
							}
						} catch (Exception e) {
							Log.e("CommonService", "error = "+e.getMessage());
						}
						message.what = 12;
						handler.sendMessage(message);
					}
				});
		this.listnerTimeout(handler, TIMEOUT);
	}
}
