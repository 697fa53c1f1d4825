/*
 * Builds full-screen dialogs for adding a cost-agreement gift line to a sale bill or for modifying
 * an existing one, and validates the entry before handing it to SaleBillActivity. createAddDialog
 * or createModDialog must run first: each loads the goods from the local DAO, records the mode and
 * the edited line's base quantity and date, builds views and listeners, and starts requests for
 * warehouse stock and per-production-date stock. The asynchronous responses fill shared fields
 * such as mStockQuantity, mAvaliableStockQuantity, mProductDateStockNumMap and currentStockInfos,
 * and then refresh the stock labels. On submit, submitForAdd or submitForMod checks the production
 * date, the taste selection, warehouse stock, per-date stock and the agreement's remaining
 * quantity, stopping at the first failure with a toast. The context is cast to SaleBillActivity in
 * several places, so it must be one.
 */
package com.calnoren.saas.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.OnIBaseTextWatcher;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.mvp.dialogs.SpecifProductDateDialogHelper;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.BaseSelectGoods;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.service.helper.OpenInterface;
import com.calnoren.saas.ui.SaleBillActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps all per-dialog state in instance fields, and each create call overwrites them, so one
 * instance serves one open dialog at a time.
 */
public class AddOrModForCostAgreementDetail {

	/**
	 * Cast to SaleBillActivity, BaseActivity or Activity wherever a dialog is shown or a line is
	 * added, so it must be a SaleBillActivity.
	 */
	private Context mContext;
	private View rootView;
	/**
	 * Id of the goods that setGoodId loaded from the DAO; it keys both stock requests and
	 * mProductDateStockNumMap.
	 */
	private Long mGoodId;
	/**
	 * Parent id of the same goods; it is the id passed to the production-date list dialog.
	 */
	private Long mGoodIdOfParent;
	private AddOrModForCostAgreementDetail mInstance;
	/**
	 * Total warehouse stock in base units, set by the getStockQuantityByOne callback and reset to
	 * 0 before each request, so a failed request leaves 0.
	 */
	private double mStockQuantity = 0;
	/**
	 * Available warehouse stock in base units; it has the same lifecycle as mStockQuantity and is
	 * the figure the warehouse check compares against.
	 */
	private double mAvaliableStockQuantity = 0;
	private static final int OPERTYPE_ADD = 1;
	private static final int OPERTYPE_MODIFY = 2;
	/**
	 * Stays -1 until a create method runs; OPERTYPE_MODIFY makes the stock calculations add back
	 * the edited line's own quantity.
	 */
	private int operType = -1;

	/**
	 * Return codes of checkWareStockEnough: within stock, over available stock, and over the
	 * selected production date's stock.
	 */
	private static final int STOCKNUM_NORMAL = 0;
	private static final int STOCKNUM_OVER = 1;
	private static final int STOCKNUM_PD_OVER = 2;

	/**
	 * Base-unit quantity of the line being modified, or 0 in add mode; it is added back so an
	 * edited line is not counted against itself.
	 */
	private double mCurrentSaleBillDetailBaseQ = 0;
	/**
	 * Production date of the line being modified, in yyyy-MM-dd or as the no-date literal; null in
	 * add mode, so the modify-only comparisons must not run in add mode.
	 */
	private String mCurrentSaleBillDetailBasePD;
	/**
	 * Set to true only when the modify-mode per-date stock response arrives; until then
	 * submitForMod rejects submits that need a per-date stock check.
	 */
	private boolean isLoadStockForModFinish = false;
	/**
	 * Maps a goods id string to an inner map of production date to a "display_underscore_number"
	 * string; it is built only when strict production dates are on.
	 */
	private Map<String, Map> mProductDateStockNumMap = null;
	/**
	 * Per-date stock entries filled by the modify-mode response or by the date-list dialog
	 * callback, and read by getRemainPDStockByServerReduceTakeup on submit.
	 */
	private List<StockInfo> currentStockInfos;
	/**
	 * Agreement detail of the open dialog; the date-list click handler reads it to re-run the
	 * stock checks.
	 */
	private CostAgreementDetail mCostAgreementDetail;

	private Long mWarehouseId;
	private int mBillType;
	private Long mOrderBillId;
	private int mIntentType;

	private ScrollView svContent;

	/**
	 * Fetched once when the instance is created, from the shared DAO session.
	 */
	private GoodsDao mGoodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
	/**
	 * Quantity field stored by initQuantityView so that disableQuantity and enableQuantity can act
	 * on it.
	 */
	EditText etGoodquantity = null;
	private AddOrModForCostAgreementDetail(Context context) {
		mContext = context;
	}


	/**
	 * Delegates to the getInstance factory of AddOrModForCostAgreementDetail2 and returns that
	 * class's object.
	 */
	public static AddOrModForCostAgreementDetail2 getInstance(Context context) {
		return AddOrModForCostAgreementDetail2.getInstance(context);
	}

	/**
	 * 点击新建赠品后，拉取库存。
	 *
	 * @param costDetail
	 * @param warehouseId
	 * @param billType
	 * @param orderBillId
	 * @param intentType
	 */
	public AlertDialog createAddDialog(CostAgreementDetail costDetail,
									   Long warehouseId,
									   int billType,
									   Long orderBillId,
									   int intentType) {

		// Resets modify-only state so values left by an earlier modify dialog cannot leak into
		// add-mode stock maths, where nothing is added back.
		isLoadStockForModFinish = false;
		this.mWarehouseId = warehouseId;
		this.mBillType = billType;
		this.mOrderBillId = orderBillId;
		this.mIntentType = intentType;
		this.operType = OPERTYPE_ADD;
		operType = OPERTYPE_ADD;
		mCurrentSaleBillDetailBaseQ = 0;
		mCurrentSaleBillDetailBasePD = null;
		// setGoodId ignores a null result, so if the goods is missing locally, mGoodId keeps its
		// previous value.
		setGoodId(mGoodsDao.load(costDetail.getGoodsId()));
		// Must run after mGoodId and operType are set, because its asynchronous callback reads
		// both when it adjusts per-date stock.
		initData();

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				R.style.DialogFullscreen);

