/*
 * Keeps one shared service object for move bills: it copies an existing bill into a fresh draft,
 * fetches return-move details and contract prices from the server, sums detail quantities by unit,
 * and compares bill quantities with server stock. Server replies reach callers either as Handler
 * messages or as Observer callbacks. Many checks are thin delegations to SaleBillService or
 * BillService that fix the bill type to MOVE. The stock check works through instance fields:
 * isOverStock first rebuilds serverStockMap from the server list, then scans it and records
 * offending goods names in overStockList, which callers read afterwards through getOverStockList.
 * Because these maps and the list live on the single shared instance, each new check replaces the
 * results of the one before it.
 */
package com.calnoren.saas.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.MoveBillDao;
import com.calnoren.saas.dao.MoveBillDetailDao;
import com.calnoren.saas.pojo.GoodsStock;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsStockReq;
import com.calnoren.saas.pojo.server.MoveBill;
import com.calnoren.saas.pojo.server.MoveBillDetail;
import com.calnoren.saas.pojo.server.UnitPrice;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton whose DAOs and bill-number sequence are fetched once, in the constructor, so
 * DaoSessionUtil must be able to return a session before the first getInstance call.
 */
public class MoveBillService {

	private static final String TAG = "MoveBillService";
	
	
	/**
	 * Message.what codes that getMoveReturnGoodsDetailList sends to its handler; when there is no
	 * network it sends Integer.MIN_VALUE instead.
	 */
	public static final int GETSALERETURNMOVEDETAILLIST_OK = 1;
	public static final int GETSALERETURNMOVEDETAILLIST_ERROR = 2;
	
	/**
	 * Created on the first getInstance call and reused for every later one.
	 */
	private static MoveBillService mInstance;
	
	/**
	 * Used both to deep-copy bills and details through a JSON round trip and to parse server
	 * detail lists.
	 */
	private Gson gson;
	
	/**
	 * Supplies the new bill number given to every copied bill in retsetMoveBill.
	 */
	private GeneralSeq generalSeq;
	
	private MoveBillDetailDao moveBillDetailDao;
	
	private MoveBillDao moveBillDao;
	
	// local commodity stock list
	private Map<String, List<GoodsStock>> localStockMap = null;

	// server commodity stock list
	private Map<String, GoodsStock> serverStockMap = null;
	
	/**
	 * Goods names that the last isOverStock or compareStock call found to be over stock; each of
	 * those calls replaces it with a new list.
	 */
	private List<String> overStockList = null;

	public static MoveBillService getInstance() {
		if (mInstance == null) {
			mInstance = new MoveBillService();
		}
		return mInstance;
	}

	private MoveBillService() {
		gson = new Gson();
		moveBillDetailDao = DaoSessionUtil.getDaoSession().getMoveBillDetailDao();
		moveBillDao = DaoSessionUtil.getDaoSession().getMoveBillDao();
		generalSeq = GeneralSeq.getInstance();
	}
	/**
	 * 
	 * @param billType 需要复制成的单据类型
	 * @param moveBillOld
	 * @param moveBillDetailOldList
	 * @return
	 */
	public boolean copyOnRedDashed(int billType, MoveBill moveBillOld, List<MoveBillDetail> moveBillDetailOldList) {
		// Returns true only when the old detail list is non-empty and no draft of the target type
		// already holds details; in every other case nothing is written to the database.
		boolean baseStatus = false;
		if (moveBillDetailOldList != null && !moveBillDetailOldList.isEmpty()) {
			// A draft that has details blocks the copy, so the user's unsaved work is not
			// overwritten; a draft without details is deleted so that only one draft of this type
			// remains.
			if (!hasDraftDetailList(billType)) {
				moveBillDao.deleteDraft(billType);
				// Gson builds new objects from the JSON, so the resets below change only the
				// copies and leave the old bill and its rows as they were.
				List<MoveBillDetail> moveBillDetailList = cloneMoveBillDetailList(moveBillDetailOldList);
				MoveBill moveBill = this.cloneMoveBill(moveBillOld);
				// Turns the copy into a new draft with fresh identity fields before it is
				// inserted.
				retsetMoveBill(moveBill);
				// 设置单据类型
				moveBill.setBillType(billType);
				// The bill is inserted before its details are reset, because
				// retsetMoveBillDetailList copies moveBill.getLid(), which retsetMoveBill cleared;
				// the details therefore get whatever id the insert leaves on the bill.
				moveBillDao.insert(moveBill);
				
				retsetMoveBillDetailList(moveBillDetailList, moveBill);
				// All copied rows are inserted in one transaction.
				moveBillDetailDao.insertInTx(moveBillDetailList);

				baseStatus = true;
			}
		}
		return baseStatus;
	}
	
	/**
	 * Clearing lid and serid makes the object insert as a new record, and the work, submit and
	 * approve times are dropped. The state becomes DRAFT and redFlag becomes 0. The bill number is
	 * always drawn from the MOVE sequence, even when the caller then sets a different billType,
	 * and a new UUID is assigned.
	 */
	private void retsetMoveBill(MoveBill moveBill) {
		if(moveBill==null) {
			return;
		}
		moveBill.setLid(null);
		moveBill.setRedFlag(0);
		moveBill.setSerid(null);
		moveBill.setWorkTime(null);
		moveBill.setSubmitTime(null);
		moveBill.setApproveTime(null);
		moveBill.setOperTime(Utils.parseDate2(new Date()));
		moveBill.setState(Constants.BillState.DRAFT.getValue());
		moveBill.setBillNo(generalSeq.getSeq(Constants.BillType.MOVE.getValue()));
		moveBill.setUuid(Utils.getUUID());
	}
	
