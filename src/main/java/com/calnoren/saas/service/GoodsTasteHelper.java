/*
 * Shows full-screen dialogs that split one sale-bill goods item across its tastes (specification
 * goods), each with its own quantity, and reports the result to a caller's CommonHandler. The
 * singleton outer helper holds the DAOs, a static context and the production date. Each public
 * show method builds a fresh HelperImpl that holds one call's goods id, unit, warehouse, bill type
 * and callbacks. HelperImpl inflates one row per taste and fetches each row's stock asynchronously
 * through OpenInterface. It then checks typed quantities against that stock and, on submit, turns
 * rows into GoodsTasteDetail objects posted as message what 1, or what 0 when nothing was entered.
 */
package com.calnoren.saas.service;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.internal.LinkedTreeMap;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.mvp.dialogs.SpecifProductDateDialogHelper;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.helper.OpenInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsTasteHelper {
	/**
	 * Created on the first getInstance call and reused afterwards, so the DAOs and
	 * productionDateStr persist across dialogs.
	 */
	private static GoodsTasteHelper instance;
	/**
	 * Taste goods of the dialog being built. Rows are tagged with these same Goods objects, so
	 * guide prices written into them by the price handler are what createTasteDetail later reads
	 * at submit.
	 */
	private List<Goods> mTasteGoodList;
	private static GoodsDao goodsDao;
	private static SaleBillDetailDao saleBillDetailDao;
	/**
	 * Static and replaced on every getInstance call, so dialogs inflate with, and cast to
	 * BaseActivity, the context of the most recent caller.
	 */
	private static Context mContext;
	/**
	 * Sent with every stock query, put into the add-submit map as productDate, and joined to the
	 * goods id in GoodsTasteExecutor; empty until setProductionDateStr is called.
	 */
	private String productionDateStr = "";

	/**
	 * Always overwrites mContext after the instance exists, so the caller's context wins over the
	 * application context set in the constructor.
	 */
	public static GoodsTasteHelper getInstance(Context context) {
		if (instance == null) {
			instance = new GoodsTasteHelper();
		}
		mContext = context;
		return instance;
	}

	/**
	 * The DAOs are fetched once here and shared through static fields by every later HelperImpl.
	 */
	private GoodsTasteHelper() {
		goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
		saleBillDetailDao = DaoSessionUtil.getDaoSession()
				.getSaleBillDetailDao();
		mContext = MainApplication.getContext();
	}

	/**
	 * Holds the state of one dialog call; it is an inner class so it can read the outer
	 * productionDateStr and mTasteGoodList.
	 */
	private class HelperImpl {
		private Long goodId;
		private String currUnitId;
		private String warehouseId = "";
		private CommonHandler handler;
		private GoodsTasteChecker goodsTasteCheck;
		private GoodsTasteExecutor goodsTasteExecutor;
		/**
		 * Stays -1 when the first add overload is used, and is passed as-is to stock, reserve and
		 * date-config queries.
		 */
		int billType = -1;
		private Long orderBillId;
		/**
		 * Written by getStockForTaste for each row in turn, so isCheckGoodStock sees the value
		 * from the last row whose stock was requested.
		 */
		private boolean isCountByTaste = false;
		/**
		 * Only forwarded to OpenInterface.getStockMes along with orderBillId.
		 */
		private int intentType = -1;

		private HelperImpl(Long goodId, String currUnitId, String warehouseId,
				CommonHandler handler, GoodsTasteChecker goodsTasteCheck,
				GoodsTasteExecutor goodsTasteExecutor, int billType,
				Long orderBillId, int intentType) {
			this.goodId = goodId;
			this.currUnitId = currUnitId;
			this.warehouseId = warehouseId;
			this.handler = handler;
			this.orderBillId = orderBillId;
			this.intentType = intentType;
			this.billType = billType;
			this.goodsTasteCheck = goodsTasteCheck;
			this.goodsTasteExecutor = goodsTasteExecutor;
		}

		/**
		 * Loads the parent goods from the local database by id, then builds and shows the add
		 * dialog.
		 */
		public void showGoodsTasteAddDialog() {
			Goods good = goodsDao.load(goodId);
			AlertDialog dialog = initAddDialog(good);
			dialog.show();
		}

		/**
		 * mGoodsList is the caller's existing detail list; it prefills rows here and is replaced
		 * in place by doModSubmit.
		 */
		public void showGoodsTasteModDialog(List<GoodsTasteDetail> mGoodsList) {
			Goods good = goodsDao.load(goodId);
			AlertDialog dialog = initModDialog(good, mGoodsList);
			dialog.show();
		}

		/**
		 * Remote stock is fetched only when this taste counts stock or the warehouse is a cloud
		 * warehouse; otherwise the row gets an empty map at once, which loadTasteStock shows as no
		 * stock.
		 */
		private void getStockForTaste(String goodIdStr, View pView) {
			isCountByTaste = SaleBillService.getInstance().isCountStock(
					Utils.parseLong(goodIdStr));
			if (isCountByTaste || SaleBillService.getInstance()
					.isCloudWarehouse(Utils.parseLong(warehouseId))) {
				OpenInterface.getInstance().getStockMes(
						Utils.parseLong(warehouseId), goodIdStr,
						productionDateStr, orderBillId, intentType, billType,
						new MyHandler() {
							@Override
							public void onHandleMessage(Message msg) {
								Map<String, Object> productQuantityMap = null;
								// Code 6000 carries the quantity map. Any other code loads an
								// empty map, but a 6000 reply with a null map loads nothing, so
								// that row gets no watcher and no STOCK_QUANTITY tag and is never
								// flagged.
								switch (msg.what) {
								case 6000:
									productQuantityMap = (Map<String, Object>) msg.obj;
									if (productQuantityMap != null && pView != null) {
										loadTasteStock(pView, productQuantityMap);// 更新规格存库
									}
									break;
								default:
									loadTasteStock(pView,
											new LinkedTreeMap<String, Object>());
									break;
								}
							}
						});
			} else {
				loadTasteStock(pView, new LinkedTreeMap<String, Object>());
			}
		}

		/**
		 * Shows two figures per row: the reserve figure from availableQuantity and the real figure
		 * from quantity, each reduced by the base quantity the executor says is already taken up,
		 * then formatted across package, middle and base units.
		 */
		private void loadTasteStock(View pView,
				Map<String, Object> rawQuantityMap) {
			// A missing key gives String.valueOf the text "null", which is what Utils.parseDouble
			// receives.
			double quantity = Utils.parseDouble(String.valueOf(rawQuantityMap
					.get("quantity")));
			double availAbleQuantity = Utils.parseDouble(String
					.valueOf(rawQuantityMap.get("availableQuantity")));
			// Requires loadTaste to have tagged the row with its Goods first, since the unit
			// factors and names come from it.
			Goods good = (Goods) pView.getTag(R.id.GOOD);
			// When the caller passed no executor, a default one is created, and it is kept for
			// later rows of the same dialog.
			if (goodsTasteExecutor == null) {
				goodsTasteExecutor = new GoodsTasteExecutor();
			}
			double unCheckGoodQuantity = goodsTasteExecutor
					.getUnCheckedBaseQuantity(false, warehouseId, good, billType);
			availAbleQuantity = Utils.subtract(availAbleQuantity,
					unCheckGoodQuantity);
			double realAvailAbleQuantity = Utils.subtract(quantity,
					unCheckGoodQuantity);
			String availAbleQuantityStr = Utils.parseQuantityWithUnit(
					availAbleQuantity, good.getUnitFactor(),
					good.getMidUnitFactor(), good.getBaseUnitName(),
					good.getPkgUnitName(), good.getMidUnitName());
			String realAvailAbleQuantityStr = Utils.parseQuantityWithUnit(
					realAvailAbleQuantity, good.getUnitFactor(),
					good.getMidUnitFactor(), good.getBaseUnitName(),
					good.getPkgUnitName(), good.getMidUnitName());
			LinearLayout llStock = (LinearLayout) pView
					.findViewById(R.id.ll_stock);
			TextView tvStockNum = (TextView) pView
					.findViewById(R.id.tv_stock_num);
			TextView tvStockText = (TextView) pView
					.findViewById(R.id.tv_stock_text);
			LinearLayout llRealStock = (LinearLayout) pView
					.findViewById(R.id.ll_real_stock);
			TextView tvRealStockNum = (TextView) pView
					.findViewById(R.id.tv_real_stock_num);
			TextView tvRealStockText = (TextView) pView
					.findViewById(R.id.tv_real_stock_text);

			// Only the displayed text changes for an empty map; the numeric availAbleQuantity
			// computed above is still used as the warning limit.
			if (rawQuantityMap.isEmpty()) { // 无库存
				availAbleQuantityStr = "无库存";
				realAvailAbleQuantityStr = "无库存";
			}
			setStockName(tvStockText, tvRealStockText, llStock, llRealStock);
			setStockNum(tvStockNum, tvRealStockNum, availAbleQuantityStr,
					realAvailAbleQuantityStr);
			// The watcher and limit are attached only after stock arrives, so typing before the
			// reply raises no warning for that row.
			addTasteListner(availAbleQuantity, pView);
			boolean hideStockNum = SaleBillService.getInstance()
					.isHideStockNum(
							StringUtils.isNotEmpty(warehouseId) ? Long
									.parseLong(warehouseId) : null);
			// Masking runs after the real numbers are set, so only the display is hidden and the
			// stored limit still applies.
			if (hideStockNum) {
				tvRealStockNum.setText("***");
				tvStockNum.setText("***");
			}
		}

		/**
		 * Hides both stock lines unless the goods counts stock by taste or the warehouse is a
		 * cloud warehouse; reserve-stock bill types then show both lines, others only the real
		 * line.
		 */
		private void setStockName(TextView tvStockText,
								  TextView tvRealStockText, LinearLayout llStock, LinearLayout llRealStock) {
			String realStoreText = mContext.getString(R.string.msg_warehouse_store_num);
			String stortReserve = mContext.getString(R.string.msg_warehouse_store_reverse);
			tvStockText.setText(stortReserve);
			tvRealStockText.setText(realStoreText);
			// 根据是否云仓库去显示库存名称
			if (!(SaleBillService.getInstance().isCountStockByTaste(goodId) || SaleBillService
					.getInstance().isCloudWarehouse(
							Utils.parseLong(warehouseId)))) {
				llRealStock.setVisibility(View.GONE);
				llStock.setVisibility(View.GONE);
			} else {
				if (SaleBillService.isReserveStock(billType)) {
					llRealStock.setVisibility(View.VISIBLE);
					llStock.setVisibility(View.VISIBLE);
				} else {
					llRealStock.setVisibility(View.VISIBLE);
					llStock.setVisibility(View.GONE);
				}
			}
		}

		private void setStockNum(TextView tvStockNum,
				TextView tvRealStockNum, String availAbleQuantityStr,
				String realAvailAbleQuantityStr) {
			tvStockNum.setText(availAbleQuantityStr);
			tvRealStockNum.setText(realAvailAbleQuantityStr);
		}

		/**
		 * One watcher is shared by all three quantity fields, so any edit re-checks the row's
		 * combined total with type 0.
		 */
		private void addTasteListner(double availAbleQuantity, View pView) {
			final EditText etPkgNum = (EditText) pView
					.findViewById(R.id.et_pkgNum);
			final EditText etMidNum = (EditText) pView
					.findViewById(R.id.et_midNum);
			final EditText etMinNum = (EditText) pView
					.findViewById(R.id.et_minNum);
			final TextView tvStockTip = (TextView) pView
					.findViewById(R.id.tv_stockTip);
			// This tag is the limit read by checkGoodStock during typing and again at submit.
			pView.setTag(R.id.STOCK_QUANTITY, availAbleQuantity);
			TextWatcher mTextWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					// Each edit sets the tip to match the current total; the tip is not sticky.
					boolean isShowWarning = checkGoodStock(pView, 0);
					if (isShowWarning) {
						showTasteStockTip(pView);
					} else {
						hideTasteStockTip(pView);
					}
				}
			};
			etPkgNum.addTextChangedListener(mTextWatcher);
			etMidNum.addTextChangedListener(mTextWatcher);
			etMinNum.addTextChangedListener(mTextWatcher);
		}

		/**
		 * Shows the tip that matches the stock line setStockName made visible: the reserve tip for
		 * reserve-stock bill types, the real tip otherwise.
		 */
		private void showTasteStockTip(View pView) {
			TextView tvStockTip = (TextView) pView
					.findViewById(R.id.tv_stockTip);
			TextView tvReal = (TextView) pView.findViewById(R.id.tv_realstockTip);
			if (SaleBillService.isReserveStock(billType)) {
				tvStockTip.setVisibility(View.VISIBLE);
			} else {
				tvReal.setVisibility(View.VISIBLE);
			}
		}

		private void hideTasteStockTip(View pView) {
			TextView tvStockTip = (TextView) pView
					.findViewById(R.id.tv_stockTip);
			TextView tvReal = (TextView) pView.findViewById(R.id.tv_realstockTip);
			tvStockTip.setVisibility(View.GONE);
			tvReal.setVisibility(View.GONE);
		}

		/**
		 * Stock is enforced only when stock is counted (by taste or cloud warehouse) and
		 * isNegativeStock is true for this bill type and warehouse.
		 */
		private boolean isCheckGoodStock() {
			return (isCountByTaste || SaleBillService.getInstance()
					.isCloudWarehouse(Utils.parseLong(warehouseId)))
					&& SaleBillService.getInstance().isNegativeStock(billType,
							Utils.parseLong(warehouseId));
		}

		/**
		 * Stops at the first row over its limit and shows a toast naming that row's specification.
		 * It returns true without checking rows when isCheckGoodStock is false.
		 */
		private boolean checkGoodStockForSubmit(LinearLayout llTastes) {
			if (isCheckGoodStock()) {
				int cnt = llTastes.getChildCount();
				for (int i = 0; i < cnt; i++) {
					View item = llTastes.getChildAt(i);
					TextView tvSpecif = (TextView) item
							.findViewById(R.id.tv_specification);
					String name = tvSpecif.getText().toString();
					boolean isWarning = checkGoodStock(item, 1);
					if (isWarning) {
						Toast.makeText(
								mContext,
								mContext.getString(
										R.string.msg_taste_overstock, name),
								Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * 1、逐一判断 2、是否需要显示库存不足提示
		 */
		private boolean checkGoodStock(View pView, int type) {
			// type:0-为输入后校验 1-点确定校验
			if (pView.getTag(R.id.STOCK_QUANTITY) == null) {
				// A row whose stock never loaded has no limit tag and is never flagged.
				return false;
			}
			if (pView.getTag(R.id.GOOD) == null) {
				return false;
			}
			EditText etPkgNum = (EditText) pView.findViewById(R.id.et_pkgNum);
			EditText etMidNum = (EditText) pView.findViewById(R.id.et_midNum);
			EditText etMinNum = (EditText) pView.findViewById(R.id.et_minNum);
			double pkgNum = Utils.parseDouble(etPkgNum.getText().toString());
			double midNum = Utils.parseDouble(etMidNum.getText().toString());
			double minNum = Utils.parseDouble(etMinNum.getText().toString());

			Goods goods = (Goods) pView.getTag(R.id.GOOD);
			double pkgBaseQuantity = Utils.toBaseUnitQuantityByUnitId("P",
					pkgNum, goods.getUnitFactor(), goods.getMidUnitFactor());
			double midBaseQuantity = Utils.toBaseUnitQuantityByUnitId("M",
					midNum, goods.getUnitFactor(), goods.getMidUnitFactor());
			// The row total is expressed in base units by converting the package and middle fields
			// with the goods' factors and adding the base field.
			double totalBaseQuantity = Utils.addTwoDouble(Utils.addTwoDouble(
					pkgBaseQuantity, midBaseQuantity), minNum);
			double stockQuantity = 0;
			if (pView.getTag(R.id.STOCK_QUANTITY) != null) {
				stockQuantity = (double) pView.getTag(R.id.STOCK_QUANTITY);
			}
			boolean isWarning = false;
			// For example, with limit 10, a total of 12 warns and 10 does not. With limit -3 and
			// empty fields, typing shows a warning because 0 > -3, while submit (type 1) skips
			// zero-total rows.
			if (type == 1 && totalBaseQuantity == 0) {
				isWarning = false;
			} else if (totalBaseQuantity > stockQuantity) {
				isWarning = true;
			}

			return isWarning;
		}

		/**
		 * Builds the add dialog with one row per taste. When stock is counted by taste, guide
		 * prices for all tastes are requested asynchronously and written into the same Goods
		 * objects the rows are tagged with.
		 */
		@SuppressLint("HandlerLeak")
		private AlertDialog initAddDialog(Goods good) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
					R.style.DialogFullscreen);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_salebill_add_specif, null);
			builder.setView(view);
			final AlertDialog dialog = builder.create();
			TextView tvTitle = (TextView) view
					.findViewById(R.id.navbar_title_text);
			TextView tvGoodTitle = (TextView) view
					.findViewById(R.id.tv_goodtitle);
			TextView tvBack = (TextView) view.findViewById(R.id.navbar_back_btn);
			Button bSubmit = (Button) view.findViewById(R.id.b_submit);
			LinearLayout llTastes = (LinearLayout) view
					.findViewById(R.id.ll_specif);
			tvTitle.setText("输入口味");
			tvGoodTitle.setText(good.getName());
			tvBack.setVisibility(View.VISIBLE);
			mTasteGoodList = SaleBillService.getInstance()
					.getSpecificationGoods(good.getId()).getGoods();
			boolean isCountByTaste = SaleBillService.getInstance()
					.isCountStockByTaste(good.getId());
			if (isCountByTaste && mTasteGoodList != null
					&& !mTasteGoodList.isEmpty()) {
				List<String> specifIdList = new ArrayList<>();
				for (Goods goods : mTasteGoodList) {
					if (goods == null) {
						continue;
					}
					specifIdList.add(String.valueOf(goods.getId()));
				}
				// 获取规格指导价
				SaleBillService.getInstance().getGoodsGuidePrice(specifIdList,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								// Code 7 carries a map keyed by the goods id as a string; tastes
								// without an entry keep their existing guide prices.
								case 7:
									HashMap<String, AddGoodsDialog.SpecifGuidePriceBean> specifGuidePriceBeans = (HashMap<String, AddGoodsDialog.SpecifGuidePriceBean>) msg.obj;
									for (Goods goods : mTasteGoodList) {
										if (goods == null) {
											continue;
										}
										AddGoodsDialog.SpecifGuidePriceBean guidePriceBean = specifGuidePriceBeans
												.get(String.valueOf(goods
														.getId()));
										if (guidePriceBean != null) {
											goods.setPkgGuidePrice(guidePriceBean.pkgGuidePrice);
											goods.setMidGuidePrice(guidePriceBean.midGuidePrice);
											goods.setBaseGuidePrice(guidePriceBean.baseGuidePrice);
										}
									}
									break;
								}
							}
						});
			}
			// Rows are added and their stock requested before the button listeners exist, so a
			// submit can happen while stock replies are still pending.
			initTastesForAddDialog(llTastes, mTasteGoodList);
			View.OnClickListener listner = getListnerForAddDialog(view, dialog,
					good);
			bSubmit.setOnClickListener(listner);
			tvBack.setOnClickListener(listner);
			ScrollView scrollView = (ScrollView) view
					.findViewById(R.id.sv_content);
			setScrollOnTouch(scrollView);
			return dialog;
		}

		/**
		 * Closes the keyboard on any touch of the scroll area; returning false lets the ScrollView
		 * still handle the scroll.
		 */
		private void setScrollOnTouch(final ScrollView svContent) {
			svContent.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					KeyBoardUtils.closeKeybord(svContent, mContext);
					return false;
				}
			});
		}

		/**
		 * Same layout and price fetch as initAddDialog, but rows are prefilled from mGoodsList and
		 * submit goes through doModSubmit.
		 */
		@SuppressLint("HandlerLeak")
		private AlertDialog initModDialog(Goods good,
				List<GoodsTasteDetail> mGoodsList) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
					R.style.DialogFullscreen);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_salebill_add_specif, null);
			builder.setView(view);
			final AlertDialog dialog = builder.create();
			TextView tvTitle = (TextView) view
					.findViewById(R.id.navbar_title_text);
			TextView tvGoodTitle = (TextView) view
					.findViewById(R.id.tv_goodtitle);
			TextView tvBack = (TextView) view.findViewById(R.id.navbar_back_btn);
			Button bSubmit = (Button) view.findViewById(R.id.b_submit);
			LinearLayout llTastes = (LinearLayout) view
					.findViewById(R.id.ll_specif);
			tvTitle.setText("输入口味");
			tvGoodTitle.setText(good.getName());
			tvBack.setVisibility(View.VISIBLE);
			mTasteGoodList = SaleBillService.getInstance()
					.getSpecificationGoods(good.getId()).getGoods();
			boolean isCountByTaste = SaleBillService.getInstance()
					.isCountStockByTaste(good.getId());
			if (isCountByTaste && mTasteGoodList != null
					&& !mTasteGoodList.isEmpty()) {
				List<String> specifIdList = new ArrayList<>();
				for (Goods goods : mTasteGoodList) {
					if (goods == null) {
						continue;
					}
					specifIdList.add(String.valueOf(goods.getId()));
				}
				// 获取规格指导价
				SaleBillService.getInstance().getGoodsGuidePrice(specifIdList,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 7:
									HashMap<String, AddGoodsDialog.SpecifGuidePriceBean> specifGuidePriceBeans = (HashMap<String, AddGoodsDialog.SpecifGuidePriceBean>) msg.obj;
									for (Goods goods : mTasteGoodList) {
										if (goods == null) {
											continue;
										}
										AddGoodsDialog.SpecifGuidePriceBean guidePriceBean = specifGuidePriceBeans
												.get(String.valueOf(goods
														.getId()));
										if (guidePriceBean != null) {
											goods.setPkgGuidePrice(guidePriceBean.pkgGuidePrice);
											goods.setMidGuidePrice(guidePriceBean.midGuidePrice);
											goods.setBaseGuidePrice(guidePriceBean.baseGuidePrice);
										}
									}
									break;
								}
							}
						});
			}
			initTastesForModDialog(llTastes, mTasteGoodList, mGoodsList);
			View.OnClickListener listner = getListnerForModDialog(view, dialog,
					mGoodsList, good);
			bSubmit.setOnClickListener(listner);
			tvBack.setOnClickListener(listner);
			ScrollView scrollView = (ScrollView) view
					.findViewById(R.id.sv_content);
			setScrollOnTouch(scrollView);
			return dialog;
		}

		/**
		 * Adds one row per taste in list order, with no date defaults, and starts each row's stock
		 * request after the row is attached.
		 */
		private void initTastesForAddDialog(LinearLayout llTastes,
				List<Goods> mTasteGoodList) {
			for (Goods good : mTasteGoodList) {
				View tasteItem = loadTaste(good, null);
				llTastes.addView(tasteItem);
				getStockForTaste(good.getId().toString(), tasteItem);
			}
		}

		/**
		 * Builds no rows if any argument is null. For each taste, the matching previous detail
		 * supplies the date-dialog defaults, and setTaste prefills the quantity.
		 */
		private void initTastesForModDialog(LinearLayout llTastes,
				List<Goods> mTasteGoodList, List<GoodsTasteDetail> mGoodsList) {
			if (llTastes == null || mTasteGoodList == null
					|| mGoodsList == null) {
				return;
			}
			for (Goods good : mTasteGoodList) {
				if (good == null) {
					continue;
				}
				GoodsTasteDetail match = null;
				for (GoodsTasteDetail tasteDetail : mGoodsList) {
					if (tasteDetail == null || tasteDetail.getId() == null
							|| good.getId() == null) {
						continue;
					}
					// Compares the long values because == on two Long objects compares references.
					if (tasteDetail.getId().longValue() == good.getId().longValue()) {
						match = tasteDetail;
						break;
					}
				}
				View tasteItem = loadTaste(good, match);
				setTaste(tasteItem, mGoodsList, good.getUnitFactor(),
						good.getMidUnitFactor());
				llTastes.addView(tasteItem);
				getStockForTaste(good.getId().toString(), tasteItem);
			}
		}

		/**
		 * Prefills only the field for the current unit, and only when a unit is set and the stored
		 * base quantity is above zero; otherwise the row stays empty.
		 */
		private void setTaste(View tasteItem, List<GoodsTasteDetail> mGoodsList,
				Double unitFactor, Double midUnitFactor) {
			Goods mGood = (Goods) tasteItem.getTag(R.id.GOOD);
			final EditText etPkgNum = (EditText) tasteItem
					.findViewById(R.id.et_pkgNum);
			final EditText etMidNum = (EditText) tasteItem
					.findViewById(R.id.et_midNum);
			final EditText etMinNum = (EditText) tasteItem
					.findViewById(R.id.et_minNum);
			Double mongoodQuality = getGoodQuantity(mGoodsList, mGood.getId());
			if (StringUtils.isNotEmpty(currUnitId) && mongoodQuality != null
					&& mongoodQuality > 0) {
				String goodQualitysStr = Utils.cutDecimalTailZero(String
						.valueOf(mongoodQuality));
				// The stored origNum is in base units and is divided back into the current unit,
				// to 4 decimals. For example, origNum 30 with unitFactor 12 gives 2.5, shown as 2.5;
				// a whole number of units is shown without decimals.
				if (currUnitId.startsWith("P")) {
					double pkgQuantity = Utils.divide(
							Double.valueOf(goodQualitysStr), unitFactor, 4);
					// Truncation decides the display: 2.0 gives 2, equal to 2.0, so "2" is shown,
					// while 2.5 gives 2, not equal, so "2.5" is shown.
					Integer pkgQuantityInt = new Double(pkgQuantity).intValue();
					if (pkgQuantity == pkgQuantityInt) {
						etPkgNum.setText(String.valueOf(pkgQuantityInt));
					} else {
						etPkgNum.setText(String.valueOf(pkgQuantity));
					}
				} else if (currUnitId.startsWith("M")) {
					double midQuantity = Utils.divide(
							Double.valueOf(goodQualitysStr), midUnitFactor, 4);
					Integer midQuantityInt = new Double(midQuantity).intValue();
					if (midQuantity == midQuantityInt) {
						etMidNum.setText(String.valueOf(midQuantityInt));
					} else {
						etMidNum.setText(String.valueOf(midQuantity));
					}
				} else if (currUnitId.startsWith("B")) {
					// The base unit needs no division; the stored quantity is shown with trailing
					// zeros trimmed.
					etMinNum.setText(goodQualitysStr);
				}
			}

		}

		/**
		 * Returns the origNum of the first detail whose id equals goodId, or null when none
		 * matches. Every entry needs a non-null id here, since equals is called on it.
		 */
		private Double getGoodQuantity(List<GoodsTasteDetail> mGoodsList,
				Long goodId) {
			Double ogiQuality = null;
			for (GoodsTasteDetail tasteDetail : mGoodsList) {
				if (tasteDetail.getId().equals(goodId)) {
					ogiQuality = tasteDetail.getOrigNum();
					break;
				}
			}
			return ogiQuality;
		}

		/**
		 * Inflates one taste row and tags it with its Goods. With a current unit, only that unit's
		 * label and field are made visible, chosen by the id's first letter P, M or B. Without
		 * one, each unit that has a name gets its field.
		 */
		private View loadTaste(Goods good, GoodsTasteDetail goodsTasteDetail) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_salebill_specif_item, null);
			TextView tvSpecif = (TextView) view
					.findViewById(R.id.tv_specification);
			TextView tvPkgUnit = (TextView) view.findViewById(R.id.tv_pkgUnit);
			final EditText etPkgNum = (EditText) view
					.findViewById(R.id.et_pkgNum);
			TextView tvMidUnit = (TextView) view.findViewById(R.id.tv_mid_unit);
			final EditText etMidNum = (EditText) view
					.findViewById(R.id.et_midNum);

			TextView tvMinUnit = (TextView) view.findViewById(R.id.tv_min_unit);
			final EditText etMinNum = (EditText) view
					.findViewById(R.id.et_minNum);
			tvSpecif.setText(good.getSpecifications1());
			// This tag is read by loadTasteStock, checkGoodStock, setTaste and createTasteDetail.
			view.setTag(R.id.GOOD, good);
			// 保质期
			createSpecifyProductDateDialog(view, goodsTasteDetail, good.getId());

			if (StringUtils.isNotEmpty(currUnitId)) {
				if (currUnitId.startsWith("P")) {
					String pkgUnitName = good.getPkgUnitName();
					tvPkgUnit.setText(pkgUnitName);
					tvPkgUnit.setVisibility(View.VISIBLE);
					etPkgNum.setVisibility(View.VISIBLE);
					etPkgNum.setSelectAllOnFocus(true);
				} else if (currUnitId.startsWith("M")) {
					String midUnitName = good.getMidUnitName();
					tvMidUnit.setText(midUnitName);
					tvMidUnit.setVisibility(View.VISIBLE);
					etMidNum.setVisibility(View.VISIBLE);
					etMidNum.setSelectAllOnFocus(true);
				} else if (currUnitId.startsWith("B")) {
					String baseUnitName = good.getBaseUnitName();
					tvMinUnit.setText(baseUnitName);
					tvMinUnit.setVisibility(View.VISIBLE);
					etMinNum.setVisibility(View.VISIBLE);
					etMinNum.setSelectAllOnFocus(true);
				}
			} else {
				String pkgUnitName = good.getPkgUnitName();
				String midUnitName = good.getMidUnitName();
				String baseUnitName = good.getBaseUnitName();
				if (StringUtils.isNotEmpty(pkgUnitName)) {
					tvPkgUnit.setText(pkgUnitName);
					tvPkgUnit.setVisibility(View.VISIBLE);
					etPkgNum.setVisibility(View.VISIBLE);
					etPkgNum.setSelectAllOnFocus(true);
				}
				if (StringUtils.isNotEmpty(midUnitName)) {
					tvMidUnit.setText(midUnitName);
					tvMidUnit.setVisibility(View.VISIBLE);
					etMidNum.setVisibility(View.VISIBLE);
					etMidNum.setSelectAllOnFocus(true);
				}
				if (StringUtils.isNotEmpty(baseUnitName)) {
					tvMinUnit.setText(baseUnitName);
					tvMinUnit.setVisibility(View.VISIBLE);
					etMinNum.setVisibility(View.VISIBLE);
					etMinNum.setSelectAllOnFocus(true);
				}
			}
			return view;
		}

		/**
		 * 保质期
		 */
		private void createSpecifyProductDateDialog(View view,
				GoodsTasteDetail goodsTasteDetail, Long goodId) {
			// A modified row reopens with its previous date option, value and adjust flag; new
			// rows pass nulls. createTasteDetail later reads the chosen values from tags on
			// tv_specify_date, and the click callback does nothing.
			new SpecifProductDateDialogHelper().createSpecifProductDateDailog(
					billType,
					warehouseId,
					(BaseActivity) mContext,
					goodsTasteDetail == null ? null : goodsTasteDetail
							.getSpecifyDateOpt(), goodsTasteDetail == null ? null
							: goodsTasteDetail.getSpecifyDateValue(),
					goodsTasteDetail == null ? null : goodsTasteDetail
							.getAcceptAdjust(), goodId, view,
					new OnIViewClickCallBackListener() {
						@Override
						public void onIViewClick(int viewId, Object... datas) {
						}
					});
		}

		/**
		 * Collects one detail per row that yields one, so rows left empty, zero, or filled in
		 * another unit are dropped. In no-unit mode this runs once per unit id.
		 */
		private List<GoodsTasteDetail> createTasteDetails(
				LinearLayout llTastes, String unitId, Double unitFactor,
				Double midUnitFactor) {
			List<GoodsTasteDetail> tasteDetails = new ArrayList<GoodsTasteDetail>();
			int childCount = llTastes.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View view = llTastes.getChildAt(i);
				GoodsTasteDetail tasteDetail = createTasteDetail(view, unitId,
						unitFactor, midUnitFactor);
				if (tasteDetail != null) {
					tasteDetails.add(tasteDetail);
				}
			}
			return tasteDetails;
		}

		/**
		 * Reads only the field that matches unitId's first letter. num is in the entered unit,
		 * origNum is in base units, and currentUnitFactor is that unit's factor (null for base).
		 * For example, with a "P" unit and fields pkg 3 and mid 2, only 3 is used in this pass.
		 */
		private GoodsTasteDetail createTasteDetail(View view,
				String unitId, Double unitFactor, Double midUnitFactor) {
			EditText etPkgNum = (EditText) view.findViewById(R.id.et_pkgNum);
			EditText etMidNum = (EditText) view.findViewById(R.id.et_midNum);
			EditText etMinNum = (EditText) view.findViewById(R.id.et_minNum);
			TextView tvSpecif = (TextView) view
					.findViewById(R.id.tv_specification);
			Double num = null;
			Double midNum = null;
			Double origNum = null;

			if (StringUtils.isEmpty(etPkgNum.getText().toString())
					&& StringUtils.isEmpty(etMidNum.getText().toString())
					&& StringUtils.isEmpty(etMinNum.getText().toString())) {
				// A row with all three fields empty yields no detail.
				return null;
			}
			if (StringUtils.isNotEmpty(etPkgNum.getText().toString())
					&& StringUtils.isNotEmpty(unitId)
					&& unitId.startsWith("P")) {
				num = Utils.parseDouble(etPkgNum.getText().toString());
				origNum = Utils.toBaseUnitQuantityByUnitId(unitId, num,
						unitFactor, midUnitFactor);
				midNum = unitFactor;
			} else if (StringUtils.isNotEmpty(etMidNum.getText().toString())
					&& StringUtils.isNotEmpty(unitId)
					&& unitId.startsWith("M")) {
				num = Utils.parseDouble(etMidNum.getText().toString());
				origNum = Utils.toBaseUnitQuantityByUnitId(unitId, num,
						unitFactor, midUnitFactor);
				midNum = midUnitFactor;
			} else if (StringUtils.isNotEmpty(etMinNum.getText().toString())
					&& StringUtils.isNotEmpty(unitId)
					&& unitId.startsWith("B")) {// 最小单位
				num = Utils.parseDouble(etMinNum.getText().toString());
				origNum = num;
			}
			// num stays null when the field for this unit is empty or unitId has no matching
			// letter, so such rows are skipped like zero entries.
			if (num == null || num <= 0) { // 数量为空或0都不上传
				return null;
			}
			GoodsTasteDetail detail = new GoodsTasteDetail();
			Goods goods = (Goods) view.getTag(R.id.GOOD);
			detail.setId(goods.getId());
			detail.setName(goods.getName());
			detail.setTaste(tvSpecif.getText().toString());
			detail.setBarcode(goods.getBaseBarcode());
			detail.setNum(num);
			detail.setOrigNum(origNum);
			detail.setCurrentUnitFactor(midNum);
			// Uses the price of the entered unit from the tagged Goods, which reflects whichever
			// guide-price reply had already arrived.
			if (unitId.startsWith("P")) {
				detail.setGuidePrice(goods.getPkgGuidePrice());
			} else if (unitId.startsWith("M")) {
				detail.setGuidePrice(goods.getMidGuidePrice());
			} else if (unitId.startsWith("B")) {
				detail.setGuidePrice(goods.getBaseGuidePrice());
			}
			// 保质期
			boolean isShowSpecifyDateConfig = SaleBillService.getInstance()
					.isShowSpecifyDateConfig(billType,
							StringUtils.isNotEmpty(warehouseId) ? Long
									.valueOf(warehouseId) : null);
			// Date fields are copied from the view tags only when date configuration applies to
			// this bill type and warehouse; missing tags give nulls.
			if (isShowSpecifyDateConfig) {

				TextView tvSpecifyDate = (TextView) view
						.findViewById(R.id.tv_specify_date);
				String specifyDateValue = tvSpecifyDate
						.getTag(R.id.TAG_specifyDateValue) == null ? null
						: (String) tvSpecifyDate.getTag(R.id.TAG_specifyDateValue);
				String specifyDateOpt = tvSpecifyDate
						.getTag(R.id.TAG_specifyDateOpt) == null ? null
						: (String) tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt);
				Integer acceptAdjust = tvSpecifyDate
						.getTag(R.id.TAG_acceptAdjust) == null ? null
						: (Integer) tvSpecifyDate
								.getTag(R.id.TAG_acceptAdjust);
				detail.setAcceptAdjust(acceptAdjust);
				detail.setSpecifyDateValue(specifyDateValue);
				detail.setSpecifyDateOpt(specifyDateOpt);
			}
			return detail;
		}

		/**
		 * With a current unit, details from that unit go into one list. Without one, each unit is
		 * collected separately under its own keys. Message what 1 carries the map; what 0 carries
		 * nothing and means nothing was entered.
		 */
		private void doAddSubmit(LinearLayout llTastes, Goods good,
				Dialog dialog) {
			Double totalQuantity;
			Map<String, Object> objMap = new HashMap<String, Object>();
			if (StringUtils.isNotEmpty(currUnitId)) {
				List<GoodsTasteDetail> tasteDetails = createTasteDetails(
						llTastes, currUnitId, good.getUnitFactor(),
						good.getMidUnitFactor());
				totalQuantity = getTotalQuantity(tasteDetails);
				// Both the caller's checker and the stock check run before deciding, so a stock
				// toast can appear even when the checker has already refused. The dialog closes
				// only if both pass.
				if (!tasteDetails.isEmpty()) {
					objMap.put("list", tasteDetails);
					objMap.put("productDate", ""+productionDateStr);
					objMap.put("totalQuantity", totalQuantity);
					boolean checkResult = true;
					if (goodsTasteCheck != null) {
						checkResult = goodsTasteCheck.checkForSubmit(objMap);
					}
					boolean checkGoodStockForSubmit = checkGoodStockForSubmit(llTastes);
					if (checkResult && checkGoodStockForSubmit) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = objMap;
						handler.sendMessage(msg);
						dialog.dismiss();
					}
				} else if (isCheckGoodStock()) {
					// 设置过库存但未输入数量提示
					Toast.makeText(mContext,
							mContext.getString(R.string.msg_input_once),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
					dialog.dismiss();
				}
			} else {

				// For example, a package entry of 2 and a base entry of 5 on different rows give
				// pkgList and baseList with their own base-unit totals; units with no entries
				// leave their keys out.
				List<GoodsTasteDetail> pkgTasteDetails = null;
				List<GoodsTasteDetail> midTasteDetails = null;
				List<GoodsTasteDetail> minTasteDetails = null;
				if (StringUtils.isNotEmpty(good.getPkgUnitId())) {
					pkgTasteDetails = createTasteDetails(llTastes,
							good.getPkgUnitId(), good.getUnitFactor(),
							good.getMidUnitFactor());
				}
				if (StringUtils.isNotEmpty(good.getMidUnitId())) {
					midTasteDetails = createTasteDetails(llTastes,
							good.getMidUnitId(), good.getUnitFactor(),
							good.getMidUnitFactor());
				}
				if (StringUtils.isNotEmpty(good.getBaseUnitId())) {
					minTasteDetails = createTasteDetails(llTastes,
							good.getBaseUnitId(), good.getUnitFactor(),
							good.getMidUnitFactor());
				}
				if (pkgTasteDetails != null && !pkgTasteDetails.isEmpty()) {
					totalQuantity = getTotalQuantity(pkgTasteDetails);
					objMap.put("pkgList", pkgTasteDetails);
					objMap.put("pkgTotalQuantity", totalQuantity);
				}
				if (midTasteDetails != null && !midTasteDetails.isEmpty()) {
					totalQuantity = getTotalQuantity(midTasteDetails);
					objMap.put("midList", midTasteDetails);
					objMap.put("midTotalQuantity", totalQuantity);
				}
				if (minTasteDetails != null && !minTasteDetails.isEmpty()) {
					totalQuantity = getTotalQuantity(minTasteDetails);
					objMap.put("baseList", minTasteDetails);
					objMap.put("baseTotalQuantity", totalQuantity);
				}
				// In this mode the checker and the stock check are not consulted.
				if (!objMap.isEmpty()) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = objMap;
					handler.sendMessage(msg);
					dialog.dismiss();
				} else if (isCheckGoodStock()) {
					// 设置过库存但未输入数量提示
					Toast.makeText(mContext,
							mContext.getString(R.string.msg_input_once),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
					dialog.dismiss();
				}
			}
		}

		/**
		 * Acts only when a current unit is set; with an empty unit, submit sends nothing and the
		 * dialog stays open. Unlike the add map, this map has no productDate key.
		 */
		private void doModSubmit(LinearLayout llTastes,
				List<GoodsTasteDetail> mGoodsList, Dialog dialog, Goods good) {
			if (StringUtils.isNotEmpty(currUnitId)) {
				List<GoodsTasteDetail> tasteDetails = createTasteDetails(
						llTastes, currUnitId, good.getUnitFactor(),
						good.getMidUnitFactor());
				double totalQuantity = getTotalQuantity(tasteDetails);
				if (!tasteDetails.isEmpty()) {
					// The caller's list is replaced in place only once the checker and stock check
					// pass. If either fails, the dialog stays open and the list is left as it was.
					Map<String, Object> objMap = new HashMap<String, Object>();
					objMap.put("list", tasteDetails);
					objMap.put("totalQuantity", totalQuantity);
					boolean checkForSubmit = true;
					if (goodsTasteCheck != null) {
						checkForSubmit = goodsTasteCheck.checkForSubmit(objMap);
					}
					boolean checkGoodStockForSubmit = checkGoodStockForSubmit(llTastes);
					if (checkGoodStockForSubmit && checkForSubmit) {
						mGoodsList.clear();
						mGoodsList.addAll(tasteDetails);
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = objMap;
						handler.sendMessage(msg);
						dialog.dismiss();
					}
				} else if (isCheckGoodStock()) {
					// 设置过库存但未输入数量提示
					Toast.makeText(mContext,
							mContext.getString(R.string.msg_input_once),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
					dialog.dismiss();
				}
			}
		}

		/**
		 * Sums origNum, so totals are in base units. The first detail's value is assigned directly
		 * and later ones go through Utils.addTwoDouble; an empty list gives 0.
		 */
		private double getTotalQuantity(List<GoodsTasteDetail> tasteDetails) {
			double totalQuantity = 0;
			for (GoodsTasteDetail tasteDetail : tasteDetails) {
				if (0.0 == totalQuantity) {
					totalQuantity = tasteDetail.getOrigNum();
				} else {
					totalQuantity = Utils.addTwoDouble(totalQuantity,
							tasteDetail.getOrigNum());
				}
			}
			return totalQuantity;
		}

		/**
		 * Routes both buttons through one listener by view id; back dismisses without sending any
		 * message.
		 */
		private View.OnClickListener getListnerForAddDialog(final View view,
				final Dialog dialog, final Goods good) {
			final LinearLayout llTastes = (LinearLayout) view
					.findViewById(R.id.ll_specif);
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.b_submit:
						doAddSubmit(llTastes, good, dialog);
						break;
					case R.id.navbar_back_btn:
						dialog.dismiss();
						break;
					default:
						break;
					}
				}
			};
		}

		/**
		 * Same routing as the add listener, but submit passes the caller's list so doModSubmit can
		 * replace its contents.
		 */
		private View.OnClickListener getListnerForModDialog(final View view,
				final Dialog dialog, final List<GoodsTasteDetail> mGoodsList,
				final Goods good) {
			final LinearLayout llTastes = (LinearLayout) view
					.findViewById(R.id.ll_specif);
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.b_submit:
						doModSubmit(llTastes, mGoodsList, dialog, good);
						break;
					case R.id.navbar_back_btn:
						dialog.dismiss();
						break;
					default:
						break;
					}
				}
			};
		}
	}

	/**
	 * Passes an empty unit, which selects the per-unit collection mode, along with billType -1 and
	 * no checker or executor.
	 */
	public void showGoodsTasteAddDialog(Long goodId, String wareHouseId,
			CommonHandler handler, Long orderBillId, int intentType) {
		HelperImpl impl = this.new HelperImpl(goodId, "", wareHouseId, handler,
				null, null, -1, orderBillId, intentType);
		impl.showGoodsTasteAddDialog();
	}

	/**
	 * Unit-specific add with no checker, so only the stock check can refuse a submit.
	 */
	public void showGoodsTasteAddDialog(Long goodId, String currUnit,
			String wareHouseId, CommonHandler handler, int billType,
			Long orderBillId, int intentType) {
		HelperImpl impl = this.new HelperImpl(goodId, currUnit, wareHouseId,
				handler, null, null, billType, orderBillId, intentType);
		impl.showGoodsTasteAddDialog();
	}

	/**
	 * Both callbacks are optional; a null executor is replaced by a default one once stock loads.
	 */
	public void showGoodsTasteAddDialog(Long goodId, String currUnit,
			String wareHouseId, CommonHandler handler,
			GoodsTasteChecker goodsTasteCheck,
			GoodsTasteExecutor goodsTasteExecutor, int billType,
			Long orderBillId, int intentType) {

		HelperImpl impl = this.new HelperImpl(goodId, currUnit, wareHouseId,
				handler, goodsTasteCheck, goodsTasteExecutor, billType,
				orderBillId, intentType);
		impl.showGoodsTasteAddDialog();
	}

	/**
	 * Modify without a checker; the list given is updated in place on a successful submit.
	 */
	public void showGoodsTasteModDialog(Long goodId, String currUnit,
			List<GoodsTasteDetail> mGoodsList, String wareHouseId,
			CommonHandler handler, int billType, Long orderBillId,
			int intentType) {
		HelperImpl impl = this.new HelperImpl(goodId, currUnit, wareHouseId,
				handler, null, null, billType, orderBillId, intentType);
		impl.showGoodsTasteModDialog(mGoodsList);
	}

	public void showGoodsTasteModDialog(Long goodId, String currUnit,
			List<GoodsTasteDetail> mGoodsList, String wareHouseId,
			CommonHandler handler, GoodsTasteChecker goodsTasteCheck,
			GoodsTasteExecutor goodsTasteExecutor, int billType,
			Long orderBillId, int intentType) {
		HelperImpl impl = this.new HelperImpl(goodId, currUnit, wareHouseId,
				handler, goodsTasteCheck, goodsTasteExecutor, billType,
				orderBillId, intentType);
		impl.showGoodsTasteModDialog(mGoodsList);
	}

	/**
	 * True when the goods has at least one specification (taste) goods, which is the condition for
	 * offering these dialogs.
	 */
	public static boolean isShowGoodsTaste(Long goodId) {
		List<Goods> mTasteGoodList = SaleBillService.getInstance()
				.getSpecificationGoods(goodId).getGoods();
		return !mTasteGoodList.isEmpty();
	}

	/**
	 * Receives the submit map before anything is sent; returning false keeps the dialog open, and
	 * this helper shows no message of its own for that refusal.
	 */
	public static interface GoodsTasteChecker {
		boolean checkForSubmit(Map<String, Object> objMap);
	}

	/**
	 * Supplies the base quantity already taken up, which loadTasteStock subtracts from both stock
	 * figures. It is a non-static inner class, so it needs an outer instance and reads its
	 * productionDateStr.
	 */
	public class GoodsTasteExecutor {

		/**
		 * 未校验的商品
		 */
		public double getUnCheckedBaseQuantity(boolean unChecked,
				String warehouseId, Goods good, int billType) {
			// An empty warehouseId is passed as null, which takes up no stock.
			double rawQuantiy = SaleBillService.getInstance()
					.getTakeupStockByAuditDraftUnApproveWithPD(unChecked, good,
							StringUtils.isNotEmpty(warehouseId) ? Long
									.parseLong(warehouseId) : null, false, billType,
							productionDateStr);
			// The key joins the id and the date; for example, id 15 with an empty date gives "15".
			double unBindGoodQuantity = getUnbindGoodBaseQuantity(
					good.getId(), good.getId() + productionDateStr);
			return Utils.addTwoDouble(rawQuantiy, unBindGoodQuantity);
		};

		/**
		 * 未绑定的商品
		 */
		public double getUnbindGoodBaseQuantity(Long goodId, String temp) {
			// Returns 0 here, so unless a subclass overrides it, only the draft take-up is
			// subtracted.
			return 0;
		};
	}

	/**
	 * Set this before showing a dialog, because the value goes into stock queries when rows load.
	 * It is never cleared, so it carries over to later dialogs.
	 */
	public void setProductionDateStr(String productionDateStr) {
		this.productionDateStr = productionDateStr;
	}

}