		// Inflated without a parent; the dialog built from the builder supplies the window.
		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_costgreedetail_addormod, null);
		builder.setView(rootView);

		final AlertDialog dialog = builder.create();
		// Views and listeners are wired before the stock request so the response callback finds
		// populated views to update.
		initAddView(rootView, costDetail, dialog);

		// Asynchronous; the response stores stock totals and then calls checkStockEnough to
		// refresh labels and tips.
		getStockQuantityByOne(String.valueOf(warehouseId), costDetail,
				costDetail.getGoodsId(), rootView);

		// Stored after the request starts; only the later date-picker click reads it.
		this.mCostAgreementDetail = costDetail;

		return dialog;
	}

	/**
	 * @param view
	 * @param costDetail
	 * @param dialog
	 */
	private void initAddView(final View view, CostAgreementDetail costDetail,
							 final AlertDialog dialog) {
		final TextView tvGoodtitle = (TextView) view
				.findViewById(R.id.tv_goodtitle);
		final TextView tvGoodtaste = (TextView) view
				.findViewById(R.id.tv_goodtaste);
		final TextView tvGoodunit = (TextView) view
				.findViewById(R.id.tv_goodunit);
		final EditText etGoodquantity = (EditText) view
				.findViewById(R.id.et_goodquantity);
		// Limits the range of quantities that can be typed before any watcher is attached.
		ViewUtils.setQuantityRange(etGoodquantity);// 限制数量输入范围
		final EditText etGoodremark = (EditText) view
				.findViewById(R.id.et_goodremark);

		// 生产日期相关
		ImageView ivProductDate = (ImageView) view
				.findViewById(R.id.iv_productdate);
		TextView tvRealwareLeft = (TextView) view
				.findViewById(R.id.tv_realwareLeft);
		final EditText etProductDate = (EditText) view
				.findViewById(R.id.et_productdate);
		LinearLayout llProductDate = (LinearLayout) view
				.findViewById(R.id.ll_productdate);

		final TextView tvNavbarTitle = (TextView) view
				.findViewById(R.id.navbar_title_text);
		final TextView tvNavbarBack = (TextView) view
				.findViewById(R.id.navbar_back_btn);
		final Button btSubmit = (Button) view.findViewById(R.id.bt_submit);
		svContent = (ScrollView) view.findViewById(R.id.sv_content);

		tvNavbarTitle.setText(MainApplication.getContext().getString(
				R.string.lable_costgreementgood_add));
		// Builds the default remark as a year-month prefix followed by the sale remark or a
		// default message; a null or non-positive month leaves out the prefix.
		StringBuffer tasteText = new StringBuffer();
		if (costDetail.getMonth() != null && costDetail.getMonth() > 0) {
			tasteText.append(costDetail.getYear()).append("年")
					.append(costDetail.getMonth()).append("月");
		}
		tasteText.append(StringUtils.isEmpty(costDetail.getSaleRemark()) ? mContext
				.getString(R.string.msg_add_product) : costDetail.getSaleRemark());
		etGoodremark.setText(tasteText);
		tvGoodtitle.setText(costDetail.getGoodsName());
		tvGoodunit.setText(costDetail.getCurrUnitName());
		etGoodquantity.requestFocus();
		tvNavbarBack.setVisibility(View.VISIBLE);

		// Fills a default production date for this goods and bill type; the modify path skips this
		// so the stored date is kept.
		BillService.getInstance().initPD_default(mGoodId, etProductDate,mBillType);
		BillService.addOnFocusListener_FormatPD(etProductDate);
		// One listener serves submit, back and the taste label, and it dispatches on the clicked
		// view's id.
		View.OnClickListener onClickListener = getListnerForAdd(costDetail, view,
				dialog);
		btSubmit.setOnClickListener(onClickListener);
		tvNavbarBack.setOnClickListener(onClickListener);
		// Re-runs the warehouse and agreement stock checks after every edit, so the tips follow
		// the typed quantity.
		etGoodquantity.addTextChangedListener(getGoodQuantityWatcher(
				costDetail, costDetail.getGoodsId(), view));

		// 规格&口味
		View specifProductDateLayout = view
				.findViewById(R.id.layout_specify_productdate);
		// The specify-date helper works on views inside the same root view and reports nothing
		// back, since its callback is empty.
		createSpecifyProductDateDialog(view, costDetail);

		// For goods shown by taste, the taste picker replaces the specify-date layout, and the
		// quantity comes from the picked tastes.
		if (GoodsTasteHelper.isShowGoodsTaste(costDetail.getGoodsId())) {
			tvGoodtaste.setVisibility(View.VISIBLE);
			specifProductDateLayout.setVisibility(View.GONE);
			tvGoodtaste.setOnClickListener(onClickListener);
		}
		// The production-date row shows only when the goods exists locally, its production-date
		// state applies to this bill type, and the bill is not an order bill on a cloud warehouse.
		Goods parentGood = mGoodsDao.load(costDetail.getGoodsId());
		if (parentGood != null
				&& SaleBillService.getInstance().hasProductDateStatus(mBillType,
				parentGood.getProductionDateState())
				&& !ChooseGoodsDateBar.isOrderBillAndCloudWareHouse(mBillType,
				mWarehouseId)) {
			llProductDate.setVisibility(View.VISIBLE);
		} else {
			llProductDate.setVisibility(View.GONE);
		}

		// Tapping the date icon opens the per-date stock list; the listener needs the date field
		// and the stock label set before it is used.
		ShowProductDateDialog_OnClickListener onClickListener2 = new ShowProductDateDialog_OnClickListener();
		onClickListener2.setEt_productdate(etProductDate);
		onClickListener2.setTVRealwareLeft(tvRealwareLeft);
		ivProductDate.setOnClickListener(onClickListener2);
		// Ignores the placeholder label and input shorter than 8 characters, so nothing happens
		// until a full yyyyMMdd date is typed; valid dates refresh the per-date stock label.
		etProductDate.addTextChangedListener(new OnIBaseTextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				String inputProductDate = editable.toString();
				if (!MainApplication.getContext().getString(R.string.lable_productdate_item)
						.equals(inputProductDate)) {

					if (inputProductDate.length() < 8) {
						return;
					}

					if (!SaleBillService.getInstance()
							.validateInputProductDate(inputProductDate)) {
						Toast.makeText(MainApplication.getContext(),
								R.string.msg_inputproductdate_error, Toast.LENGTH_LONG)
								.show();
					} else {
						unpdateStockInfoView(inputProductDate);
					}

				}

			}
		});
		// Makes the quantity read-only for cloud-warehouse taste goods, whose quantity must come
		// from the taste dialog.
		initQuantityView(view, costDetail.getGoodsId(), mWarehouseId);
		setScrollOnTouch();
		View rlBottom = view.findViewById(R.id.rl_bottom);
		// Touching the bottom bar hides the keyboard; returning false lets the touch reach the
		// buttons.
		rlBottom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
	}

	/**
	 * 修改赠品
	 *
	 * @param saleBillDetail
	 * @param warehouseId
	 * @param list
	 * @param billType
	 * @param orderBillId
	 * @param intentType
	 */
	public AlertDialog createModDialog(boolean isReserveDetail,
									   SaleBillDetail saleBillDetail,
									   Long warehouseId,
									   List<BaseSelectGoods> list,
									   int billType,
									   Long orderBillId,
									   int intentType) {

		// Unlike the add path, this does not reset isLoadStockForModFinish; it becomes true only
		// when initModView's stock response arrives.
		this.mWarehouseId = warehouseId;
		this.mBillType = billType;
		this.mOrderBillId = orderBillId;
		this.mIntentType = intentType;

		this.operType = OPERTYPE_MODIFY;
		Goods goods = mGoodsDao.load(saleBillDetail.getGoodsId());
		setGoodId(goods);
		// Converts the line's quantity from its current unit to base units with the goods' unit
		// factors, so that it can be added back in the stock comparisons.
		mCurrentSaleBillDetailBaseQ = Utils.toBaseUnitQuantityByUnitId(
				saleBillDetail.getCurrUnitId(), saleBillDetail.getQuantity(),
				goods.getUnitFactor(), goods.getMidUnitFactor());
		// A stored date of 1970-01-01 is mapped to the no-date literal so it matches the per-date
		// keys; getProductionDate must not be null here.
		mCurrentSaleBillDetailBasePD = saleBillDetail.getProductionDate().equals("1970-01-01") ? "无生产日期" : saleBillDetail.getProductionDate();
		SalePromotionDetail promotionDetail = saleBillDetail
				.getSalePromotionDetail();
		// Rebuilds the agreement detail from the line's promotion data and the supplied list; if
		// nothing matches, no dialog is built and callers receive null.
		CostAgreementDetail costDetail = SaleBillService.getInstance()
				.getCostAgreementDetail(isReserveDetail,promotionDetail, saleBillDetail.getDetailAttachmentNum(),
						list);
		if (costDetail == null) {
			return null;
		}
		// Copies the line's specify-date settings onto the detail so that the specify-date helper
		// starts from the saved values.
		costDetail.setSpecifyDateOpt(saleBillDetail.getSpecifyDateOpt());
		costDetail.setSpecifyDateValue(saleBillDetail.getSpecifyDateValue());
		costDetail.setAcceptAdjust(saleBillDetail.getAcceptAdjust());
		// Runs after operType and the base quantity and date are set, because the per-date
		// add-back in its callback depends on them.
		initData();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				R.style.DialogFullscreen);

		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_costgreedetail_addormod, null);
		builder.setView(rootView);
		CostAgreementDetail detail = costDetail;
		final AlertDialog dialog = builder.create();
		initModView(rootView, saleBillDetail, dialog, detail);
		if (detail != null) {
			getStockQuantityByOne(String.valueOf(warehouseId), detail,
					saleBillDetail.getGoodsId(), rootView);
		}

		this.mCostAgreementDetail = detail;

		return dialog;
	}

	private void initData() {
		// With strict production dates off, it returns without touching the map or showing
		// progress.
		if(!SaleBillService.isOpenAllBillStrictDate()){
			return;
		}

		mProductDateStockNumMap = new HashMap<String, Map>();
		if (mGoodId != null) {

			// Shows a progress dialog that the response always dismisses, whether or not it
			// succeeded.
			final SaleBillActivity mSaleBillActivity = (SaleBillActivity) mContext;
			mSaleBillActivity.showProgressDialog();
			OpenInterface.getInstance().getGoodProductionDate(mWarehouseId,
					String.valueOf(mGoodId), new MyHandler() {

						@Override
						public void onHandleMessage(Message msg) {
							mSaleBillActivity.dismissProgressDialog();
							// 6000 is the success code; any other code only dismisses progress and
							// leaves the map empty after creation.
							if (msg.what == 6000) {
								mProductDateStockNumMap.clear();
								Map mValues = (Map) msg.obj;
								if (mValues != null && !mValues.isEmpty()) {
									// The response is keyed by goods id string; each inner entry
									// maps a production date to a string whose part after "_" is
									// the numeric stock.
									Map map = (Map) mValues.get(mGoodId
											.toString());

									if (map != null && !map.isEmpty()) {
										Iterator iters = map.entrySet()
												.iterator();

										while (iters.hasNext()) {
											Map.Entry entry = (Map.Entry) iters
													.next();

											// 生产日期
											String key = (String) entry.getKey();
											// Dashes are stripped only from the key passed to
											// getTotalQuantityByBaseUnit; the entry keeps its
											// original key for later lookups.
											if (((String) entry.getKey())
													.contains("-")) {
												key = key.replaceAll("-", "");
											}

											Double quantity = 0D;
											// 计算商品总库存
											boolean hasTaste = mGoodsDao
													.isCalGoodsTasteByChild(mGoodId);// 是否数规格商品库存
											if (hasTaste) {
												// 数规格商品
												List<Goods> listGoods = mGoodsDao
														.getSubGoodList(mGoodId);
												if (listGoods != null) {
													for (Goods goods : listGoods) {
														quantity = quantity
																+ SaleBillService
																.getInstance()
																.getTotalQuantityByBaseUnit(
																		goods.getId(),
																		key,
																		Constants.BillType.NORMAL
																				.getValue());
													}
												}
											} else {
												quantity = SaleBillService
														.getInstance()
														.getTotalQuantityByBaseUnit(
																mGoodId, key,
																Constants.BillType.NORMAL
																		.getValue());

											}

											// 生产日期可库存
											String stockNum = ((String) entry
													.getValue());
											// A value without "_", or with nothing after it (split
											// with -1 keeps the empty tail), yields a numeric
											// stock of 0.
											Double realStock = 0D;
											// 总库存_可用库存

											if (((String) entry.getValue())
													.contains("_")) {
												String realStockStr = ((String) entry
														.getValue()).split("_", -1)[1];
												realStock = StringUtils.isEmpty(realStockStr) ? 0D
														: Double.parseDouble(realStockStr);
											}

											// Subtracts what the bill already holds for this date;
											// in modify mode, the edited line's own quantity is
											// added back only for its own date, for example 50 −
											// 20 + 5 = 35.
											if (operType == OPERTYPE_ADD) {
												realStock = realStock
														- quantity;
											} else {
												if (((String) entry.getKey())
														.equals(mCurrentSaleBillDetailBasePD)) {
													realStock = realStock
															- quantity
															+ mCurrentSaleBillDetailBaseQ;
												} else {
													realStock = realStock
															- quantity;
												}

											}

											// Reloaded for its unit factors and names so the
											// remaining stock can be formatted as a mixed-unit
											// display string.
											Goods mGoods = mGoodsDao
													.load(mGoodId);
											StringBuffer loadStockNum = new StringBuffer();
											stockNum = Utils
													.parseQuantityWithUnit(
															realStock,
															mGoods.getUnitFactor(),
															mGoods.getMidUnitFactor(),
															mGoods.getBaseUnitName(),
															mGoods.getPkgUnitName(),
															mGoods.getMidUnitName());
											loadStockNum.append(stockNum);
											loadStockNum.append("_")
													.append(realStock);

											// Rewrites the entry in place as "display_number",
											// which unpdateStockInfoView later splits on "_".
											entry.setValue(loadStockNum
													.toString());

										}

										// Copies the outer map, so the rewritten inner maps become
										// reachable by goods id.
										mProductDateStockNumMap.putAll(mValues);
									}

								}

							}

						}
					});

		}

	}

	private void createSpecifyProductDateDialog(View parent,
												CostAgreementDetail costDetail) {
		// 规格&口味
		SpecifProductDateDialogHelper mSpecifProductDateDialogHelper = new SpecifProductDateDialogHelper();

		// Passes the detail's current specify-date option, value and adjust flag; the helper
		// presents them inside the parent view and stores the picks as tags there.
		mSpecifProductDateDialogHelper.createSpecifProductDateDailog(
				mBillType,
				String.valueOf(mWarehouseId),
				(BaseActivity) mContext,
				costDetail.getSpecifyDateOpt(),
				costDetail.getSpecifyDateValue(),
				costDetail.getAcceptAdjust(),
				costDetail.getGoodsId(),
				parent,
				new OnIViewClickCallBackListener() {

					@Override
					public void onIViewClick(int iType, Object... params) {
					}
				});
	}

	/**
	 * 修改时初始化view
	 *
	 * @param view
	 * @param goodDetail
	 * @param dialog
	 * @param costDetail
	 */
	private void initModView(final View view,
							 final SaleBillDetail goodDetail,
							 final AlertDialog dialog,
							 CostAgreementDetail costDetail) {
		final TextView tvGoodtitle = (TextView) view
				.findViewById(R.id.tv_goodtitle);
		final TextView tvGoodtaste = (TextView) view
				.findViewById(R.id.tv_goodtaste);
		final TextView tvGoodunit = (TextView) view
				.findViewById(R.id.tv_goodunit);
		final EditText etGoodremark = (EditText) view
				.findViewById(R.id.et_goodremark);
		final EditText etGoodquantity = (EditText) view
				.findViewById(R.id.et_goodquantity);

		// 生产日期 start
		ImageView ivProductdate = (ImageView) view
				.findViewById(R.id.iv_productdate);
		TextView tvRealwareLeft = (TextView) view
				.findViewById(R.id.tv_realwareLeft);
		final EditText etProductDate = (EditText) view
				.findViewById(R.id.et_productdate);
		LinearLayout llProductDate = (LinearLayout) view
				.findViewById(R.id.ll_productdate);
		// 生产日期 end

		final TextView tvNavbarTitle = (TextView) view
				.findViewById(R.id.navbar_title_text);
		final TextView tvNavbarBack = (TextView) view
				.findViewById(R.id.navbar_back_btn);
		final Button btSubmit = (Button) view.findViewById(R.id.bt_submit);
		svContent = (ScrollView) view.findViewById(R.id.sv_content);
		tvNavbarTitle.setText(MainApplication.getContext().getString(
				R.string.lable_costgreementgood_mod));
		tvGoodtitle.setText(goodDetail.getGoodsName());
		tvGoodunit.setText(goodDetail.getCurrUnitName());
		etGoodremark.setText(goodDetail.getRemark());
		// Shows the line's stored quantity, and because the quantity watcher is attached later,
		// setting it does not trigger a stock check.
		etGoodquantity.setText(Utils.formatQuantity(goodDetail.getQuantity()));
		etGoodquantity.requestFocus();
		tvNavbarBack.setVisibility(View.VISIBLE);

		// 生产日期 start
		String productionDate = goodDetail.getProductionDate();
		// Converts the stored yyyy-MM-dd date to yyyyMMdd for display; 19700101 is shown as the
		// no-date literal.
		if (StringUtils.isNotEmpty(productionDate)) {
			Date date = Utils.parseDateFormat(productionDate, "yyyy-MM-dd");
			String disDate = Utils.parseDate(date, "yyyyMMdd");
			etProductDate.setText("19700101".equals(disDate) ? "无生产日期" : disDate);
			// Reuses the shared list so the date-list dialog and the submit check see the entries
			// built here.
			if (currentStockInfos != null) {
				currentStockInfos.clear();
			} else {
				currentStockInfos = new ArrayList<StockInfo>();
			}

			// Requests per-date stock for this goods; submitForMod relies on currentStockInfos
			// filled here.
			OpenInterface.getInstance().getGoodProductionDate(mWarehouseId, mGoodId.toString(),
					new MyHandler() {
						public void onHandleMessage(Message msg) {
							// Set before the status code is checked, so a failed response also
							// counts as finished and leaves the list empty.
							isLoadStockForModFinish = true;
							if (msg.what == 6000) {
								Map map = (Map) msg.obj;
								// The success payload is assumed non-null and keyed by goods id
								// string.
								map = (Map) map.get(mGoodId.toString());
								if (map != null) {
									if (map != null) {
										Iterator iters = map.entrySet().iterator();
										while (iters.hasNext()) {
											Map.Entry entry = (Map.Entry) iters.next();
											StockInfo mStockInfo = new StockInfo();
											// 生产日期
											String key = (String) entry.getKey();
											// 可库存
											String stockValue = (String) entry.getValue();

											// Entries without "_" have no numeric part and are
											// skipped rather than stored as 0.
											if (!stockValue.contains("_")) {
												continue;
											}
											String stockNumStr = stockValue.split("_")[0];
											// The part before "_" is the display text; an empty
											// numeric part becomes "0" so parseDouble does not
											// fail.
											String stockQuantityStr = StringUtils.isEmpty(stockValue.split("_", -1)[1]) ? "0"
													: stockValue.split("_")[1];

											Date stockdate = null;
											// The no-date key is stored as 1970-01-01 so every
											// StockInfo carries a parseable date.
											if ("无生产日期".equals(key)) {
												stockdate = Utils.parseDateFormat("1970-01-01", "yyyy-MM-dd");
											} else {
												stockdate = Utils.parseDateFormat(key, "yyyy-MM-dd");
											}

											mStockInfo.setProductionDate(stockdate);
											mStockInfo.setDisplayQuantity(stockNumStr);
											mStockInfo.setQuantity(Double.parseDouble(stockQuantityStr));

											mStockInfo.setDisplayProductionDate(key);

											// The second display date keeps the literal for
											// no-date entries and is yyyyMMdd otherwise, matching
											// what the date field shows.
											if ("无生产日期".equals(key)) {
												mStockInfo.setDisplayProductionDate2(key);
											} else {
												mStockInfo.setDisplayProductionDate2(Utils.parseDate(stockdate, "yyyyMMdd"));
											}
											currentStockInfos.add(mStockInfo);
										}
									}
								}
							}
						}
					});
		}

		// Only the focus formatting is attached here; no default date is filled, so the stored
		// date stays.
		BillService.addOnFocusListener_FormatPD(etProductDate);

		// 生产日期 end

		View.OnClickListener onClickListener = getListnerForMod(goodDetail, view,
				dialog, costDetail);
		// Submit, back and the taste label share one listener whose submit branch runs
		// submitForMod.
		btSubmit.setOnClickListener(onClickListener);
		tvNavbarBack.setOnClickListener(onClickListener);
		etGoodquantity.addTextChangedListener(getGoodQuantityWatcher(
				costDetail, goodDetail.getGoodsId(), view));

		// 规格&口味
		View specifProductDateLayout = view
				.findViewById(R.id.layout_specify_productdate);
		createSpecifyProductDateDialog(view, costDetail);

		// Taste goods show the taste picker and hide the specify-date layout, as in add mode.
		if (GoodsTasteHelper.isShowGoodsTaste(goodDetail.getGoodsId())) {
			tvGoodtaste.setVisibility(View.VISIBLE);
			specifProductDateLayout.setVisibility(View.GONE);
			tvGoodtaste.setOnClickListener(onClickListener);
		}

		// 生产日期 start
		Goods parentGood = mGoodsDao.load(goodDetail.getGoodsId());
		if (parentGood != null
				&& SaleBillService.getInstance().hasProductDateStatus(mBillType,
				parentGood.getProductionDateState())
				&& !ChooseGoodsDateBar.isOrderBillAndCloudWareHouse(mBillType,
				mWarehouseId)) {
			llProductDate.setVisibility(View.VISIBLE);
		} else {
			llProductDate.setVisibility(View.GONE);
		}

		// 生产日期 start
		ShowProductDateDialog_OnClickListener onClickListener2 = new ShowProductDateDialog_OnClickListener();
		onClickListener2.setEt_productdate(etProductDate);
		onClickListener2.setTVRealwareLeft(tvRealwareLeft);
		ivProductdate.setOnClickListener(onClickListener2);// 生产日期前方图标

		// In modify mode the watcher only validates the typed date and does not refresh the
		// per-date stock label.
		etProductDate.addTextChangedListener(new OnIBaseTextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				String inputProductDate = editable.toString();

				if (!MainApplication.getContext().getString(R.string.lable_productdate_item)
						.equals(inputProductDate)) {

					if (inputProductDate.length() < 8) {
						return;
					}

					if (!SaleBillService.getInstance()
							.validateInputProductDate(inputProductDate)) {
						Toast.makeText(MainApplication.getContext(),
								R.string.msg_inputproductdate_error, Toast.LENGTH_LONG)
								.show();
					}
				}

			}
		});
		// 生产日期 end

		initQuantityView(view, goodDetail.getGoodsId(), mWarehouseId);

		// An existing taste breakdown is deep-copied into the quantity field's tag, the value
		// later read by hasTasteDetails, isSubmit and submitForMod; the quantity becomes read-only
		// because it is derived from the tastes.
		List<GoodsTasteDetail> saleBillDetailTaste = goodDetail
				.getGoodsTasteDetail();
		if (saleBillDetailTaste != null && !saleBillDetailTaste.isEmpty()) {
			etGoodquantity.setTag(Utils.deepCopy(saleBillDetailTaste));
			ViewUtils.setEditTextReadOnly(etGoodquantity, true);
			ViewUtils.setTextColor(tvGoodtaste, R.color.light_red);
		}
		setScrollOnTouch();
	}

	private void setScrollOnTouch() {
		// Any touch on the scroll content closes the keyboard; returning false keeps scrolling
		// working.
		svContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyBoardUtils.closeKeybord(svContent,mContext);
				return false;
			}
		});
	}

	private void initQuantityView(View view, Long goodId, Long warehouseId) {
		// Stores the field so that disableQuantity and enableQuantity act on the current dialog's
		// view.
		this.etGoodquantity = (EditText) view
				.findViewById(R.id.et_goodquantity);

        ViewUtils.setQuantityRange(etGoodquantity);// 限制数量输入范围
		// Cloud-warehouse taste goods get a read-only quantity, which only the taste handler can
		// set.
		if (SaleBillService.getInstance().isTasteGoodOnCloud(mBillType, goodId,
				warehouseId)) {
			disableQuantity();
		} else {
			enableQuantity();
		}
	}

	private void disableQuantity() {
		ViewUtils.setEditTextReadOnly(etGoodquantity, true);
	}

	private void enableQuantity() {
		ViewUtils.setEditTextReadOnly(etGoodquantity, false);
	}

	/**
	 * 提交对赠品的修改
	 *
	 * @param goodDetail
	 * @param view
	 * @param dialog
	 * @param costDetail
	 */
	private void submitForMod(SaleBillDetail goodDetail, View view,
							  AlertDialog dialog, CostAgreementDetail costDetail) {
		// Checks run in a fixed order, and each failure shows a toast and returns with the dialog
		// left open: production date, cloud taste, taste count, warehouse stock, agreement stock,
		// per-date stock, then quantity and taste presence.
		final EditText etGoodquantity = (EditText) view
				.findViewById(R.id.et_goodquantity);
		ViewUtils.setQuantityRange(etGoodquantity);// 限制数量输入范围
		final EditText etGoodremark = (EditText) view
				.findViewById(R.id.et_goodremark);
		final EditText etProductDate = (EditText) view
				.findViewById(R.id.et_productdate);
		Double quantity = Utils.parseDouble(etGoodquantity.getText().toString());
		String remark = etGoodremark.getText().toString();
		Goods goods = getGood();
		// Normalises the typed date to the format that isValidPD and the per-date lookup expect.
		String PD_DATEFORMAT = BillService.getPD_DATEFORMAT(etProductDate.getText()
				.toString());
		if (goods != null
				&& !BillService.isValidPD(PD_DATEFORMAT, mBillType,
				goods.getProductionDateState())
				&& !ChooseGoodsDateBar.isOrderBillAndCloudWareHouse(mBillType,
				mWarehouseId)) {
			Toast.makeText(mContext,R.string.msg_inputproductdate_error, Toast.LENGTH_LONG)
					.show();
			return;
		}

		// Writes the normalised date back because modGood reads the date from the field rather
		// than from this variable.
		etProductDate.setText(PD_DATEFORMAT);

		boolean isNegativeStock = false;
		// Warehouse and per-date checks below run only when isNegativeStock returns true for this
		// bill type, goods and warehouse.
		if (goods != null
				&& SaleBillService.getInstance().isNegativeStock(mBillType,
				goods.getId(), mWarehouseId)) {
			isNegativeStock = true;
		}

		// 云仓 校验必须选择口味
		if (goods != null
				&& SaleBillService.getInstance().isTasteGoodOnCloud(mBillType,
				goods.getId(), mWarehouseId)
				&& !hasTasteDetails(etGoodquantity)) {
			Toast.makeText(mContext,mContext.getString(R.string.msg_check_cloudtaste),Toast.LENGTH_SHORT).show();
			return;
		}

		if (goods != null
				&& SaleBillService.getInstance().isCountStockByTaste(
				goods.getId())
				&& !hasTasteDetails(etGoodquantity)) {
            Toast.makeText(mContext,mContext.getString(R.string.msg_sub_taste_empty),Toast.LENGTH_SHORT).show();
			return;
		}

		// PD_OVER and OVER have separate messages; STOCKNUM_NORMAL falls through to the agreement
		// check.
		if (isNegativeStock) {
			int error = checkWareStockEnough(quantity, goods, costDetail, view);
			if (STOCKNUM_PD_OVER == error) {
				Toast.makeText(mContext,R.string.msg_costgreement_overproductwarestock,Toast.LENGTH_LONG).show();
				return;
			} else if (STOCKNUM_OVER == error) {
				Toast.makeText(mContext,R.string.msg_costgreement_overwarestock,Toast.LENGTH_LONG).show();
				return;
			}
		}

		// The agreement's remaining quantity is checked on every modify, whatever the warehouse
		// settings.
		if (!checkContactStockEnough(quantity, goods, costDetail, view)) {
			Toast.makeText(mContext,R.string.msg_costgreement_overstock,Toast.LENGTH_LONG).show();
			return;
		}

		// 修改时，判断是否 超出 生产日期库存
		if (isNegativeStock
				&& BillService.getInstance().isSaleBillMustInputPD(mBillType,
				goods.getProductionDateState())) {
			// 修改时，最新库存
			Double pdStock_change = SaleBillService.getInstance()
					.getRemainPDStockByServerReduceTakeup(currentStockInfos,
							goods, PD_DATEFORMAT, mWarehouseId);
			Utils.parseQuantityWithUnit(pdStock_change,
					goods.getUnitFactor(), goods.getMidUnitFactor(),
					goods.getBaseUnitName(), goods.getPkgUnitName(),
					goods.getMidUnitName());

			// 修改时，同一生产日期需加回本条明细原数量
			double pdStock_change_newQuantity = mCurrentSaleBillDetailBasePD
					.equals(PD_DATEFORMAT) ? (pdStock_change == null ? 0
					: pdStock_change) + mCurrentSaleBillDetailBaseQ
					: pdStock_change == null ? 0 : pdStock_change;

			// 修改时，子赠品最新的库存提交的数量
			double newQuantity = Utils.toBaseUnitQuantityByUnitId(
					goodDetail.getCurrUnitId(), quantity, goods.getUnitFactor(),
					goods.getMidUnitFactor());

			// Until the per-date response has arrived, the submit is rejected rather than checked
			// against an empty list.
			if (isLoadStockForModFinish) {

				if ((pdStock_change == null)
						|| (pdStock_change_newQuantity - newQuantity < 0)) {
					Toast.makeText(mContext,R.string.msg_costgreement_overproductwarestock,Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				Toast.makeText(mContext,R.string.msg_costgreement_overproductwarestock,Toast.LENGTH_LONG).show();
				return;
			}

		}

		// Last gate: it rejects an empty or zero quantity, or a missing taste list for child-taste
		// goods.
		if (!isSubmit(goodDetail.getGoodsId(), view)) {
			return;
		}

		// The line's taste breakdown is replaced only by a non-empty list from the field's tag.
		if (etGoodquantity.getTag() != null) {
			List<GoodsTasteDetail> list = (List<GoodsTasteDetail>) etGoodquantity
					.getTag();
			if (!list.isEmpty()) {
				goodDetail.setGoodsTasteDetail(list);
			}
		}
		// The specify-date option, value and adjust flag are read from tags that the specify-date
		// helper puts on tv_specify_date; a missing tag gives null.
		if (SaleBillService.getInstance().isShowSpecifyDateConfig(mBillType, mWarehouseId)) {
			TextView mTvSpecifyDate = (TextView) view
					.findViewById(R.id.tv_specify_date);
			// The specify-date value is taken from its own tag.
			String specifyDateValue =  mTvSpecifyDate.getTag(R.id.TAG_specifyDateValue)==null?null:(String)mTvSpecifyDate.getTag(R.id.TAG_specifyDateValue);
            String specifyDateOpt =  mTvSpecifyDate.getTag(R.id.TAG_specifyDateOpt)==null?null:(String)mTvSpecifyDate.getTag(R.id.TAG_specifyDateOpt);

            goodDetail.setAcceptAdjust( mTvSpecifyDate.getTag(R.id.TAG_acceptAdjust)==null?null:(Integer) mTvSpecifyDate.getTag(R.id.TAG_acceptAdjust));
            goodDetail.setSpecifyDateValue(specifyDateValue);
            goodDetail.setSpecifyDateOpt(specifyDateOpt);

		}
		// modGood updates the line in place and passes it to the activity, and only then is the
		// dialog dismissed.
		modGood(goodDetail, quantity, remark, view);
		dialog.dismiss();
	}

	/**
	 * 提交对赠品的新增
	 *
	 * @param costDetail
	 * @param view
	 * @param dialog
	 */
	private void submitForAdd(CostAgreementDetail costDetail, View view,
							  AlertDialog dialog) {
		final EditText etGoodquantity = (EditText) view
				.findViewById(R.id.et_goodquantity);
		final EditText etGoodremark = (EditText) view
				.findViewById(R.id.et_goodremark);
		final EditText etProductDate = (EditText) view
				.findViewById(R.id.et_productdate);
		Double quantity = Utils.parseDouble(etGoodquantity.getText().toString());
		String remark = etGoodremark.getText().toString();

		// Based on mGoodId rather than the detail's goods id, so it is the goods loaded when the
		// dialog was created.
		Goods parentGood = getGood();
		String PD_DATEFORMAT = BillService.getPD_DATEFORMAT(etProductDate.getText()
				.toString());
		// An invalid date is rejected unless the bill is an order bill on a cloud warehouse, where
		// the date row is hidden.
		if (parentGood != null
				&& !BillService.isValidPD(PD_DATEFORMAT, mBillType,
				parentGood.getProductionDateState())
				&& !ChooseGoodsDateBar.isOrderBillAndCloudWareHouse(mBillType,
				mWarehouseId)) {
			Toast.makeText(mContext,R.string.msg_inputproductdate_error, Toast.LENGTH_LONG)
					.show();
			return;
		}
		// Writes the normalised date back; setProductDateForSaleBillDetail reads it from the field
		// after the line is added.
		etProductDate.setText(PD_DATEFORMAT);

		// 云仓 如果点击了新增 校验必须选择口味
		if (parentGood != null
				&& SaleBillService.getInstance().isTasteGoodOnCloud(mBillType,
				parentGood.getId(), mWarehouseId)
				&& !hasTasteDetails(etGoodquantity)) {
			Toast.makeText(mContext,mContext.getString(R.string.msg_check_cloudtaste),Toast.LENGTH_SHORT).show();
			return;
		}
		if (parentGood != null
				&& SaleBillService.getInstance().isCountStockByTaste(
				parentGood.getId())
				&& !hasTasteDetails(etGoodquantity)) {
            Toast.makeText(mContext, mContext.getString(R.string.msg_sub_taste_empty), Toast.LENGTH_SHORT).show();
			return;
		}

		// 库存校验
		if (parentGood != null
				&& !checkContactStockEnough(quantity, parentGood, costDetail,
				view)) {
			Toast.makeText(mContext,R.string.msg_costgreement_overstock,Toast.LENGTH_LONG).show();
			return;
		}

		// 数规格可以负库存，实际不是。 不能判断父级
		boolean negativeStock = false;
		// Goods whose stock is counted by child goods skip the warehouse and per-date checks here,
		// since the parent's figures do not apply to each child.
		boolean hasSubGoodTaste = mGoodsDao.isCalGoodsTasteByChild(parentGood
				.getId());
		if (SaleBillService.getInstance().isNegativeStock(mBillType,
				parentGood.getId(), mWarehouseId)) {
			negativeStock = true;
		}

		// Same three-way result as in modify mode, but with nothing added back because operType is
		// OPERTYPE_ADD.
		if (!hasSubGoodTaste && negativeStock) {
			int error = checkWareStockEnough(quantity, parentGood, costDetail,
					view);
			if (STOCKNUM_PD_OVER == error) {
				Toast.makeText(mContext,R.string.msg_costgreement_overproductwarestock,Toast.LENGTH_LONG).show();
				return;
			} else if (STOCKNUM_OVER == error) {
				Toast.makeText(mContext,R.string.msg_costgreement_overwarestock,Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Quantity and taste presence are checked after the warehouse check and before the
		// per-date check.
		if (!isSubmit(costDetail.getGoodsId(), view)) {
			return;
		}

		if (!hasSubGoodTaste && negativeStock) {
			// 需要考虑有没有开启 生产日期状态
			if (BillService.getInstance().isSaleBillMustInputPD(mBillType,
					parentGood.getProductionDateState())) {
				// Add mode compares the remaining per-date stock with the new base quantity and
				// adds nothing back, so remaining 8 against 10 gives −2 and the submit is
				// rejected.
				Double pdStock_change = SaleBillService.getInstance()
						.getRemainPDStockByServerReduceTakeup(
								currentStockInfos, parentGood, PD_DATEFORMAT,
								mWarehouseId);
				Utils.parseQuantityWithUnit(
						pdStock_change, parentGood.getUnitFactor(),
						parentGood.getMidUnitFactor(),
						parentGood.getBaseUnitName(),
						parentGood.getPkgUnitName(),
						parentGood.getMidUnitName());
				double newQuantity = Utils.toBaseUnitQuantityByUnitId(
						costDetail.getCurrUnitId(), quantity,
						parentGood.getUnitFactor(),
						parentGood.getMidUnitFactor());

				if (pdStock_change == null
						|| pdStock_change - newQuantity < 0) {
					Toast.makeText(mContext,R.string.msg_costgreement_overproductwarestock,Toast.LENGTH_LONG).show();
					return;
				}
			}
		}

		List<GoodsTasteDetail> tempList = null;
		Integer acceptAdjust = null;
		// For child-taste goods, each picked taste becomes its own bill line with its own
		// quantity, and each line gets its own promotion detail.
		if (hasSubGoodTaste && etGoodquantity.getTag() != null) {
			if (etGoodquantity.getTag() != null) {
				tempList = (List<GoodsTasteDetail>) etGoodquantity.getTag();
			}

			if (tempList != null && !tempList.isEmpty()) {
				for (GoodsTasteDetail subGoodDetailTaste : tempList) {
					// Each child goods is loaded fresh and takes its specify-date settings from
					// its own taste detail, not from the specify-date view.
					Goods goods = mGoodsDao.load(subGoodDetailTaste.getId());
					goods
							.setSpecifyDateValue(subGoodDetailTaste
									.getSpecifyDateValue());
					goods
							.setSpecifyDateOpt(subGoodDetailTaste
									.getSpecifyDateOpt());
					goods.setAcceptAdjust(subGoodDetailTaste.getAcceptAdjust());
					addGood(costDetail, subGoodDetailTaste, goods,
							subGoodDetailTaste.getNum(), remark, view, dialog);
				}
			}
		} else {
			// Single-line path: the goods is the agreement's goods, and any taste list from the
			// tag travels with it as the child list.
			Goods goods = mGoodsDao.load(costDetail.getGoodsId());
			if (etGoodquantity.getTag() != null) {
				tempList = (List<GoodsTasteDetail>) etGoodquantity.getTag();
			}

			// Specify-date values are copied from the view's tags only when no taste list was
			// picked.
			if ((tempList == null || tempList.isEmpty())) {
				if (SaleBillService.getInstance().isShowSpecifyDateConfig(mBillType,mWarehouseId)) {
					TextView mTvSpecifyDate = (TextView) view
							.findViewById(R.id.tv_specify_date);
                    String specifyDateValue =  mTvSpecifyDate.getTag(R.id.TAG_specifyDateValue)==null?null:(String)mTvSpecifyDate.getTag(R.id.TAG_specifyDateValue);
                    String specifyDateOpt =  mTvSpecifyDate.getTag(R.id.TAG_specifyDateOpt)==null?null:(String)mTvSpecifyDate.getTag(R.id.TAG_specifyDateOpt);

                    acceptAdjust =   mTvSpecifyDate.getTag(R.id.TAG_acceptAdjust)==null?null:(Integer) mTvSpecifyDate.getTag(R.id.TAG_acceptAdjust);

                    goods.setAcceptAdjust( mTvSpecifyDate.getTag(R.id.TAG_acceptAdjust)==null?acceptAdjust:(Integer) mTvSpecifyDate.getTag(R.id.TAG_acceptAdjust));
                    goods.setSpecifyDateValue(specifyDateValue);
                    goods.setSpecifyDateOpt(specifyDateOpt);


				}
			}
			// Passes the tag's list, which may be null, as the child list of the new line.
			addGood(costDetail, goods, quantity, remark, view, dialog, tempList);
		}
	}

	/**
	 * True only when the quantity field's tag holds a non-empty list, the marker that tastes have
	 * been picked.
	 */
	private boolean hasTasteDetails(final EditText etGoodquantity) {
		if (etGoodquantity.getTag() != null) {
			List<GoodsTasteDetail> list = (List<GoodsTasteDetail>) etGoodquantity
					.getTag();
			if (list != null && !list.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 修改/新增赠品(检测参数合法性)
	 */
	private boolean isSubmit(Long mGoodId, View v) {
		final EditText etGoodquantity = (EditText) v
				.findViewById(R.id.et_goodquantity);
		// Empty text and a value parsing to 0 are both rejected with the same message.
		if (StringUtils.isEmpty(etGoodquantity.getText().toString())
				|| Utils.parseDouble(etGoodquantity.getText().toString()) == 0) {
			Toast.makeText(mContext, R.string.msg_costgreement_validquantity,
					Toast.LENGTH_LONG).show();
			return false;
		}
		// Goods whose stock is counted by child goods need a non-empty taste list in the tag; a
		// null tag and an empty list are both rejected.
		if (mGoodsDao.isCalGoodsTasteByChild(mGoodId)) {

			if (etGoodquantity.getTag() == null) {
				Toast.makeText(mContext, R.string.msg_costgreement_validtaste,
						Toast.LENGTH_LONG).show();
				return false;
			} else {
				List<GoodsTasteDetail> tasteDetailList = (List<GoodsTasteDetail>) etGoodquantity
						.getTag();
				if (tasteDetailList.isEmpty()) {
					Toast
							.makeText(mContext,
									R.string.msg_costgreement_validtaste,
									Toast.LENGTH_LONG).show();
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 修改赠品
	 *
	 * @param goodDetail
	 * @param quantity
	 * @param remark
	 */
	private void modGood(SaleBillDetail goodDetail, Double quantity,
			String remark, final View view) {
		final EditText etProductDate = (EditText) view
				.findViewById(R.id.et_productdate);

		// Converts the yyyyMMdd field text back to yyyy-MM-dd, and the no-date literal through
		// getPD_literal2value, before storing it on the line.
		String productionDate = etProductDate.getText().toString();
		String PD_Value = "无生产日期".equals(productionDate) ? Utils
		.getPD_literal2value(productionDate) : Utils.parseDate(Utils.parseDateFormat(productionDate, "yyyyMMdd"),
		"yyyy-MM-dd");

		goodDetail
				.setProductionDate(PD_Value);
		// Mutates the caller's line object in place; doModGood receives the same instance.
		goodDetail.setQuantity(quantity);
		goodDetail.setRemark(remark);
		((SaleBillActivity) mContext).doModGood(goodDetail);

	}

	/**
	 * 添加赠品
	 *
	 * @param costDetail
	 * @param goodTasteDetail
	 * @param subGoods
	 * @param quantity
	 * @param remark
	 */
	private void addGood(CostAgreementDetail costDetail,
						 GoodsTasteDetail goodTasteDetail, Goods subGoods, Double quantity,
						 String remark, final View view, AlertDialog dialog) {
		// The year-month prefix is passed as the line's taste text, and it is empty when the month
		// is null or not positive.
		StringBuffer tasteText = new StringBuffer();
		if (costDetail.getMonth() != null && costDetail.getMonth() > 0) {
			tasteText.append(costDetail.getYear()).append("年")
					.append(costDetail.getMonth()).append("月");
		}
		// Uses the taste detail's guide price instead of the agreement's.
		SalePromotionDetail mPromotionDetail = createSalePromotionDetail(costDetail, goodTasteDetail);
		((SaleBillActivity) mContext).doAddGood(mPromotionDetail, subGoods,
				quantity, remark, tasteText.toString(),
				costDetail.getCurrUnitId(), 0D, 0D, null);
		((SaleBillActivity) mContext)
				.doAddSalePromotionDetail(mPromotionDetail);
		((SaleBillActivity) mContext).doAddGoodAfter(dialog);

		// Runs after the line is added so the activity applies the dialog's production date to the
		// promotion just added.
		setProductDateForSaleBillDetail(view, (SaleBillActivity) mContext);
	}

	/**
	 * 添加赠品
	 *
	 * @param costDetail
	 * @param subOrParentGood
	 *            数规格父级，或不分规格的子级
	 * @param quantity
	 * @param remark
	 * @param list
	 *            数规格子级
	 */
	private void addGood(CostAgreementDetail costDetail, Goods subOrParentGood,
						 Double quantity, String remark, final View view,
						 AlertDialog dialog, List<GoodsTasteDetail> list) {
		StringBuffer tasteText = new StringBuffer();
		if (costDetail.getMonth() != null && costDetail.getMonth() > 0) {
			tasteText.append(costDetail.getYear()).append("年")
					.append(costDetail.getMonth()).append("月");
		}

		// Both prices are passed as 0 and the child list is included, so the activity receives the
		// picked tastes with the line.
		SalePromotionDetail mPromotionDetail = createSalePromotionDetail(costDetail);
		((SaleBillActivity) mContext).doAddGood(mPromotionDetail,
				subOrParentGood, quantity, remark, tasteText.toString(),
				costDetail.getCurrUnitId(), 0D, 0D, list);
		((SaleBillActivity) mContext)
				.doAddSalePromotionDetail(mPromotionDetail);
		((SaleBillActivity) mContext).doAddGoodAfter(dialog);
		setProductDateForSaleBillDetail(view, (SaleBillActivity) mContext);
	}

	/**
	 * Converts the field's date the same way modGood does, then hands it to the activity only when
	 * the activity is a SaleBillActivity.
	 */
	private void setProductDateForSaleBillDetail(View view, Activity activity) {
		EditText etProductDate = (EditText) view.findViewById(R.id.et_productdate);
		String productionDate = etProductDate.getText().toString();
		String PD_Value = "无生产日期".equals(productionDate) ? Utils
		.getPD_literal2value(productionDate) : Utils.parseDate(Utils.parseDateFormat(productionDate, "yyyyMMdd"),
		"yyyy-MM-dd");

		if (SaleBillActivity.class.isInstance(activity)) {
			// 初始化生产日期
			SaleBillActivity mSaleBillActivity = (SaleBillActivity) activity;

			mSaleBillActivity.setProductionDateOnAddPromotion(PD_Value);
			mSaleBillActivity.updateProductionDateOnAddPromotion();
		}
	}

	private SalePromotionDetail createSalePromotionDetail(
			CostAgreementDetail costDetail) {

		// Copies the agreement's bill number, customer id, line id and bill id, and marks the
		// detail as agreement-sourced with isCostcontract 1.
		SalePromotionDetail promotionDetail = new SalePromotionDetail();
		promotionDetail
				.setBillNo(costDetail.getBillNo());
		promotionDetail
				.setCid(costDetail.getCid());
		promotionDetail
				.setCostcontractDetailId(costDetail
						.getLid());
		promotionDetail
				.setCostcontractId(costDetail
						.getBillId());
		promotionDetail.setIsCostcontract(1);
		// The cost type name is the agreement's goods name.
		promotionDetail
				.setCostTypeName(costDetail
						.getGoodsName());
		promotionDetail.setGuidePrice(costDetail
				.getGuidePrice());
		promotionDetail.setGoodsDiscount(costDetail
				.getDiscount());
		return promotionDetail;
	}

	private SalePromotionDetail createSalePromotionDetail(
			CostAgreementDetail costDetail, GoodsTasteDetail goodsTasteDetail) {
		// Same mapping as the single-argument version; the guide price set here is then
		// overwritten by the taste detail's.
		SalePromotionDetail promotionDetail = new SalePromotionDetail();
		promotionDetail
				.setBillNo(costDetail.getBillNo());
		promotionDetail
				.setCid(costDetail.getCid());
		promotionDetail
				.setCostcontractDetailId(costDetail
						.getLid());
		promotionDetail
				.setCostcontractId(costDetail
						.getBillId());
		promotionDetail.setIsCostcontract(1);
		promotionDetail.setCostTypeName(costDetail
				.getGoodsName());
		promotionDetail.setGuidePrice(costDetail
				.getGuidePrice());
		promotionDetail.setGoodsDiscount(costDetail
				.getDiscount());

		// Replaces the agreement guide price set just above with the price for the picked taste.
		promotionDetail.setGuidePrice(goodsTasteDetail
				.getGuidePrice());

		return promotionDetail;
	}

	private void getStockQuantityByOne(String warehouseId,
									   final CostAgreementDetail costDetail, final Long mGoodId, final View view) {
		// Zeroed before the request, so an error response leaves both totals at 0 for the checks
		// that follow.
		mStockQuantity = 0;
		mAvaliableStockQuantity = 0;

		SaleBillService.getInstance().getStockQuantityByOne(warehouseId,
				mGoodId.toString(), mOrderBillId, mIntentType, mBillType,
				new CommonHandler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
							// Integer.MIN_VALUE and GETSTOCKQUANTITYBYONE_ERROR both show the
							// failure text.
							case Integer.MIN_VALUE: {
								setStockInfoOnError(view);
								break;
							}
							case SaleBillService.GETSTOCKQUANTITYBYONE_OK: {
								Map<String, Object> values = (Map<String, Object>) msg.obj;
								// The success map supplies both totals as Double values under the
								// keys "quantity" and "availableQuantity".
								mStockQuantity = (Double) values.get("quantity");
								mAvaliableStockQuantity = (Double) values
										.get("availableQuantity");
								break;
							}
							case SaleBillService.GETSTOCKQUANTITYBYONE_ERROR: {
								setStockInfoOnError(view);
								break;
							}
						}
						// Runs after every response, success or not, so the labels and tips
						// reflect the values just stored.
						Goods costAgreementGood = mGoodsDao.load(mGoodId);

						checkStockEnough(costAgreementGood, costDetail, view);
					}
				});

	}

	/**
	 *
	 * @param goods
	 * @param costDetail
	 * @param view
	 */
	private void checkStockEnough(final Goods goods,
								  final CostAgreementDetail costDetail, View view) {
		EditText etGoodquantity = (EditText) view
				.findViewById(R.id.et_goodquantity);
		// Reads the current quantity text, and parseDouble supplies the value used by both checks.
		double quantity = Utils.parseDouble(etGoodquantity.getText().toString());

		// The warehouse check is skipped for goods counted by child goods; the agreement check
		// always runs, and both results are used only for their tips.
		boolean hasTaste = mGoodsDao.isCalGoodsTasteByChild(goods.getId());
		if (!hasTaste) {
			checkWareStockEnough(quantity, goods, costDetail, view);
		}
		checkContactStockEnough(quantity, goods, costDetail, view);
	}

	/**
	 * 校验仓库库存
	 *
	 * @param quantity
	 * @param goods
	 * @param costDetail
	 * @param view
	 * @return 0: success, 1: 可用库存超出，2:生产日期库存超出
	 */
	private int checkWareStockEnough(double quantity, Goods goods,
									 CostAgreementDetail costDetail, View view) {
		// Missing inputs return STOCKNUM_NORMAL without touching any label, which lets the submit
		// continue.
		if (goods == null || costDetail == null || view == null) {
			return STOCKNUM_NORMAL;
		}
		LinearLayout llWareNum = (LinearLayout) view
				.findViewById(R.id.ll_wareNum);
		TextView tvWareLeft = (TextView) view.findViewById(R.id.tv_wareLeft);
		LinearLayout llRealwareNum = (LinearLayout) view
				.findViewById(R.id.ll_realwareNum);
		TextView tvRealwareLeft = (TextView) view
				.findViewById(R.id.tv_realwareLeft);

		// 生产日期
		TextView tvProductDate = (TextView) view
				.findViewById(R.id.et_productdate);
		// Stock already taken on this warehouse for the goods, as reported by
		// getTakeupStockByAuditDraftUnApprove.
		double totalQuantityTakeUp = SaleBillService.getInstance()
				.getTakeupStockByAuditDraftUnApprove(false, goods,
						mWarehouseId, false, mBillType);

		if (operType == OPERTYPE_MODIFY) {// 修改时候需要维护
			// Under per-date checking with a non-empty stock label, the line's quantity is removed
			// only when the label's date differs from the line's original date.
			if (SaleBillService.getInstance().isNegativeStock(mBillType,
					goods.getId(), mWarehouseId)
					&& BillService.getInstance().isSaleBillMustInputPD(
							mBillType, goods.getProductionDateState())
					&& tvRealwareLeft.length() != 0) {
				String productDate = tvRealwareLeft.getText().toString();
				String PD_DATEFORMAT = (!productDate.equals("1970-01-01")) ? Utils.parseDate(Utils
				.parseDateFormat(productDate, "yyyyMMdd"), "yyyy-MM-dd") : "1970-01-01";
				if (!mCurrentSaleBillDetailBasePD.equals(PD_DATEFORMAT)) {
					totalQuantityTakeUp = Utils.subtract(totalQuantityTakeUp,
							mCurrentSaleBillDetailBaseQ);
				}
			} else {
				totalQuantityTakeUp = Utils.subtract(totalQuantityTakeUp,
						mCurrentSaleBillDetailBaseQ);
			}
		}

		// Available stock minus take-up, the figure that decides STOCKNUM_OVER.
		double availableStock = Utils.subtract(mAvaliableStockQuantity,
				totalQuantityTakeUp);
		// 可用库存
		String availablestr = "***";
		availablestr = Utils.parseQuantityWithUnit(availableStock, goods
						.getUnitFactor(), goods.getMidUnitFactor(), goods
						.getBaseUnitName(), goods.getPkgUnitName(), goods
						.getMidUnitName());
		// Total stock minus take-up, used only for the total-stock tip and label.
		double newQuantity = Utils.subtract(mStockQuantity, totalQuantityTakeUp);

		// 总库存
		String mQuantitystr = "***";

		mQuantitystr = Utils.parseQuantityWithUnit(newQuantity, goods
						.getUnitFactor(), goods.getMidUnitFactor(), goods
						.getBaseUnitName(), goods.getPkgUnitName(), goods
						.getMidUnitName());

		// 总库存 可用库存
		setStockInfo(tvProductDate, tvWareLeft, tvRealwareLeft,
				llWareNum, llRealwareNum,
				availablestr, mQuantitystr, goods);

		// 换算为基本单位数量
		double newQuantityForSaleBillDetail = Utils.toBaseUnitQuantityByUnitId(
				costDetail.getCurrUnitId(), quantity, goods.getUnitFactor(),
				goods.getMidUnitFactor());

		TextView tvWareTip = (TextView) view.findViewById(R.id.tv_wareTip);
		TextView tvRealwareTip = (TextView) view
				.findViewById(R.id.tv_realwareTip);
		// 可用库存
		if (newQuantityForSaleBillDetail > availableStock) {
			if (SaleBillService.isReserveStock(mBillType)) {
				tvWareTip.setVisibility(View.VISIBLE);
			} else {
				tvWareTip.setVisibility(View.INVISIBLE);
			}

		} else {
			tvWareTip.setVisibility(View.INVISIBLE);
		}
		// 生产日期
		if (tvProductDate.length() != 0
				&& BillService.getInstance().isSaleBillMustInputPD(mBillType,
				goods.getProductionDateState())) {

			// Refreshes the label and its SELECTED_PD_STOCK tag from the cached per-date map
			// before the tag is read.
			unpdateStockInfoView(tvProductDate.getText().toString());
			double mQuantityStr_old = tvRealwareLeft.getTag(R.id.SELECTED_PD_STOCK) == null ? 0
					: (double) tvRealwareLeft.getTag(R.id.SELECTED_PD_STOCK);
			if (newQuantityForSaleBillDetail > mQuantityStr_old) {
				tvRealwareTip.setVisibility(View.VISIBLE);
			} else {
				tvRealwareTip.setVisibility(View.INVISIBLE);
			}

			if (newQuantityForSaleBillDetail <= mQuantityStr_old) {
				return STOCKNUM_NORMAL;
			} else {
				return STOCKNUM_PD_OVER;
			}

		} else {
			// The total-stock tip compares with total stock, but the result compares with
			// available stock: with available 75, total 90 and a request of 80, the tip stays
			// hidden and STOCKNUM_OVER is returned.
			if (newQuantityForSaleBillDetail > newQuantity) {
				tvRealwareTip.setVisibility(View.VISIBLE);
			} else {
				tvRealwareTip.setVisibility(View.INVISIBLE);
			}

			if (newQuantityForSaleBillDetail <= availableStock) {
				return STOCKNUM_NORMAL;
			} else {
				return STOCKNUM_OVER;
			}
		}

	}

	/*
	 * 实时库存
	 */
	private void setStockInfo(TextView tvProductDate, TextView tvWareLeft,
			TextView tvRealwareLeft, LinearLayout llWareNum,
			LinearLayout llRealwareNum, String availablestr, String mQuantitystr, Goods goods) {
		// Hidden-stock mode masks both texts with asterisks before any label is set.
		if (SaleBillService.getInstance().isHideStockNum(mWarehouseId)) {
			availablestr = "***";
			mQuantitystr = "***";
		}

		// With a production date required and entered, the real-stock label shows that date's
		// stock rather than the warehouse total.
		if (tvProductDate.length() != 0
				&& goods != null
				&& BillService.getInstance().isSaleBillMustInputPD(mBillType,
				goods.getProductionDateState())) {

			unpdateStockInfoView(tvProductDate.getText().toString());

		} else {
			tvRealwareLeft.setText(mContext
					.getString(R.string.msg_warehouse_store_num)
					+ mQuantitystr);
		}

		tvWareLeft.setText(mContext.getString(R.string.msg_warehouse_store_reverse)
				+ availablestr);

		// Stock rows show only for goods whose stock is counted; the available row is added only
		// for bill types that reserve stock.
		if (goods != null
				&& SaleBillService.getInstance().isCountStock(goods.getId())) {

			if (SaleBillService.isReserveStock(mBillType)) {
				llRealwareNum.setVisibility(View.VISIBLE);
				llWareNum.setVisibility(View.VISIBLE);
			} else {
				llRealwareNum.setVisibility(View.VISIBLE);
				llWareNum.setVisibility(View.GONE);
			}

		} else {
			llRealwareNum.setVisibility(View.GONE);
			llWareNum.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示产品库存
	 */
	private void unpdateStockInfoView(String inputProductDate) {

		// Uses the cached per-date map when it has entries; otherwise the else branch shows 0 for
		// the typed date.
		if (mProductDateStockNumMap != null && !mProductDateStockNumMap.isEmpty()) {
			// The cache is keyed by goods id string, so mGoodId must match the id used when
			// initData ran.
			Map map = mProductDateStockNumMap.get(mGoodId.toString());

			if (map != null && !map.isEmpty()) {

				// rootView must already be inflated, because this method does not receive a view.
				final TextView tvRealwareLeft = (TextView) rootView
						.findViewById(R.id.tv_realwareLeft);
				// 19700101 and the no-date literal both look up the literal key; other input is
				// converted from yyyyMMdd to the yyyy-MM-dd keys the server returned.
				String PD_DATEFORMAT = inputProductDate.equals("19700101")
						|| inputProductDate.equals("无生产日期") ? "无生产日期" : Utils.parseDate
				(Utils.parseDateFormat(inputProductDate, "yyyyMMdd"), "yyyy-MM-dd");

				String quantityStr;
				double mQuantityStr_old = 0D;
				// A date missing from the cache shows 0 and sets the SELECTED_PD_STOCK tag to 0,
				// so any positive request then exceeds it.
				if (!map.containsKey(PD_DATEFORMAT)) {
					quantityStr = PD_DATEFORMAT + "：" + 0;
					tvRealwareLeft.setTag(R.id.SELECTED_PD_STOCK, (Double) Double
							.parseDouble("0"));
				} else {
					quantityStr = (String) map
							.get(PD_DATEFORMAT);

					// A value such as "3 box_38" shows "3 box" after the date, and its numeric
					// tail 38.0 is stored in the tag for the stock check.
					mQuantityStr_old = quantityStr.contains("_") ? Double
							.parseDouble(quantityStr.split("_")[1])
							: 0D;

					quantityStr = PD_DATEFORMAT
							+ "："
							+ (quantityStr.contains("_") ? quantityStr
							.split("_")[0] : quantityStr);
					tvRealwareLeft.setTag(R.id.SELECTED_PD_STOCK, (Double) mQuantityStr_old);
				}

				tvRealwareLeft.setText(quantityStr);

				// Hidden-stock mode masks only the text; the numeric tag is still set so the check
				// keeps working.
				if (SaleBillService.getInstance().isHideStockNum(mWarehouseId)) {
					tvRealwareLeft.setText(PD_DATEFORMAT + "：" + "***");
				}
			}

		} else {
			// 生产日期, 当没有缓存库存时候
			final TextView tvRealwareLeft = (TextView) rootView
					.findViewById(R.id.tv_realwareLeft);
			// Without a cache, the typed date is reformatted and shown with 0 stock, and the tag
			// is set to 0.
			String PD_DATEFORMAT = Utils.parseDate(
					Utils.parseDateFormat(inputProductDate, "yyyyMMdd"),
					"yyyy-MM-dd");
			tvRealwareLeft.setText(PD_DATEFORMAT + "：" + 0);
			tvRealwareLeft.setTag(R.id.SELECTED_PD_STOCK, (Double) Double
					.parseDouble("0"));
		}

	}

	/**
	 * 设置库存数
	 *
	 */
	private void setStockInfoOnError(View view) {
		// 实时库存
		TextView tvWareLeft = (TextView) view.findViewById(R.id.tv_wareLeft);
		TextView tvRealwareLeft = (TextView) view
				.findViewById(R.id.tv_realwareLeft);
		// Both labels show the failure message after their prefixes; hidden-stock mode then
		// replaces the message with asterisks.
		String availablestr = mContext
				.getString(R.string.msg_warehouse_store_reverse)
				+ mContext.getString(R.string.msg_get_stock_failed);
		String mQuantitystr = mContext
				.getString(R.string.msg_warehouse_store_num)
				+ mContext.getString(R.string.msg_get_stock_failed);
		tvWareLeft.setText(availablestr);
		tvRealwareLeft.setText(mQuantitystr);
		if (SaleBillService.getInstance().isHideStockNum(mWarehouseId)) {
			tvWareLeft.setText(mContext
					.getString(R.string.msg_warehouse_store_reverse)
					+ "***");
			tvRealwareLeft.setText(mContext
					.getString(R.string.msg_warehouse_store_num)
					+ "***");
		}
	}

	/**
	 * 校验可用库存
	 *
	 * @param quantity
	 * @param goods
	 * @param costDetail
	 * @param view
	 * @return 是否足够
	 */
	private boolean checkContactStockEnough(double quantity, Goods goods,
											CostAgreementDetail costDetail, View view) {
		LinearLayout llContactStock = (LinearLayout) view
				.findViewById(R.id.ll_contactStock);
		TextView tvStockLeft = (TextView) view.findViewById(R.id.tv_stockLeft);
		TextView tvStockTip = (TextView) view.findViewById(R.id.tv_stockTip);
		TextView tvRealwareLeft = (TextView) view
				.findViewById(R.id.tv_realwareLeft);
		// Quantity of this agreement line already taken on the bill, per
		// getTakeupStockPromotionQuantity.
		double totalQuantityTakeUp = SaleBillService.getInstance()
				.getTakeupStockPromotionQuantity(costDetail, goods, mBillType,
						mWarehouseId);// 占用库存

		// Same modify-mode adjustment as in checkWareStockEnough, so the edited line does not
		// count against its own agreement balance.
		if (operType == OPERTYPE_MODIFY) {// 修改时候需要维护
			if (SaleBillService.getInstance().isNegativeStock(mBillType,
					goods.getId(), mWarehouseId)
					&& BillService.getInstance().isSaleBillMustInputPD(
							mBillType, goods.getProductionDateState())
					&& tvRealwareLeft.length() != 0) {
				String productDate = tvRealwareLeft.getText().toString();
				String PD_DATEFORMAT = (!productDate.equals("1970-01-01")) ? Utils.parseDate(Utils
				.parseDateFormat(productDate, "yyyyMMdd"), "yyyy-MM-dd") : "1970-01-01";
				if (!mCurrentSaleBillDetailBasePD.equals(PD_DATEFORMAT)) {
					totalQuantityTakeUp = Utils.subtract(totalQuantityTakeUp,
							mCurrentSaleBillDetailBaseQ);
				}
			} else {
				totalQuantityTakeUp = Utils.subtract(totalQuantityTakeUp,
						mCurrentSaleBillDetailBaseQ);
			}

		}

		// Remaining agreement quantity minus take-up; for example, a remaining 50 with 20 taken
		// leaves 30 base units.
		double availableStock = Utils.subtract(costDetail.getLeftQuantity(),
				totalQuantityTakeUp);// 可用库存

		// 换算为基本单位数量
		double newQuantityForSaleBillDetail = Utils.toBaseUnitQuantityByUnitId(
				costDetail.getCurrUnitId(), quantity, goods.getUnitFactor(),
				goods.getMidUnitFactor());
		StringBuffer unitText = new StringBuffer();
		// Unit ids starting with "P" format the remainder with the package factor and those
		// starting with "M" with the middle factor; any other id shows a plain base-unit number
		// with trailing zeros removed.
		if (costDetail.getCurrUnitId().startsWith("P")) {
			unitText.append(Utils.parseQuantityWithUnit(availableStock, goods
					.getUnitFactor(), goods.getBaseUnitName(), goods
					.getPkgUnitName()));
		} else if (costDetail.getCurrUnitId().startsWith("M")) {
			unitText.append(Utils.parseQuantityWithUnit(availableStock, goods
					.getMidUnitFactor(), goods.getBaseUnitName(), goods
					.getMidUnitName()));
		} else {
			unitText.append(Utils.cutDecimalTailZero(String
					.valueOf(availableStock)));
			unitText.append(goods.getBaseUnitName());
		}

		// The occupied quantity is appended only in add mode, when the agreement detail carries
		// one.
		if (StringUtils.isNotEmpty(costDetail.getOccupiedQuantity())
				&& operType == OPERTYPE_ADD) {
			tvStockLeft.setText(MainApplication.getContext().getString(
					R.string.msg_stock_left,
					mContext.getString(R.string.order_occupy_2,
							unitText.toString(), costDetail
									.getOccupiedQuantity())));
		} else {
			tvStockLeft.setText(MainApplication.getContext().getString(
					R.string.msg_stock_left, unitText.toString()));
		}

		llContactStock.setVisibility(View.VISIBLE);
		// A request equal to the remainder passes; only a larger one shows the tip and returns
		// false.
		if (newQuantityForSaleBillDetail <= availableStock) {
			tvStockTip.setVisibility(View.INVISIBLE);
			return true;
		} else {
			tvStockTip.setVisibility(View.VISIBLE);
		}

		return false;
	}

	private View.OnClickListener getListnerForAdd(
			final CostAgreementDetail costDetail, final View view,
			final AlertDialog dialog) {
		// Values captured when the listener is built, so later changes to the detail do not affect
		// this dialog's taste picker.
		final Long goodId = costDetail.getGoodsId();
		final String unitId = costDetail.getCurrUnitId();
		final EditText etGoodquantity = (EditText) view
				.findViewById(R.id.et_goodquantity);
		final TextView tvGoodtaste = (TextView) view
				.findViewById(R.id.tv_goodtaste);
		// 生产日期 start
		final EditText et_productdate = (EditText) view
				.findViewById(R.id.et_productdate);
		// 生产日期 end

		final CommonHandler handler = getGoodTasteHandler(etGoodquantity, tvGoodtaste);
		final CostAgreementDetail costDetailTemp = costDetail;
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.navbar_back_btn: {
						dialog.dismiss();
						break;
					}
					case R.id.bt_submit: {
						submitForAdd(costDetailTemp, view, dialog);
						break;
					}
					case R.id.tv_goodtaste: {

						String productDate = et_productdate.getText().toString();
						Goods mGood = mGoodsDao.load(goodId);
						// When stock is counted by taste and a production date is required, the
						// date must be set before tastes can be picked, because taste stock
						// depends on it.
						if (mGood != null
								&& BillService.getInstance()
								.isSaleBillMustInputPD(mBillType,
										mGood.getProductionDateState())
								&& SaleBillService.getInstance()
								.isCountStockByTaste(mGood.getId())) {
							if (StringUtils.isEmpty(productDate)) {
								Toast.makeText(
										mContext,
										mContext.getString(R.string.text_needto_setPD),
										Toast.LENGTH_SHORT).show();
								return;
							}
							if (!productDate.equals("无生产日期")) {
								// Six-digit input gets a "20" prefix and is written back, becoming
								// eight digits; other lengths are rejected unless the input is the
								// no-date literal.
								if (productDate.length() == 6
										|| productDate.length() == 8) {
									if (productDate.length() == 6) {
										productDate = "20" + productDate;
										et_productdate.setText(productDate);
									}
									if (!SaleBillService
											.getInstance()
											.validateInputProductDate(
													productDate)) {
										Toast
												.makeText(
														mContext,
														R.string.msg_inputproductdate_error,
														Toast.LENGTH_LONG)
												.show();
										return;
									}

								} else {
									Toast
											.makeText(
													mContext,
													R.string.msg_inputproductdate_error,
													Toast.LENGTH_LONG).show();
									return;
								}
							}
						}

						GoodsTasteHelper goodsTasteHelper = GoodsTasteHelper
								.getInstance(mContext);

						productDate = BillService.getPD_DATEFORMAT(productDate);

						// The taste dialog receives the date in yyyy-MM-dd, with 1970-01-01
						// standing for the no-date literal.
						goodsTasteHelper.setProductionDateStr(("无生产日期").equals(productDate) ? "1970-01-01" : Utils.parseDate(
								Utils.parseDateFormat(productDate, "yyyyMMdd"),
								"yyyy-MM-dd"));

						if (etGoodquantity.getTag() != null) {
							List<GoodsTasteDetail> tasteDetailList = (List<GoodsTasteDetail>) etGoodquantity
									.getTag();
							// Works on a deep copy with each quantity restored from origNum, so
							// the tag changes only when the handler receives a result.
							List<GoodsTasteDetail> list = Utils.deepCopy(tasteDetailList);

							// 选中口味，还原原始数据
							if (list != null && !list.isEmpty()) {
								for (GoodsTasteDetail mGoodsTasteDetail : list) {
									mGoodsTasteDetail
											.setNum(mGoodsTasteDetail.getOrigNum());
								}
							}
							goodsTasteHelper.showGoodsTasteModDialog(goodId,
									unitId, list, mWarehouseId.toString(), handler, null,
									null, mBillType, mOrderBillId, mIntentType);
						} else {
							// With no tag yet, a fresh add dialog opens instead of the modify
							// dialog.
							goodsTasteHelper.showGoodsTasteAddDialog(goodId,
									unitId, mWarehouseId.toString(), handler, null,
									null, mBillType, mOrderBillId, mIntentType);
						}
						break;
					}
				}
			}
		};

		return onClickListener;
	}

	private View.OnClickListener getListnerForMod(final SaleBillDetail goodDetail,
											 final View view, final AlertDialog dialog,
											 CostAgreementDetail costDetail) {
		// Taken from the saved line, not the agreement detail, so the taste dialog uses the line's
		// current unit.
		final Long goodId = goodDetail.getGoodsId();
		final String unitId = goodDetail.getCurrUnitId();
		final EditText etGoodquantity = (EditText) view
				.findViewById(R.id.et_goodquantity);
		final TextView tvGoodtaste = (TextView) view
				.findViewById(R.id.tv_goodtaste);
		// 生产日期 start
		final EditText et_productdate = (EditText) view
				.findViewById(R.id.et_productdate);
		// 生产日期 end

		final CommonHandler handler = getGoodTasteHandler(etGoodquantity, tvGoodtaste);
		final CostAgreementDetail costDetailTemp = costDetail;
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.navbar_back_btn: {
						dialog.dismiss();
						break;
					}
					case R.id.bt_submit: {
						submitForMod(goodDetail, view, dialog, costDetailTemp);
						break;
					}
					case R.id.tv_goodtaste: {

						String productDate = et_productdate.getText().toString();
						// Loaded here, and the origNum conversion below also depends on this goods
						// being found.
						Goods mGood = mGoodsDao.load(goodId);
						if (mGood != null
								&& BillService.getInstance()
								.isSaleBillMustInputPD(mBillType,
										mGood.getProductionDateState())
								&& SaleBillService.getInstance()
								.isCountStockByTaste(mGood.getId())) {
							if (StringUtils.isEmpty(productDate)) {
								Toast.makeText(
										mContext,
										mContext.getString(R.string.text_needto_setPD),
										Toast.LENGTH_SHORT).show();
								return;
							}
							if (!productDate.equals("无生产日期")) {
								if (productDate.length() == 6
										|| productDate.length() == 8) {
									if (productDate.length() == 6) {
										productDate = "20" + productDate;
										et_productdate.setText(productDate);
									}
									if (!SaleBillService
											.getInstance()
											.validateInputProductDate(
													productDate)) {
										Toast
												.makeText(
														mContext,
														R.string.msg_inputproductdate_error,
														Toast.LENGTH_LONG)
												.show();
										return;
									}

								} else {
									Toast
											.makeText(
													mContext,
													R.string.msg_inputproductdate_error,
													Toast.LENGTH_LONG).show();
									return;
								}
							}
						}

						GoodsTasteHelper goodsTasteHelper = GoodsTasteHelper
								.getInstance(mContext);

						productDate = BillService.getPD_DATEFORMAT(productDate);

						goodsTasteHelper.setProductionDateStr(("无生产日期").equals(productDate) ? "1970-01-01" : Utils.parseDate(
								Utils.parseDateFormat(productDate, "yyyyMMdd"),
								"yyyy-MM-dd"));

						if (etGoodquantity.getTag() != null) {
							List<GoodsTasteDetail> tasteDetailList = (List<GoodsTasteDetail>) etGoodquantity
									.getTag();
							List<GoodsTasteDetail> list = Utils.deepCopy(tasteDetailList);

							// 选中口味，还原原始数据
							if (list != null && !list.isEmpty()) {
								for (GoodsTasteDetail mGoodsTasteDetail : list) {

									// Tastes loaded from a saved line may lack origNum; it is then
									// derived by converting num to base units, and otherwise num
									// is restored from origNum.
									if (mGoodsTasteDetail.getOrigNum() == null && mGoodsTasteDetail.getNum() != null) {
										mGoodsTasteDetail.setOrigNum(Utils
												.toBaseUnitQuantityByUnitId(
														unitId,
														mGoodsTasteDetail
																.getNum(),
														mGood.getUnitFactor(),
														mGood
																.getMidUnitFactor()));
									} else {
										mGoodsTasteDetail
												.setNum(mGoodsTasteDetail.getOrigNum());
									}
								}
							}

							// Uses the overload without the two null arguments that the add path
							// passes.
							goodsTasteHelper.showGoodsTasteModDialog(goodId,
									unitId, list, mWarehouseId.toString(), handler,
									mBillType, mOrderBillId, mIntentType);
						} else {
							GoodsTasteHelper.getInstance(mContext)
									.showGoodsTasteAddDialog(goodId, unitId,
											mWarehouseId.toString(), handler,
											mBillType, mOrderBillId, mIntentType);
						}

						break;
					}

				}
			}
		};

		return onClickListener;
	}

	/**
	 * 赠品数量的监听
	 *
	 * @param costDetail
	 * @param goodId
	 * @param view
	 * @return
	 */
	private TextWatcher getGoodQuantityWatcher(
			final CostAgreementDetail costDetail, final Long goodId,
			final View view) {
		// Loaded once when the watcher is built; every edit reuses this goods for the checks.
		final Goods goods = mGoodsDao.load(goodId);

		TextWatcher textWatcher = new OnIBaseTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				checkStockEnough(goods, costDetail, view);
			}
		};
		return textWatcher;
	}

	/**
	 * 获取输入子产品的总量
	 *
	 * @param list
	 * @return
	 */
	private double getTotalQuantity(List<GoodsTasteDetail> list) {
		// Sums each taste's num with addTwoDouble; an empty list returns 0, and while the total is
		// still 0 the next value is taken as is.
		double total = 0;
		for (GoodsTasteDetail goodsDetailTaste : list) {
			if (0 == total) {
				total = goodsDetailTaste.getNum();
			} else {
				total = Utils.addTwoDouble(total, goodsDetailTaste.getNum());
			}
		}
		return total;
	}

	@SuppressLint("HandlerLeak")
	private CommonHandler getGoodTasteHandler(final EditText etGoodquantity,
			final TextView tvGoodtaste) {
		CommonHandler handler = new CommonHandler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Message 0 means the selection was cleared: the tag is removed, the quantity
					// emptied and made editable again, and the taste label turns blue.
					case 0: {
						etGoodquantity.setTag(null);
						etGoodquantity.setText("");

						ViewUtils.setEditTextReadOnly(etGoodquantity, false);
						ViewUtils.setTextColor(tvGoodtaste,
								R.color.blueStatus);
						break;
					}
					// Message 1 carries the picked tastes under "list"; the list becomes the tag
					// and its total becomes the quantity text.
					case 1: {
						Map<String, Object> params = (Map<String, Object>) msg.obj;
						List<GoodsTasteDetail> list = (List<GoodsTasteDetail>) params
								.get("list");

						if (!list.isEmpty()) {
							for (GoodsTasteDetail mGoodsTasteDetail : list) {
								mGoodsTasteDetail.setNum(mGoodsTasteDetail.getNum());
							}
						}

						double totalnum = getTotalQuantity(list);
						etGoodquantity.setTag(list);
						// Setting the text fires the quantity watcher, so the stock checks run on
						// the new total.
						etGoodquantity.setText(String.valueOf(Utils
								.formatQuantity(totalnum)));

						// The quantity stays read-only while tastes are picked, and the taste
						// label turns red.
						ViewUtils.setEditTextReadOnly(etGoodquantity, true);
						ViewUtils.setTextColor(tvGoodtaste, R.color.light_red);
						break;
					}
				}

				// Removes pending messages with the same code and payload so a duplicate result is
				// not applied twice.
				this.removeMessages(msg.what, msg.obj);
			}
		};

		return handler;
	}

	/**
	 * 显示生产日期库存列表
	 */
	private void showProductDateDialog(Long mWarehouseId,
									   String goodId,
									   BillService.SelectProductDate_OnClickListener selectProductDate_OnClickListener) {


		// Empties the shared list before the dialog opens; onStockInfoRresult refills it from the
		// dialog's data.
		if (currentStockInfos != null) {
			currentStockInfos.clear();
		} else {
			currentStockInfos = new ArrayList<StockInfo>();
		}

		// Receives the edited line's base quantity, date and mode so the list can add the line's
		// own quantity back in modify mode.
		BillService.getInstance().showDialog_stockListOfProductDate(
				mWarehouseId,
				goodId,
				(Activity) mContext,
				selectProductDate_OnClickListener,
				mCurrentSaleBillDetailBaseQ,
				mCurrentSaleBillDetailBasePD,
				operType,
				mBillType);

	}

	private void setGoodId(Goods goods) {

		// A null goods leaves both ids unchanged.
		if (goods == null) {
			return;
		}

		this.mGoodIdOfParent = goods.getParentId();
		this.mGoodId = goods.getId();
	}

	private Goods getGood() {
		// Without an id there is nothing to load, so null is returned.
		if (mGoodId == null) {
			return null;
		}

		return mGoodsDao.load(mGoodId);
	}

	/**
	 * 点击生产日期前方图标 弹出 可选的生产日期列表
	 *
	 */
	private class ShowProductDateDialog_OnClickListener implements
			View.OnClickListener {

		/**
		 * The date field and stock label are set through the setters before the icon can be
		 * tapped; onHandleClick writes into both.
		 */
		private TextView et_productdate;
		private TextView tv_realwareLeft;

		@Override
		public void onClick(View v) {

			// Lists stock by the parent goods id, not by mGoodId.
			showProductDateDialog(mWarehouseId, String.valueOf(mGoodIdOfParent),
					onClick_productDate);

		}

		BillService.SelectProductDate_OnClickListener onClick_productDate = new BillService.SelectProductDate_OnClickListener() {

			@Override
			public void onHandleClick(View v) {
				TextView tvProductstock = (TextView) v
						.findViewById(R.id.tv_product_stock);
				TextView tvProductdate = (TextView) v
						.findViewById(R.id.tv_product_date);

				// The row's yyyy-MM-dd date becomes yyyyMMdd in the field, and setting the field
				// fires its date watcher.
				String PD = tvProductdate.getText().toString();
				String dateDisPlay = ("无生产日期").equals(PD) ? PD : Utils
				.parseDate(Utils.parseDateFormat(PD, "yyyy-MM-dd"), "yyyyMMdd");
				et_productdate.setText(dateDisPlay);
				// The label shows the row's tagged date and its stock text, and SELECTED_PD_STOCK
				// is copied from the row so checkWareStockEnough compares against the picked date.
				tv_realwareLeft.setText(tvProductdate.getTag().toString() + "："
						+ tvProductstock.getText());
				tv_realwareLeft.setTag(R.id.SELECTED_PD_STOCK, tvProductstock
						.getTag(R.id.SELECTED_PD_STOCK));

				// Re-runs both stock checks with the dialog's stored detail so the tips reflect
				// the newly picked date.
				final Goods costAgreementGood = mGoodsDao.load(mGoodId);
				checkStockEnough(costAgreementGood, mCostAgreementDetail, rootView);
			}

			@Override
			public void onStockInfoRresult(Map<String, String> params) {
				if (params != null) {
					if (params != null) {
						Iterator iters = params.entrySet().iterator();
						while (iters.hasNext()) {
							Map.Entry entry = (Map.Entry) iters.next();
							StockInfo mStockInfo = new StockInfo();
							// 生产日期
							String productionDate = (String) entry.getKey();
							// 可库存
							String stockValue = (String) entry.getValue();

							// Entries without "_" are skipped, and an empty numeric tail becomes
							// "0".
							if (!stockValue.contains("_")) {
								continue;
							}
							String stockNumStr = stockValue.split("_")[0];
							String stockQuantityStr = StringUtils.isEmpty(stockValue
							.split("_", -1)[1]) ? "0" : stockValue.split("_")[1];

							Date stockdate = null;
							if ("无生产日期".equals(productionDate)) {
								stockdate = Utils.parseDateFormat("1970-01-01",
										"yyyy-MM-dd");
							} else {
								stockdate = Utils.parseDateFormat(productionDate,
										"yyyy-MM-dd");
							}

							mStockInfo.setProductionDate(stockdate);
							mStockInfo.setDisplayQuantity(stockNumStr);
							mStockInfo.setQuantity(Double.parseDouble(stockQuantityStr));

							mStockInfo.setDisplayProductionDate(productionDate);

							if ("无生产日期"
									.equals(productionDate)) {
								mStockInfo
										.setDisplayProductionDate2(productionDate);
							} else {
								mStockInfo.setDisplayProductionDate2(Utils.parseDate(
										stockdate, "yyyyMMdd"));
							}
							currentStockInfos.add(mStockInfo);
						}
					}
				}
			}
		};

		/**
		 * Must be called before the listener is attached, because onHandleClick writes the picked
		 * date into this field.
		 */
		public void setEt_productdate(TextView et_productdate) {
			this.et_productdate = et_productdate;
		}

		/**
		 * Must be called before the listener is attached, because onHandleClick writes the picked
		 * stock and its tag into this label.
		 */
		public void setTVRealwareLeft(TextView tvRealwareLeft) {

			this.tv_realwareLeft = tvRealwareLeft;
		}

	}


}