	/**
	 * Each row gets a null lid so that it inserts as a new row, and it is linked to the new bill
	 * by id and bill number; a null bill leaves the rows untouched.
	 */
	private void retsetMoveBillDetailList(List<MoveBillDetail> moveBillDetailList, MoveBill moveBill) {
		if (moveBill == null) {
			return;
		}

		if (moveBillDetailList != null && !moveBillDetailList.isEmpty()) {
			for (MoveBillDetail moveBillDetail : moveBillDetailList) {
				moveBillDetail.setLid(null);
				moveBillDetail.setBillId(moveBill.getLid());
				moveBillDetail.setBillNo(moveBill.getBillNo());
			}
		}
	}

	/**
	 * Returns null for a null or empty list; copyOnRedDashed calls it only after checking the list
	 * is non-empty.
	 */
	private List<MoveBillDetail> cloneMoveBillDetailList(List<MoveBillDetail> moveBillDetailOldList) {
		if (moveBillDetailOldList != null && !moveBillDetailOldList.isEmpty()) {
			List<MoveBillDetail> moveBillDetailList = new ArrayList<MoveBillDetail>();
			for (MoveBillDetail moveBillDetail : moveBillDetailOldList) {
				moveBillDetailList.add(cloneMoveBillDetail(moveBillDetail));
			}
			return moveBillDetailList;
		}else {
			return null;
		}
	}

	/**
	 * Fields that Gson does not serialize, such as transient ones, come back with default values
	 * on the copy.
	 */
	private MoveBill cloneMoveBill(MoveBill moveBillOld) {
		String json = gson.toJson(moveBillOld);
		MoveBill moveBill = gson.fromJson(json, MoveBill.class);
		return moveBill;
	}

	/**
	 * Same JSON round trip as cloneMoveBill, for a single detail row.
	 */
	public MoveBillDetail cloneMoveBillDetail(MoveBillDetail moveBillDetailOld) {
		String json = gson.toJson(moveBillDetailOld);
		MoveBillDetail moveBillDetail = gson.fromJson(json, MoveBillDetail.class);
		return moveBillDetail;
	}

	/**
	 * 判断草稿单里明细是否存在
	 * @param billType 
	 * @return
	 */
	public boolean hasDraftDetailList(int billType) {
		// True only when a draft of this type exists and the DAO returns at least one detail for
		// its lid; having no draft counts as false.
		MoveBill moveBillOld = moveBillDao.getDraft(billType);
		List<MoveBillDetail> moveBillDetailList = null;
		if (moveBillOld != null) {
			moveBillDetailList = moveBillDetailDao.getListByBillId(moveBillOld.getLid());
		}
		
		if (moveBillDetailList != null && !moveBillDetailList.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isRedRemark(final TextView tv, final Activity activity) {
		return SaleBillService.getInstance().isRedRemark(tv, activity);
	}
	
	/**
	 * 红冲单据
	 * @param ctx
	 * @param billId
	 * @param billType
	 * @param billNo
	 * @param handler
	 */
	public void redDash(Context ctx, Long billId, int billType, String billNo, Handler handler) {
		// The red-dash goes through BillService, which checks stock for the bill given by its id;
		// results are reported on the handler.
		BillService.getInstance().checkStockForRedByBillID(ctx, billId, billType, billNo, handler);
	}
	
	/**
	 * @param salesTypes 单据类型
	 * @param wareHouseId	仓库id
	 * @param handler
	 */
	public void getMoveReturnGoodsDetailList(List<String> salesTypes, String wareHouseId, final CommonHandler handler) {
		// Each failed precondition sends exactly one message and returns, so the handler hears
		// about every rejected request.
		if (!Utils.checkNetWork(MainApplication.getContext())) {
			// 没有网络
			Message msg = Message.obtain();
			msg.what = Integer.MIN_VALUE;
			handler.sendMessage(msg);
			return;
		}
		if (salesTypes == null || salesTypes.size() == 0) {
			Message msg = Message.obtain();
			msg.what = MoveBillService.GETSALERETURNMOVEDETAILLIST_ERROR;
			handler.sendMessage(msg);
			return;
		}
		if (wareHouseId == null) {
			Message msg = Message.obtain();
			msg.what = MoveBillService.GETSALERETURNMOVEDETAILLIST_ERROR;
			handler.sendMessage(msg);
			return;
		}
		// Joins the types with commas and no trailing comma; for example, the list "3","5" becomes
		// "3,5".
		String typeStr = "";
		for (int i = 0; i < salesTypes.size(); i++) {
			typeStr = typeStr + salesTypes.get(i);
			if (i < salesTypes.size() - 1) {
				typeStr = typeStr + ",";
			}
		}
		
		// A TreeMap keeps the request parameters in key order.
		Map<String, String> params = new TreeMap<>();
		params.put("type", typeStr);
		params.put("warehouseId", wareHouseId);
		HttpUtils.post(Api.ACTION.GETSALERETURNMOVEDETAILLIST, params, new AbstractResult(MainApplication.getContext()) {
			@Override
			public void onResponse(ResultRsp result) {
				if (result.isResult()) {
					try {
						if (result.getRetData() != null) {
							// The cast assumes the reply data is a JSON array; if it is not, the
							// ClassCastException is caught below and the handler receives ERROR.
							JSONArray retData = (JSONArray) result.getRetData();
							List<MoveBillDetail> goodsList = gson.fromJson(retData.toString(),new TypeToken<List<MoveBillDetail>>() {}.getType());
							Message msg = Message.obtain();
							// An empty list still goes out with msg.obj set, but its code is
							// ERROR, not OK.
							if (goodsList == null || goodsList.isEmpty()) {
								msg.what = GETSALERETURNMOVEDETAILLIST_ERROR;
							} else {
								msg.what = GETSALERETURNMOVEDETAILLIST_OK;
							}
							msg.obj = goodsList;
							handler.sendMessage(msg);
							return;
						}
					} catch (Exception e) {
						Log.e(TAG, "error = " + e.getMessage());
					}
				}
				// Reached when the result flag is false, when the reply data is null, or when
				// parsing threw.
				Message msg = Message.obtain();
				msg.what = GETSALERETURNMOVEDETAILLIST_ERROR;
				handler.sendMessage(msg);
			}
		});
	}
	
	
	/**
	 * True only when the stored "CARRYON_BILL_STATUS" value equals, as a string, the MOVE
	 * goods-state value; a missing or empty value gives false.
	 */
	public static boolean isCarryOnAddGood() {
		String carryOnAddGoodJson = CommonService.getLocal("CARRYON_BILL_STATUS");
		if(StringUtils.isEmpty(carryOnAddGoodJson)){
			return false;
		}else if (carryOnAddGoodJson.equals(String.valueOf(MoveBillDetail.GoodState.MOVE.getValue()))) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 强制是否打开所有单据商品严格要求有效期 True：是，正常；false：否
	 */
	public static boolean isAllProductDateStatus() {
		return SaleBillService.isOpenAllBillStrictDate();
	}
	
	
	/**
	 * 当前单据、商品、批号是否需要严格要求有效，true：是，正常；false：否
	 * 
	 * @return
	 */
	public boolean hasProductDateStatus(Integer goodsId){
		// Passes the MOVE bill type, so the answer follows the move-bill settings.
		return SaleBillService.getInstance().hasProductDateStatus(Constants.BillType.MOVE.getValue(), goodsId);
	}
	
	/**
	 * 获得商品有效期状态
	 * 商品、批号、单据
	 * 
	 * @return
	 */
	public int getProductDateStatus(Integer goodsId) {
		
		return SaleBillService.getInstance().getProductDateStatus(Constants.BillType.MOVE.getValue(), goodsId);
	}
	
	/**
	 * 根据生产日期获取当前仓库，当前产品，当前生产日期的有效库存
	 * 
	 * @param stockList
	 * @param productDate
	 * @return
	 */
	public StockInfo getStockInfoForProductionDate(List<StockInfo> stockList, Date productDate) {
		return SaleBillService.getInstance().getStockInfoForProductionDate(stockList, productDate);
	}
	
	
	/**
	 * 比较库存和筛选出过期批号
	 * 
	 * @param stockList
	 */
	public List<StockInfo> getStocksExclude(List<StockInfo> stockList) {
		return SaleBillService.getInstance().getStocksExclude(stockList);
	}

	/**
	 * 剔除过期的批号
	 * 
	 * @param stockJsonArray
	 * @return
	 */
	public List<StockInfo> getStocks(JSONArray stockJsonArray) {
		return SaleBillService.getInstance().getStocks(stockJsonArray);
	}
	
	/**
	 * 查询商品剩余库存并通过CommonHandler返回结果
	 * 
	 * @param goodsId
	 *            商品id
	 */
	public void getStockQuantityByOne(String warehouseId, String goodsId, CommonHandler commonHandler) {
		// Fixes the remaining SaleBillService arguments to null, -1 and -1 for move bills.
		SaleBillService.getInstance().getStockQuantityByOne(warehouseId, goodsId, null, -1, -1, commonHandler);
	}
	

	/**
	 * 正则验证
	 * @param srcProdunctionDate
	 * @return
	 */
	public boolean validateInputProductDate(String srcProdunctionDate) {
		return SaleBillService.getInstance().validateInputProductDate(srcProdunctionDate);
	}
	
	/**
	 * 是否重复商品
	 * 
	 * @return
	 */
	public boolean isDuplicatedGood(Long goodId, List<MoveBillDetail> moveBillDetailList) {
		// Matches on the long value, so two different Long objects holding the same id count as a
		// duplicate; rows with a null goods id are skipped.
		if (goodId == null || moveBillDetailList == null || moveBillDetailList.size() == 0) {
			return false;
		}
		boolean isDuplicated = false;
		for (MoveBillDetail moveBillDetail : moveBillDetailList) {
			if (moveBillDetail.getGoodsId() != null && moveBillDetail.getGoodsId().longValue() == goodId.longValue()) {
				isDuplicated = true;
				break;
			}
		}
		return isDuplicated;
	}
	
	/**
	 * 根据批号获取服务器库存
	 * 
	 * @param stockInfoList
	 *            服务器库存
	 * @param productionDate
	 *            批号
	 * @return
	 */
	public Double getOriginBaseUnitStockTotalForProductDate(List<StockInfo> stockInfoList, Long goodsId, String productionDate) {
		// Adds up every stock row whose production date, formatted as yyyyMMdd, equals the
		// requested one. For example, two rows on the requested date holding 5 and 3, plus one row
		// on another date, give 8. An empty date is replaced by "19700101", so it matches rows
		// stored under that placeholder date. goodsId is only tested for null and is not compared
		// with the rows; a null goodsId returns 0.
		Double stockTotal = 0D;
		if (stockInfoList == null || stockInfoList.isEmpty()) {
			return stockTotal;
		}
		if (goodsId != null) {
			if (StringUtils.isEmpty(productionDate)) {
				productionDate = "19700101";
			}
			for (int i = 0; i < stockInfoList.size(); i++) {
				String stockPD = Utils.parseDate(stockInfoList.get(i).getProductionDate(), "yyyyMMdd");
				if (stockPD.equals(productionDate)) {
					Double quantity = stockInfoList.get(i).getQuantity();
					stockTotal = Utils.addTwoDouble(stockTotal, quantity);
				}
			}
		}
		return stockTotal;
	}
	/**
	 * 查询未提交调拨单占用商品的库存
	 * 
	 * @return
	 */
	public double getTakeupPDStock(Goods goods) {
		// 未提交调拨单库存
		double unMoveTakeupStock = BillService.getInstance().getUnApproveMoveBillTakeUpQuanlity(goods);
		// Only stock held by unsubmitted move bills is counted here; adding 0D leaves the value
		// unchanged.
		return 0D + unMoveTakeupStock;
	}
	
	
	/**
	 * Free stock for one batch, equal to server stock for the goods and date minus the quantity
	 * held by unsubmitted move bills; for example, 10 on the server with 4 held gives 6. The
	 * result can be negative.
	 */
	public Double getRemainPDStockByServerReduceTakeup(List<StockInfo> serverStocks, Goods goods, String productionDate) {
		double serverStockTotal = BillService.getInstance().getServerStockForPD(serverStocks, goods.getId(), productionDate);
		double takeupStock = getTakeupPDStock(goods, productionDate);
		Double remainStock = Utils.subtract(serverStockTotal, takeupStock);
		return remainStock;
	}
	
	/**
	 * 查询未提交调拨单占用商品的库存
	 * 
	 * @return
	 */
	public double getTakeupPDStock(Goods goods, String productionDate) {
		// 未提交调拨单库存
		double unMoveTakeupStock = BillService.getInstance().getUnApproveMoveBillTakeUpQuanlity(goods, productionDate);
		return 0D + unMoveTakeupStock;
	}
	
	/**
	 * Totals, in base units, the rows that match both the goods and the batch. Rows whose unit id
	 * starts with "B" are added as they are, while "P" and "M" rows are multiplied by their unit
	 * factor. For example, 2 units of B plus 3 units of P with factor 12 give 2 + 36 = 38. Unit
	 * ids with any other prefix are ignored.
	 */
	public double doGetTotalQuantityByBaseUnit(List<MoveBillDetail> moveBillDetailList, Long goodsId, String productionDate) {
		double resultQuantity = 0;
		if (moveBillDetailList != null && !moveBillDetailList.isEmpty() && goodsId != null) {
			double basetQuantity = 0;
			double detailQuantity = 0;
			double pkgQuantity = 0;
			double midQuantity = 0;
			// 明细商品批号
			String detailProductDate = Utils.parseDate(Utils.parseDateFormat(productionDate, "yyyyMMdd"), "yyyy-MM-dd");
			detailProductDate = Utils.parseDate(detailProductDate, "yyyy-MM-dd");
			for (MoveBillDetail moveBillDetail : moveBillDetailList) {
				if (moveBillDetail != null && moveBillDetail.getCurrUnitFactor() != null && !StringUtils.isEmpty(moveBillDetail.getCurrUnitId()) && moveBillDetail.getGoodsId() != null && goodsId.equals(moveBillDetail.getGoodsId())
						&& moveBillDetail.getProductionDate() != null && moveBillDetail.getQuantity() != null
						&& moveBillDetail.getProductionDate().equals(detailProductDate)) {
					if (moveBillDetail.getCurrUnitId().startsWith("B")) {
						basetQuantity += moveBillDetail.getQuantity();
					} else if (moveBillDetail.getCurrUnitId().startsWith("P")) {
						pkgQuantity += moveBillDetail.getQuantity() * moveBillDetail.getCurrUnitFactor();
					} else if (moveBillDetail.getCurrUnitId().startsWith("M")) {
						midQuantity += moveBillDetail.getQuantity() * moveBillDetail.getCurrUnitFactor();
					}
				}
			}
			detailQuantity = detailQuantity + pkgQuantity + midQuantity;
			resultQuantity = basetQuantity + detailQuantity;
		}
		return resultQuantity;
	}
	
	/**
	 * 库存为零时是否允许
	 * 
	 * @return
	 */
	public static boolean isNegativeStock(Long goodsId) {
		return SaleBillService.getInstance().isNegativeStock(Constants.BillType.MOVE.getValue(), goodsId);
	}
	
	/**
	 * 是否云仓库
	 * 
	 * @return
	 */
	public static boolean isCloudWarehouse(Long goodsId) {
		return SaleBillService.getInstance().isCloudWarehouse(goodsId);
	}
	
	public String getUnifactorLable(Goods goods) {
		return SaleBillService.getInstance().getUnifactorLable(goods);
	}
	
	/**
	 * Same unit conversion as the public overload, but without a batch filter, so every batch of
	 * the goods is counted.
	 */
	private double doGetTotalQuantityByBaseUnit(List<MoveBillDetail> moveBillDetailList, Long goodsId) {
		double resultQuantity = 0;
		if (moveBillDetailList != null && !moveBillDetailList.isEmpty() && goodsId != null) {
			double basetQuantity = 0;
			double detailQuantity = 0;
			double pkgQuantity = 0;
			double midQuantity = 0;
			for (MoveBillDetail moveBillDetail : moveBillDetailList) {
				if (moveBillDetail != null && moveBillDetail.getCurrUnitFactor() != null && !StringUtils.isEmpty(moveBillDetail.getCurrUnitId()) && moveBillDetail.getGoodsId() != null && goodsId.equals(moveBillDetail.getGoodsId())) {
					if (moveBillDetail.getCurrUnitId().startsWith("B")) {
						basetQuantity += moveBillDetail.getQuantity();
					} else if (moveBillDetail.getCurrUnitId().startsWith("P")) {
						pkgQuantity += moveBillDetail.getQuantity() * moveBillDetail.getCurrUnitFactor();
					} else if (moveBillDetail.getCurrUnitId().startsWith("M")) {
						midQuantity += moveBillDetail.getQuantity() * moveBillDetail.getCurrUnitFactor();
					}
				}
			}
			detailQuantity = detailQuantity + pkgQuantity + midQuantity;
			resultQuantity = basetQuantity + detailQuantity;
		}
		return resultQuantity;
	}
	
	// 获取除了自己正在编辑后的基本单位库存总数
	private List<MoveBillDetail> getBaseUnitStockTotal(Long goodsId, String productionDate) {
		// Returns detail rows, not a total: the rows the DAO lists for this goods in AUDIT state,
		// narrowed to the requested batch. Rows with a null goods id also pass the filter. When
		// the DAO list is null or empty, or goodsId is null, the DAO result is returned
		// unfiltered.
		List<MoveBillDetail> checkingMoveBillDetailList = new ArrayList<MoveBillDetail>();
		List<MoveBillDetail> moveBillDetailList = moveBillDetailDao.getMoveBillDetails(goodsId, Constants.BillState.AUDIT.getValue());
		if (moveBillDetailList == null || moveBillDetailList.size() == 0 || goodsId == null) {
			return moveBillDetailList;
		}
		// 商品批号
		String detailProductDate = Utils.parseDate(Utils.parseDateFormat(productionDate, "yyyyMMdd"), "yyyy-MM-dd");
		detailProductDate = Utils.parseDate(detailProductDate, "yyyy-MM-dd");
		for (MoveBillDetail moveBillDetail : moveBillDetailList) {
			if (moveBillDetail != null && moveBillDetail.getCurrUnitFactor() != null && !StringUtils.isEmpty(moveBillDetail.getCurrUnitId()) && (moveBillDetail.getGoodsId() == null || goodsId.equals(moveBillDetail.getGoodsId())) && moveBillDetail.getProductionDate().equals(detailProductDate)) {
				checkingMoveBillDetailList.add(moveBillDetail);
			}
		}
		return checkingMoveBillDetailList;
	}

	
	// 计算基本单位总数
	public String getTotalQuantity(List<MoveBillDetail> moveBillDetailList) {
		// Builds display text from raw quantities for each unit kind, with no factor conversion.
		// The order is package, then mid, then base, and a kind whose sum is zero is left out. For
		// example, 2 package and 5 base give the package label for 2 followed by the base label
		// for 5. The labels are rebuilt on every pass of the loop, so the values kept at the end
		// reflect the full sums. An empty list returns "".
		String quantityStr = "";
		if (moveBillDetailList == null || moveBillDetailList.size() == 0) {
			return quantityStr;
		}
		String midQuantityStr = "";
		String baseQuantityStr = "";
		double basetQuantity = 0;
		double pkgQuantity = 0;
		double midQuantity = 0;
		for (MoveBillDetail moveBillDetail : moveBillDetailList) {
			if (moveBillDetail != null && moveBillDetail.getCurrUnitFactor() != null) {
				if (StringUtils.isEmpty(moveBillDetail.getCurrUnitId())) {
					continue;
				} else {
					if (moveBillDetail.getCurrUnitId().startsWith("B")) {
						basetQuantity += moveBillDetail.getQuantity();
					} else if (moveBillDetail.getCurrUnitId().startsWith("P")) {
						pkgQuantity += moveBillDetail.getQuantity();
					} else if (moveBillDetail.getCurrUnitId().startsWith("M")) {
						midQuantity += moveBillDetail.getQuantity();
					}
				}
			}
			if (pkgQuantity != 0) {
				quantityStr = MainApplication.getContext().getString(R.string.lable_totalpkgquantity, Utils.formatQuantity(pkgQuantity));
			}
			if (basetQuantity != 0) {
				baseQuantityStr = MainApplication.getContext().getString(R.string.lable_totalbasequantity, Utils.formatQuantity(basetQuantity));;
			}
			if (midQuantity != 0) {
				midQuantityStr = MainApplication.getContext().getString(R.string.lable_totalmidquantity, Utils.formatQuantity(midQuantity));;
			}
		}
		quantityStr = quantityStr + midQuantityStr + baseQuantityStr;
		return quantityStr;
	}
	
	/**
	 * 计算互动金额
	 * 
	 * @param moveBillDetails
	 * @param priceType
	 * @return
	 */
	public String getTotalAmount(List<MoveBillDetail> moveBillDetails, int priceType) {
		// Calls autoCountSubAmount on each row first, which updates the rows themselves, and then
		// adds the subtotal shown for the given price type. The running sum is rounded half up to
		// 2 decimals after each addition; for example, 1.25 + 2.125 = 3.375 is stored as 3.38.
		// Rows with a null subtotal are skipped, and an empty list gives "0".
		if (moveBillDetails == null || moveBillDetails.size() == 0) {
			return "0";
		}
		double sum = 0;
		for (MoveBillDetail moveBillDetail : moveBillDetails) {
			moveBillDetail.autoCountSubAmount();
			Double subAmountItem = moveBillDetail.getShowSubAmount(priceType);
			if (subAmountItem != null) {
				sum = Utils.toBigDecimal(sum).add(Utils.toBigDecimal(subAmountItem)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			}
		}
		return Utils.toBigDecimal(sum).toPlainString();
	}

	
	/**
	 * 请求服务器价格并更新刷新商品
	 * 
	 * @param goodId
	 * @param callback
	 */
	public void getContactPrice(final String goodId, final Observer<UnitPrice> callback) {
		// The callback gets an empty UnitPrice when the request fails or the reply lacks this
		// goods id, and also when the result is false or parsing throws.
		Map<String, String> params = new TreeMap<>();
		params.put("goodsIds", goodId);
		
		// Unlike the batch refresh below, this handler overrides onFailure, so a network failure
		// still reaches the callback.
		HttpUtils.post(Api.ACTION.getGoodsContractInfo, params, new AbstractResult(MainApplication.getContext()) {

			@Override
			public void onFailure(Call call, Exception e) {
				if (callback != null) {
					callback.onChanged(new UnitPrice());
				}
			}
			
			@Override
			public void onResponse(ResultRsp result) {
				if (result.isResult()) {
					try {
						JSONObject json = (JSONObject) result.getRetData();
						Type getType = new TypeToken<Map<String, UnitPrice>>() {}.getType();
						// The reply is read as a map from goods-id strings to prices; if that map
						// comes back null, the callback is not called at all.
						Map<String, UnitPrice> shortGoodsMap = (Map<String, UnitPrice>) Utils.jsonToObj(json.toString(), getType);
						if (shortGoodsMap != null) {
							UnitPrice contractPrice = shortGoodsMap.get(goodId);
							if (contractPrice == null) {
								contractPrice = new UnitPrice();
							}
							if (callback != null) {
								callback.onChanged(contractPrice);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (callback != null) {
							callback.onChanged(new UnitPrice());
						}
					}
				} else if (callback != null) {
					callback.onChanged(new UnitPrice());
				}
			}
		});
	}

	
	/**
	 * 批量获取商品合同价格
	 * @param materialBillDetails
	 * @param finishCallback
	 */
	public void refreshListContactPrice(final List<MoveBillDetail> materialBillDetails, final Observer<Boolean> finishCallback) {
		// Every id is followed by a comma, so ids 7 and 9 become "7,9," with a trailing comma.
		StringBuilder builder = new StringBuilder();
		for (MoveBillDetail detail : materialBillDetails) {
			builder.append(detail.getGoodsId());
			builder.append(",");
		}
		Map<String, String> params = new TreeMap<>();
		params.put("goodsIds", builder.toString());
		// finishCallback is called only with true, and only after prices have been applied; a
		// false result, a null map or a parse error leaves it uncalled.
		HttpUtils.post(Api.ACTION.getGoodsContractInfo, params, new AbstractResult(MainApplication.getContext()) {
			@Override
			public void onResponse(ResultRsp result) {
				if (result.isResult()) {
					try {
						JSONObject json = (JSONObject) result.getRetData();
						Type getType = new TypeToken<Map<String, UnitPrice>>() {}.getType();
						Map<String, UnitPrice> shortGoodsMap = (Map<String, UnitPrice>) Utils.jsonToObj(json.toString(), getType);
						if (shortGoodsMap != null) {
							refreshContactPrice(materialBillDetails, shortGoodsMap);
							finishCallback.onChanged(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	
	/**
	 * 更新商品合同价格
	 * @param moveBillDetails
	 * @param contactMap
	 */
	private void refreshContactPrice(List<MoveBillDetail> moveBillDetails, Map<String, UnitPrice> contactMap) {
		// The key is the goods id turned into a string (7 becomes "7") to match the reply's keys.
		// A row with no entry keeps its old contract price, and the price chosen depends on the
		// row's current unit id.
		for (MoveBillDetail moveBillDetail : moveBillDetails) {
			UnitPrice contactPrice = contactMap.get(moveBillDetail.getGoodsId() + "");
			if (contactPrice != null) {
				moveBillDetail.setContractPrice(contactPrice.getContractPriceByUnitId(moveBillDetail.getCurrUnitId()));
			}
		}
	}	
	
	
	/**
	 * 是否超过服务器库存
	 *
	 * @return
	 */
	public boolean isOverStock(List<GoodsStock> goodsStockList,int billType) {
		// 商品库存总数
		filterServerStockItems(goodsStockList);
		// serverStockMap was just rebuilt, so only goods returned by the server are scanned.
		// Iteration follows HashMap order, and the scan stops at the first goods found over stock,
		// so overStockList holds at most one name.
		Iterator<Map.Entry<String, GoodsStock>> goodsStockItor = serverStockMap.entrySet().iterator();
		boolean isOver = false;
		overStockList = new ArrayList<String>();
		while (goodsStockItor.hasNext()) {
			Map.Entry<String, GoodsStock> entry = goodsStockItor.next();
			// A null entry or a null value ends the whole scan, and the remaining entries are not
			// checked. Goods missing from the local table are skipped.
			if (entry == null) {
				break;
			}
			GoodsStock goodsStock = entry.getValue();
			if (goodsStock == null) {
				break;
			}
			Goods goods = DaoSessionUtil.getDaoSession().getGoodsDao().getGoodsById(String.valueOf(goodsStock.getGoodsId()));
			if (goods == null) {
				continue;
			}
			// 减去单据数量
			double billTakeupStock;
			// When virtual batch dates are on, or the server row has no production date, the held
			// quantity is summed across all batches; otherwise only the server row's batch is
			// counted.
			if (SaleBillService.isOpenBillVirtualDate() || TextUtils.isEmpty(goodsStock.getProductionDate())) {
				//是否开启批号，是则⬇️否则⬆️
				billTakeupStock = SaleBillService.getInstance().getTakeupStockByAuditDraftUnApprove(false, goods, -1L, false, billType);
			}else{
				billTakeupStock = SaleBillService.getInstance().getTakeupStockByAuditDraftUnApproveWithPD(false, goods, -1L, goods.isBack(), billType,goodsStock.getProductionDate());
			}
			Double serverStock = goodsStock.getQuantity();
			if (serverStock == null && billTakeupStock > 0D) {
				overStockList.add(goodsStock.getGoodsName());
				isOver = true;
				break;
			}
			// 服务器库存与单据的库存比较
			if (billTakeupStock > 0D && NumberUtils.compareDouble(serverStock, billTakeupStock) < 0) {
				overStockList.add(goods.getName());
				isOver = true;
				break;
			}
		}
		return isOver;
	}
	
	/**
	 * 过滤服务器库存字段，保留货品Id和数量
	 * 
	 * @param goodsStocks
	 * @return
	 */
	private Map<String, GoodsStock> filterServerStockItems(List<GoodsStock> goodsStocks) {
		// Keys are the goods id followed by the production date string, and a null date adds the
		// text "null". When two rows share a key, the later row replaces the earlier one.
		serverStockMap = new HashMap<>();
		for (GoodsStock goodsStock : goodsStocks) {
			String goodId = goodsStock.getGoodsId() + goodsStock.getProductionDate();
			addServerStockMap(goodId, goodsStock, serverStockMap);

		}
		return serverStockMap;
	}

	/**
	 * 过滤本地库存字段，保留货品，批号和数量
	 */
	private Map<String, List<GoodsStock>> filterLocalStockItems(List<MoveBillDetail> moveBillDetails) {
		// Converts each detail into a GoodsStock row in base units. A missing batch becomes
		// "1970-01-01", so the key matches server rows requested with the same placeholder by
		// createGoodsStockReq.
		localStockMap = new HashMap<>();
		GoodsStockReq req = new GoodsStockReq();
		for (MoveBillDetail moveBillDetail : moveBillDetails) {
			GoodsStock goodsStock = new GoodsStock();
			Double quantity = getQuantityByBaseUnit(moveBillDetail);
			goodsStock.setGoodsId(moveBillDetail.getGoodsId());
			goodsStock.setGoodsName(moveBillDetail.getGoodsName());
			if (!StringUtils.isEmpty(moveBillDetail.getProductionDate())) {
				goodsStock.setProductionDate(moveBillDetail.getProductionDate());
			} else {
				goodsStock.setProductionDate("1970-01-01");
			}
			goodsStock.setQuantity(quantity);
			String stockItemId = goodsStock.getGoodsId() + goodsStock.getProductionDate();
			addLocalStockMap(stockItemId, goodsStock, localStockMap);
		}
		return localStockMap;
	}

	/**
	 * 将数据库中同等商品和批号的单据明细加入本地库存表
	 * 
	 * @param moveBillDetails
	 */
	private void filterLocalLeftStockItems(List<MoveBillDetail> moveBillDetails, Map<String, List<GoodsStock>> localStockMap) {
		// For each detail, adds the audited database rows of the same goods and batch under the
		// same keys, so local totals also include what those rows hold.
		for (MoveBillDetail moveBillDetail : moveBillDetails) {
			// 数据库相同商品批号库存
			List<MoveBillDetail> billDetailStocks = getBaseUnitStockTotal(moveBillDetail.getGoodsId(), moveBillDetail.getProductionDate());
			for (MoveBillDetail billDetailStock : billDetailStocks) {
				GoodsStock goodsStock = new GoodsStock();
				Double quantity = getQuantityByBaseUnit(billDetailStock);
				goodsStock.setGoodsId(billDetailStock.getGoodsId());
				goodsStock.setGoodsName(billDetailStock.getGoodsName());
				if (!StringUtils.isEmpty(billDetailStock.getProductionDate())) {
					goodsStock.setProductionDate(billDetailStock.getProductionDate());
				} else {
					goodsStock.setProductionDate("1970-01-01");
				}
				goodsStock.setQuantity(quantity);
				String stockItemId = goodsStock.getGoodsId() + goodsStock.getProductionDate();
				addLocalStockMap(stockItemId, goodsStock, localStockMap);
			}
		}
	}
	
	/**
	 * 添加到本地库存表
	 * 
	 * @param stockItemId
	 * @param goodsStock
	 */
	private void addLocalStockMap(String stockItemId, GoodsStock goodsStock, Map<String, List<GoodsStock>> localStockMap) {
		// Rows with a null quantity are dropped; otherwise each key collects every row that shares
		// it, to be summed later.
		if (goodsStock.getQuantity() != null) {
			List<GoodsStock> tmpGoodsStockList = null;
			if (localStockMap.get(stockItemId) == null) {
				tmpGoodsStockList = new ArrayList<GoodsStock>();
				tmpGoodsStockList.add(goodsStock);
				localStockMap.put(stockItemId, tmpGoodsStockList);
			} else {
				tmpGoodsStockList = localStockMap.get(stockItemId);
				tmpGoodsStockList.add(goodsStock);
				localStockMap.put(stockItemId, tmpGoodsStockList);
			}
		}
	}
	/**
	 * 添加到服务器库存表
	 * 
	 * @param stockItemId
	 * @param goodsStock
	 */
	private void addServerStockMap(String stockItemId, GoodsStock goodsStock, Map<String, GoodsStock> serverStockMap) {
		// Rows with a null quantity are never stored, so every value in serverStockMap has a
		// quantity.
		if (goodsStock.getQuantity() != null) {
			serverStockMap.put(stockItemId, goodsStock);

		}
	}
	
	/**
	 * 筛选出符合超出库存条件的商品货号
	 * 
	 * @return
	 */
	private boolean compareStock() {
		// Requires both localStockMap and serverStockMap to be built first. Unlike isOverStock, it
		// checks every key and collects every over-stock name instead of stopping at the first.
		boolean isOver = false;
		Iterator<Map.Entry<String, List<GoodsStock>>> localStockItor = localStockMap.entrySet().iterator();
		overStockList = new ArrayList<String>();
		while (localStockItor.hasNext()) {
			Map.Entry<String, List<GoodsStock>> entry = localStockItor.next();
			List<GoodsStock> localStockList = entry.getValue();
			boolean result = isOverStockByOneItem(entry.getKey(), localStockList);
			if (result == true) {
				isOver = true;
			} else {
				continue;
			}
		}
		return isOver;
	}
	
	/**
	 * @param localStockList
	 * @return
	 */
	private boolean isOverStockByOneItem(String serverStockItemId, List<GoodsStock> localStockList) {
		// A key missing from the server map, or one without a quantity, counts as not over. For
		// example, local rows of 3 and 4 total 7; against a server quantity of 6 this is over, and
		// the first local row's name is recorded.
		GoodsStock goodsStock = serverStockMap.get(serverStockItemId);
		if (goodsStock == null || goodsStock.getQuantity() == null) {
			return false;
		}
		Double serverStockQuantity = goodsStock.getQuantity();
		Double quantity = getOneStockQuantity(localStockList);
		if (quantity > serverStockQuantity) {
			overStockList.add(localStockList.get(0).getGoodsName());
			return true;
		}
		return false;
	}
	
	public List<String> getOverStockList() {
		return overStockList;
	}
	
	// 将相同商品和批号库存量求和
	private Double getOneStockQuantity(List<GoodsStock> goodsStockList) {
		// addLocalStockMap only stores rows that have a quantity, so every addition here has a
		// value.
		Double sum = 0D;
		for (GoodsStock goodsStock : goodsStockList) {
			sum += goodsStock.getQuantity();
		}
		return sum;
	}
	

	/**
	 * 创建实体包装类，需要检查库存的商品
	 * 
	 * @param warehouseId
	 * @param moveBillDetails
	 * @return
	 */
	public GoodsStockReq createGoodsStockReq(String warehouseId, List<MoveBillDetail> moveBillDetails) {
		// warehouseId must be a numeric string, because Long.valueOf throws NumberFormatException
		// otherwise.
		GoodsStockReq req = new GoodsStockReq();
		req.setWarehouseId(Long.valueOf(warehouseId));
		List<GoodsStockReq.GoodsStockItem> tmpGoodsStockItems = new ArrayList<>();
		for (MoveBillDetail moveBillDetail : moveBillDetails) {
			GoodsStockReq.GoodsStockItem goodsStockItem = req.new GoodsStockItem();
			goodsStockItem.setGoodsId(moveBillDetail.getGoodsId());
			// When the row has no batch, or virtual dates are on, or batch dates are closed,
			// "1970-01-01" is written both into the request and back into the detail itself, so
			// later keys built from the detail match the server reply.
			if ((!StringUtils.isEmpty(moveBillDetail.getProductionDate())) && !SaleBillService.isOpenBillVirtualDate() && !SaleBillService.isCloseBillDate()) {
				goodsStockItem.setProductionDate(moveBillDetail.getProductionDate());
			} else {
				goodsStockItem.setProductionDate("1970-01-01");
				moveBillDetail.setProductionDate("1970-01-01");
			}
			tmpGoodsStockItems.add(goodsStockItem);
		}
		req.setGoods(tmpGoodsStockItems);
		return req;
	}
	
	// 将所有商品规格转化成基本单位
	private Double getQuantityByBaseUnit(MoveBillDetail moveBillDetail) {
		// "B" rows return their quantity unchanged, while "P" and "M" rows multiply quantity by
		// factor through BigDecimal (3 × 12 = 36). A unit id with any other prefix returns 0.
		Double resultQuantity = 0d;
		if (moveBillDetail.getCurrUnitId().startsWith("B")) {
			resultQuantity = moveBillDetail.getQuantity();
		} else if (moveBillDetail.getCurrUnitId().startsWith("P")) {
			resultQuantity = Utils.toBigDecimal(moveBillDetail.getQuantity()).multiply(Utils.toBigDecimal(moveBillDetail.getCurrUnitFactor())).doubleValue();
		} else if (moveBillDetail.getCurrUnitId().startsWith("M")) {
			resultQuantity = Utils.toBigDecimal(moveBillDetail.getQuantity()).multiply(Utils.toBigDecimal(moveBillDetail.getCurrUnitFactor())).doubleValue();
		}
		return resultQuantity;
	}
	
	/**
	 * 当前调拨单当前状态是否需要提交服务器审核
	 * @param moveBill
	 * @return
	 */
	public boolean isPostToServer(MoveBill moveBill) {
		// An approveFlag of 1 takes priority over the state. Otherwise the bill is posted only in
		// SUBMIT, SERVER_AUDIT, SERVER_UNAUDIT or DRAFT state, and a null bill or any other state
		// gives false.
		if (moveBill == null) {
			return false;
		} else if (moveBill.getApproveFlag() != null && moveBill.getApproveFlag() == 1) {// 直接审核
			return true;
		} else if (moveBill.getState() != null && (
				moveBill.getState().equals(Constants.BillState.SUBMIT.getValue())
				|| moveBill.getState().equals(Constants.BillState.SERVER_AUDIT.getValue())
				|| moveBill.getState().equals(Constants.BillState.SERVER_UNAUDIT.getValue())
				|| moveBill.getState().equals(Constants.BillState.DRAFT.getValue()))) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getBillTitle(int billType){
		// Boxing both sides and calling equals compares the numeric values. MOVE, MOVE_SHIP and
		// MOVE_STOCK each map to their own title string, and any other type gives "".
		if(Integer.valueOf(Constants.BillType.MOVE.getValue()).equals(Integer.valueOf(billType))){
			return MainApplication.getContext().getString(R.string.text_diaobo);
		}else if(Integer.valueOf(Constants.BillType.MOVE_SHIP.getValue()).equals(Integer.valueOf(billType))){
			return MainApplication.getContext().getString(R.string.text_move2ship);
		}else if(Integer.valueOf(Constants.BillType.MOVE_STOCK.getValue()).equals(Integer.valueOf(billType))){
			return MainApplication.getContext().getString(R.string.text_move2stock);
		}
		
		return "";
	}
}
